/*
 * Handles lens-switch clicks by handing a SwitchCameraAction for this listener to
 * loadInterstitialAd.
 */
package com.obmeren.app.ui.camera

import app.util.media.loadInterstitialAd
import app.ui.widget.Callbacks

class SwitchCameraListener(
    val activity: ComicCameraActivity
) : Callbacks.Callback {
    override fun onClick() {
        activity.loadInterstitialAd(SwitchCameraAction(this))
    }
}
