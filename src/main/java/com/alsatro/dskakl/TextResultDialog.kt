/*
 * Shows a list of WordsResultBean results one at a time in an editable field, with previous and
 * next paging when there is more than one result, copy and share of the shown text, and a finish
 * button that reports to a listener. currentIndex is a 1-based position shared by the paging
 * handlers, updateNavButtons and the text watcher. Edits are written back into the words of the
 * bean at that position, so the list passed in is changed in place. All wiring happens in
 * setupListeners, called from onViewCreated once the view exists. The listener receives action
 * codes 0, 1, 3 and 4.
 */
package com.alsatro.dskakl

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.util.ToastUtil
import app.share.util.file.ShareUtil
import app.util.media.hideKeyboard
import app.util.media.loadFullAd
import app.util.media.loadInterstitialAd
import com.bvjkd.askdf.WordsResultBean
import com.cs.scan.ddsmt.R

/**
 *  !!! 这里是文字识别弹窗，展示文字识别结果
 * [activity]和[results]为必传，后者为文字识别结果
 */
class TextResultDialog(private val activity: Activity, val results: List<WordsResultBean>?) : BaseDialogFragment() {

    // 记录当前是第几张图片
    private var currentIndex = 1

    /**
     * Optional, and read only at click time, so it can be set before or after the view is created.
     * While it is null, action codes go nowhere and the finish button does not dismiss.
     */
    private var listener: OnActionListener? = null

    interface OnActionListener {
        fun onActionSelected(action: Int) // 0=返回，1=完成，3=上一张，4=下一张
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_result_text
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must follow super.onViewCreated because every step inside it looks up views through
        // requireView().
        setupListeners()
    }

    /**
     * 处理图片浏览时，“上一张”和“下一张”按钮的显示和状态
     *      第一张   --> 显示：置灰“上一张”  +  白色“下一张”
     *      最后一张  -->  显示：白色“上一张”  +  置灰“下一张”
     *      其它情况  -->  显示：白色“上一张”  +  白色“下一张”
     */
    private fun updateNavButtons() {
        // The first-position check comes first. With two results, index 1 disables "previous" and
        // index 2 equals size, so "next" is disabled.
        when {
            currentIndex == 1 -> {  // 第一张图片
                requireView().findViewById<ImageView>(R.id.iv_back_photo).apply {
                    isEnabled = false
                    setImageResource(R.mipmap.img_back_gray)
                }
                requireView().findViewById<ImageView>(R.id.iv_next_photo).apply {
                    isEnabled = true
                    setImageResource(R.mipmap.img_next_white)
                }
            }
            currentIndex == results!!.size -> {  // 最后一张图片
                requireView().findViewById<ImageView>(R.id.iv_back_photo).apply {
                    isEnabled = true
                    setImageResource(R.mipmap.img_back_white)
                }
                requireView().findViewById<ImageView>(R.id.iv_next_photo).apply {
                    isEnabled = false
                    setImageResource(R.mipmap.img_next_gray)
                }
            }
            else -> {  // 中间
                requireView().findViewById<ImageView>(R.id.iv_back_photo).apply {
                    isEnabled = true
                    setImageResource(R.mipmap.img_back_white)
                }
                requireView().findViewById<ImageView>(R.id.iv_next_photo).apply {
                    isEnabled = true
                    setImageResource(R.mipmap.img_next_white)
                }
            }
        }
    }

