/*
 * Asks the user to confirm a retake and then opens CardCameraActivity for a result, after
 * loadInterstitialAd runs its callback. The DelayedTask dialog is created only when
 * activity.cropDialog is null, so later clicks reuse the stored instance. A fresh confirm listener
 * is passed on every click, and the dialog's title and content are set again each time it is
 * shown.
 */
package com.valtanix.ryausid.gydua

import android.content.Intent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.export.dialog.DelayedTask
import app.util.media.loadInterstitialAd
import com.cs.scan.ddsmt.R

class RetakeClickListener(private val activity: PhotoIdentifyActivity) : View.OnClickListener {

    override fun onClick(v: View?) {

        activity.loadInterstitialAd {
            if (activity.cropDialog == null) {
                activity.cropDialog = DelayedTask(
                    activity,
                    "重拍替换",
                    "重拍替换将删除当前图片，确定重拍吗？"
                )
            }
            activity.cropDialog!!.setOnConfirmListener(object : DelayedTask.OnConfirmListener {
                override fun onConfirm() {
                    // The pager position is saved to activity.currentIndex only when
                    // resultPhotoFor is non-null; otherwise currentIndex keeps whatever value it
                    // had.
                    if (activity.resultPhotoFor != null) {
                        activity.currentIndex =
                            activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
                    }
                    // The extras pass the activity's contentType and cardType, plus isagin and
                    // isSelectorqNumber both set to 1.
                    val cameraIntent = Intent(activity, CardCameraActivity::class.java)
                        .putExtra("contentType", activity.contentType)
                        .putExtra("isagin", 1)
                        .putExtra("isSelectorqNumber", 1)
                        .putExtra("cardType", activity.cardType)
                    // The camera's result is returned to the activity under request code 600.
                    activity.startActivityForResult(
                        cameraIntent,
                        600
                    )
                }
            })
            activity.cropDialog!!.show()
            activity.cropDialog!!.setTitle("重拍替换")
            activity.cropDialog!!.setContent("重拍替换将删除当前图片，确定重拍吗？")
        }

    }

}
