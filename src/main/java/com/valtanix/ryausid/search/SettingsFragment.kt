/*
 * Runs a settings screen: initViews binds click handlers to each row, and updateLoginUi redraws
 * the login label, phone text and logout button from isLoggedIn() and the stored phone. Login is
 * started with request code 100, and onActivityResult and onHiddenChanged redraw the labels
 * afterwards. Account cancellation goes through the shared logoutDialog. In showLogoutCountdown,
 * confirming sets logoutPending and posts logoutTask on delayHandler 3000 ms later. If the
 * fragment is destroyed first, onDestroy runs the task at once, so the stored login is cleared
 * either way.
 */
package com.valtanix.ryausid.search

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import app.core.common.AppSession
import app.core.common.FormatDialog
import app.export.dialog.LogoutDialog
import app.export.dialog.UpdateChecker
import app.export.dialog.UserInfoLoader
import app.helper.common.AccountCache
import app.helper.common.AppRouter
import app.helper.common.AppVersion
import app.ui.widget.Callbacks as ClickUtil
import app.common.util.ConfigStore
import common.util.kit.StatusBarUtil
import app.util.media.*
import com.cs.scan.ddsmt.R
import com.obmeren.main.base.BaseFragment
import com.valtanix.ryausid.login.LoginActivity
import presenter.common.SettingsPresenter
import app.webview.launcher.WebLauncher as WebAck

class SettingsFragment : BaseFragment() {

    internal var pendingDialog: LogoutDialog? = null
    /**
     * Created lazily and shared by the rl_delete_user handler and showLogoutCountdown. Each caller
     * replaces the confirm listener before show, so confirming does whatever the last caller set.
     */
    private var logoutDialog: LogoutDialog? = null
    private var userInfoLoader: UserInfoLoader? = null
    /**
     * Built on the first update click and reused for every later click.
     */
    private var updateChecker: UpdateChecker? = null
    private var presenter: SettingsPresenter? = null

    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Main-looper handler that carries only logoutTask here. Because of this,
     * removeCallbacksAndMessages(null) drops only queued logout runs.
     */
    private var delayHandler: Handler = Handler(Looper.getMainLooper())
    /** Whether a confirmed cancellation still waits for logoutTask. */
    private var logoutPending = false

    // Clears the stored login and resets the app state once the account is cancelled
    private val logoutTask = Runnable {
        // Removing queued posts first makes the reset run once. For example, confirming twice
        // posts two tasks, and the first run removes the second.
        delayHandler.removeCallbacksAndMessages(null)
        logoutPending = false
        ConfigStore.put("is_login", false)
        ConfigStore.put("login_token", "")
        ConfigStore.put("login_phone", "")
        // Beyond the three stored keys, this also resets the session flag and the FormatDialog
        // checked state, clears AccountCache and refreshes the router.
        AppSession.setLoggedIn(false)
        FormatDialog.getInstance().setChecked(false)
        AccountCache.clearCache()
        AppRouter.getInstance().refresh()
    }


    override fun onDestroy() {
        super.onDestroy()
        // A cancellation confirmed less than 3 s ago is applied now rather than dropped with the task.
        if (logoutPending) logoutTask.run()
        // Any post still queued is dropped, so logoutTask never fires after destruction.
        delayHandler.removeCallbacksAndMessages(null)
    }

