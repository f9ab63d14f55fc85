/*
 * Shows a text-entry dialog and hands the trimmed text to an OnInputListener. The title decides
 * both the input length limit and what happens when the entry is empty. initViews wires the
 * buttons, then pushes the constructor's values through updateContent, which can be called again
 * to reuse the dialog. Confirming dismisses the dialog, calls the listener and clears the field,
 * so the next showing starts blank.
 */
package app.export.dialog

import android.app.Activity
import android.content.Context
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import app.util.media.loadNativeAd
import app.ui.widget.Callbacks
import app.common.util.ToastUtil
import com.cs.scan.ddsmt.R
import app.export.dialog.BaseDialog as InputBaseDialog

class InputDialog(
    context: Context, private var title: String, private var hint: String? = null, private var content: String? = null
) : InputBaseDialog(context) {

    override fun getLayoutId(): Int {
        // dialog layout resource id
        return 2131427403
    }

    /**
     * Only non-null arguments reach the views, so passing just a new title leaves the field's text
     * and hint as they are. The filter is reapplied because the title may have changed.
     */
    fun updateContent(
        title: String? = null, hint: String? = null, content: String? = null
    ) {
        // a missing title keeps the current one, the length filter needs it
        this.title = title ?: this.title
        this.hint = hint
        this.content = content
        applyLengthFilter()
        if (title != null) findViewById<TextView>(R.id.tv_title).text = title
        if (hint != null) findViewById<EditText>(R.id.tv_content).hint = hint
        if (content != null) {
            findViewById<EditText>(R.id.tv_content).setText(content)
            findViewById<EditText>(R.id.tv_content).setSelection(content.length)
        }

    }

    /**
     * Matches title substrings in order: "添加水印" gives 30, "新建文件夹" gives 8, and anything else gives
     * 25. Assigning filters replaces any filter already on the field.
     */
    fun applyLengthFilter() {
        when {
            title.contains("添加水印") ->
                findViewById<EditText>(R.id.tv_content).filters = arrayOf(InputFilter.LengthFilter(30))

            title.contains("新建文件夹") ->
                findViewById<EditText>(R.id.tv_content).filters = arrayOf(InputFilter.LengthFilter(8))

            else ->
                findViewById<EditText>(R.id.tv_content).filters = arrayOf(InputFilter.LengthFilter(25))
        }
    }

    override fun getEnterAnimator(): Nothing? {
        return null
    }

    override fun getExitAnimator(): Nothing? {
        return null
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun initViews() {
        // Cancel only dismisses; the listener is not called.
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })

        Callbacks.setOnClick(findViewById<TextView>(R.id.tv_confirm), object : Callbacks.Callback {
            override fun onClick() {
                // With no listener set, confirm does nothing and the dialog stays open.
                val inputListener = listener
                if (inputListener != null) {
                    val input = findViewById<EditText>(R.id.tv_content).text.toString()
                    // Whitespace-only input counts as empty. Folder and rename titles show a toast
                    // and keep the dialog open, a watermark title still passes on an empty string,
                    // and any other title ignores the click.
                    if (input.trim().isEmpty()) {
                        when {
                            title.contains("新建文件夹") -> ToastUtil.show("文件夹名称不能为空")
                            title.contains("重命名") || title.contains("文件名") -> ToastUtil.show("文件名称不能为空")
                            title.contains("添加水印") -> {
                                dismiss()
                                inputListener.onInput(findViewById<EditText>(R.id.tv_content).text.toString().trim())
                                findViewById<EditText>(R.id.tv_content).setText("")

                            }
                        }
                    } else {
                        dismiss()
                        // Trimming means " abc " arrives as "abc".
                        inputListener.onInput(findViewById<EditText>(R.id.tv_content).text.toString().trim())
                        findViewById<EditText>(R.id.tv_content).setText("")

                    }

                }
            }
        })
        // Runs after the buttons are wired, so the initial text, hint and length limit are in
        // place before the user types.
        updateContent(title, hint, content)
        // Throws a NullPointerException if the dialog has no host activity.
        val hostActivity = (activity as Activity?)!!
        loadNativeAd(hostActivity, findViewById<FrameLayout>(R.id.fl_container), 1)
    }

    private var listener: OnInputListener? = null

    fun setOnInputListener(l: OnInputListener?) {
        listener = l
    }


    fun interface OnInputListener {
        fun onInput(input: String)
    }
}
