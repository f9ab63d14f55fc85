/*
 * On click, it opens the sdk_list_agreement page through WebLauncher once the interstitial-ad
 * helper invokes its callback, and logs no analytics event.
 */
package com.valtanix.ryausid.search

import app.ui.widget.Callbacks
import app.util.media.loadInterstitialAd
import app.webview.launcher.WebLauncher

class SdkListClickListener(private val fragment: SettingsFragment) : Callbacks.Callback {
    override fun onClick() {
        loadInterstitialAd(fragment.requireActivity()) { WebLauncher.instance.openPage(fragment.requireActivity(), "sdk_list_agreement", "第三方SDK列表") }
    }
}
