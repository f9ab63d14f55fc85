/*
 * On click, it runs the interstitial-ad helper and, from its callback, opens a fixed record-query
 * web address through WebLauncher.
 */
package com.valtanix.ryausid.search

import app.ui.widget.Callbacks
import app.util.media.loadInterstitialAd
import app.webview.launcher.WebLauncher

class IcpRecordClickListener(private val fragment: SettingsFragment) : Callbacks.Callback {
    override fun onClick() {
        loadInterstitialAd(fragment.requireActivity()) { WebLauncher.instance.openUrl(fragment.requireContext(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案") }
    }
}
