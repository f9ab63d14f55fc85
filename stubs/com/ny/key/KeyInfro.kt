// Stands in for the key service SDK com.ny.key: it asks the server named by the `ddsmt.server`
// setting for the Baidu ak/sk on a worker thread; error() when it cannot get them. Called members only.
package com.ny.key

import com.google.gson.Gson
import java.net.URL
import java.net.URLEncoder

object KeyInfro {

    @JvmStatic
    fun getAcccount(appId: String, flag: Boolean, secret: String, callBack: AccountCallBack) {
        Thread {
            val keys = try {
                val url = URL(System.getProperty("ddsmt.server") + "key/account?appId=" + URLEncoder.encode(appId, "UTF-8") +
                        "&secret=" + URLEncoder.encode(secret, "UTF-8"))
                Gson().fromJson(url.readText(), Map::class.java)
            } catch (e: Exception) {
                null
            }
            val ak = keys?.get("ak") as String?
            val sk = keys?.get("sk") as String?
            if (ak.isNullOrEmpty() || sk.isNullOrEmpty()) callBack.error() else callBack.baiduInfro(ak, sk)
        }.start()
    }
}
