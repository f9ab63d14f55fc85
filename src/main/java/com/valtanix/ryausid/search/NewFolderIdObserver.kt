package com.valtanix.ryausid.search

import androidx.lifecycle.Observer
import com.database.entity.PhotoGroup

/** Takes the new folder's row id once the insert is done and puts the folder into the root list. */
class NewFolderIdObserver(private val cb: NewFolderCallback, private val item: PhotoGroup) : Observer<Long> {
                    override fun onChanged(t: Long?) {
                        cb.dialogAction.clickListener.fragment.run {
                        // The new row id is written onto the item before it is inserted, so the
                        // list never shows it without one.
                        item.id = t!!
                        if (needsRefresh) {
                            // When needsRefresh is true the new item goes to the front; the
                            // name-inverted and both date options set it, while name-ascending and
                            // both size options append to the end.
                            fileItems.add(0, item)
                        } else {
                            fileItems.add(item)
                        }
                        // The list is rebuilt first and the adapter notified after, so the view
                        // redraws from the updated data.
                        applyActionStep()
                        getDocumentAdapter().notifyDataSetChanged()
                        }
                    }
}
