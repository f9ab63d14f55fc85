/*
 * Carries one home-screen tile's content type as a no-argument function so the ad loader can run
 * it later; invoking it opens CardCameraActivity with that type as "contentType".
 */
package com.valtanix.ryausid.imageconvert

import android.content.Intent
import com.valtanix.ryausid.gydua.CardCameraActivity

internal class OpenListAction(private val fragment: HomeFragment, private val type: Int) : () -> Unit {
    override fun invoke() {
        launchList()
    }

    private fun launchList() {
        // A fragment detached meanwhile opens nothing.
        if (!fragment.isAdded) return
        val intent = Intent(fragment.requireContext(), CardCameraActivity::class.java)
        intent.putExtra("contentType", type)
        fragment.startActivity(intent)
    }
}
