/*
 * Moves the activity's ViewPager2 one page back once loadInterstitialAd runs its callback.
 */
package com.valtanix.ryausid.gydua

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.util.media.loadInterstitialAd
import com.cs.scan.ddsmt.R

class PrevImageClickListener(private val activity: PhotoIdentifyActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.loadInterstitialAd {
            // The target index is the current item minus one, so on page index 4 the pager is
            // asked for index 3.
            activity.findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(
                activity.findViewById<ViewPager2>(
                    R.id.imgs_viewpager
                ).getCurrentItem() - 1
            )
        }
    }
}
