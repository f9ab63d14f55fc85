/*
 * Click handler that runs the interstitial-ad call and, in its callback, switches the camera
 * activity's capture UI with argument 1.
 */
package com.valtanix.ryausid.gydua

import android.view.View
import app.util.media.loadInterstitialAd

class ActionClickListener(private val activity: CardCameraActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.loadInterstitialAd {
            activity.toggleCaptureUi(1)
        }
    }
}
