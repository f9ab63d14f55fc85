/*
 * Checks the login button's validation order: with the agreement unticked it refuses even a
 * well-formed number, and once the agreement is ticked, a number in the wrong format is refused.
 */
package app.ui

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.cs.scan.ddsmt.R
import com.valtanix.ryausid.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Test fun consentThenPhoneFormatChecked() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.et_sms).setText("1234")
        a.findViewById<EditText>(R.id.et_phone).setText("13812345678")
        a.findViewById<TextView>(R.id.tv_btn).performClick()
        assertEquals("登录需要同意用户协议", ShadowToast.getTextOfLatestToast())

        // Ticking the agreement clears the first refusal; the phone is then changed to a number
        // the format check must reject.
        a.findViewById<android.view.View>(R.id.iv_select_agree).performClick()
        a.findViewById<EditText>(R.id.et_phone).setText("12345678901")
        // Advances one second of fake time so the second click is spaced from the first and the
        // first click's posted work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        a.findViewById<TextView>(R.id.tv_btn).performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
    }
}
