/*
 * Shows the document records in a pull-to-refresh list with three levels: the stored root records,
 * the rows nested in one root record, and the rows nested in one of those folders. The user can
 * sort, search, share, rename, move and delete them. Root records come from the view model's
 * photoGroups LiveData, while nested rows are kept as Gson JSON in their parent's content, so any
 * edit below the root re-serializes from the innermost list outward and then stores the root
 * record. currentTab, selectedIndex and parentIndex name the open level and its parents, and
 * getCurrentList points currentItems at the matching list, which sorting, renaming and moving then
 * change in place. Each store call installs a fresh result LiveData, shows the bottom menu sheet
 * and dismisses it when its observer sees the expected result string.
 */
package com.valtanix.ryausid.search

import android.annotation.SuppressLint
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.alsatro.dskakl.ProgressDialogFragment as BottomMenuDialog
import com.alsatro.dskakl.SortOptionsDialog as SelectionDialog
import com.cs.scan.ddsmt.R
import app.export.dialog.InputDialog
import app.export.dialog.DelayedTask as TipDialog
import com.google.gson.Gson
import com.milavia.wyajs.RecognitionViewModel as DocumentViewModel
import com.jusas.qpwla.DocumentAdapter
import com.database.entity.PhotoGroup as FileItem
import com.valtanix.ryausid.usjdjf.BaseFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import app.common.util.ConfigStore
import common.util.kit.StatusBarUtil
import app.common.util.ToastUtil
import org.koin.androidx.viewmodel.ext.android.getViewModel
import app.share.util.file.ShareUtil
import app.export.dialog.DelayedTask as ConfirmDialog
import app.util.media.loadInterstitialAd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.alsatro.dskakl.BaseDialogFragment
import com.alsatro.dskakl.FileActionDialog
import com.google.gson.reflect.TypeToken
import java.io.File
import androidx.lifecycle.MutableLiveData
import app.ui.widget.Callbacks
import app.export.dialog.DelayedTask
import app.util.media.normalizeString
import app.util.media.showKeyboard
import com.alsatro.dskakl.SortOptionsDialog
import com.alsatro.dskakl.SaveLocationDialog
import java.util.Comparator

/**
 * Registered as the SmartRefreshLayout's refresh listener in initViews, so a pull gesture calls
 * onRefresh.
 */
class DocumentListFragment : BaseFragment<DocumentViewModel>(), OnRefreshListener {
    /**
     * Built on the first rename and reused; renameItem swaps its listener and its text on every
     * call.
     */
    var renameDialog: InputDialog? = null
    private var tipDialog: TipDialog? = null
    private var deleteDialog: DelayedTask? = null
    /**
     * Sort choice 0 to 5 read by applyActionStep; any other value sorts nothing. onRefresh puts it
     * back to 0.
     */
    private var actionStep = 0
    /**
     * Row action sheet; rename, move and delete dismiss it before their own dialogs or store
     * calls.
     */
    var sortType: FileActionDialog? = null
    private var selectionHelper: SelectionDialog? = null
    var bottomMenu: BottomMenuDialog? = null
    /**
     * Passed to the sort dialog's setDefaultSort when it opens, then cleared. onRefresh and
     * resetState set it again, so only the first opening after one of them passes true.
     */
    private var selectMode = false
    /**
     * Index in fileItems of the root record whose nested rows are open; rename and move store
     * fileItems[selectedIndex] when below the root.
     */
    var selectedIndex = 0
    /**
     * Open level: 0 is the root records, 1 the rows of fileItems[selectedIndex], 2 the rows of
     * folderItems[parentIndex].
     */
    var currentTab = 0
    /**
     * Index in folderItems of the folder open at level 2; its content receives subFolderItems as
     * JSON on each edit there.
     */
    var parentIndex = 0
    /**
     * Built on first use with requireActivity, which throws IllegalStateException if the fragment
     * is not attached, so the first getDocumentAdapter call must come after attach.
     */
    private val adapterLazy = lazy {
        DocumentAdapter(
            requireActivity()
        )
    }
    /**
     * An alias, not a copy: after getCurrentList it is the same list object as fileItems,
     * folderItems or subFolderItems.
     */
    private var currentItems: MutableList<FileItem> = mutableListOf()
    /**
     * Root records, with the newest updateTime first after observeData.
     */
    var fileItems: MutableList<FileItem> = mutableListOf()
    /**
     * Rows of the open root record; renameItem and moveItem write them back as JSON into
     * fileItems[selectedIndex].content.
     */
    var folderItems: MutableList<FileItem> = mutableListOf()
    var subFolderItems: MutableList<FileItem> = mutableListOf()
    var needsRefresh = true

