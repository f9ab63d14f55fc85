/*
 * Copies the text of the activity's resultPhotoFor to the system clipboard once loadInterstitialAd
 * runs its callback. If the photo or its text is null, nothing is copied and no toast appears.
 */
package com.valtanix.ryausid.gydua

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import app.util.media.loadInterstitialAd
import app.ui.widget.Callbacks

class CopyPathClickListener(private val activity: PhotoIdentifyActivity) : Callbacks.Callback {

    override fun onClick() {
        activity.loadInterstitialAd {
            val photo = activity.resultPhotoFor
            if (photo != null) {
                val s: String? = photo.text
                if (s != null) {
                    (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                        ClipData.newPlainText(
                            "Label", s
                        )
                    )
                    // The toast is built with the application context rather than the activity,
                    // and only after setPrimaryClip has returned.
                    Toast.makeText(activity.application, "复制成功", Toast.LENGTH_SHORT).show()
                }
            }
        }

    }

}
