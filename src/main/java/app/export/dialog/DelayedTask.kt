/*
 * Shows the dialog_confirm layout with a title, a message and confirm and cancel buttons. Title
 * and message are kept in fields, so values set before show() are applied when initViews runs, and
 * setTitle and setContent also update the views once they exist. Confirm dismisses the dialog and
 * then notifies the listener; cancel only dismisses.
 */
package app.export.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.cs.scan.ddsmt.R

/** Confirm dialog: title, message, confirm and (optionally) cancel. */
open class DelayedTask(
    context: Context,
    private var title: String,
    private var message: String,
    private val showCancel: Boolean = true
) : BaseDialog(context) {

    fun interface OnConfirmListener {
        fun onConfirm()
    }

    private var confirmListener: OnConfirmListener? = null

    fun setOnConfirmListener(l: OnConfirmListener?) {
        confirmListener = l
    }

    fun setTitle(title: String) {
        this.title = title
        // Before the layout is set the view is not found, so the safe call skips it and initViews
        // applies the stored title later.
        findViewById<TextView?>(R.id.tv_title)?.text = title
    }

    fun setContent(message: String) {
        this.message = message
        findViewById<TextView?>(R.id.tv_content)?.text = message
    }

    override fun getLayoutId(): Int = R.layout.dialog_confirm

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_content).text = message
        // With showCancel false the cancel button is removed from the layout, leaving confirm as
        // the only button.
        findViewById<TextView>(R.id.tv_cancel).visibility = if (showCancel) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            dismiss()
            confirmListener?.onConfirm()
        }
    }
}
