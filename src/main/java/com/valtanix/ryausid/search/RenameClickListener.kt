/*
 * Renames the selected entries of a DocumentListFragment when the rename button is clicked. The
 * work runs inside the callback passed to loadInterstitialAd. That callback calls renameItem with
 * the tag "renmae_fifle" for every selected index, folders included.
 */
package com.valtanix.ryausid.search

import android.view.View
import app.util.media.loadInterstitialAd

//重命名
class RenameClickListener(private val fragment: DocumentListFragment) :
    View.OnClickListener {
    override fun onClick(view: View?) {

        loadInterstitialAd(fragment.requireActivity()) {
            if (fragment.getCurrentListStatic() != null && fragment.getCurrentListStatic().size > 0) {
                for (i in 0..fragment.getCurrentListStatic().size - 1) {
                    if (fragment.getCurrentListStatic().get(i).isSelected) {
                        fragment.renameItem(i, "renmae_fifle");
                    }
                }
            }
        }
    }
}

/** The list of the fragment's current tab (its getCurrentList()). */
private fun DocumentListFragment.getCurrentListStatic() = getCurrentList()
