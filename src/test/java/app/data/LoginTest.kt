/*
 * Requests an SMS code through LoginViewModel, then logs in first with a wrong code and then with
 * the issued one.
 */
package app.data

import com.valtanix.ryausid.login.LoginViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val stub = StubServerRule()

    @Test fun loginWithIssuedCodeOnly() {
        val vm = GlobalContext.get().get<LoginViewModel>()
        val headers = mapOf<String, Any>("reqAppSource" to "ddsmt", "deviceId" to "d1")
        vm.getSMS(headers, "13812345678", "login")
        stub.await { vm.smsResult.value != null }
        val code = vm.smsResult.value as String
        // The code is raised by one modulo 10000 and padded to four digits, so it never equals the
        // issued code: 0042 becomes 0043 and 9999 becomes 0000.
        val wrong = "%04d".format((code.toInt() + 1) % 10000)
        vm.login(headers, "13812345678", wrong)
        stub.await { vm.errorMessage.value != null }
        assertEquals("验证码错误", vm.errorMessage.value)
        assertEquals(null, vm.loginResult.value)
        vm.login(headers, "13812345678", code)
        stub.await { vm.loginResult.value != null }
        assertTrue(vm.loginResult.value!!.token.isNotEmpty())
    }
}
