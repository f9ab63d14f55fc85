/*
 * Handles a click by passing the fragment's activity and a NewFolderDialogAction to
 * loadInterstitialAd; invoking that action opens the folder-name input dialog.
 */
package com.valtanix.ryausid.search

import android.view.View
import app.util.media.loadInterstitialAd

class NewFolderClickListener(val fragment: DocumentListFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        val activity = fragment.requireActivity()
        loadInterstitialAd(activity, NewFolderDialogAction(this))
    }
}
