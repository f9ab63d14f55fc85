package com.valtanix.ryausid.gydua

import app.ads.callback.Callbacks
import app.util.media.loadInterstitialAd

class EditModeAdCallback(private val activity: PhotoIdentifyActivity) : Callbacks.Callback {
    override fun onLoaded() {
        loadInterstitialAd(activity) {
            // Edit mode starts only once the interstitial finishes.
            activity.setEditMode(true)
        }

    }

}
