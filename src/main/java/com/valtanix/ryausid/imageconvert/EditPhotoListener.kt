/*
 * Opens PhotoIdentifyActivity in edit mode from the photo editing screen, inside the block handed
 * to loadInterstitialAd. It passes the current photos and content type, plus the documentType
 * value under the key cardType, and asks for a result under request code 1008.
 */
package com.valtanix.ryausid.imageconvert

import android.content.Intent
import app.util.media.loadInterstitialAd
import app.ui.widget.Callbacks
import com.valtanix.ryausid.gydua.PhotoIdentifyActivity

class EditPhotoListener (private val activity:PhotoEditActivity) : Callbacks.Callback {
    override fun onClick() {
        activity.loadInterstitialAd {
            activity.startActivityForResult(
                Intent(
                    activity,
                    PhotoIdentifyActivity::class.java
                ).putExtra("photos", activity.photos)
                    .putExtra("contentType", activity.contentType)
                    .putExtra("cardType", activity.documentType).putExtra("isEdit", true),
                1008
            )
        }
    }
}
