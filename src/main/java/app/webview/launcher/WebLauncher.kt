/*
 * Starts web activities: openUrl puts url and title extras on an intent for WebLinkActivity,
 * openPage adds a type extra and targets WebPageActivity, and the two shortcuts call these with
 * fixed arguments.
 */
package app.webview.launcher

import android.content.Context
import android.content.Intent

import com.valtanix.ryausid.osidjn.WebLinkActivity
import com.valtanix.ryausid.osidjn.WebPageActivity

object WebLauncher {
    val instance get() = this

    fun openPrivacyPolicy(context: Context) = openPage(context, "privacy_agreement", "隐私政策", 0)

    fun openIcpRecord(context: Context) =
        openUrl(context, "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案")

    fun openUrl(context: Context?, url: String?, title: String?) {
        val intent = Intent()
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        // A null context throws NullPointerException here, before any activity starts.
        intent.setClass(context!!, WebLinkActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * type defaults to 0, matching openPrivacyPolicy.
     */
    fun openPage(context: Context, url: String?, title: String?, type: Int = 0) {
        val intent = Intent(context, WebPageActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        intent.putExtra("type", type)
        context.startActivity(intent)
    }
}
