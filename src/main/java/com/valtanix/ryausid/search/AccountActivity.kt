/*
 * Shows the account's phone number, masked, when a user is logged in, and a not-logged-in label
 * otherwise.
 */
package com.valtanix.ryausid.search

import android.os.Bundle
import android.widget.TextView
import app.common.util.ConfigStore
import app.util.media.isLoggedIn
import app.util.media.maskPhoneNumber
import com.cs.scan.ddsmt.R
import com.valtanix.ryausid.usjdjf.BaseActivity

/** The signed-in account: masked phone number and login state. */
class AccountActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_account

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(this, "账号信息")
        // The number comes from the stored login_phone entry and is masked before it is shown.
        findViewById<TextView>(R.id.tv_phone).text =
            if (isLoggedIn()) maskPhoneNumber(ConfigStore.getString("login_phone")) else "未登录"
    }
}
