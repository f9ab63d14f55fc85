/*
 * Drives a phone-and-SMS-code login screen. The SMS button checks the number, asks the view model
 * to send a code, and starts a per-second countdown that blocks resending. Text watchers keep the
 * login button enabled only while both fields look valid. A login tap also needs the agreement box
 * ticked, then either submits at once or first fetches a token when none is stored. A login result
 * stores the token, login flag and phone, posts an "isLogin" event and closes with result 200; an
 * error mentioning an expired token re-runs the token fetch.
 */
package com.valtanix.ryausid.login

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.valtanix.ryausid.usjdjf.BaseVmActivity
import com.cs.scan.ddsmt.R
import com.data.bean.MessageEvent
import com.widget.span.SpannableBuilder

import app.util.media.isMobileNumber
import app.api.core.ApiClient
import app.ui.widget.Callbacks
import common.util.kit.DeviceInfo
import common.util.kit.NetworkUtil
import app.common.util.ConfigStore as SpUtil
import common.util.kit.StatusBarUtil
import app.common.util.ToastUtil
import app.webview.launcher.WebLauncher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.koin.androidx.viewmodel.ext.android.getViewModel

class LoginActivity : BaseVmActivity<LoginViewModel>() {

    /**
     * Gates the SMS button: set to false by the first countdown tick and back to true by the tick
     * that reaches zero.
     */
    var isSendEnable = true
    /**
     * Seconds left in the countdown. It is reset to 60 on each accepted send, and the handler
     * decrements before it shows the value, so the first label reads 59s.
     */
    var count = 60
    /**
     * The only message code the countdown handler acts on; other codes are ignored.
     */
    val TICK_WHAT = 1
    // 验证码倒计时，每秒刷新一次按钮文字
    private val countdownHandler = object : Handler(Looper.getMainLooper()) {
        // Each tick decrements count and, while it is still positive, schedules the next tick one
        // second later. Starting from 60, the label runs 59s down to 1s, and the tick that reaches
        // 0 restores the label colour and re-enables sending.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                TICK_WHAT -> {
                    count = count - 1
                    if (count > 0) {
                        isSendEnable = false
                        sendEmptyMessageDelayed(TICK_WHAT, 1000L)
                        findViewById<TextView>(R.id.tv_get_sms).text = "重新获取（${count}s）"
                        findViewById<TextView>(R.id.tv_get_sms)
                            .setTextColor(Color.parseColor("#999999"))
                    } else {
                        isSendEnable = true
                        // 清除所有的 回调和消息
                        removeCallbacksAndMessages(null);
                        findViewById<TextView>(R.id.tv_get_sms).text = "重新获取"
                        findViewById<TextView>(R.id.tv_get_sms).setTextColor(Color.parseColor("#4989FF"))
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return 2131427381
    }

    override fun initViews() {

    }

    override fun observeData() {
        // Null results are ignored. The saved phone is read, trimmed, from the field when the
        // result arrives, not when login was tapped.
        viewModel.loginResult.observe(this, {
            if (it != null) {
                SpUtil.put("login_token", it.token)
                SpUtil.put("is_login", true)
                SpUtil.put("login_phone", findViewById<EditText>(R.id.et_phone).text.toString().trim())
                EventBus.getDefault().post(MessageEvent("isLogin"))
                setResult(200)
                finish()
            }
        })

        viewModel.errorMessage.observe(this, {
            if (!it.isNullOrEmpty()) {
                // An expired-token message starts a fresh token fetch, which resubmits login on
                // success; any other non-empty message is only shown.
                if (it.contains("token过期")) {
                    fetchToken()
                } else {
                    ToastUtil.show(it)
                }
            }
        })

        // Any emission, whatever its value, produces the same success toast.
        viewModel.smsResult.observe(this, SmsSentObserver)
    }

    /**
     * Enables login only for a trimmed phone of exactly 11 characters that passes isMobileNumber,
     * plus a trimmed 4-character code. For example, 10 digits or a 3-digit code leaves the button
     * disabled. Runs on every text change in either field.
     */
    fun refreshButtonState() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val sms = findViewById<EditText>(R.id.et_sms).text.toString().trim()

        findViewById<TextView>(R.id.tv_btn).isEnabled =
            phone.length == 11 && phone.isMobileNumber() && sms.length == 4
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTitleBarPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.setLightStatusBar(this)
        // Paired with the unregister in onDestroy; both must stay in place so the activity is not
        // left registered after it is destroyed.
        EventBus.getDefault().register(this)

        // 返回按钮点击事件
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        // Starts unticked, so login taps are rejected until the user toggles the box.
        findViewById<ImageView>(R.id.iv_select_agree).isSelected = false

        initAgreementText()
        setupSelectAgreeClick()
        setupSmsButton()
        setupLoginButton()
        setupPhoneInput()
        setupSmsInput()
    }

    // 初始化协议文本
    private fun initAgreementText() {
        val builder = SpannableBuilder.of(findViewById(R.id.tv_agreement))
        builder.append("登录即表示同意")
        builder.append("《用户协议》")
        builder.setColor(Color.parseColor("#5169FF"))
        builder.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebLauncher.openPage(this@LoginActivity, "user_agreement", "用户协议", 1)
            }

