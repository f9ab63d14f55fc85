/*
 * Click handler whose work runs in the block given to loadInterstitialAd. It copies the result
 * photo's paths into the market photo when there is one, and into resultPhotoFor otherwise. It
 * then shows the first one or two paths in the two preview image views and hides the crop layout.
 * The copy is a new list, so later edits to either photo's list leave the other unchanged.
 */
package com.valvono.photo.identify

import com.valtanix.ryausid.gydua.PhotoIdentifyActivity

import android.view.View
import android.widget.ImageView
import app.ui.widget.Callbacks
import app.util.media.loadInterstitialAd
import com.bumptech.glide.Glide
import com.cs.scan.ddsmt.R

class InterstitialCallback(private val activity: PhotoIdentifyActivity) : Callbacks.Callback {
    override fun onClick() {
        loadInterstitialAd(activity) {
            if (activity.marketPhoto != null) {

                val paths = ArrayList<String>()
                // resultPhoto and its paths must be non-null, and an empty list makes the index 0
                // read below throw.
                paths.addAll(activity.resultPhoto!!.paths!!)
                activity.marketPhoto!!.paths = paths
                Glide.with(activity).load(activity.marketPhoto!!.paths!![0])
                    .into(activity.findViewById<ImageView>(R.id.iv_one))

                // With one path the second view is hidden, and a view hidden earlier is not made
                // visible again when two paths come later.
                if (activity.marketPhoto!!.paths!!.size >= 2) {
                    Glide.with(activity).load(activity.marketPhoto!!.paths!![1])
                        .into(activity.findViewById<ImageView>(R.id.iv_two))
                } else {
                    activity.findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
                }
            } else {
                val paths = ArrayList<String>()

                paths.addAll(activity.resultPhoto!!.paths!!)
                // In this branch resultPhotoFor must be non-null.
                activity.resultPhotoFor!!.paths = paths
                Glide.with(activity).load(activity.resultPhotoFor!!.paths!![0])
                    .into(activity.findViewById<ImageView>(R.id.iv_one))

                if (activity.resultPhotoFor!!.paths!!.size >= 2) {
                    Glide.with(activity).load(activity.resultPhotoFor!!.paths!![1])
                        .into(activity.findViewById<ImageView>(R.id.iv_two))
                } else {
                    activity.findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
                }
            }
            // 隐藏裁剪布局
            activity.hideCropLayout()
        }}
}
