package com.valtanix.ryausid.search

import androidx.lifecycle.Observer

/** Redraws the open folder once its parent record holding the new sub-folder is saved. */
class FoldUpdateObserver(private val cb: NewFolderCallback) : Observer<String> {

                    override fun onChanged(t: String?) {
                        // Only this exact string triggers a rebuild; any other value, including
                        // null, is ignored.
                        if (t == "complate_update_fold") {
                            cb.dialogAction.clickListener.fragment.applyActionStep()
                            cb.dialogAction.clickListener.fragment.getDocumentAdapter().notifyDataSetChanged()
                        }
                    }
}
