/*
 * Asks the backend's api/update about the installed versionName. When the reply reports a newer
 * release, it shows a confirm dialog whose button opens the release URL in the app's web page. The
 * request runs on the IO dispatcher inside performNetworkOperation, and its ApiResult comes back
 * to the main thread, where the outcome is shown.
 */
package app.export.dialog

import android.app.Activity
import app.api.core.ApiClient
import app.common.util.ToastUtil
import app.helper.common.AppVersion
import app.util.core.performNetworkOperation
import app.webview.launcher.WebLauncher
import com.bvjkd.askdf.UpdateInfo
import com.bvjkd.askdf.nvmdk.ApiResult
import common.util.kit.NetworkUtil
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Asks the own backend whether a newer release exists and offers it in a dialog. With force (a
 * check the user asked for) the "up to date" and failure answers are shown too.
 */
class UpdateChecker(private val activity: Activity) {

    fun check(force: Boolean) {
        if (!NetworkUtil.isConnected()) {
            if (force) ToastUtil.show("网络请求错误，请检查网络状态")
            return
        }
        // This scope is not tied to the activity, so the coroutine can finish after the screen is
        // gone; that is why isFinishing is checked before any UI.
        CoroutineScope(Dispatchers.Main).launch {
            val result = withContext(Dispatchers.IO) {
                performNetworkOperation {
                    val response = ApiClient(1).createService().checkUpdate("ddsmt", AppVersion.getVersionName())
                    // Only code 200 with data counts as success. Any other reply becomes an Error
                    // carrying the message, which is the text "null" when the reply has none.
                    if (response.code == 200 && response.data != null) ApiResult.Success(response.data)
                    else ApiResult.Error(IOException(response.message.toString()))
                }
            }
            if (activity.isFinishing) return@launch
            // Order matters. An available update is offered on every check, a silent check stops
            // next, and only forced checks reach the two toasts. For example, force = false with
            // hasUpdate = false shows nothing.
            when {
                result is ApiResult.Success && result.data.hasUpdate -> show(result.data)
                !force -> {}
                result is ApiResult.Success -> ToastUtil.show("已是最新版本")
                else -> ToastUtil.show("检查更新失败，请稍后重试")
            }
        }
    }

    private fun show(info: UpdateInfo) {
        val dialog = DelayedTask(activity, "发现新版本 V${info.versionName}", info.content.orEmpty())
        dialog.setOnConfirmListener { WebLauncher.openUrl(activity, info.url, "版本更新") }
        dialog.show()
    }
}
