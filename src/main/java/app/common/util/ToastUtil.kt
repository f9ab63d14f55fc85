/*
 * Shows short toasts through the app context, without needing an activity.
 */
package app.common.util

import android.widget.Toast
import com.ufsdf.sjdkzx.USHSJJBG

object ToastUtil {
    fun show(msg: String) {
        Toast.makeText(USHSJJBG.context, msg, Toast.LENGTH_SHORT).show()
    }
}
