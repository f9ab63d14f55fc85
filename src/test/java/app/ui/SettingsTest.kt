/*
 * Drives the settings fragment inside a plain FragmentActivity, with the stub server rule
 * answering the login, update and feedback calls. settings() puts a fresh fragment into the host's
 * content on each call, so state that survives a second call must come from ConfigStore, not from
 * the old view. Navigation is checked by taking the host's next started intent and building that
 * activity from it. Tests that need a logged-in user without the real flow set it with logIn().
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.common.util.ConfigStore
import app.data.StubServerRule
import com.cs.scan.ddsmt.R
import com.valtanix.ryausid.login.LoginActivity
import com.valtanix.ryausid.search.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.UpdateService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val stub = StubServerRule()

    /**
     * Built once per test instance; every settings() call and every started intent goes through
     * this host.
     */
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * commitNow attaches the fragment at once, so its view exists on return; replace removes any
     * earlier fragment.
     */
    private fun settings(): View {
        val f = SettingsFragment()
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, f).commitNow()
        return f.requireView()
    }

    private fun View.tap(id: Int) {
        // The second of fake time also runs work posted before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the click debounce
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Taps id, asserts that the host's next started activity is type, then builds and starts that
     * activity from the same intent. If the tap started nothing, the intent is null and the test
     * fails.
     */
    private fun <T : Activity> View.open(id: Int, type: Class<T>): T {
        tap(id)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Clicks a view in whichever dialog was shown last, so after one dialog replaces another the
     * call order decides which dialog is hit.
     */
    private fun dialogTap(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * Marks the session as logged in directly in ConfigStore, with a dummy token, skipping the SMS
     * flow.
     */
    private fun logIn() {
        ConfigStore.put("is_login", true)
        ConfigStore.put("login_token", "t")
        ConfigStore.put("login_phone", "13812345678")
    }

    /**
     * The real flow requests an SMS code from the stub, types the returned code, ticks the
     * agreement and submits. Login finishes with result 200, which is fed to the host so the
     * header shows the number masked as 138****5678. The avatar then opens the account page, and
     * logout empties the phone key and resets the header.
     */
    @Test fun logInFromSettingsThenLogOut() {
        val v = settings()
        assertEquals("点击头像登录", v.findViewById<TextView>(R.id.tv_phone).text.toString())
        val login = v.open(R.id.iv_user_img, LoginActivity::class.java)
        login.findViewById<EditText>(R.id.et_phone).setText("13812345678")
        login.findViewById<View>(R.id.tv_get_sms).performClick()
        stub.await { login.viewModel.smsResult.value != null }
        login.findViewById<EditText>(R.id.et_sms).setText(login.viewModel.smsResult.value as String)
        login.findViewById<View>(R.id.iv_select_agree).performClick()
        login.findViewById<View>(R.id.tv_btn).performClick()
        stub.await { login.isFinishing }
        assertEquals(200, shadowOf(login).resultCode)
        // Robolectric does not route the result by itself; receiveResult hands the login's result
        // to the host.
        shadowOf(host).receiveResult(login.intent, 200, null)
        assertEquals("138****5678", v.findViewById<TextView>(R.id.tv_phone).text.toString())

        // The avatar now opens the account page instead of logging out.
        val account = v.open(R.id.iv_user_img, com.valtanix.ryausid.search.AccountActivity::class.java)
        assertEquals("138****5678", account.findViewById<TextView>(R.id.tv_phone).text.toString())

        v.tap(R.id.tv_logout)
        assertFalse(ConfigStore.getBoolean("is_login"))
        assertEquals("", ConfigStore.getString("login_phone"))
        assertEquals("点击头像登录", v.findViewById<TextView>(R.id.tv_phone).text.toString())
    }

    /**
     * Two dialogs confirm the cancellation, and the keys are cleared only after a 3 s delay: still
     * logged in at 2 s, cleared at 3 s, together with the FormatDialog singleton's checked flag.
     * rl_delete_user goes straight to the confirm dialog and ends in a submitted notice. Removing
     * the fragment during the delay must still clear the login.
     */
    @Test fun cancellationClearsKeysAfterCountdown() {
        logIn()
        val v = settings()
        v.tap(R.id.rl_delete)
        assertEquals("注销提示", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
        dialogTap(R.id.tv_sure)
        assertEquals("确认注销", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
        dialogTap(R.id.tv_sure)
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(ConfigStore.getBoolean("is_login"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(ConfigStore.getBoolean("is_login"))
        assertEquals("", ConfigStore.getString("login_token"))
        assertFalse(app.core.common.FormatDialog.getInstance().isChecked())

        logIn()
        v.tap(R.id.rl_delete_user)
        assertEquals("确认注销", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
        dialogTap(R.id.tv_sure)
        assertEquals("注销申请已提交", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())

        // Leaving the tab within the 3 s still applies the cancellation.
        logIn()
        val again = settings()
        again.tap(R.id.rl_delete)
        dialogTap(R.id.tv_sure)
        dialogTap(R.id.tv_sure)
        // The login must already be cleared when commitNow returns, with no idling after the
        // removal.
        host.supportFragmentManager.beginTransaction().remove(host.supportFragmentManager.fragments.single()).commitNow()
        assertFalse(ConfigStore.getBoolean("is_login"))
    }

    /**
     * The switch starts selected. After it is toggled, a brand-new fragment still shows it off, so
     * the value is read back from storage rather than kept in the old view.
     */
    @Test fun switchPersisted() {
        var v = settings()
        assertTrue(v.findViewById<View>(R.id.iv_check).isSelected)
        v.tap(R.id.iv_check)
        assertFalse(v.findViewById<View>(R.id.iv_check).isSelected)
        v = settings()
        assertFalse(v.findViewById<View>(R.id.iv_check).isSelected)
    }

    /**
     * The stub first offers 1.0.1 against the app's 1.0.0, so an update dialog appears. With
     * UpdateService.latest set to 1.0.0, the second check must toast that the app is current, and
     * finally puts 1.0.1 back for later tests.
     */
    @Test fun updateCheckAnswered() {
        val v = settings()
        assertEquals("V 1.0.0", v.findViewById<TextView>(R.id.tv_version).text.toString())
        v.tap(R.id.rl_update1)
        stub.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("发现新版本 V1.0.1", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
        UpdateService.latest = "1.0.0"
        try {
            v.tap(R.id.rl_update1)
            stub.await { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
        } finally { UpdateService.latest = "1.0.1" }
    }

    /**
     * Empty feedback is refused with a toast, and submitted text must reach the stub's feedback
     * list. A report opened with jubao_type 11 shows its title, and its text reaches the stub
     * prefixed with the type, as in [举报类型11].
     */
    @Test fun feedbackAndReportReachTheStub() {
        val page = settings().open(R.id.rl_yjfk, com.valtanix.ryausid.search.FeedbackActivity::class.java)
        page.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        page.findViewById<EditText>(R.id.et_content).setText("识别很准")
        // Idling a second spaces the second submit from the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        page.findViewById<View>(R.id.tv_submit).performClick()
        stub.await { page.isFinishing }
        assertEquals(listOf("识别很准"), stub.server.feedback)

        val report = Robolectric.buildActivity(com.valtanix.ryausid.search.ReportActivity::class.java,
            Intent(host, com.valtanix.ryausid.search.ReportActivity::class.java).putExtra("jubao_type", 11)).setup().get()
        assertEquals("投诉举报", report.findViewById<TextView>(R.id.tv_title).text.toString())
        report.findViewById<EditText>(R.id.et_content).setText("侵权内容")
        report.findViewById<View>(R.id.tv_submit).performClick()
        stub.await { report.isFinishing }
        assertEquals("[举报类型11] 侵权内容", stub.server.feedback.last())
    }

    /**
     * Opens each page reachable from settings and checks one piece of its content; for the record
     * link, only the target activity is checked. Confirming the SDK list dialog must start a page
     * whose url extra is sdk_list_agreement.
     */
    @Test fun eachPageOpensWithItsContent() {
        val v = settings()
        val about = v.open(R.id.rl_gywm, com.valtanix.ryausid.search.AboutUsActivity::class.java)
        assertEquals("V 1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        val net = v.open(R.id.rl_invite1, com.valtanix.ryausid.search.NetworkDataActivity::class.java)
        assertEquals("当前网络：已连接", net.findViewById<TextView>(R.id.tv_state).text.toString())
        val history = v.open(R.id.rl_detailed, com.valtanix.ryausid.search.HistoryActivity::class.java)
        assertTrue(history.findViewById<TextView>(R.id.tv_content).text.startsWith("手机号：未收集"))
        val privacy = v.open(R.id.rl_ys, com.valtanix.ryausid.osidjn.WebPageActivity::class.java)
        assertTrue(privacy.findViewById<TextView>(R.id.tv_content).text.startsWith("隐私政策"))
        v.open(R.id.ll_beian, com.valtanix.ryausid.osidjn.WebLinkActivity::class.java)

        v.tap(R.id.rl_sdk)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.startsWith("百度"))
        dialogTap(R.id.tv_sure)
        assertEquals("sdk_list_agreement", shadowOf(host).nextStartedActivity.getStringExtra("url"))
    }
}