    @SuppressLint("SuspiciousIndentation")
    private fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            listener?.onActionSelected(0)
        }

        results?.apply {
            // currentIndex starts at 1, so this shows element 0 of the list.
            requireView().findViewById<EditText>(R.id.et_content).setText(this[currentIndex-1].words)

            // The paging row and button states are set up only for more than one result. With a
            // single result the row keeps its layout visibility.
            if (size > 1){
                requireView().findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
                // Shows position over total, for example "1/3".
                requireView().findViewById<TextView>(R.id.tv_photo_number).text = "$currentIndex/$size"
                updateNavButtons()
            }

            requireView().findViewById<TextView>(R.id.tv_photo_number).isSelected = false
            requireView().findViewById<TextView>(R.id.tv_check_photo).setOnClickListener {
                // 切换选中状态
                requireView().findViewById<TextView>(R.id.tv_check_photo).apply {
                    // The label's selected flag holds the toggle state: selected means the text
                    // area is hidden so the image can be checked.
                    isSelected = !isSelected
                }
                if (requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected) {
                    // 已经选中，则执行操作
                    requireView().findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.img_close_eye), null)
                    requireView().findViewById<TextView>(R.id.tv_check_photo).text = "隐藏图片"
                    requireView().findViewById<LinearLayout>(R.id.ly_content).visibility = View.GONE
                    // The keyboard is closed because the edit field it served is now gone.
                    requireView().findViewById<TextView>(R.id.tv_check_photo).hideKeyboard()
                } else {
                    requireView().findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.img_open_eye), null)
                    requireView().findViewById<TextView>(R.id.tv_check_photo).text = "校验图片"
                    requireView().findViewById<LinearLayout>(R.id.ly_content).visibility = View.VISIBLE
                }
            }

            requireView().findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener {
                // updateNavButtons disables this button at position 1, which keeps currentIndex at
                // 1 or above.
                currentIndex--
                requireView().findViewById<TextView>(R.id.tv_photo_number).text = "$currentIndex/${results!!.size}"
                // The index changes before setText. The watcher then stores the text under the new
                // position, so the page being left keeps its own words.
                requireView().findViewById<EditText>(R.id.et_content).setText(results!![currentIndex-1].words)
                updateNavButtons()
                listener?.onActionSelected(3)
            }
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener {
                // This button is disabled at the last position, which keeps currentIndex at size
                // or below.
                currentIndex++
                requireView().findViewById<TextView>(R.id.tv_photo_number).text = "$currentIndex/${results!!.size}"
                requireView().findViewById<EditText>(R.id.et_content).setText(results!![currentIndex-1].words)
                updateNavButtons()
                listener?.onActionSelected(4)
            }
        }


        requireView().findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            // The copy runs inside the block handed to loadInterstitialAd. It takes the trimmed
            // field text, so any edits made to it are included.
            activity.loadInterstitialAd {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("文字识别", requireView().findViewById<EditText>(R.id.et_content).text.toString().trim())
                clipboard.setPrimaryClip(clip)
                ToastUtil.show("复制成功")
            }
        }
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener {
            activity.loadInterstitialAd {
                // Shares the same trimmed text that the copy action uses.
                ShareUtil.shareText(activity, requireView().findViewById<EditText>(R.id.et_content).text.toString().trim())
            }
        }

        // 点击✅，仅在设置了监听时通知并关闭
        requireView().findViewById<LinearLayout>(R.id.ly_complte).setOnClickListener {
            // The listener is told 1 and the dialog closes only inside the block given to
            // loadFullAd, and only when a listener is set.
            activity.loadFullAd {
                listener?.let {
                    it.onActionSelected(1)
                    dismiss()
                }
            }
        }


        // 监听实时输入
        requireView().findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            // 在文本被替换之前被调用，start编辑的起始位置，count将被替换的长度，after新内容的长度
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // 替换文本时会调用，start编辑的起始位置，before被替换的长度，count替换内容的长度
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // 文本最终更改之后被调用
            override fun afterTextChanged(editable: Editable?) {
                // Every edit, including those from setText during paging, replaces the current
                // bean's words with the trimmed text. For example, typing "abc " stores "abc".
                results!![currentIndex-1].words = editable.toString().trim()
            }
        })
    }



    /**
     * Returns whatever listener was last set, or null.
     */
    fun getOnActionListener(): OnActionListener? {
        return listener
    }

    /**
     * Passing null removes the listener, which makes the finish button stop dismissing the dialog.
     */
    fun setOnActionListener(listener: OnActionListener?) {
        this.listener = listener
    }
}
