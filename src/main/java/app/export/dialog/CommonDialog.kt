package app.export.dialog

import android.app.Activity

/** Asks the user to grant a refused permission in the app's settings. */
class CommonDialog(activity: Activity) :
    DelayedTask(activity, "权限提示", "所需权限已被拒绝，请前往设置中开启相关权限后再使用该功能") {

    fun interface Callback {
        fun onConfirm()
    }

    /**
     * The callback runs only from the confirm button, after dismiss is requested.
     */
    fun setCallback(callback: Callback) = setOnConfirmListener { callback.onConfirm() }
}