    override fun initViews() {
        val activity = requireActivity()
        StatusBarUtil.setTitleBarPadding(activity, requireView().findViewById<LinearLayout>(R.id.rl_pro_top))
        // Prefixes the version name, so a version name of 1.2.0 shows as "V 1.2.0".
        requireView().findViewById<TextView>(R.id.tv_version).text = "V " + AppVersion.getVersionName()

        val ivCheck: ImageButton = requireView().findViewById(R.id.iv_check)
        // The toggle starts from the FormatDialog singleton and writes each flip back to it. That
        // singleton holds the state, and logoutTask forces it to false.
        ivCheck.isSelected = FormatDialog.getInstance().isChecked()
        ClickUtil.setOnClick(requireView().findViewById<ImageButton>(R.id.iv_check)) {
            // The empty callback means the toggle flips at once without waiting on this call.
            loadInterstitialAd(requireActivity()) { }
            val check: ImageButton = requireView().findViewById(R.id.iv_check)
            check.isSelected = !check.isSelected
            FormatDialog.getInstance().setChecked(requireView().findViewById<ImageButton>(R.id.iv_check).isSelected)
        }

        // Run before the listeners are bound so the labels match the stored state when the screen
        // first shows.
        updateLoginUi()
        val tvLogout: TextView = requireView().findViewById(R.id.tv_logout)
        ClickUtil.setOnClick(tvLogout, object : ClickUtil.OnClickListener {
            override fun onClick() {
                if (isLoggedIn()) {
                    // Only the three stored keys are cleared on this path. The session flag,
                    // FormatDialog state, cache and router are left unchanged.
                    ConfigStore.put("is_login", false)
                    ConfigStore.put("login_token", "")
                    ConfigStore.put("login_phone", "")
                    updateLoginUi()
                } else startActivityForResult(Intent(requireContext(), LoginActivity::class.java), 100)
            }
        })
        val ivUserImg: ImageView = requireView().findViewById(R.id.iv_user_img)
        ClickUtil.setOnClick(ivUserImg, object : ClickUtil.OnClickListener {
            override fun onClick() {
                if (isLoggedIn()) {
                    AccountLauncher(this@SettingsFragment)()
                } else startActivityForResult(Intent(requireContext(), LoginActivity::class.java), 100)
            }
        })

        val rl_update: LinearLayout = requireView().findViewById(R.id.rl_update1)
        ClickUtil.setOnClick(rl_update, object : ClickUtil.OnClickListener {
            override fun onClick() {
                if (updateChecker == null) { updateChecker = UpdateChecker(requireActivity()) }
                updateChecker!!.check(true)
            }
        })
        val rl_ys: LinearLayout = requireView().findViewById(R.id.rl_ys)
        ClickUtil.setOnClick(rl_ys, object : ClickUtil.OnClickListener {
            override fun onClick() { WebAck.openPrivacyPolicy(requireActivity()) }
        })
        val rl_gywm: LinearLayout = requireView().findViewById(R.id.rl_gywm)
        ClickUtil.setOnClick(rl_gywm, object : ClickUtil.OnClickListener {
            override fun onClick() { startActivity(Intent(requireActivity(), AboutUsActivity::class.java)) }
        })
        val rl_yjfk: LinearLayout = requireView().findViewById(R.id.rl_yjfk)
        ClickUtil.setOnClick(rl_yjfk, object : ClickUtil.OnClickListener {
            override fun onClick() { startActivity(Intent(requireActivity(), FeedbackActivity::class.java)) }
        })
        val rl_invite: LinearLayout = requireView().findViewById(R.id.rl_invite1)
        ClickUtil.setOnClick(rl_invite, object : ClickUtil.OnClickListener {
            override fun onClick() {
                startActivity(Intent(requireActivity(), NetworkDataActivity::class.java))
            }
        })
        val rl_delete: LinearLayout = requireView().findViewById(R.id.rl_delete)
        ClickUtil.setOnClick(rl_delete, object : ClickUtil.OnClickListener {
            override fun onClick() {
                if (!isLoggedIn()) {
                    // When logged out, the stored keys are still blanked and the labels refreshed
                    // before the login screen opens.
                    visToast()
                    ConfigStore.put("is_login", false)
                    ConfigStore.put("login_token", "")
                    ConfigStore.put("login_phone", "")
                    updateLoginUi()
                    startActivityForResult(Intent(requireContext(), LoginActivity::class.java), 100)
                } else {
                    // When logged in, handling is passed to LogoutClickListener together with this
                    // fragment.
                    LogoutClickListener(this@SettingsFragment).onClick()
                }
            }
        })
        val rl_delete_user: LinearLayout = requireView().findViewById(R.id.rl_delete_user)
        ClickUtil.setOnClick(rl_delete_user, object : ClickUtil.OnClickListener {
            override fun onClick() {
                if (!isLoggedIn()) {
                    visToast()
                    ConfigStore.put("is_login", false)
                    ConfigStore.put("login_token", "")
                    ConfigStore.put("login_phone", "")
                    updateLoginUi()
                    startActivityForResult(Intent(requireContext(), LoginActivity::class.java), 100)
                } else {
                    // On this path, confirming only shows a toast and the pending dialog. No
                    // stored login data is cleared here.
                    if (logoutDialog == null) { logoutDialog = LogoutDialog(requireActivity(), 1) }
                    logoutDialog!!.setConfirmListener(object : LogoutDialog.OnFormatSelectListener {
                        override fun onConfirm() {
                            Toast.makeText(requireActivity(), "已提交注销申请", Toast.LENGTH_SHORT).show()
                            UserCenterDialog.showTextPendingDialog(requireActivity())
                        }
                    })
                    logoutDialog!!.show()
                }
            }
        })
        val rl_sdk: LinearLayout = requireView().findViewById(R.id.rl_sdk)
        ClickUtil.setOnClick(rl_sdk, object : ClickUtil.OnClickListener {
            override fun onClick() {
                // The dialog is shown right away. The empty callback means nothing waits for this
                // call.
                loadInterstitialAd(requireActivity()) { }
                val dialog = SdkListByBrandDialog(requireActivity())
                dialog.show()
            }
        })
        val rl_detailed: LinearLayout = requireView().findViewById(R.id.rl_detailed)
        ClickUtil.setOnClick(rl_detailed, object : ClickUtil.OnClickListener {
            override fun onClick() { startActivity(Intent(requireActivity(), HistoryActivity::class.java)) }
        })
        val llBeian: LinearLayout = requireView().findViewById(R.id.ll_beian)
        ClickUtil.setOnClick(llBeian, object : ClickUtil.OnClickListener {
            override fun onClick() { WebAck.openIcpRecord(requireActivity()) }
        })
    }

