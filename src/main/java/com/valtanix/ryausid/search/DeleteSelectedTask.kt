/*
 * Deletes the selected non-folder entries of a DocumentListFragment once the user confirms.
 * onConfirm walks the fragment's current list from its last index down to 0. It uses each selected
 * index i to remove the entry from the list of the current tab: fileItems on tab 0, folderItems on
 * tab 1, subFolderItems on tab 2. Tab 0 deletes through the view model, while tabs 1 and 2 write
 * the shortened nested lists as JSON into the parent's content and update it. Each pass replaces
 * viewModel.result and observes it. When the delete or update tag arrives, the observer resets the
 * toolbars and dismisses the bottom menu.
 */
package com.valtanix.ryausid.search

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import app.export.dialog.DelayedTask
import com.alsatro.dskakl.BaseDialogFragment
import androidx.lifecycle.MutableLiveData
import com.cs.scan.ddsmt.R
import com.google.gson.Gson

//删除选中的文件
class DeleteSelectedTask(private val fragment: DocumentListFragment) :
    DelayedTask.OnConfirmListener {

    override fun onConfirm() {
        fragment.run {
            if (getCurrentListStatic() != null && getCurrentListStatic().size > 0) {
                // Counting down means removing entry i leaves the indices below it unchanged;
                // counting up would skip the entry that slides into position i.
                for (i in getCurrentListStatic().size - 1 downTo 0) {
                    if (getCurrentListStatic().get(i).isSelected && !getCurrentListStatic().get(i).isFolder) {

                        // Runs only when the selected entry sits at the list's current last index,
                        // e.g. i = 4 in a five-entry list.
                        if (i == getCurrentListStatic().size - 1) {
                            showBottomMenu()
                        }
                        // A fresh LiveData for each deleted item: only the last observer is
                        // attached, and no earlier tag is handled again.
                        viewModel.result = MutableLiveData()
                        // Observing with the fragment as lifecycle owner stops the observer when
                        // the fragment's lifecycle ends.
                        viewModel.result
                            .observe(fragment, object : Observer<String?> {
                                override fun onChanged(t: String?) {
                                    if (t != null) {
                                        when (t) {
                                            "complate_deleta_fifle", "complate_udapte_fifle" -> {

                                                // Either tag means the stored data changed, so the
                                                // list is redrawn, the plain top bar returns, and
                                                // the file, search and bottom action bars are
                                                // hidden.
                                                getDocumentAdapter().notifyDataSetChanged()
                                                fragment.requireView()
                                                    .findViewById<LinearLayout>(
                                                        R.id.ly_top
                                                    ).visibility =
                                                    View.VISIBLE
                                                fragment.requireView()
                                                    .findViewById<LinearLayout>(
                                                        R.id.ly_top_file
                                                    ).visibility =
                                                    View.GONE
                                                fragment.requireView()
                                                    .findViewById<LinearLayout>(
                                                        R.id.ly_search
                                                    ).visibility =
                                                    View.GONE
                                                fragment.requireView()
                                                    .findViewById<LinearLayout>(
                                                        R.id.ly_buttom_action
                                                    ).visibility =
                                                    View.GONE
                                                // Read into a local so that the null check still
                                                // holds for the dismiss call.
                                                val bottomMenu: BaseDialogFragment? = bottomMenu
                                                if (bottomMenu != null) {
                                                    bottomMenu.dismiss()
                                                }
                                            }

                                            else -> {}
                                        }
                                    }

                                }
                            })
                        if (currentTab == 0) {
                            viewModel.delete(
                                fileItems.get(i),
                                "complate_deleta_fifle"
                            )
                            // Removes the first entry equal to fileItems[i], after the delete
                            // request for it has been issued.
                            fileItems.remove(fileItems.get(i))
                        } else if (currentTab == 1) {
                            val gson = Gson()
                            // Removed before serializing, so the JSON saved into the selected
                            // file's content no longer lists this entry.
                            folderItems.remove(folderItems.get(i))
                            val selectedFolder =
                                fileItems.get(selectedIndex)
                            selectedFolder.setContent(gson.toJson(folderItems))
                            viewModel.update(
                                fileItems.get(selectedIndex),
                                "complate_udapte_fifle"
                            )
                        } else if (currentTab == 2) {

                            val gson = Gson()
                            // Two levels are rewritten, inner first: the parent folder's content
                            // takes the shortened subFolderItems, then the selected file's content
                            // takes folderItems, which holds that parent.
                            subFolderItems.remove(subFolderItems.get(i))


                            // 将更新后的子文件夹数据保存回文件夹的 `childData`
                            folderItems.get(parentIndex)
                                .setContent(gson.toJson(subFolderItems))

                            // 更新文件项的 `childData`
                            fileItems.get(selectedIndex)
                                .setContent(gson.toJson(folderItems))

                            viewModel.update(
                                fileItems.get(selectedIndex),
                                "complate_udapte_fifle"
                            )
                        }
                    }
                }

            }

        }
    }


}

/** The list of the fragment's current tab (its getCurrentList()). */
private fun DocumentListFragment.getCurrentListStatic() = getCurrentList()
