/*
 * Shows a dialog where the user picks a folder, up to two levels deep, to save or move a document
 * into, and reports the choice to a listener. Top folders come from observing the view model's
 * photo group list. A chosen folder's sub folders and documents are decoded from the JSON in its
 * content field, and a sub folder's entries are decoded the same way. The fields parentPosition,
 * level and childPosition record where the user is, and the item click, back and save handlers all
 * read and change them. New folders are inserted at the top level through the view model, or
 * appended to the open folder's JSON and written back with an update; a progress dialog stays up
 * until the matching result tag arrives.
 */
package com.alsatro.dskakl

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.cs.scan.ddsmt.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.milavia.wyajs.RecognitionViewModel
import com.jusas.qpwla.SaveIndexAdapter
import com.valtanix.ryausid.imageconvert.PhotoPreviewActivity
import app.export.dialog.InputDialog
import app.ui.widget.Callbacks
import app.common.util.ToastUtil as ToastUtils
import com.database.entity.PhotoGroup

/**
 * type selects behaviour: 2 shows the move wording and loads folders from any host, 1 makes save
 * send nothing to the listener, and other values (0 by default) save normally.
 */
class SaveLocationDialog(
    val mContext: Context,
    val viewModel: RecognitionViewModel,
    val type: Int = 0
) :
    BaseDialogFragment() {
    /**
     * Created in initViews before loadFolders; every later use dereferences it with !!, so nothing
     * may touch it before the view is initialised.
     */
    private var saveIndexAdapter: SaveIndexAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_save_location
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built, for the no-title theme to take
        // effect.
        setStyle(STYLE_NO_TITLE, R.style.Theme_Export_BottomDialog)
    }

    /**
     * Folders from the latest photoGroups emission; level indexes into it.
     */
    private var topItems: MutableList<PhotoGroup> = mutableListOf()
    /**
     * Folder entries only, decoded from the opened top folder; this is what the list shows at
     * depth 1, and childPosition indexes into it.
     */
    private var subItems: MutableList<PhotoGroup> = mutableListOf()
    /**
     * Every entry decoded from the opened top folder, documents included; it is written back as
     * that folder's content when a sub folder is added.
     */
    private var filteredItems: MutableList<PhotoGroup> = mutableListOf()
    /**
     * Entries decoded from the opened sub folder at depth 2; they are handed to the listener on
     * save but never shown in the list.
     */
    private var childItems: MutableList<PhotoGroup> = mutableListOf()

    /**
     * Wires the close, create, save and back buttons and the list's item clicks, then starts
     * loading top folders. The adapter is built before loadFolders because the folder observer
     * uses it.
     */
    fun initViews() {
        topItems = mutableListOf()
        subItems = mutableListOf()
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        saveIndexAdapter = SaveIndexAdapter(mContext)
        loadFolders()
        if (type == 2) {
            // Move mode replaces the initial title, but the back handler later resets it to the
            // save wording when returning to the top.
            requireView().findViewById<TextView>(R.id.tv_title).setText("移动至所有文档")
        }
        // Creating a folder depends on depth: at 0 it becomes a new top-level record, and at 1 it
        // is added inside the open folder's JSON. At depth 2 the button is disabled and the input
        // handler has no branch for it.
        Callbacks.setOnClick(requireView().findViewById<TextView>(R.id.tv_new_create), object : Callbacks.Callback {
            override fun onClick() {
                val dialog = InputDialog(mContext, "新建文件夹", "新建文件夹")
                dialog.setOnInputListener(object : InputDialog.OnInputListener {
                    @SuppressLint("SuspiciousIndentation")
                    override fun onInput(content: String) {
                        if (content.isEmpty()) {
                            ToastUtils.show("文件夹名称不能为空")
                            return
                        }
                        // Only a PhotoPreviewActivity host can create folders; from any other host
                        // the entered name is dropped after the empty check.
                        if (mContext is PhotoPreviewActivity) {
                            if (parentPosition == 0) {
                                // A top-level folder starts with empty content, so opening it
                                // later decodes nothing and shows the empty view.
                                val folder = PhotoGroup().apply {
                                    isFolder = true
                                    title = content
                                    time = System.currentTimeMillis()
                                    type = 0
                                    this.content = ""
                                }
                                // The progress dialog stays up until the observer below sees the
                                // insert tag; any other tag leaves it showing.
                                showFolderDialog()
                                viewModel.insert(folder, "dialog_insert")
                                // The tag passed to insert is what this observer matches, so the
                                // two strings must stay identical.
                                viewModel.result.observe(this@SaveLocationDialog) {
                                    if (it == "dialog_insert") {
                                        // topItems starts afresh; the reload fills it with the
                                        // folders, the new one included.
                                        topItems = mutableListOf()
                                        loadFolders()
                                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility =
                                            View.GONE
                                        folderDialog?.dismiss()
                                    }
                                }
                            } else if (parentPosition == 1) {
                                // The same new folder goes into both the folder list and the full child list
                                val folder = PhotoGroup().apply {
                                    isFolder = true
                                    title = content
                                    time = System.currentTimeMillis()
                                    type = 1
                                }
                                // Example: open folder content [docA, folderB] gives filteredItems
                                // [docA, folderB] and subItems [folderB]. Adding folderC makes
                                // them [docA, folderB, folderC] and [folderB, folderC], and the
                                // first is stored.
                                subItems.add(folder)
                                filteredItems.add(folder)
                                val gson = Gson()
                                // The whole sub folder list is re-serialised into the parent, so
                                // the parent record at index level is the single place the new sub
                                // folder is stored. subItems must hold every folder child at this
                                // point or siblings would be lost on update. filteredItems holds
                                // them and the parent's documents too.
                                topItems[level].content = gson.toJson(filteredItems)
                                showFolderDialog()
                                // level still points at the open top folder, so the update writes
                                // that record with its new content.
                                viewModel.update(topItems[level], "dialog_update")
                                viewModel.result.observe(this@SaveLocationDialog) {
                                    if (it == "dialog_update") {
                                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility =
                                            View.GONE
                                        // Only a redraw is needed here, since subItems, the list
                                        // last handed to the adapter at this depth, was already
                                        // extended before the update.
                                        saveIndexAdapter!!.notifyDataSetChanged()
                                        folderDialog?.dismiss()
                                    }
                                }

                            }
                        }
                    }
                })
                dialog.show()
            }

        })
        // Save passes the current top folder's id and the whole navigation state to the listener,
        // which decides which level is meant. The dialog closes whether or not anything was sent.
        Callbacks.setOnClick(requireView().findViewById<TextView>(R.id.tv_save), object : Callbacks.Callback {
            override fun onClick() {
                confirmListener?.let {
                    if (type != 1) {
                        // With no folders there is no valid level, so nothing is sent.
                        if (topItems.size >= 1) {
                            // level is not reset by back, so at depth 0 it still names the last
                            // opened folder, or the first one if none was opened. The id must be
                            // non-null or this throws.
                            it.onSelected(topItems[level].id!!,
                                topItems,
                                parentPosition,
                                level,
                                childPosition,
                                filteredItems,
                                childItems)
                        }
                    }
                }

                dismiss()
            }

        })
        // Back moves exactly one level. The depth 1 block sets parentPosition to 0, which the
        // depth 2 check below does not match, so a press from 2 lands at 1 and a press from 1
        // lands at 0.
        Callbacks.setOnClick(requireView().findViewById<TextView>(R.id.tv_back_level), object : Callbacks.Callback {
            override fun onClick() {
                if (parentPosition == 1) {
                    requireView().findViewById<TextView>(R.id.tv_new_create).setEnabled(true)
                    requireView().findViewById<TextView>(R.id.tv_new_create)
                        .setBackgroundResource(R.drawable.shape_setting_bottom)
                    requireView().findViewById<TextView>(R.id.tv_title).text =
                        "文档保存至\'所有文档\'"
                    requireView().findViewById<TextView>(R.id.tv_title_tip).setText("")
                    requireView().findViewById<TextView>(R.id.tv_title_tip).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
                    if (topItems.size > 0) {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                        // topItems still holds the folders from the last emission, so no reload is
                        // needed.
                        saveIndexAdapter!!.setNewInstance(topItems)
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
                    }
                    parentPosition = 0
                }
                if (parentPosition == 2) {
                    requireView().findViewById<TextView>(R.id.tv_new_create).setEnabled(true)
                    requireView().findViewById<TextView>(R.id.tv_new_create)
                        .setBackgroundResource(R.drawable.shape_setting_bottom)
                    requireView().findViewById<TextView>(R.id.tv_title).text =
                        "文档保存至'${topItems[level].title}'"
                    requireView().findViewById<TextView>(R.id.tv_title_tip).setText(topItems[level].title.toString())
                    requireView().findViewById<TextView>(R.id.tv_title_tip).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_child_title_tip).visibility = View.GONE
                    // subItems is kept from when the top folder was opened, so returning shows the
                    // same sub folders, including ones created meanwhile.
                    if (subItems.size > 0) {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                        saveIndexAdapter!!.setNewInstance(subItems)
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
                    }
                    parentPosition = 1
                }
            }

        })
        // Clicks drill down one level; position refers to the list the adapter shows, which is
        // topItems at depth 0 and subItems at depth 1.
        saveIndexAdapter!!.setOnItemClickListener { madapter, view, position ->
            if (topItems.size > 0) {
                if (parentPosition == 0) {
                    // level records the opened top folder for the title, for save and for folder
                    // creation at depth 1.
                    level = position
                    parentPosition = 1
                    requireView().findViewById<TextView>(R.id.tv_new_create).setEnabled(true)
                    requireView().findViewById<TextView>(R.id.tv_new_create)
                        .setBackgroundResource(R.drawable.shape_setting_bottom)
                    requireView().findViewById<TextView>(R.id.tv_title).text =
                        "文档保存至'${topItems[position].title}'"
                    requireView().findViewById<TextView>(R.id.tv_title_tip).setText(topItems[position].title.toString())
                    requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_title_tip).visibility = View.VISIBLE
                    // subItems holds only folders, while filteredItems keeps the whole decoded
                    // list including non-folders. Both start empty for the chosen folder.
                    subItems = mutableListOf()
                    filteredItems = mutableListOf()
                    if (!topItems[position].content.isNullOrEmpty()) {
                        val gson = Gson()
                        // This local type shadows the dialog's type parameter only inside this
                        // block.
                        val type = object : TypeToken<List<PhotoGroup>>() {}.type
                        val list1 = gson.fromJson<MutableList<PhotoGroup>>(
                            topItems[position].content,
                            type
                        )
                        // Null entries in the decoded JSON are skipped when picking folders, yet
                        // stay in filteredItems, which becomes the decoded list itself.
                        for (i in 0..list1.size - 1) {
                            if (list1[i]?.isFolder == true)
                                subItems.add(list1[i]!!)
                        }
                        filteredItems = list1
                    }
                    if (subItems.size > 0) {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
                    }
                    saveIndexAdapter!!.setNewInstance(subItems)
                } else if (parentPosition == 1) {
                    // childPosition picks the sub folder, and the list is then hidden because this
                    // dialog has no navigation below depth 2.
                    childPosition = position
                    parentPosition = 2
                    requireView().findViewById<TextView>(R.id.tv_new_create).setEnabled(false)
                    requireView().findViewById<TextView>(R.id.tv_new_create)
                        .setBackgroundResource(R.drawable.shape_setting_bottom)
                    requireView().findViewById<TextView>(R.id.tv_title).text =
                        "文档${if (type == 2) "移动" else "保存"}至'${topItems[level].title}>${
                            subItems[childPosition].title
                        }'"
                    requireView().findViewById<TextView>(R.id.tv_title_tip).setText(topItems[level].title.toString())
                    requireView().findViewById<TextView>(R.id.tv_child_title_tip).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_child_title_tip).setText(
                        subItems[childPosition].title.toString()
                    )
                    requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_title_tip).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                    // childItems is rebuilt on each open, so entries from a previously opened sub
                    // folder do not reach the save callback.
                    childItems = mutableListOf()
                    if (!subItems[childPosition].content.isNullOrEmpty()) {
                        val gson = Gson()
                        val type = object : TypeToken<List<PhotoGroup>>() {}.type
                        val list1 = gson.fromJson<MutableList<PhotoGroup>>(
                            subItems[childPosition].content,
                            type
                        )
                        // Unlike the depth 1 decoding, every entry is copied without filtering by
                        // isFolder.
                        for (i in 0..list1.size - 1) {
                            childItems.add(list1[i])
                        }
                    }
                } else {
                    // Any other depth disables creation and shows the empty view.
                    requireView().findViewById<TextView>(R.id.tv_new_create).setEnabled(false)
                    requireView().findViewById<TextView>(R.id.tv_new_create)
                        .setBackgroundResource(R.drawable.shape_setting_bottom)
                    requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Set by the host before showing; without it, save only dismisses.
     */
    private var confirmListener: OnSelectedListener? = null

    fun setConfirmListener(l: OnSelectedListener?) {
        confirmListener = l
    }

    // Navigation depth: 0 = top folders, 1 = sub folders, 2 = inside a sub folder
    private var parentPosition: Int = 0
    /**
     * Index into topItems of the opened top folder; kept across back presses.
     */
    private var level: Int = 0
    /**
     * Index into subItems of the opened sub folder.
     */
    private var childPosition: Int = 0

    /**
     * The last full emission, folders and documents together; topItems is its folder subset.
     */
    private var rootItems: List<PhotoGroup>? = null
    /**
     * Runs only for a PhotoPreviewActivity host or in move mode; otherwise the list stays empty.
     */
    private fun loadFolders() {
        // The preview saves into the folders; the documents list moves a row into them (type 2).
        if (mContext is PhotoPreviewActivity || type == 2) {

            // A fresh LiveData holds no value, so observers added afterwards do not receive a
            // result tag left from an earlier operation.
            viewModel.result = MutableLiveData<String>()
            viewModel.refresh()
            // One observer at a time; each emission replaces the folders in topItems.
            viewModel.photoGroups.removeObservers(this@SaveLocationDialog)
            viewModel.photoGroups.observe(this@SaveLocationDialog) {
                it?.let {
                    // Each emission rebuilds topItems from scratch; for example, groups [docA,
                    // folderB, folderC] give topItems [folderB, folderC].
                    topItems.clear()
                    rootItems = it
                    for (i in 0..it.size - 1) {
                        if (it[i].isFolder)
                            topItems.add(it[i])
                    }
                    saveIndexAdapter!!.setNewInstance(topItems)
                    if (topItems.size > 0) {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                        // The adapter is attached to the RecyclerView only when at least one
                        // folder exists; with none, the visibility set elsewhere is left as is.
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).setAdapter(
                            saveIndexAdapter
                        )
                    }
                }
            }

        }
    }

    /**
     * initViews needs the view to exist, since every lookup goes through requireView.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        initViews()
    }

    private var folderDialog: ProgressDialogFragment? = null
    /**
     * The progress dialog is created once and reused for each folder operation, shown through this
     * dialog's child fragment manager.
     */
    private fun showFolderDialog() {
        if (folderDialog == null) {
            folderDialog = ProgressDialogFragment(mContext, 1)
        }
        folderDialog!!.showInBackStack(childFragmentManager)
    }



    /**
     * Receives the save target as the top folder id plus the depth, the indexes and the decoded
     * lists, so the host can resolve a sub folder itself.
     */
    interface OnSelectedListener {
        fun onSelected(
            folderId: Long,
            parent: MutableList<PhotoGroup>,
            parentPosition: Int,
            level: Int,
            childPosition: Int,
            filteredItems: MutableList<PhotoGroup>,
            childItems: MutableList<PhotoGroup>,
        )


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