    private fun updateLoginUi() {
        if (isLoggedIn()) {
            // When logged in, the logout button is shown. The phone text changes only if a phone
            // is stored. With an empty login_phone, tv_phone keeps whatever it showed before, such
            // as the logged-out prompt.
            requireView().findViewById<TextView>(R.id.tv_logout).text = "退出登录"
            requireView().findViewById<TextView>(R.id.tv_logout).visibility = View.VISIBLE
            val phone: CharSequence? = ConfigStore.getString("login_phone")
            if (!phone.isNullOrEmpty()) {
                // The stored phone is read a second time and passed through maskPhoneNumber before
                // display.
                requireView().findViewById<TextView>(R.id.tv_phone).text = maskPhoneNumber(ConfigStore.getString("login_phone"))
            }
        } else {
            // When logged out, tv_logout is set to the login text but then hidden, so the avatar
            // is the visible way into login.
            requireView().findViewById<TextView>(R.id.tv_phone).text = "点击头像登录"
            requireView().findViewById<TextView>(R.id.tv_logout).text = "登录"
            requireView().findViewById<TextView>(R.id.tv_logout).visibility = View.GONE
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any exception from super or the refresh is caught and ignored, which leaves the labels
        // as they were.
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Only request 100 with result 200 refreshes the labels. For example, the standard
            // RESULT_OK (-1) does nothing here.
            if (requestCode == 100 && resultCode == 200) { updateLoginUi() }
        } catch (e: Exception) {
        }
    }

    /**
     * If the user confirms at time t, logoutTask runs at t+3000 ms, or earlier in onDestroy.
     * Closing the dialog without confirming leaves nothing pending.
     */
    fun showLogoutCountdown() {
        if (logoutDialog == null) { logoutDialog = LogoutDialog(requireActivity(), 1) }
        logoutDialog!!.setConfirmListener(object : LogoutDialog.OnFormatSelectListener {
            override fun onConfirm() {
                Toast.makeText(requireActivity(), "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                // The flag is set before posting so that onDestroy within the 3 s window sees it
                // and runs the task instead of dropping it.
                logoutPending = true
                delayHandler.postDelayed(logoutTask, 3000)
            }
        })
        logoutDialog!!.show()
    }

    // Raw layout resource id of the settings screen
    override fun getLayoutId(): Int { return 2131427435 }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initData() {}

    override fun onDestroyView() { super.onDestroyView() }

    /**
     * Redraws the labels each time the fragment becomes visible again, since a login or logout
     * elsewhere while it was hidden would otherwise leave stale text.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) { updateLoginUi() }
    }

}
