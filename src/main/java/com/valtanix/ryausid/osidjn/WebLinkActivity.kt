/*
 * Opens the page from extra url in a WebView with JavaScript on. Links stay inside the view, and
 * back steps through its history before closing.
 */
package com.valtanix.ryausid.osidjn

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.cs.scan.ddsmt.R
import com.valtanix.ryausid.usjdjf.BaseActivity

/** Loads the web page of extra "url" under extra "title". */
class WebLinkActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_web_link

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val web = findViewById<WebView>(R.id.web_view)
        web.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this view.
        web.webViewClient = WebViewClient()
        // A missing url leaves the view empty; the title and back button are already set.
        web.loadUrl(intent.getStringExtra("url") ?: return)
    }

    override fun onBackPressed() {
        val web = findViewById<WebView>(R.id.web_view)
        // Closes the page only when the WebView has no earlier page to return to.
        if (web.canGoBack()) web.goBack() else super.onBackPressed()
    }
}
