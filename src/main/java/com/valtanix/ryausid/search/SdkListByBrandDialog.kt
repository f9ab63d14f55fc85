/*
 * Shows a fixed list of SDKs grouped by provider. Confirming closes the dialog and opens the full
 * SDK list page; cancelling only closes it.
 */
package com.valtanix.ryausid.search

import android.app.Activity
import android.widget.TextView
import app.export.dialog.BaseDialog
import app.webview.launcher.WebLauncher
import com.cs.scan.ddsmt.R

/** The third-party SDKs the app uses, grouped by provider; the full list page on demand. */
class SdkListByBrandDialog(override val activity: Activity) : BaseDialog(activity) {

    /**
     * linkedMapOf keeps insertion order, so the providers appear in the order listed.
     */
    private val sdks = linkedMapOf(
        "百度" to listOf("文字识别 SDK", "智能云对象存储 SDK"),
        "友盟" to listOf("统计 SDK"),
    )

    override fun getLayoutId(): Int = R.layout.dialog_sdk_list

    override fun initViews() {
        // Providers are separated by a blank line, and each SDK goes on its own indented line with
        // a bullet.
        findViewById<TextView>(R.id.tv_content).text =
            sdks.entries.joinToString("\n\n") { (brand, list) -> brand + "\n" + list.joinToString("\n") { "  · $it" } }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            dismiss()
            // Opens the page key that WebPageActivity maps to the SDK list text.
            WebLauncher.openPage(activity, "sdk_list_agreement", "第三方SDK列表")
        }
    }
}
