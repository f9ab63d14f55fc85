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
import com.alsatro.dskakl.BottomMenuDialog
import com.alsatro.dskakl.MenuDialog
import com.alsatro.dskakl.SelectionDialog
import com.cs.scan.ddsmt.R
import app.export.dialog.InputDialog
import com.dialog.common.TipDialog
import com.google.gson.Gson
import com.milavia.wyajs.DocumentViewModel
import com.jusas.qpwla.DocumentAdapter
import com.valtanix.ryausid.search.FileItem
import com.valtanix.ryausid.usjdjf.BaseFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.util.common.ClickHelper
import com.util.common.ConfigStore
import com.util.common.TitleBarHelper
import com.util.common.ToastUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DocumentListFragment : BaseFragment<DocumentViewModel>(), OnRefreshListener {
    private var renameDialog: InputDialog? = null
    private var tipDialog: TipDialog? = null
    private var actionStep = 0
    private var sortType: MenuDialog? = null
    private var selectionHelper: SelectionDialog? = null
    private var bottomMenu: BottomMenuDialog? = null
    private var selectMode = false
    private var selectedIndex = 0
    private var currentTab = 0
    private var parentIndex = 0
    /**
     * Created on first use, because the adapter needs the activity, which is available only once
     * the fragment is attached.
     */
    private val adapterLazy = lazy {
        DocumentAdapter(
            requireActivity()
        )
    }
    private var currentItems: MutableList<FileItem> = mutableListOf()
    private var fileItems: MutableList<FileItem> = mutableListOf()
    private var folderItems: MutableList<FileItem> = mutableListOf()
    private var subFolderItems: MutableList<FileItem> = mutableListOf()
    private var needsRefresh = true

    override fun onResume() {
        super.onResume()
        // initView sets this flag to true, so every resume after the view is set up drops back to
        // the root tab and reloads.
        if (ConfigStore.getBoolean("isFirst2")) {
            resetState()
        }
    }

    private fun loadDocuments() {
        // Load failures are ignored, so the list keeps its previous contents.
        try {
            viewModel?.loadFiles()
        } catch (_: Exception) {

        }
    }

    override fun observeData() {
        viewModel.listLiveData.observe(this, Observer { records ->
            if (records != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.sry_content)
                    .finishRefresh()
                fileItems = records
                // Sorting and then reversing gives descending key order. currentItems is the same
                // list object as fileItems, so later in-place sorts affect both.
                fileItems.sortWith(SortByKeyComparator())
                fileItems.reverse()
                currentItems = fileItems
                getDocumentAdapter().setNewData(currentItems)
                // Selection is cleared after every reload, so no stale marks are carried over onto
                // new records.
                getDocumentAdapter().selectAll(false)
            }
        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A refresh resets the sort to step 0 and returns the bars to the default top bar.
        selectMode = true
        actionStep = 0
        // Only the root tab reloads from the view model, and observeData ends the refresh there.
        // Folder tabs end the refresh right away so the indicator does not stay spinning.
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

    private fun applyActionStep() {
        when (actionStep) {
            0 -> {
                // Each step sorts the current tab's list in place. Steps 0, 2 and 5 reverse the
                // result to get descending order. Any value outside 0 to 5 leaves the order
                // unchanged but still redraws the list.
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
            3 -> {
                getCurrentList().sortWith(SortBySecondaryComparator())
            }
            4 -> {
                getCurrentList().sortWith(NameComparator())
            }
            5 -> {
                getCurrentList().sortWith(SortByPrimaryComparator())
                getCurrentList().reverse()
            }
        }
        getDocumentAdapter().notifyDataSetChanged()
    }

    @SuppressLint("MissingInflatedId")
    override fun initView() {
        ConfigStore.put("isFirst2", true)
        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content)
            .ηㄛбηЖ(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content)
            .setOnRefreshListener(this)
        TitleBarHelper.setupTitleBar(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_top))
        TitleBarHelper.setupTitleBar(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_top_file))
        TitleBarHelper.setupTitleBar(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_search))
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
                getDocumentAdapter().selectAll(true)
                var num = 0
                // Counts the selected entries that are not folders. With more than one selected,
                // rename is hidden because it works on a single position.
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
                // Goes up one level: tab 2 to 1, or tab 1 to 0. At the root the back button is
                // hidden. The list is re-sorted with the current step and rebound, because each
                // tab has its own list.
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
                applyActionStep()
                getDocumentAdapter().setNewData(getCurrentList())
            }
        requireView().findViewById<ImageView>(R.id.iv_search)
            .setOnClickListener(SearchClickListener(this))
        requireView().findViewById<TextView>(R.id.tv_cancle)
            .setOnClickListener {
                requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
                    GONE
                requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                    GONE
                getCurrentList()
                getDocumentAdapter().notifyDataSetChanged()
            }
        requireView().findViewById<EditText>(R.id.et_search_content)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // A blank query, after trimming, shows a toast and opens nothing. Either
                        // way true is returned, so the search key is consumed.
                        if (v!!.text.toString().trim().isEmpty()) {
                            ToastUtils.showShort("搜索内容不能为空")
                        } else {
                            // Request code 300 identifies the result from the search screen. The
                            // state is reset right after launch so the root list is reloaded.
                            startActivityForResult(Intent(requireActivity(), SearchResultActivity::class.java)
                                .putExtra("keyword", v.text.toString().trim()), 300)
                            resetState()
                        }
                        return true
                    }
                    return false
                }
            })
        requireView().findViewById<TextView>(R.id.tv_share)
            .setOnClickListener(FoldClickListener(this))
        requireView().findViewById<TextView>(R.id.tv_delete)
            .setOnClickListener(DeleteClickListener(this))
        requireView().findViewById<TextView>(R.id.tv_rename)
            .setOnClickListener(RenameClickListener(this))
        requireView().findViewById<RecyclerView>(R.id.rv_document).adapter =
            getDocumentAdapter()
        val emptyView: View = LayoutInflater.from(requireActivity())
            .inflate(R.layout.duod_layout_empty, null)
        getDocumentAdapter().setEmptyView(emptyView)
        getDocumentAdapter().setOnItemChildClickListener(FileItemClickListener(this))
        getDocumentAdapter().setOnItemClickListener(PhotoItemClickListener(this))
        ClickHelper.setOnClickListenerWithInterval(
            requireView().findViewById<ImageView>(R.id.iv_sort),
            SortOptionClickListener(this)
        )
        requireView().findViewById<ImageView>(R.id.iv_add_fold)
            .setOnClickListener(NewFolderClickListener(this))
    }

    private fun resetState() {
        // Returns to the root tab with every index set to 0, restores the default bar layout, then
        // reloads.
        selectMode = true
        // Fresh lists are assigned instead of clearing the old ones. The folder and subfolder
        // lists start empty until they are filled again.
        folderItems = mutableListOf()
        subFolderItems = mutableListOf()
        currentTab = 0
        selectedIndex = 0
        parentIndex = 0
        currentItems = mutableListOf()
        fileItems = mutableListOf()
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
        loadDocuments()
    }

    override fun createViewModel(): DocumentViewModel {
        return getViewModel(DocumentViewModel::class)
    }

    override fun reloadData() {
        loadDocuments()
    }

    override fun getLayoutId(): Int {
        return 2131427436
    }

    //获取当前列表
    fun getCurrentList(): MutableList<FileItem> {
        // Maps the current tab to its list: 0 is the root file list, 1 the open folder's items and
        // 2 the open subfolder's items. Any other tab value returns whatever currentItems held
        // before. The returned list is the live backing list, not a copy, so sorting or editing it
        // changes the tab's data directly.
        when (currentTab) {
            0 -> currentItems = fileItems
            1 -> currentItems = folderItems
            2 -> currentItems = subFolderItems
        }
        return currentItems
    }

    fun showBottomMenu() {
        // Created once and reused on later calls.
        if (bottomMenu == null) {
            bottomMenu = BottomMenuDialog(
                requireActivity(),
                1
            )
        }
        bottomMenu!!.showInBackStack(childFragmentManager)
    }

    fun renameItem(position: Int, renmaeType: String?) {
        // The dialog is built once with the first item's title. Its content is refreshed for each
        // call by the show(title, content) call at the end.
        if (renameDialog == null) {
            renameDialog = InputDialog(
                requireActivity(), "重命名",
                content = getCurrentList()[position].title,
            )
        }
        renameDialog!!.setOnInputListener(object : InputDialog.OnInputListener {
            override fun onInput(content: String) {
                // This local copy shadows the field. On tab 0 it is set to the renamed position,
                // so the rename call below sends that root item. On deeper tabs it keeps the root
                // index of the open folder.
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
                // The rename is written into the item and then pushed up the hierarchy as JSON.
                // Nested lists are stored as their parent's serialized children, so the innermost
                // list must be serialized first. On tab 2 that order is subFolderItems, then
                // folderItems[parentIndex], then fileItems[selectedIndex].
                if (currentTab == 0) {
                    selectedIndex = position;
                    getCurrentList()[position].title = content
                    getCurrentList()[position].updateTime = System.currentTimeMillis()
                } else if (currentTab == 1) {
                    getCurrentList()[position].title = content
                    getCurrentList()[position].updateTime = System.currentTimeMillis()
                    val gson = Gson()
                    fileItems[selectedIndex].children =
                        gson.toJson(folderItems)
                } else if (currentTab == 2) {
                    getCurrentList()[position].title = content
                    getCurrentList()[position].updateTime = System.currentTimeMillis()
                    val gson = Gson()
                    folderItems[parentIndex].children = gson.toJson(subFolderItems)
                    fileItems[selectedIndex].children = gson.toJson(folderItems)
                }
                // Only the root record goes to the view model. Renames inside folders reach
                // storage through that record's serialized children.
                viewModel.rename(fileItems[selectedIndex], renmaeType)
                // The result is checked against the rename type strings. Only a matching result
                // closes the bottom menu and redraws the renamed row.
                viewModel.resultLiveData
                    .observe(this@DocumentListFragment) { result ->
                        if (result != null) {
                            if (result == "renmae_fifle" || result == "renmae_fold") {
                                bottomMenu?.dismiss()
                                getCurrentList()
                                getDocumentAdapter().notifyItemChanged(position)
                            }
                        }
                    }
            }
        })
        renameDialog!!.show()
        renameDialog!!.show(
            title = "重命名",
            content = getCurrentList()[position].title
        )
    }

    /**
     * Maps a type code to its display label. Codes not listed, including 0, fall back to the
     * generic scan label.
     */
    private fun getType(i: Int): String {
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

    fun getDocumentAdapter(): DocumentAdapter {
        return adapterLazy.getValue()
    }
}
