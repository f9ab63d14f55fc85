package com.valtanix.ryausid.search

import android.os.Bundle
import android.widget.TextView
import com.cs.scan.ddsmt.R
import com.valtanix.ryausid.usjdjf.BaseActivity
import common.util.kit.NetworkUtil

/** Network data: the current connection and what each function sends over the network. */
class NetworkDataActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_network_data

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(this, "网络数据")
        findViewById<TextView>(R.id.tv_state).text = "当前网络：" + if (NetworkUtil.isConnected()) "已连接" else "未连接"
    }
}
