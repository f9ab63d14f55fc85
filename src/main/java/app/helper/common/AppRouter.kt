package app.helper.common

import android.content.Intent
import com.ufsdf.sjdkzx.USHSJJBG

/** Sends the app back to a fresh start. */
class AppRouter private constructor() {

    /** Clears every open screen and starts the launcher activity again (nothing when none is declared). */
    fun refresh() {
        val context = USHSJJBG.context
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        // NEW_TASK is required to start from the app context. CLEAR_TASK finishes every activity
        // already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    companion object {
        private val instance = AppRouter()

        @JvmStatic
        fun getInstance(): AppRouter = instance
    }
}
