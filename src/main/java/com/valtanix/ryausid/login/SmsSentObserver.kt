/*
 * Shows a success toast each time the SMS result it observes emits.
 */
package com.valtanix.ryausid.login

import androidx.lifecycle.Observer

import app.common.util.ToastUtil

object SmsSentObserver: Observer<Any> {
    override fun onChanged(t: Any?) {
        // 发送成功
        ToastUtil.show("短信发送成功")
    }
}
