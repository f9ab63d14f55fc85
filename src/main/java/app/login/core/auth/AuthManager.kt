/*
 * Gets an OCR access token and reports the outcome as a login result, both to LiveData in
 * LoginState and to the registered callbacks. initialize stores the context and callbacks, then
 * reads ak and sk from ConfigStore. If either is empty, it first gets them from the key service
 * and caches them. Both paths end in initOcr, which sets loginStatus and calls each callback, with
 * an empty token on failure. The context and callbacks are shared singleton state, so initialize
 * must run before initOcr can work.
 */
package app.login.core.auth

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import app.session.state.LoginState
import app.common.util.ConfigStore
import app.common.util.StringUtils
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro

/**
 * Suppressed because this singleton keeps a Context in appContext.
 */
@SuppressLint("StaticFieldLeak")
object AuthManager {
    /**
     * Receives the access token, or an empty string when either the key fetch or the token request
     * fails.
     */
    interface StringCallback {
        fun onResult(token: String)
    }
    /**
     * The code here only ever passes true or false, never null.
     */
    interface BooleanCallback {
        fun onResult(success: Boolean?)
    }

    /**
     * Held in memory after being read from ConfigStore or the key service, then handed to
     * initAccessTokenWithAkSk.
     */
    private var ak: String? = null
    private var sk: String? = null
    private var loginCallback: BooleanCallback? = null
    private var stringCallback: StringCallback? = null
    /**
     * Set only by initialize, so reaching initOcr without it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    /**
     * Posting to the main looper lets the OCR error callback show a toast from a non-UI thread.
     */
    private fun showToast(context: Context, message: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A second call replaces both callbacks, and a null callback is just skipped.
     */
    fun initialize(
        context: Context,
        loginCallback: BooleanCallback? = null,
        tokenCallback: StringCallback? = null
    ) {
        this.appContext = context
        this.loginCallback = loginCallback
        this.stringCallback = tokenCallback

        ak = ConfigStore.getString("baidu_ak")
        sk = ConfigStore.getString("baidu_sk")

        // One missing key is enough to force the network fetch.
        if (StringUtils.isEmpty(ak) || StringUtils.isEmpty(sk)) {
            fetchAccount()
        } else {
            initOcr()
        }
    }

    private fun fetchAccount() {
        // Fetch the Baidu OCR keys from the key service and cache them
        KeyInfro.getAcccount("APP_ID_PLACEHOLDER", false, "APP_SECRET_PLACEHOLDER", object : AccountCallBack() {
            override fun baiduInfro(baiduAk: String, baiduSk: String) {
                ak = baiduAk
                sk = baiduSk
                ConfigStore.put("baidu_ak", baiduAk)
                ConfigStore.put("baidu_sk", baiduSk)
                initOcr()
            }

            // A failed key fetch reports the same outcome as a failed token request and skips
            // initOcr.
            override fun error() {
                LoginState.loginStatus.postValue(false)
                loginCallback?.onResult(false)
                stringCallback?.onResult("")
            }
        })
    }

    private fun initOcr() {
        OCR.getInstance(appContext).initAccessTokenWithAkSk(object : OnResultListener<AccessToken> {
            override fun onError(error: OCRError) {
                error.printStackTrace()
                Log.e("AK，SK方式获取token失败", error.message.toString())
                // Only these two codes show a toast; any other code is just logged.
                when (error.errorCode) {
                    283504 -> showToast(appContext, "请检查网络是否连接!")
                    283602 -> showToast(appContext, "请确保不要改变设备的本地时间!")
                }
                // LoginState is posted (callbacks run on a worker thread) before the callbacks run.
                LoginState.loginStatus.postValue(false)
                loginCallback?.onResult(false)
                stringCallback?.onResult("")
            }
            override fun onResult(result: AccessToken) {
                Log.e("AK，SK方式获取token成功", "信息")
                LoginState.loginStatus.postValue(true)
                loginCallback?.onResult(true)
                stringCallback?.onResult(result.accessToken)
            }
        }, appContext, ak, sk)
    }
}
