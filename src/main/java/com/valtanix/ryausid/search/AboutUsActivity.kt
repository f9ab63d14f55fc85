package com.valtanix.ryausid.search

import android.os.Bundle
import android.widget.TextView
import app.helper.common.AppVersion
import com.cs.scan.ddsmt.R
import com.valtanix.ryausid.usjdjf.BaseActivity

/** About us: app name, installed version and what the app does. */
class AboutUsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_about_us

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(this, "关于我们")
        findViewById<TextView>(R.id.tv_version).text = "V " + AppVersion.getVersionName()
    }
}
