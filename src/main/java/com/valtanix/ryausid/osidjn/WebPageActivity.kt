/*
 * Shows a text resource chosen by the url extra's key; nothing is loaded from the network.
 */
package com.valtanix.ryausid.osidjn

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.cs.scan.ddsmt.R
import com.valtanix.ryausid.usjdjf.BaseActivity

/** Shows one of the app's own pages; extra "url" is the page key, "title" the title. */
class WebPageActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_web_page

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Each known key maps to one string resource. Any other key, a missing extra included,
        // falls back to page_missing.
        val page = when (intent.getStringExtra("url")) {
            "user_agreement" -> R.string.user_agreement
            "privacy_agreement" -> R.string.privacy_agreement
            "sdk_list_agreement" -> R.string.sdk_list_agreement
            else -> R.string.page_missing
        }
        // The whole page is that single string.
        findViewById<TextView>(R.id.tv_content).setText(page)
    }
}
