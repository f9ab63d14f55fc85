/*
 * Shows a confirm dialog for retaking a photo once the interstitial ad call runs its block. On
 * confirm, it starts CardCameraActivity for a result. The dialog is stored on the activity and
 * reused, but its confirm listener is set again on each click. When a result photo exists, the
 * pager's current page is saved on the activity before the camera starts.
 */
package com.valtanix.ryausid.gydua

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import app.ui.widget.Callbacks
import app.export.dialog.DelayedTask as ConfirmDialog
import app.util.media.loadInterstitialAd
import com.cs.scan.ddsmt.R

class RetakeClickHandler(private val activity: PhotoIdentifyActivity) : Callbacks.Callback {
    override fun onClick() {
        loadInterstitialAd(activity) {
            // The dialog is created only on the first click; later clicks reuse the stored one.
            if (PhotoIdentifyActivity.getRetakeDialog(activity) == null) {
                PhotoIdentifyActivity.setRetakeDialog(
                    activity,
                    ConfirmDialog(activity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
                )
            }


            PhotoIdentifyActivity.getRetakeDialog(activity)!!.setOnConfirmListener(object :
                ConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
                    if (PhotoIdentifyActivity.getResultPhotoFor(activity) != null) {
                        val viewPager =
                            activity.findViewById<ViewPager2>(R.id.imgs_viewpager)
                        // The index is saved only when a result photo exists; otherwise the stored
                        // index stays as it was.
                        PhotoIdentifyActivity.setCurrentIndex(activity, viewPager.getCurrentItem())
                    }

                    val intent =
                        Intent(
                            activity,
                            CardCameraActivity::class.java
                        )
                            .putExtra(
                                "contentType",
                                PhotoIdentifyActivity.getContentType(activity)
                            ) // Content type
                            .putExtra("isagin", 1)
                            .putExtra("isSelectorqNumber", 1)
                            .putExtra("cardType", PhotoIdentifyActivity.getCardType(activity))
                    // The activity receives the camera's result under request code 600.
                    activity.startActivityForResult(
                        intent,
                        600
                    )
                }
            })

            // Title and content are set again after show(), with the same texts given to the
            // constructor.
            PhotoIdentifyActivity.getRetakeDialog(activity)!!.show()
            PhotoIdentifyActivity.getRetakeDialog(activity)!!.setTitle("重拍替换")
            PhotoIdentifyActivity.getRetakeDialog(activity)!!
                .setContent("重拍替换将删除当前图片，确定重拍吗？")
        }
    }
}
