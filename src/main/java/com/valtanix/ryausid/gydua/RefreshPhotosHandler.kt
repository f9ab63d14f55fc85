/*
 * Rebuilds the result photo's path list once the interstitial ad call runs its block. The list is
 * copied from the activity's photo or, when that is null, from the other result photo. It is then
 * shown in the adapter and the dialogs are closed.
 */
package com.valtanix.ryausid.gydua

import app.ui.widget.Callbacks
import app.util.media.loadInterstitialAd

class RefreshPhotosHandler(private val activity: PhotoIdentifyActivity) : Callbacks.Callback {
    override fun onClick() {
        loadInterstitialAd(activity) {
            // A new list is filled, so the result photo never holds the same list object as its
            // source.
            val orderParts = ArrayList<String>()
            if (PhotoIdentifyActivity.getPhoto(activity) != null) {
                orderParts.addAll(PhotoIdentifyActivity.getPhoto(activity)!!.paths!!)
                PhotoIdentifyActivity.getResultPhoto(activity)!!.paths = orderParts
            } else {
                orderParts.addAll(PhotoIdentifyActivity.getResultPhotoFor(activity)!!.paths!!)
                PhotoIdentifyActivity.getResultPhoto(activity)!!.paths = orderParts
            }
            PhotoIdentifyActivity.getAdapter(activity)
                .setNewInstance(PhotoIdentifyActivity.getResultPhoto(activity)!!.paths)

            PhotoIdentifyActivity.dismissDialogs(activity)
        }
    }
}