            // Runs after the default drawing so the link uses colorAccent and has no underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.colorAccent)
                ds.isUnderlineText = false
            }
        })
        builder.append("和")
        builder.append("《隐私政策》")
        builder.setColor(Color.parseColor("#5169FF"))
        builder.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebLauncher.openPage(this@LoginActivity, "privacy_agreement", "隐私政策", 1)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.colorAccent)
                ds.isUnderlineText = false
            }
        })
        builder.build()
    }

    // 设置协议选择点击事件
    private fun setupSelectAgreeClick() {
        // Flips the selected state, which isAgreementChecked reads at login time.
        findViewById<ImageView>(R.id.iv_select_agree).setOnClickListener {
            val isSelected = findViewById<ImageView>(R.id.iv_select_agree).isSelected
            findViewById<ImageView>(R.id.iv_select_agree).isSelected = !isSelected
        }
    }

    // 设置获取短信按钮点击事件
    private fun setupSmsButton() {
        Callbacks.setOnClick(findViewById<TextView>(R.id.tv_get_sms), object : Callbacks.Callback {
            override fun onClick() {
                // Checks run in this order: network, phone, then the countdown gate. Because of
                // that, the error toasts still appear while a countdown is running.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.show("网络请求错误，请检查网络状态")
                    return
                }

                if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11
                    || !findViewById<EditText>(R.id.et_phone).text.toString().isMobileNumber()) {
                    ToastUtil.show("请输入正确的手机号码")
                    return
                }

                if (!isSendEnable) {
                    return
                }

                val params = mutableMapOf<String, Any>()
                params["reqAppSource"] = "ddsmt"
                params["deviceId"] = DeviceInfo.getUniqueDeviceId()
                // The untrimmed phone is sent with the scene "login". The countdown starts as soon
                // as the request is issued and does not wait for smsResult.
                viewModel.getSMS(params, findViewById<EditText>(R.id.et_phone).text.toString(), "login")

                count = 60
                // Posts the first tick at once; that tick disables the button and shows 59s.
                countdownHandler.sendEmptyMessage(TICK_WHAT)

                findViewById<EditText>(R.id.et_sms).requestFocus()
            }
        })
    }

    // 设置登录按钮点击事件
    private fun setupLoginButton() {
        Callbacks.setOnClick(findViewById<TextView>(R.id.tv_btn), object : Callbacks.Callback {
            override fun onClick() {
                // isAgreementChecked shows its own toast when the box is unticked.
                if (!isAgreementChecked()) {
                    return
                }

                // Same check as the SMS button: a wrong length or a wrong format is rejected.
                if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11
                    || !findViewById<EditText>(R.id.et_phone).text.toString().isMobileNumber()) {
                    ToastUtil.show("请输入正确的手机号码")
                    return
                }

                if (findViewById<EditText>(R.id.et_sms).text.toString().length != 4) {
                    ToastUtil.show("请输入正确的验证码")
                    return
                }

                if (!NetworkUtil.isConnected()) {
                    ToastUtil.show("网络请求错误，请检查网络状态")
                    return
                }

                // With no stored token, login goes through fetchToken, which calls submitLogin
                // only after a successful token response; otherwise it submits directly.
                val existingToken = SpUtil.getString("login_token")
                if (existingToken.isNullOrEmpty()) {
                    fetchToken()
                } else {
                    submitLogin()
                }
            }
        })
    }

    // 设置手机号输入监听
    private fun setupPhoneInput() {
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshButtonState()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    // 设置短信输入监听
    private fun setupSmsInput() {
        findViewById<EditText>(R.id.et_sms).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshButtonState()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }


    // 提交登录请求
    private fun submitLogin() {
        // The same device id fills both deviceId and reqimei, and the token is added only when one
        // is stored.
        val params = mutableMapOf<String, Any>()
        params["deviceId"] = DeviceInfo.getUniqueDeviceId()
        params["reqAppSource"] = "ddsmt"
        params["reqimei"] = DeviceInfo.getUniqueDeviceId()

        val token = SpUtil.getString("login_token")
        if (!token.isNullOrEmpty()) {
            params["token"] = SpUtil.getString("login_token")
        }

        viewModel.login(params, findViewById<EditText>(R.id.et_phone).text.toString(),
            findViewById<EditText>(R.id.et_sms).text.toString())
    }

    // 检查是否已同意用户协议
    private fun isAgreementChecked(): Boolean {
        if (!findViewById<ImageView>(R.id.iv_select_agree).isSelected) {
            ToastUtil.show("登录需要同意用户协议")
        }
        // Returns the current selected state; the toast above is shown only on the false path.
        return findViewById<ImageView>(R.id.iv_select_agree).isSelected
    }

    // 获取 token，成功后再提交登录
    private fun fetchToken() {
        val params = mutableMapOf<String, Any>()
        params["appSource"] = "ddsmt"
        params["reqimei"] = DeviceInfo.getUniqueDeviceId()
        val existingToken = SpUtil.getString("login_token")
        if (!existingToken.isNullOrEmpty()) {
            params["token"] = SpUtil.getString("login_token")
        }

        // The request runs in a coroutine on the main dispatcher, so submitLogin can read the
        // views afterwards. Only code 200 with non-null data stores the token and submits; other
        // responses and any exception leave the screen as it is.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = ApiClient(1).createService().requestToken(
                    params,
                    DeviceInfo.getUniqueDeviceId()
                )
                if (response.code == 200 && response.data != null) {
                    SpUtil.put("login_token", response.data.token)
                    submitLogin()
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun createViewModel(): LoginViewModel {
        return getViewModel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: MessageEvent) {
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The SMS countdown stops with the screen.
        countdownHandler.removeCallbacksAndMessages(null)
    }
}
