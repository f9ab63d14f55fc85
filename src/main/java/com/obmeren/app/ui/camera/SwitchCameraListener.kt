package com.obmeren.app.ui.camera

import app.util.media.loadInterstitialAd
import app.common.utils.Callbacks

/**
 * Runs SwitchCameraAction through loadInterstitialAd on each click.
 */
class SwitchCameraListener(
    val activity: ComicCameraActivity
) : Callbacks.Callback {
    override fun onAction() {
        activity.loadInterstitialAd(SwitchCameraAction(this))
    }
}
