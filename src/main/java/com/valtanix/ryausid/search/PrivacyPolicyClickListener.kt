/*
 * Logs an analytics event on each click, then opens the privacy_agreement page in WebLauncher from
 * the interstitial-ad helper's callback.
 */
package com.valtanix.ryausid.search

import app.ui.widget.Callbacks
import app.util.media.loadInterstitialAd
import app.webview.launcher.WebLauncher
import com.umeng.analytics.MobclickAgent

class PrivacyPolicyClickListener(private val fragment: SettingsFragment) : Callbacks.Callback {
    override fun onClick() {
        MobclickAgent.onEvent(fragment.requireActivity(), "ysxy")
        loadInterstitialAd(fragment.requireActivity()) { WebLauncher.instance.openPage(fragment.requireActivity(), "privacy_agreement", "隐私政策", 0) }
    }
}
