/*
 * Asks the user to confirm account deletion and reports a confirmation through a single callback.
 * The type picks one of two wordings: 1 gives the final confirmation, and any other value gives
 * the first warning. Both messages go through Html.fromHtml, so the key phrase renders in red.
 */
package app.export.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.text.Html
import android.widget.FrameLayout
import android.widget.TextView
import app.util.media.loadNativeAd
import app.util.media.setOnClick
import com.cs.scan.ddsmt.R

class LogoutDialog(override val activity: Activity, private val type: Int) :
    BaseDialog(activity) {

    override fun getLayoutId(): Int {
        // dialog layout resource id
        return 2131427401
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun initViews() {
        // Only 1 selects the final-step wording; every other value, including 0 or negatives,
        // takes the else branch.
        if (type == 1) {
            val tvSure = findViewById<TextView>(R.id.tv_sure)
            tvSure.text = "确定"
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle.text = "确认注销"
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent.text =
                Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销")

        } else {
            val tvSure = findViewById<TextView>(R.id.tv_sure)
            tvSure.text = "注销"
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle.text = "注销提示"
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent.text =
                Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }
        // The listener runs before dismiss. A missing listener just closes the dialog.
        findViewById<TextView>(R.id.tv_sure).setOnClick {
            confirmListener?.onConfirm()
            dismiss()
        }
        // Cancel closes without notifying the listener.
        findViewById<TextView>(R.id.tv_cancel).setOnClick {
            dismiss()
        }
        // Loads a native ad into the layout's container once the buttons are wired.
        loadNativeAd(activity, findViewById<FrameLayout>(R.id.fl_container), 1)
    }


    // 1. 接口定义（含回调）
    fun interface OnFormatSelectListener {
        fun onConfirm()
    }

    private var confirmListener: OnFormatSelectListener? = null

    fun setConfirmListener(l: OnFormatSelectListener?) {
        confirmListener = l
    }

}
