// Stands in for the Baidu OCR Android SDK (com.baidu.ocr.sdk.OCR), a sign-in/token service: it asks
// the access-token endpoint of the server named by the `ddsmt.server` setting and reports
// onResult/onError on a worker thread, as the SDK does. Called members only.
package com.baidu.ocr.sdk

import android.content.Context
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class OCR private constructor() {

    fun initAccessTokenWithAkSk(listener: OnResultListener<AccessToken>, context: Context, ak: String?, sk: String?) {
        Thread {
            try {
                val url = URL(System.getProperty("ddsmt.server") + "oauth/2.0/token?grant_type=client_credentials" +
                        "&client_id=" + URLEncoder.encode(ak.orEmpty(), "UTF-8") + "&client_secret=" + URLEncoder.encode(sk.orEmpty(), "UTF-8"))
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                val answer = Gson().fromJson(connection.inputStream.reader().readText(), Map::class.java)
                val token = answer["access_token"] as String?
                if (token.isNullOrEmpty()) {
                    listener.onError(OCRError(110, answer["error_description"] as String?))
                } else {
                    listener.onResult(AccessToken(token))
                }
            } catch (e: Exception) {
                listener.onError(OCRError(283504, "Network error: " + e.message))
            }
        }.start()
    }

    companion object {
        private val instance = OCR()

        @JvmStatic
        fun getInstance(context: Context): OCR = instance
    }
}
