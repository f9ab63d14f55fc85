package com.valtanix.ryausid.search

import app.export.dialog.InputDialog
import androidx.lifecycle.MutableLiveData
import com.database.entity.PhotoGroup
import com.google.gson.Gson

/**
 * Creates a folder from the text typed into the input dialog; which store it goes to depends on
 * the fragment's current tab.
 */
class NewFolderCallback(val dialogAction: NewFolderDialogAction) : InputDialog.OnInputListener {

    override fun onInput(content: String) {
        val fragment = dialogAction.clickListener.fragment

        // Tab 0 inserts a new top-level folder row; tab 1 instead nests the folder inside the
        // selected item's JSON child list.
        if (fragment.currentTab == 0) {
            val item = PhotoGroup()
            item.isFolder = true
            item.title = content
            item.time = System.currentTimeMillis()
            item.type = 0
            // The live data is replaced first (the insert posts to the one it finds at its start),
            // so neither an earlier creation's observer nor its id is handled again.
            fragment.viewModel.saveLiveData = MutableLiveData()
            fragment.viewModel.insert(item, "complate_insert_flod")
            // The observer is bound to this fragment's lifecycle, so it stops delivering once
            // the fragment is destroyed.
            fragment.viewModel.saveLiveData.observe(fragment, NewFolderIdObserver(this, item))
        } else if (fragment.currentTab == 1) {
            val item = PhotoGroup()
            item.isFolder = true
            item.title = content
            item.time = System.currentTimeMillis()
            item.type = 1
            // Whether the new folder goes at the end or the front of the list depends on
            // isNeedsRefresh.
            if (!fragment.needsRefresh) fragment.folderItems.add(item) else fragment.folderItems.add(0, item)
            val gson = Gson()
            // The cast fails if the selected item is not a PhotoGroup or selectedIndex is out of
            // range.
            val parent = fragment.fileItems[fragment.selectedIndex] as PhotoGroup
            // The parent folder stores its children as a JSON list
            parent.content = gson.toJson(fragment.folderItems)
            fragment.viewModel.result = MutableLiveData()
            fragment.viewModel.result.observe(fragment, FoldUpdateObserver(this))
            fragment.viewModel.update(fragment.fileItems[fragment.selectedIndex] as PhotoGroup, "complate_update_fold")
        }
    }
}
