/*
 * Click handler that, inside the interstitial-ad callback, flips the grid button's selected state
 * and shows or hides the photo grid to match.
 */
package com.valtanix.ryausid.gydua

import android.view.View
import android.widget.ImageView
import app.util.media.loadInterstitialAd
import com.cs.scan.ddsmt.R
import com.koalzm.etays.PhotoGridView

class CameraToggleClickListener(private val activity: CardCameraActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.loadInterstitialAd {
            // A selected button hides the grid and an unselected one shows it, each with its own
            // image resource.
            if(activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) {
                activity.findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(2131492881)
                activity.findViewById<PhotoGridView>(R.id.gridview).visibility = View.GONE
            } else {
                activity.findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(2131492880)
                activity.findViewById<PhotoGridView>(R.id.gridview).visibility = View.VISIBLE
            }
            // Flipped only after the branch has read the old state, so the next click takes the
            // other branch.
            activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = !activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
        }
    }
}
