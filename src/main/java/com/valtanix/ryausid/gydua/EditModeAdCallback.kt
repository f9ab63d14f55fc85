/*
 * On click, passes loadInterstitialAd a block that switches the activity into edit mode.
 */
package com.valtanix.ryausid.gydua

import app.ui.widget.Callbacks
import app.util.media.loadInterstitialAd

class EditModeAdCallback(private val activity: PhotoIdentifyActivity) : Callbacks.Callback {
    override fun onClick() {
        loadInterstitialAd(activity) {
            activity.setEditMode(true)
        }

    }

}
