/*
 * Handles flash-button clicks by handing a FlashToggleAction for this listener to
 * loadInterstitialAd.
 */
package com.obmeren.app.ui.camera

import android.view.View
import app.util.media.loadInterstitialAd

class FlashClickListener(
    val activity: ComicCameraActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.loadInterstitialAd(FlashToggleAction(this))
    }
}
