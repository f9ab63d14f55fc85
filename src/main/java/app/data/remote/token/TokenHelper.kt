package app.data.remote.token

import android.content.Context
import app.login.core.auth.AuthManager

/** Gets the image services' access token through AuthManager; the callback may run on a worker thread. */
object TokenHelper {

    fun interface StringCallback {
        fun onResult(token: String?)
    }

    /**
     * extra is unused. The token is passed on as AuthManager delivers it, on whatever thread that
     * is.
     */
    fun requestToken(context: Context, extra: Any?, cb: StringCallback) {
        AuthManager.initialize(context, null, object : AuthManager.StringCallback {
            override fun onResult(token: String) {
                cb.onResult(token)
            }
        })
    }
}
