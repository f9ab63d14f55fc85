/*
 * Deletes the image on the pager's current page, then refreshes the pager, page counter and
 * preview images, all inside loadInterstitialAd's callback. The same position is removed from
 * resultPhotoFor and then from resultPhoto and marketPhoto. Each removal reads currentItem again
 * from the ViewPager2. The activity finishes once resultPhotoFor has no paths left.
 */
package com.valtanix.ryausid.gydua

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.util.media.loadInterstitialAd
import com.bumptech.glide.Glide
import com.cs.scan.ddsmt.R

class DeletePhotoClickListener(private val activity: PhotoIdentifyActivity) : View.OnClickListener {

    override fun onClick(v: View?) {

        activity.loadInterstitialAd {
            val photo = activity.resultPhotoFor
            if (photo != null) {
                // This bound check on resultPhotoFor gates everything: with 3 paths on page index
                // 2, 3 > 2 passes and index 2 is removed, but if currentItem is 3 nothing is
                // removed from any list and no view is refreshed.
                if (photo.paths!!.size > activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    photo.paths!!.removeAt(
                        activity.findViewById<ViewPager2>(
                            R.id.imgs_viewpager
                        ).currentItem
                    )
                    // Both resultPhoto and marketPhoto may be null, and each is trimmed only if
                    // its own list reaches that index, so lists of different lengths are each
                    // checked separately.
                    val photoFor = activity.resultPhoto
                    if (photoFor != null) {
                        if (photoFor.paths!!.size > activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                            photoFor
                                .paths!!
                                .removeAt(
                                    activity.findViewById<ViewPager2>(
                                        R.id.imgs_viewpager
                                    ).currentItem
                                )
                        }
                    }
                    val sourcePhoto = activity.marketPhoto
                    if (sourcePhoto != null) {
                        if (sourcePhoto.paths!!.size
                            > activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
                        ) {
                            sourcePhoto.paths!!.removeAt(
                                activity.findViewById<ViewPager2>(
                                    R.id.imgs_viewpager
                                ).currentItem
                            )
                        }
                    }

                    // The adapter is told to redraw only after all three lists are trimmed.
                    activity.adapter.notifyDataSetChanged()
                    // An empty list sets the counter to 0/0 and closes the activity instead of
                    // showing a page.
                    if (photo.paths!!.size == 0) {
                        activity.findViewById<TextView>(R.id.tv_photo_number).setText("0/0")
                        activity.finish()
                    } else {
                        // The counter shows the page the pager is on after the removal.
                        activity.findViewById<TextView>(R.id.tv_photo_number).setText(
                            StringBuilder()
                                .append(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1)
                                .append("/")
                                .append(photo.paths!!.size)
                                .toString()
                        )

                        // The first image is shown in iv_one, the others in iv_two
                        for (i in 0 until activity.resultPhotoFor!!.paths!!.size) {
                            // With three paths, iv_one gets path 0 and iv_two is loaded with path
                            // 1 and then path 2, so the last path is what iv_two ends up with.
                            when (i) {
                                0 -> Glide.with(activity).load(activity.resultPhotoFor!!.paths!!.get(i))
                                    .into(activity.findViewById<ImageView>(R.id.iv_one))

                                else -> {
                                    Glide.with(activity).load(activity.resultPhotoFor!!.paths!!.get(i))
                                        .into(activity.findViewById<ImageView>(R.id.iv_two))
                                }
                            }
                        }
                    }
                }

            }
        }
    }

}
