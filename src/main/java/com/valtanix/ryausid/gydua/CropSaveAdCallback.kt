/*
 * Inside a block passed to loadInterstitialAd, crops the image to the overlay's frame and writes
 * it to a new file. That path then replaces the current pager page's entry in resultPhotoFor, and
 * in marketPhoto when present. Only that adapter item is refreshed, and edit mode is then turned
 * off.
 */
package com.valtanix.ryausid.gydua

import android.graphics.Bitmap
import androidx.viewpager2.widget.ViewPager2
import app.ui.widget.Callbacks
import common.util.core.FileUtils
import app.util.media.loadInterstitialAd
import app.util.media.saveBitmap as saveBitmapAsJpeg
import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView

class CropSaveAdCallback(private val activity : PhotoIdentifyActivity) : Callbacks.Callback {
    override fun onClick() {
        loadInterstitialAd(activity) {
            // The overlay's frame rectangle is the area CropView cuts out.
            val cropRect = activity.findViewById<FrameOverlayView>(com.cs.scan.ddsmt.R.id.overlay_view).frameRect
            val croppedBitmap: Bitmap = activity.findViewById<CropView>(com.cs.scan.ddsmt.R.id.crop_view).crop(cropRect)

            if (croppedBitmap != null) {
                val file = FileUtils.createFile(activity, "${System.currentTimeMillis()}.png")
                // If saving fails, no path is replaced and the bitmap is not recycled here.
                if (saveBitmapAsJpeg(croppedBitmap, file)) {
                    croppedBitmap.recycle()
                    if (activity.marketPhoto!=null){
                        // The pager's current page is the index, so each list must be at least
                        // that long.
                        activity.marketPhoto!!.paths!![activity.findViewById<ViewPager2>(com.cs.scan.ddsmt.R.id.imgs_viewpager).currentItem] = file.absolutePath
                    }
                    activity.resultPhotoFor!!.paths!![activity.findViewById<ViewPager2>(com.cs.scan.ddsmt.R.id.imgs_viewpager).currentItem] = file.absolutePath
                    activity.adapter!!.notifyItemChanged(activity.findViewById<ViewPager2>(com.cs.scan.ddsmt.R.id.imgs_viewpager).currentItem)
                }
            }
            // Runs whether or not the crop was saved, so edit mode always closes once the block
            // runs.
            activity.setEditMode(false)
        }

    }

}
