package com.valtanix.ryausid.search

import android.app.Activity
import app.export.dialog.DelayedTask

/** Notice that the account-cancellation request was received and is pending review. */
class UserCenterDialog(activity: Activity) : DelayedTask(
    activity, "注销申请已提交", "我们将在7个工作日内完成审核并注销账号，审核期间请勿再次登录。", false
) {
    companion object {
        @JvmStatic
        fun showTextPendingDialog(activity: Activity) = UserCenterDialog(activity).show()
    }
}
