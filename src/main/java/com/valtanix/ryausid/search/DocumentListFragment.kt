package com.valtanix.ryausid.search

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import app.common.util.permission.requestPermissions
import app.export.dialog.ConfirmDialog
import app.util.media.loadInterstitialAd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.alsatro.dskakl.BaseDialogFragment
import com.alsatro.dskakl.FileActionDialog
import com.cs.scan.ddsmt.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtanix.ryausid.usjdjf.BaseMvvmFragment
import java.io.File

class DocumentListFragment : BaseMvvmFragment() {

    private inner class FoldActionListener(
        private val position: Int,
        private val adapter: BaseQuickAdapter<*, *>
    ) : FileActionDialog.ActionListener {
        override fun onActionSelected(actionPosition: Int) {
            // Action 0 renames and action 2 deletes. Every other action index is ignored.
            when (actionPosition) {
                0 -> {
                    renameItem(position, "renmae_fold")
                }
                2 -> {
                    // One confirm dialog is created on first use and then reused. Each tap
                    // replaces its confirm listener, so a confirm acts on the most recent position
                    // only.
                    if (getListLiveData() == null) {
                        setListLiveData(
                            ConfirmDialog(
                                requireActivity(),
                                "温馨提示",
                                "确定删除该文件夹吗？",
                                true
                            )
                        )
                    }

                    getListLiveData()!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                        override fun onConfirm() {
                            // The deletion, the menu reset and the observer registration run only
                            // inside the interstitial callback, after the user has confirmed.
                            loadInterstitialAd(requireActivity()) {
                                getSortType()?.dismiss()
                                showBottomMenuStatic()
                                // Tab 0 deletes the whole folder, tab 1 removes a child and updates its parent
                                if (getCurrentTab() == 0) {
                                    getViewModel().setFoldResult(
                                        getFileItems()[position],
                                        "complate_delete_fold"
                                    )
                                } else if (getCurrentTab() == 1) {
                                    // The child is removed first so that the JSON written to the
                                    // parent already leaves it out.
                                    getFolderItems().removeAt(position)
                                    val parent = getFileItems()[getSelectedIndex()]
                                    // The parent's children are stored as a JSON array built from
                                    // the remaining folder items.
                                    parent.setChildren(
                                        Gson().toJson(
                                            getFolderItems()
                                        )
                                    )
                                    getViewModel().updateFoldResult(
                                        getFileItems()[getSelectedIndex()],
                                        "complate_udapte_fold"
                                    )
                                }

                                // A new observer is attached on every confirm. It reacts to either
                                // completion string, so one delete can trigger every earlier
                                // observer as well.
                                getViewModel().foldResult()
                                    .observe(this@DocumentListFragment, Observer { result: String? ->
                                        when (result) {
                                            "complate_delete_fold", "complate_udapte_fold" -> {
                                                if (getRenameDialog() != null) {
                                                    val dialog: BaseDialogFragment? = getRenameDialog()
                                                    dialog?.dismiss()
                                                }
                                                // On tab 0 the row is removed from the list only
                                                // after the view model reports completion. Tab 1
                                                // removes its row before the update is sent.
                                                if (getCurrentTab() == 0) {
                                                    getFileItems().removeAt(position)
                                                }
                                                adapter.notifyDataSetChanged()
                                            }
                                        }
                                    })
                            }
                        }
                    })
                    // Message and title are set again after show() because the dialog is reused
                    // across taps.
                    getListLiveData()!!.show()
                    getListLiveData()!!.setMessage("确定删除该文件夹吗？")
                    getListLiveData()!!.setTitle("温馨提示")
                }
                else -> {
                }
            }
        }
    }

    private inner class FoldClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // The whole click handler runs inside the interstitial callback.
            loadInterstitialAd(requireActivity()){

            val fileList = ArrayList<File>()
            // File paths are gathered only from selected folders. A null or empty children string
            // adds nothing.
            if (getFoldItems() != null && getFoldItems().size > 0) {
                for (i1 in getFoldItems().indices) {
                    if (getFoldItems()[i1].isSelected) {
                        val children = getFoldItems()[i1].children
                        if (children != null && !children.isEmpty()) {
                            // The children string is read as a JSON list of path strings, each
                            // turned into a File.
                            val jsonArray: List<String> = Gson().fromJson(
                                children, object : TypeToken<List<String?>?>() {}.type
                            )
                            for (j in jsonArray.indices) {
                                fileList.add(File(jsonArray[j]))
                            }
                        }
                    }
                }
            }
            requestPermissions(requireActivity(), fileList)
            // After the request, the top bar is shown again, the selection bars are hidden and
            // select mode is turned off.
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            getAdapter().setSelectMode(false)}
        }
    }}
