/*
 * Advances the image pager by one page inside a block given to loadInterstitialAd.
 */
package com.valtanix.ryausid.gydua

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.util.media.loadInterstitialAd

class NextPageClickListener(private val activity: PhotoIdentifyActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        loadInterstitialAd(activity){
            // The target is the current item plus one; on the last page ViewPager2 clamps it, so
            // the pager stays put.
            activity.findViewById<ViewPager2>(com.cs.scan.ddsmt.R.id.imgs_viewpager).setCurrentItem(
                activity.findViewById<ViewPager2>(com.cs.scan.ddsmt.R.id.imgs_viewpager).currentItem +1)
        }

    }
}
