package com.valtanix.ryausid.search

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.callback.media.Callbacks
import app.export.dialog.DelayedTask
import app.util.media.loadInterstitialAd
import app.util.media.normalizeString
import app.util.media.showKeyboard
import com.alsatro.dskakl.SortOptionsDialog
import com.cs.scan.ddsmt.R
import java.util.Comparator
import kotlin.jvm.internal.Ref

class DocumentListFragment : BaseMvvmFragment() {

    private inner class SearchClickListener : View.OnClickListener {

        override fun onClick(view: View?) {
            // The search bar is shown only from inside the loadInterstitialAd callback, after the
            // ad step finishes.
            loadInterstitialAd(requireActivity()) {
                showKeyboard(requireView().findViewById<ImageView>(R.id.iv_search))
                // Clears any earlier query before the search bar replaces the top bar.
                requireView().findViewById<EditText>(R.id.et_search_content).setText("")
                requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.VISIBLE
            }
        }
    }

    private inner class SortOptionClickListener : Callbacks.Callback {

        // Each option sets the sort type and whether new items go to the front of the list
        private val sortListener =
                SortOptionsDialog.SortListener { position ->
                    when (position) {
                        R.id.tv_name_positive_order -> {
                            actionStep = 1
                            needsRefresh = false
                            callback()
                        }
                        R.id.tv_name_inverted_order -> {
                            actionStep = 5
                            needsRefresh = true
                            callback()
                        }
                        R.id.tv_date_positive_order -> {
                            actionStep = 2
                            needsRefresh = true
                            callback()
                        }
                        R.id.tv_date_inverted_order -> {
                            actionStep = 0
                            needsRefresh = true
                            callback()
                        }
                        R.id.tv_size_positive_order -> {
                            actionStep = 4
                            needsRefresh = false
                            callback()
                        }
                        R.id.tv_size_inverted_order -> {
                            actionStep = 3
                            needsRefresh = false
                            callback()
                        }
                    }
                }

        override fun onCallback() {
            loadInterstitialAd(requireActivity()) {
                run {
                    // The dialog is created once and reused, so the listener is set again on every
                    // open.
                    if (selectionHelper == null) {
                        selectionHelper = SortOptionsDialog(requireActivity())
                    }
                    selectionHelper!!.setListener(sortListener)
                    selectionHelper!!.showWithTag(childFragmentManager, "sortDialog")
                    // The current selectMode is passed after showing, so the dialog's highlighted
                    // option matches the active sort.
                    selectionHelper!!.setDefaultSort(selectMode)
                    selectModel = false
                }
            }
        }
    }

    private inner class DeleteClickListener : View.OnClickListener {

        override fun onClick(view: View?) {
            loadInterstitialAd(requireActivity()) {
                run {
                    // Created once and reused; the confirm action is attached again on each click.
                    if (deleteDialog == null) {
                        deleteDialog =
                                DelayedTask(requireActivity(),
                                        "温馨提示",
                                        "确定删除该文件吗？",
                                        true
                                )
                    }
                    deleteDialog!!.setOnConfirm(DeleteSelectedTask())
                    deleteDialog!!.show()
                    deleteDialog!!.setMessage("确定删除该文件吗？")
                    deleteDialog!!.setTitle("温馨提示")
                }
            }
        }
    }

    /**
     * Ascending by normalized name. Both arguments must be FileItem, or the cast throws
     * ClassCastException.
     */
    private class SortByPrimaryComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return (o1 as FileItem).name.normalizeString().compareTo(
                    (o2 as FileItem).name.normalizeString()
            )
        }
    }

    /**
     * Ascending by size. Both arguments must be FileItem, or the cast throws ClassCastException.
     */
    private class SortBySecondaryComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return (o1 as FileItem).size.compareTo((o2 as FileItem).size)
        }
    }

    /**
     * Ascending by modified value. Both arguments must be FileItem, or the cast throws
     * ClassCastException.
     */
    private class SortByKeyComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return (o1 as FileItem).modified.compareTo((o2 as FileItem).modified)
        }
    }

    private inner class NewFolderCallback {

        private fun fold3DataObserver(itemData: MutableLiveData<Long>, item: Ref.ObjectRef<FileItem>) {

            fun listenItemDataChange(itemData: MutableLiveData<Long>, item: Ref.ObjectRef<FileItem>) {
                // The observer is bound to this fragment's lifecycle, so it stops delivering once
                // the fragment is destroyed.
                itemData.observe(this@DocumentListFragment, object : Observer<Long> {
                    override fun onChanged(t: Long?) {
                        // The observed count is written onto the item before it is inserted, so
                        // the list never shows it with a stale count.
                        item.element!!.count = t!!.toInt()
                        if (needsRefresh) {
                            // When needsRefresh is true the new item goes to the front; the
                            // name-inverted and both date options set it, while name-ascending and
                            // both size options append to the end.
                            fileItems.add(0, item.element)
                        } else {
                            fileItems.add(item.element)
                        }
                        // The list is rebuilt first and the adapter notified after, so the view
                        // redraws from the updated data.
                        refreshFileList()
                        adapter!!.notifyDataSetChanged()
                    }
                })
            }

            listenItemDataChange(itemData, item)
        }

        private fun foldUpdateObserver() {

            fun listenFoldUpdateChange() {
                foldUpdate.observe(this@DocumentListFragment, object : Observer<String> {

                    override fun onChanged(t: String?) {
                        // Only this exact string triggers a rebuild; any other value, including
                        // null, is ignored.
                        if (t == "complate_update_fold") {
                            refreshFileList()
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                })
            }
            listenFoldUpdateChange()
        }
    }

}
