/*
 * Reacts to taps on the buttons inside a row of the fragment's document list. A tap on iv_more
 * opens a FileActionDialog for that row. A tap on iv_select toggles the row's selection, counts
 * the selected non-folder entries and switches the toolbars to match that count.
 */
package com.valtanix.ryausid.search

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.listener.OnItemChildClickListener as FormatDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.alsatro.dskakl.FileActionDialog
import com.cs.scan.ddsmt.R

class FileItemClickListener(private val fragment: DocumentListFragment) :
    FormatDialog {

    override fun onItemChildClick(
        baseQuickAdapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        if (view.id == R.id.iv_more) {
            // The dialog is built once and kept in fragment.sortType, and later taps reuse it, so
            // the listener and data below are set again on each tap.
            if (fragment.sortType == null) {
                fragment.sortType = FileActionDialog(
                    fragment.requireActivity(),
                    fragment.getCurrentListStatic().get(position).title,
                    fragment.getCurrentListStatic().get(position).content ?: ""
                )
            }
            // A new FoldActionListener on each tap ties the dialog's actions to this position and
            // adapter.
            fragment.sortType!!.setListener(
                fragment.FoldActionListener(
                    position,
                    baseQuickAdapter
                )
            )
            fragment.sortType!!.showNow(fragment.childFragmentManager, "moreFoldDialog")
            // Title and content are set again after showing, because a reused dialog still holds
            // the row it was built for; a null content becomes an empty string.
            fragment.sortType!!.
            setData(fragment.getCurrentListStatic().get(position).title,
                fragment.getCurrentListStatic().get(position).content ?: ""
            )
        }

        if (view.id == R.id.iv_select) {
            fragment.getDocumentAdapter().selectAt(position)
            var selectedCount = 0
            fragment.run {
                // Counts selected files only; for example, two selected files and one selected
                // folder give 2.
                for (i in 0..getCurrentListStatic().size - 1) {
                    if (getCurrentListStatic().get(i).isSelected && !getCurrentListStatic().get(i).isFolder) {
                        selectedCount++
                    }
                }
            }

            // The rename button shows only while 0 or 1 files are selected.
            if (selectedCount >= 2) {
                //目前选中的条目如果大于等于2，则隐藏重命名的按钮
                fragment.requireView().findViewById<TextView>(R.id.tv_rename).visibility =
                    View.GONE
            } else {
                fragment.requireView().findViewById<TextView>(R.id.tv_rename).visibility =
                    View.VISIBLE
            }

            // With nothing selected, the plain top bar returns; otherwise the bottom action bar
            // and the file top bar show, and the search bar stays hidden in both cases.
            if (selectedCount == 0) {
                //如果目前一个条目都没有被选中，那就显示顶部栏，隐藏批量删除和重命名按钮
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                    View.GONE;
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                    View.VISIBLE;
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
                    View.GONE;
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                    View.GONE;
            } else {
                //批量删除和重命名按钮显示中
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                    View.VISIBLE;
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                    View.GONE;
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
                    View.GONE;
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                    View.VISIBLE;
            }
        }

    }
}

/** The list of the fragment's current tab (its getCurrentList()). */
private fun DocumentListFragment.getCurrentListStatic() = getCurrentList()
