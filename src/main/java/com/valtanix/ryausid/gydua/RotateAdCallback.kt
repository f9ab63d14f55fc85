/*
 * Inside a block given to loadInterstitialAd, rotates the image on the current pager page of
 * resultPhoto by -90 degrees and saves it as a new file. The image is decoded from its path and
 * first turned by its EXIF rotation. It is then rotated again and written out. Its new path
 * replaces the old entry before the whole adapter is refreshed.
 */
package com.valtanix.ryausid.gydua

import android.graphics.BitmapFactory
import androidx.viewpager2.widget.ViewPager2
import app.ui.widget.Callbacks
import common.util.core.FileUtils
import app.util.media.getExifRotation
import app.util.media.loadInterstitialAd
import app.util.media.rotateAndRecycle
import app.util.media.rotateBitmap
import app.util.media.saveBitmap as saveBitmapAsJpeg

class RotateAdCallback(private val activity: PhotoIdentifyActivity) : Callbacks.Callback {
    override fun onClick() {
        loadInterstitialAd(activity) {
            // Nothing happens if resultPhoto is null or has no paths.
            if (activity.resultPhoto!=null ) {
                if (activity.resultPhoto!!.paths!!.size > 0) {
                    // Options stay at their defaults, so the image is decoded at full size.
                    val options = BitmapFactory.Options().apply {
                    }

                    var bitmap = BitmapFactory.decodeFile(
                        activity.resultPhoto!!.paths!![activity.findViewById<ViewPager2>(com.cs.scan.ddsmt.R.id.imgs_viewpager).currentItem],
                        options
                    )
                    // EXIF rotation is read from the file because decodeFile does not apply it; a
                    // result of zero skips this extra turn.
                    val rotation = getExifRotation(activity.resultPhoto!!.paths!![activity.findViewById<ViewPager2>(com.cs.scan.ddsmt.R.id.imgs_viewpager).currentItem])
                    if (rotation != 0) {
                        bitmap = rotateBitmap(bitmap, rotation)
                    }
                    // A null bitmap here means no image came out of decoding or the EXIF step, and
                    // nothing more runs.
                    if (bitmap != null) {
                        var rotatedBitmap = rotateAndRecycle(-90, bitmap)
                        if (rotatedBitmap != null) {
                            val file = FileUtils.createFile(
                                activity,
                                "${System.currentTimeMillis()}.png"
                            )
                            // The rotated bitmap is recycled on both branches, but the path is
                            // replaced only when saving succeeds.
                            if (saveBitmapAsJpeg(rotatedBitmap, file)) {
                                rotatedBitmap.recycle()
                                activity.resultPhoto!!.paths!![activity.findViewById<ViewPager2>(com.cs.scan.ddsmt.R.id.imgs_viewpager).currentItem] =
                                    file.absolutePath
                                // The entire adapter is redrawn, not just the current item.
                                activity.adapter.notifyDataSetChanged()
                            } else {
                                rotatedBitmap.recycle()
                            }


                        }
                    }
                }
            }
        }

    }

}
