/*
 * Lets the user pick a target conversion format, hiding the option that matches the source format,
 * and hands the choice to a listener on confirm. Each radio button click stores the button's
 * trimmed label in selectedFormat and clears the group named in its listener, so only one choice
 * stays checked across the two groups. Confirm does nothing until setOnFormatSelectListener has
 * been called, and shows a toast while nothing is chosen. initViews also loads a native ad into
 * fl_container and needs the dialog's activity to be non-null.
 */
package app.export.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.util.media.loadNativeAd
import app.common.util.ToastUtil as ToastUtils
import com.cs.scan.ddsmt.R

/** 选择转换格式 */
class FormatDialog(context: Context, private var format: String?) :
    BaseDialog(context) {
    // 对话框布局资源
    override fun getLayoutId(): Int = R.layout.dialog_format
    /**
     * Receives the chosen button's label text, not the source format string.
     */
    fun interface OnFormatSelectListener {
        fun onFormatSelected(format: String)
    }

    /**
     * Null until setOnFormatSelectListener is called, and confirm does nothing while it is null.
     */
    var listener: OnFormatSelectListener? = null
        private set
    /**
     * Empty means no choice yet, and confirm checks for that to show the toast.
     */
    private var selectedFormat = ""

    fun setOnFormatSelectListener(onClickListen: OnFormatSelectListener) {
        listener = onClickListen
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "目标格式"
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            this.dismiss()
        }


        // 隐藏与源格式相同的选项
        when(format) {
            "jpg" -> {
                // For example, format "png" hides only rb_png, while null or any unmatched string
                // hides nothing.
                findViewById<RadioButton>(R.id.rb_jpg).visibility = View.GONE
            }
            "png" -> {
                findViewById<RadioButton>(R.id.rb_png).visibility = View.GONE
            }
            "bmp" -> {
                findViewById<RadioButton>(R.id.rb_bmp).visibility = View.GONE
            }
            "webp" -> {
                findViewById<RadioButton>(R.id.rb_webp).visibility = View.GONE
            }
            "heic" -> {
                findViewById<RadioButton>(R.id.rb_heic).visibility = View.GONE
            }
            "gif"->{
                findViewById<RadioButton>(R.id.rb_gif).visibility = View.GONE
            }

        }


        // The jpg, png, bmp and webp clicks clear rg_format_two, so a heic, gif or auto pick there
        // no longer shows as checked.
        findViewById<RadioButton>(R.id.rb_jpg).setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_jpg).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_png).setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_png).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_bmp).setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_bmp).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_webp).setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_webp).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }

        // The heic, gif and auto clicks clear rg_format_one instead.
        findViewById<RadioButton>(R.id.rb_heic).setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_heic).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
        }

        findViewById<RadioButton>(R.id.rb_gif).setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_gif).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
        }

        findViewById<RadioButton>(R.id.rb_auto).setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_auto).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
        }


        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Copied to a local so the null check and the call use the same reference.
            val currentListener = listener
            if (currentListener != null) {
                if (selectedFormat.isEmpty()) {
                    ToastUtils.show("请选择转换格式")
                } else {
                    currentListener.onFormatSelected(selectedFormat)
                    // Runs only after the callback, so an empty selection leaves the dialog open.
                    this.dismiss()
                }
            }
        }

        // Throws if the dialog has no activity when the views are set up.
        val activity: Activity = this.activity!!
        val fl_container = findViewById<FrameLayout>(R.id.fl_container)
        loadNativeAd(activity, fl_container, 1)
    }



    // 无入场和退场动画
    override fun getEnterAnimator() = null
    override fun getExitAnimator() = null

    // 背景透明度
    override fun getDimAmount(): Float = 0.8f



}
