/*
 * Lists the personal data the app holds, each with its purpose: the masked phone number when
 * logged in, and the device identifier.
 */
package com.valtanix.ryausid.search

import android.os.Bundle
import android.widget.TextView
import app.common.util.ConfigStore
import app.util.media.isLoggedIn
import app.util.media.maskPhoneNumber
import com.cs.scan.ddsmt.R
import com.valtanix.ryausid.usjdjf.BaseActivity
import common.util.kit.DeviceInfo

/** Personal information collected so far, read from what the app holds. */
class HistoryActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_history

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(this, "个人信息收集清单")
        // Without a login the phone line says the number was not collected.
        val phone = if (isLoggedIn()) maskPhoneNumber(ConfigStore.getString("login_phone")) else "未收集（未登录）"
        findViewById<TextView>(R.id.tv_content).text =
            "手机号：$phone\n用途：登录账号\n\n设备标识：${DeviceInfo.getUniqueDeviceId()}\n用途：账号安全与服务统计"
    }
}
