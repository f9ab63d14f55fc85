/*
 * Logs an analytics event, then opens ReportActivity through the interstitial-ad helper's
 * callback.
 */
package com.valtanix.ryausid.search

import android.content.Intent
import app.ui.widget.Callbacks
import app.util.media.loadInterstitialAd
import com.umeng.analytics.MobclickAgent

class FeedbackClickListener(private val fragment: SettingsFragment) : Callbacks.Callback {
    override fun onClick() {
        // The event is logged on every click, before the ad step decides when the report screen
        // opens.
        MobclickAgent.onEvent(fragment.requireActivity(), "yjfk")
        loadInterstitialAd(fragment.requireActivity()) { fragment.requireActivity().startActivity(Intent(fragment.requireActivity(), ReportActivity::class.java)) }
    }
}
