/*
 * Base for the app's dialogs. It applies the shared dialog theme, inflates the subclass layout in
 * onCreate and only then calls initViews, so subclasses can look up their views there. Enter
 * animators start on every onStart. An exit animator, when given, holds back the real dismissal
 * until it ends.
 */
package app.export.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.WindowManager
import com.cs.scan.ddsmt.R
import android.app.Dialog

/** Dialog that sets getLayoutId(), the dim amount and the animators, then calls initViews(). */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    open fun getEnterAnimator(): AnimatorSet? = null

    open fun getExitAnimator(): AnimatorSet? = null

    open fun getDimAmount(): Float = 0.5f

    /** The activity this dialog was made with, or null. */
    open val activity: Activity?
        get() {
            // A dialog's context is often a wrapper, such as a ContextThemeWrapper around the
            // activity, so baseContext is followed until an Activity turns up. An application
            // context ends the loop with null.
            var c: Context? = context
            while (c is ContextWrapper) {
                if (c is Activity) return c
                c = c.baseContext
            }
            return null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // The dim amount takes effect only with FLAG_DIM_BEHIND set on the window.
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(getDimAmount())
        initViews()
    }

    override fun onStart() {
        super.onStart()
        getEnterAnimator()?.start()
    }

    override fun dismiss() {
        // Without an exit animator the dialog closes at once; otherwise the window stays until the
        // animation ends.
        val exit = getExitAnimator() ?: return super.dismiss()
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = dismissNow()
        })
        exit.start()
    }

    /**
     * Inside the listener object, super would mean the adapter. This helper reaches Dialog.dismiss
     * directly, bypassing the animated override, so the exit animation does not start again.
     */
    private fun dismissNow() = super.dismiss()
}