    override fun onResume() {
        super.onResume()
        // initViews stores this flag as true, so once it has run, every resume that reads it back
        // as true drops to the root and reloads.
        if (ConfigStore.getBoolean("isFirst2")) {
            resetState()
        }
    }

    private fun loadDocuments() {
        try {
            // Any exception from refresh is dropped and the rows on screen stay as they were.
            viewModel.refresh()
        } catch (_: Exception) {

        }
    }

    override fun observeData() {
        // Null emissions are ignored, so the list and a running pull refresh stay as they were.
        viewModel.photoGroups.observe(this, Observer { records ->
            if (records != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.sry_content)
                    .finishRefresh()
                fileItems = records.toMutableList()
                // Ascending updateTime, then reversed: times 100, 300, 200 sort to 100, 200, 300
                // and show as 300, 200, 100.
                fileItems.sortWith(SortByKeyComparator())
                fileItems.reverse()
                currentItems = fileItems
                // The adapter is given fileItems itself, so later in-place sorts of fileItems show
                // after notifyDataSetChanged.
                getDocumentAdapter().setNewData(currentItems)
                // Clears any selection carried over from rows shown before the reload.
                getDocumentAdapter().selectAll(false)
            }
        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Setting selectMode lets the next sort dialog open with its default, and actionStep 0
        // makes the next applyActionStep use the first sort case.
        selectMode = true
        actionStep = 0
        if (currentTab == 0) {
            loadDocuments()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.sry_content)
                .finishRefresh()
        }
        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
            GONE
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
            GONE
        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
            GONE
    }

    fun applyActionStep() {
        // Sorts the open list in place, so the change reaches fileItems, folderItems or
        // subFolderItems itself, then redraws. Cases 0, 2 and 5 reverse after sorting to get the
        // opposite order.
        when (actionStep) {
            0 -> {
                getCurrentList().sortWith(FolderFirstComparatorAlt())
                getCurrentList().reverse()
            }
            1 -> {
                getCurrentList().sortWith(FolderFirstComparator())
            }
            2 -> {
                getCurrentList().sortWith(SizeComparator())
                getCurrentList().reverse()
            }
            // SortBySecondaryComparator orders by size ascending, so sizes 30, 10, 20 become 10,
            // 20, 30.
            3 -> {
                getCurrentList().sortWith(SortBySecondaryComparator())
            }
            4 -> {
                getCurrentList().sortWith(NameComparator())
            }
            // Titles go ascending after normalizeString, then reversed: B, A, C show as C, B, A.
            5 -> {
                getCurrentList().sortWith(SortByPrimaryComparator())
                getCurrentList().reverse()
            }
        }
        getDocumentAdapter().notifyDataSetChanged()
    }

