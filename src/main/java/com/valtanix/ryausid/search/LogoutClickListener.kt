/*
 * After the interstitial-ad helper's callback runs, it shows the fragment's logout dialog;
 * confirming calls showLogoutCountdown.
 */
package com.valtanix.ryausid.search

import app.export.dialog.LogoutDialog
import app.ui.widget.Callbacks
import app.util.media.loadInterstitialAd

class LogoutClickListener(private val fragment: SettingsFragment) : Callbacks.Callback {
    override fun onClick() {
        loadInterstitialAd(fragment.requireActivity()) {
            // The dialog is built only when the fragment holds none, so repeated clicks reuse one
            // stored dialog.
            if (fragment.pendingDialog == null) {
                fragment.pendingDialog = LogoutDialog(fragment.requireActivity(), 0)
            }
            fragment.pendingDialog!!.setConfirmListener { fragment.showLogoutCountdown() }
            fragment.pendingDialog!!.show()
        }
    }
}
