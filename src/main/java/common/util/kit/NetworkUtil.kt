package common.util.kit

import android.content.Context
import android.net.ConnectivityManager
import com.ufsdf.sjdkzx.USHSJJBG

object NetworkUtil {
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val cm = USHSJJBG.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
