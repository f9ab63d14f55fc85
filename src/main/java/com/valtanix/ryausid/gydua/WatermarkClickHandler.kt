/*
 * Shows a text-input dialog for watermark text once the interstitial ad call runs its block. The
 * dialog is created on first use, stored on the activity and reused afterwards.
 */
package com.valtanix.ryausid.gydua

import app.ui.widget.Callbacks
import app.export.dialog.InputDialog
import app.util.media.loadFullAd
import app.util.media.loadInterstitialAd

class WatermarkClickHandler(private val activity: PhotoIdentifyActivity) : Callbacks.Callback {
    override fun onClick() {
        loadInterstitialAd(activity) {
            if (PhotoIdentifyActivity.getWatermarkDialog(activity) == null) {
                PhotoIdentifyActivity.setWatermarkDialog(
                    activity,
                    InputDialog(activity, "添加水印", "请输入30字以下水印内容")
                )
            }

                // The input listener is replaced on each click; the entered text is passed with a
                // ContentHandleAction to loadFullAd.
                PhotoIdentifyActivity.getWatermarkDialog(activity)!!.setOnInputListener(object : InputDialog.OnInputListener {
                    override fun onInput(content: String) {
                        loadFullAd(
                            activity,
                            ContentHandleAction(activity, content)
                        )
                    }})


            PhotoIdentifyActivity.getWatermarkDialog(activity)!!.show()
        }

    }


}