    @SuppressLint("MissingInflatedId")
    override fun initViews() {
        // Read in onResume; from here on, each resume resets the list.
        ConfigStore.put("isFirst2", true)
        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content)
            .setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content)
            .setOnRefreshListener(this)
        StatusBarUtil.setTitleBarPadding(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_top))
        StatusBarUtil.setTitleBarPadding(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_top_file))
        StatusBarUtil.setTitleBarPadding(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_search))
        requireView().findViewById<TextView>(R.id.tv_cancel)
            .setOnClickListener {
                requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                    GONE
                requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                    GONE
                getDocumentAdapter().selectAll(false)
            }
        requireView().findViewById<TextView>(R.id.tv_all_selector)
            .setOnClickListener {
                // selectAll marks every row; rename is then hidden if more than one non-folder row
                // is selected. With three files and one folder selected, num is 3.
                getDocumentAdapter().selectAll(true)
                var num = 0
                for (i in 0 until getCurrentList().size) {
                    if (getCurrentList()[i].isSelected && !getCurrentList()[i].isFolder) {
                        num++
                    }
                }
                if (num > 1) {
                    requireView().findViewById<TextView>(R.id.tv_rename)
                        .visibility = GONE
                }
            }
        //返回上一级
        requireView().findViewById<TextView>(R.id.tv_back_level)
            .setOnClickListener {
                // Steps one level up (2 to 1, 1 to 0); at 0 the level stays. It then hides the
                // back button at the root, closes the file bar, action bar and search bar, and
                // brings back the top bar.
                if (currentTab == 2) {
                    currentTab = 1
                    requireView().findViewById<ImageView>(R.id.iv_add_fold)
                        .visibility = View.VISIBLE
                } else if (currentTab == 1) {
                    currentTab = 0
                    requireView().findViewById<ImageView>(R.id.iv_add_fold)
                        .visibility = View.VISIBLE
                }
                if (currentTab == 0) {
                    requireView().findViewById<TextView>(R.id.tv_back_level)
                        .visibility = GONE
                }
                if (requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility == View.VISIBLE) {
                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                        GONE
                }
                if (requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility == View.VISIBLE) {
                    requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                        GONE
                }
                if (requireView().findViewById<LinearLayout>(R.id.ly_search).visibility == View.VISIBLE) {
                    requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
                        GONE
                }
                if (requireView().findViewById<LinearLayout>(R.id.ly_top).visibility == GONE) {
                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                        View.VISIBLE
                }
                // applyActionStep first calls getCurrentList, which points currentItems at the new
                // level's list and sorts it; setNewData then hands that sorted list to the
                // adapter.
                applyActionStep()
                getDocumentAdapter().setNewData(getCurrentList())
            }
        requireView().findViewById<ImageView>(R.id.iv_search)
            .setOnClickListener(SearchClickListener())
        requireView().findViewById<TextView>(R.id.tv_cancle)
            .setOnClickListener {
                requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
                    GONE
                requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                    GONE
                // Called for its effect only: it points currentItems at the list of currentTab
                // before the redraw.
                getCurrentList()
                getDocumentAdapter().notifyDataSetChanged()
            }
        requireView().findViewById<EditText>(R.id.et_search_content)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the search key is consumed; other editor actions return false and keep
                    // their default handling. A blank or whitespace-only entry shows a toast and
                    // opens nothing.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (v!!.text.toString().trim().isEmpty()) {
                            ToastUtil.show("搜索内容不能为空")
                        } else {
                            // Opens the results screen with the trimmed text under the key keyword
                            // and request code 300.
                            startActivityForResult(Intent(requireActivity(), SearchResultActivity::class.java)
                                .putExtra("keyword", v.text.toString().trim()), 300)
                            // The list drops back to the root and reloads, so the search bar is
                            // closed when the user returns.
                            resetState()
                        }
                        return true
                    }
                    return false
                }
            })
        requireView().findViewById<TextView>(R.id.tv_share)
            .setOnClickListener(FoldClickListener())
        requireView().findViewById<TextView>(R.id.tv_delete)
            .setOnClickListener(DeleteClickListener())
        requireView().findViewById<TextView>(R.id.tv_rename)
            .setOnClickListener(RenameClickListener(this))
        requireView().findViewById<RecyclerView>(R.id.rv_document).adapter =
            getDocumentAdapter()
        val emptyView: View = LayoutInflater.from(requireActivity())
            .inflate(R.layout.duod_layout_empty, null)
        getDocumentAdapter().setEmptyView(emptyView)
        getDocumentAdapter().setOnItemChildClickListener(FileItemClickListener(this))
        getDocumentAdapter().setOnItemClickListener(PhotoItemClickListener(this))
        Callbacks.setOnClick(
            requireView().findViewById<ImageView>(R.id.iv_sort),
            SortOptionClickListener()
        )
        requireView().findViewById<ImageView>(R.id.iv_add_fold)
            .setOnClickListener(NewFolderClickListener(this))
    }

    private fun resetState() {
        // Every list is replaced with a new empty one, not cleared, so a list object held
        // elsewhere keeps its rows.
        selectMode = true
        folderItems = mutableListOf()
        subFolderItems = mutableListOf()
        currentTab = 0
        selectedIndex = 0
        parentIndex = 0
        currentItems = mutableListOf()
        fileItems = mutableListOf()
        // The adapter shows the list that reloads, so no stale row can be tapped before it arrives.
        getDocumentAdapter().setNewData(fileItems)
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
            GONE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
            GONE
        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
            GONE
        requireView().findViewById<TextView>(R.id.tv_back_level).visibility =
            GONE
        requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility =
            View.VISIBLE
        // The reload comes last, after the bars are back in root state; photoGroups then fills
        // fileItems through observeData.
        loadDocuments()
    }

    override fun createViewModel(): DocumentViewModel {
        return getViewModel<DocumentViewModel>()
    }

    override fun initData() {
        loadDocuments()
    }

    override fun getLayoutId(): Int {
        return 2131427436
    }

    //获取当前列表
    fun getCurrentList(): MutableList<FileItem> {
        // Any currentTab outside 0 to 2 leaves currentItems as it was. The list returned is the
        // stored list itself, so callers that sort or remove from it change that level's data.
        when (currentTab) {
            0 -> currentItems = fileItems
            1 -> currentItems = folderItems
            2 -> currentItems = subFolderItems
        }
        return currentItems
    }

    fun showBottomMenu() {
        // Created once and reused; it is shown before a store call and the result observers
        // dismiss it.
        if (bottomMenu == null) {
            bottomMenu = BottomMenuDialog(
                requireActivity(),
                1
            )
        }
        bottomMenu!!.showInBackStack(childFragmentManager)
    }

    fun renameItem(position: Int, renmaeType: String) {
        // The initial text comes from the first row renamed; later calls set it through
        // updateContent after show.
        if (renameDialog == null) {
            renameDialog = InputDialog(
                requireActivity(), "重命名",
                content = getCurrentList()[position].title,
            )
        }
        // Replaced on every call, so the listener captures this call's position and renmaeType.
        renameDialog!!.setOnInputListener(object : InputDialog.OnInputListener {
            override fun onInput(content: String) {
                // Local copy of the field; at level 0 it is set to position below, so the update
                // stores the renamed record itself.
                var selectedIndex = selectedIndex
                when (renmaeType) {
                    "renmae_fold" -> {
                        sortType?.dismiss()
                        showBottomMenu()
                    }
                    "renmae_fifle" -> {
                        if (selectedIndex == 0) {
                            showBottomMenu()
                        }
                        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                            GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
                            GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                            GONE
                        getDocumentAdapter().selectAll(false)
                    }
                }
                // At levels 1 and 2 the edited row lives only inside JSON, so the enclosing
                // records are re-serialized and the root record is stored; at level 0 the row is
                // the stored record.
                if (currentTab == 0) {
                    // For example, renaming row 3 at the root sets the local index to 3, so
                    // fileItems[3] is the record updated.
                    selectedIndex = position;
                    getCurrentList()[position].title = content
                    getCurrentList()[position].updateTime = System.currentTimeMillis()
                } else if (currentTab == 1) {
                    getCurrentList()[position].title = content
                    getCurrentList()[position].updateTime = System.currentTimeMillis()
                    val gson = Gson()
                    fileItems[selectedIndex].content =
                        gson.toJson(folderItems)
                } else if (currentTab == 2) {
                    getCurrentList()[position].title = content
                    getCurrentList()[position].updateTime = System.currentTimeMillis()
                    // Inner list first: folderItems[parentIndex] must hold the new subFolderItems
                    // JSON before folderItems is written into the root, or the root would keep the
                    // old title.
                    val gson = Gson()
                    folderItems[parentIndex].content = gson.toJson(subFolderItems)
                    fileItems[selectedIndex].content = gson.toJson(folderItems)
                }
                // A new MutableLiveData has no value, so this observer fires only for a result set
                // after it, not for one left by an earlier operation.
                viewModel.result = MutableLiveData()
                viewModel.result
                    .observe(this@DocumentListFragment) { result ->
                        if (result != null) {
                            // Only the two rename result strings act; any other string leaves the
                            // sheet up.
                            if (result == "renmae_fifle" || result == "renmae_fold") {
                                bottomMenu?.dismiss()
                                getCurrentList()
                                getDocumentAdapter().notifyItemChanged(position)
                            }
                        }
                    }
                // Passes renmaeType as the result key the observer above matches. At level 2 with
                // selectedIndex 1, this stores fileItems[1], whose JSON now nests the renamed row
                // two levels down.
                viewModel.update(fileItems[selectedIndex], renmaeType)
            }
        })
        renameDialog!!.show()
        // Sets the title and the current row's text after show, so a reused dialog does not keep
        // the name from its earlier use.
        renameDialog!!.updateContent(
            title = "重命名",
            content = getCurrentList()[position].title
        )
    }

    fun getTypeName(i: Int): String {
        // Codes 1 to 10 each map to a fixed label; any other value, including 0 or a negative,
        // gets the fallback label.
        return when (i) {
            1 -> "证件扫描"
            2 -> "文字识别"
            3 -> "红酒识别"
            4 -> "添加水印"
            5 -> "格式转换"
            6 -> "拍照翻译"
            7 -> "营业执照核验"
            8 -> "地标识别"
            9 -> "车型识别"
            10 -> "印章识别"
            else -> {
                "文件扫描"
            }
        }
    }

    /**
     * Moves the row at [position] of the open list to the root ([depth] 0), into the top folder
     * [topIndex] (1) or into that folder's sub-folder [childPosition] (2). Nested rows are kept in
     * their top record's JSON, so each record changed is stored; then the list starts again at
     * the root. A folder is not moved into itself.
     */
    private fun moveItem(position: Int, tops: MutableList<FileItem>, depth: Int, topIndex: Int, childPosition: Int) {
        val gson = Gson()
        // Read before removal, so the copy made below still has all of the row's fields.
        val item = getCurrentList()[position]
        // The sub-folder is known by its time: the sheet's copy of the record may list it elsewhere.
        val subTime = if (depth == 2) gson.fromJson<List<FileItem>>(tops[topIndex].content, FileItemListToken().type).filter { it.isFolder }[childPosition].time else 0L
        // && binds tighter than ||, so it returns when, at the root, the target top record has the
        // row's id, or when the target sub-folder has the row's time. Nothing is removed or stored
        // in either case.
        if (depth > 0 && currentTab == 0 && tops[topIndex].id == item.id || depth == 2 && subTime == item.time) return
        // Removed before any serialization, so the JSON written back for the open record no longer
        // lists it.
        getCurrentList().removeAt(position)
        // At the root the row is itself a stored record, so there is no enclosing record to
        // rewrite.
        val root = if (currentTab == 0) null else fileItems[selectedIndex]
        // Innermost first, as in renameItem: the sub-folder JSON goes into its folder, then
        // folderItems goes into the root.
        if (currentTab == 2) folderItems[parentIndex].content = gson.toJson(subFolderItems)
        root?.content = gson.toJson(folderItems)
        showBottomMenu()
        // A nested copy has no row id of its own.
        val moved = gson.fromJson(gson.toJson(item), FileItem::class.java).apply { id = null }
        // When the target is the open record, root is used instead of the sheet's copy: root's
        // content already lacks the moved row, so writing the target does not bring it back.
        val top = if (depth == 0) null else if (tops[topIndex].id == root?.id) root!! else tops[topIndex]
        // One store call when the place is inside the open record, two otherwise: the list reloads once, after the last.
        var pending = if (root != null && top === root) 1 else 2
        viewModel.result = MutableLiveData()
        // pending is shared with the closure; each move_fold result counts it down, and only the
        // last one dismisses the sheet and reloads from the root. A move from the open record to
        // another top record takes update(top) plus update(root); a move at the root takes an
        // insert or update plus a delete.
        viewModel.result.observe(this) { if (it == "move_fold" && --pending == 0) { bottomMenu?.dismiss(); resetState() } }
        if (top == null) {
            viewModel.insert(moved, "move_fold")
        } else {
            // A null or empty content starts the target with no rows.
            val children: MutableList<FileItem> = if (top.content.isNullOrEmpty()) mutableListOf() else gson.fromJson(top.content, FileItemListToken().type)
            if (depth == 1) {
                children.add(moved)
            } else {
                // childPosition counted only folder rows, so it cannot index children, which also
                // holds files; the folder is found again by the time read above.
                val sub = children.first { it.isFolder && it.time == subTime }
                val inner: MutableList<FileItem> = if (sub.content.isNullOrEmpty()) mutableListOf() else gson.fromJson(sub.content, FileItemListToken().type)
                inner.add(moved)
                sub.content = gson.toJson(inner)
            }
            // Written after any inner edit, so the sub-folder's new JSON is included.
            top.content = gson.toJson(children)
            viewModel.update(top, "move_fold")
        }
        // At the root the original record is deleted because its copy now lives elsewhere. Inside
        // a folder, the open record is stored unless it was already stored as the target.
        if (root == null) viewModel.delete(item, "move_fold") else if (top !== root) viewModel.update(root, "move_fold")
    }

    fun getDocumentAdapter(): DocumentAdapter {
        // Every caller shares this one adapter instance.
        return adapterLazy.value
    }

    /**
     * Handles the action sheet for the folder row at position: 0 renames, 1 moves, 2 deletes, and
     * any other choice does nothing.
     */
    inner class FoldActionListener(
        private val position: Int,
        private val adapter: BaseQuickAdapter<*, *>
    ) : FileActionDialog.ActionListener {
        override fun onActionSelected(actionPosition: Int) {
            when (actionPosition) {
                0 -> {
                    renameItem(position, "renmae_fold")
                }
                1 -> {
                    // Move: the save-location sheet in its move form picks the place; it reads the
                    // folders through a view model of its own, so this list is not reloaded meanwhile.
                    sortType?.dismiss()
                    val sheet = SaveLocationDialog(requireActivity(), requireActivity().getViewModel<DocumentViewModel>(), 2)
                    sheet.setConfirmListener(object : SaveLocationDialog.OnSelectedListener {
                        override fun onSelected(folderId: Long, parent: MutableList<FileItem>, parentPosition: Int, level: Int,
                            childPosition: Int, filteredItems: MutableList<FileItem>, childItems: MutableList<FileItem>) {
                            // The sheet's parentPosition goes in as moveItem's depth and its level
                            // as topIndex.
                            moveItem(position, parent, parentPosition, level, childPosition)
                        }
                    })
                    sheet.showNow(childFragmentManager, "moveFoldDialog")
                }
                2 -> {
                    // Created once and reused; the confirm listener is replaced below so that it
                    // captures this row's position.
                    if (tipDialog == null) {
                        tipDialog = (
                            ConfirmDialog(
                                requireActivity(),
                                "温馨提示",
                                "确定删除该文件夹吗？",
                                true
                            )
                        )
                    }

                    tipDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                        override fun onConfirm() {
                            // All of the deletion work runs in the callback handed to
                            // loadInterstitialAd, only when that callback is invoked.
                            loadInterstitialAd(requireActivity()) {
                                sortType?.dismiss()
                                showBottomMenu()
                                viewModel.result = MutableLiveData()
                                viewModel.result
                                    .observe(this@DocumentListFragment, Observer { result: String? ->
                                        when (result) {
                                            "complate_delete_fold", "complate_udapte_fold" -> {
                                                if (bottomMenu != null) {
                                                    val dialog: BaseDialogFragment? = bottomMenu
                                                    dialog?.dismiss()
                                                }
                                                // At the root, the row leaves fileItems only once
                                                // the store reports done; at level 1 it was removed
                                                // before the update, so only a redraw is needed.
                                                if (currentTab == 0) {
                                                    fileItems.removeAt(position)
                                                }
                                                adapter.notifyDataSetChanged()
                                            }
                                        }
                                    })

                                // Tab 0 deletes the whole folder, tab 1 removes a child and updates its parent
                                if (currentTab == 0) {
                                    // Reads fileItems[position] before the observer removes that
                                    // index, so the record passed is the one confirmed.
                                    viewModel.delete(
                                        fileItems[position],
                                        "complate_delete_fold"
                                    )
                                } else if (currentTab == 1) {
                                    // The child is removed first, so the JSON written into the
                                    // parent omits it; the stored parent is
                                    // fileItems[selectedIndex].
                                    folderItems.removeAt(position)
                                    val parent = fileItems[selectedIndex]
                                    parent.setContent(
                                        Gson().toJson(
                                            folderItems
                                        )
                                    )
                                    viewModel.update(
                                        fileItems[selectedIndex],
                                        "complate_udapte_fold"
                                    )
                                }
                            }
                        }
                    })
                    tipDialog!!.show()
                    tipDialog!!.setContent("确定删除该文件夹吗？")
                    tipDialog!!.setTitle("温馨提示")
                }
                else -> {
                }
            }
        }
    }

    private inner class FoldClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Collecting, sharing, resetting the bars and leaving select mode all run inside the
            // ad callback.
            loadInterstitialAd(requireActivity()){

            val fileList = ArrayList<File>()
            // File paths are gathered from the selected rows of the current list. A null or empty
            // image list adds nothing.
            if (getCurrentList().size > 0) {
                for (i in getCurrentList().indices) {
                    if (getCurrentList()[i].isSelected) {
                        val children = getCurrentList()[i].images
                        if (children != null && !children.isEmpty()) {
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
            // Called even when nothing was collected, so an empty list can reach shareFiles.
            ShareUtil.shareFiles(requireActivity(), fileList)
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            // Ends select mode and restores the top bar whether or not any file was found.
            getDocumentAdapter().setSelectMode(false)}
        }
    }

    private inner class SearchClickListener : View.OnClickListener {

        override fun onClick(view: View?) {
            // The field is cleared each time, so an earlier keyword is not offered again.
            loadInterstitialAd(requireActivity()) {
                showKeyboard(requireView().findViewById<ImageView>(R.id.iv_search))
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
                        // Option ids map to actionStep as follows: rb_sort_a 4, rb_sort_z 5,
                        // rv_sort_creat_u 1, rv_sort_creat 0, rv_sort_update_u 3, rv_sort_update
                        // 2. Each option sorts the open list at once.
                        R.id.rb_sort_a -> {
                            actionStep = 4
                            needsRefresh = false
                            applyActionStep()
                        }
                        R.id.rb_sort_z -> {
                            actionStep = 5
                            needsRefresh = true
                            applyActionStep()
                        }
                        R.id.rv_sort_creat_u -> {
                            actionStep = 1
                            needsRefresh = true
                            applyActionStep()
                        }
                        R.id.rv_sort_creat -> {
                            actionStep = 0
                            needsRefresh = true
                            applyActionStep()
                        }
                        R.id.rv_sort_update_u -> {
                            actionStep = 3
                            needsRefresh = false
                            applyActionStep()
                        }
                        R.id.rv_sort_update -> {
                            actionStep = 2
                            needsRefresh = false
                            applyActionStep()
                        }
                    }
                }

        override fun onClick() {
            loadInterstitialAd(requireActivity()) {
                run {
                    // The dialog is created once; its listener is set again before each show.
                    if (selectionHelper == null) {
                        selectionHelper = SortOptionsDialog(requireActivity())
                    }
                    selectionHelper!!.setListener(sortListener)
                    selectionHelper!!.showWithTag(childFragmentManager, "sortDialog")
                    // Gets true only on the first opening after onRefresh or resetState; clearing
                    // it right after makes later openings pass false.
                    selectionHelper!!.setDefaultSort(selectMode)
                    selectMode = false
                }
            }
        }
    }

    private inner class DeleteClickListener : View.OnClickListener {

        override fun onClick(view: View?) {
            loadInterstitialAd(requireActivity()) {
                run {
                    // Created once and reused; the confirm step is a DeleteSelectedTask for this
                    // fragment, set anew on each click.
                    if (deleteDialog == null) {
                        deleteDialog =
                                DelayedTask(requireActivity(),
                                        "温馨提示",
                                        "确定删除该文件吗？",
                                        true
                                )
                    }
                    deleteDialog!!.setOnConfirmListener(DeleteSelectedTask(this@DocumentListFragment))
                    deleteDialog!!.show()
                    deleteDialog!!.setContent("确定删除该文件吗？")
                    deleteDialog!!.setTitle("温馨提示")
                }
            }
        }
    }

    /**
     * Casts each element to FileItem, so a list holding any other type throws ClassCastException.
     * It orders by normalized title ascending, and applyActionStep reverses that for case 5.
     */
    private class SortByPrimaryComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return (o1 as FileItem).title.normalizeString().compareTo(
                    (o2 as FileItem).title.normalizeString()
            )
        }
    }

    /**
     * Size ascending, used as is for case 3.
     */
    private class SortBySecondaryComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return (o1 as FileItem).size.compareTo((o2 as FileItem).size)
        }
    }

    /**
     * updateTime ascending; observeData reverses it so the newest record comes first.
     */
    private class SortByKeyComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return (o1 as FileItem).updateTime.compareTo((o2 as FileItem).updateTime)
        }
    }
}
