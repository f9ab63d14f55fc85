/*
 * Shows a saved document's pages in a two-column grid and keeps its database record in step with
 * edits. observeData asks the view model to refresh. The first emitted list that holds the record
 * with groupId runs locate, which decodes the JSON content of folder records to find the document
 * at depth editMode. Renaming and pages returned from the camera or the page editor change photos.
 * storeDocument then writes those changes into the nested document, re-serialises each enclosing
 * level and passes the top record to viewModel.update. The companion's static getters expose
 * private state to the separate listener classes wired up in initView.
 */
package com.valtanix.ryausid.imageconvert

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.util.ToastUtil
import app.share.util.file.ShareUtil
import app.ui.widget.Callbacks
import app.util.media.ensureStorageAccess
import app.util.media.getStoragePermissions
import app.util.media.requestPermissions
import app.util.media.saveToAlbum
import com.alsatro.dskakl.SaveOptionsDialog
import com.bvjkd.askdf.ImageItem
import com.cs.scan.ddsmt.R
import com.database.entity.PhotoGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.milavia.wyajs.RecognitionViewModel
import com.tfhjd.aslzkx.Photo
import com.valtanix.ryausid.usjdjf.BaseVmActivity
import common.util.core.FileUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

/**
 * One saved document's pages: batch choose and delete, add pages (camera), edit pages, save and
 * share. Extras: `id`, the top-level record that holds the document (the document itself at level
 * 0, its folder at level 1 and 2), and `photos`, whose `level` is the depth and `id` the
 * document's time.
 */
class PhotoEditActivity : BaseVmActivity<RecognitionViewModel>() {
    /**
     * The document's title and page paths from the intent. Edits change it in place, and
     * storeDocument copies it into the record.
     */
    var photos: Photo? = null
    /**
     * exitChooseMode resets it to 0, and other classes read it through getPosition.
     */
    var position = 0
    var photoItems: MutableList<ImageItem> = ArrayList()
    val dataSourceOf = PhotoChooseAdapter()
    /**
     * Copied from the located document in locate. It stays 0 when no document is found.
     */
    var contentType = 0
    var documentType: String? = null
    var loadDialog: SaveOptionsDialog? = null

    private val pageAdapter = PageAdapter()
    /**
     * Row id of the top-level record. A missing or non-numeric extra gives 0.
     */
    private var groupId = 0L
    /**
     * The document's depth, taken from photos.level.
     */
    private var editMode = 0
    /**
     * The top-level record. locate replaces it, and it is the record handed to viewModel.update.
     */
    private var photoGroup = PhotoGroup()
    /**
     * Children decoded from the top record's content at depth 1 or 2. At depth 0 the list stays
     * empty.
     */
    private var childGroups: MutableList<PhotoGroup> = ArrayList()
    /**
     * At depth 1 this is the document's index; at depth 2 it is the index of its sub-folder. It
     * equals childGroups.size when nothing matched, so document() returns null.
     */
    private var childIndex = 0
    /**
     * Children decoded from the matching sub-folder's content, used only at depth 2.
     */
    private var childTwoGroups: MutableList<PhotoGroup> = ArrayList()
    /**
     * The document's index within childTwoGroups.
     */
    private var groupIndex = 0
    /**
     * Set on the first locate, so later emissions of photoGroups don't replace the lists that
     * storeDocument writes into.
     */
    private var located = false
    /**
     * Kept so that a 1001 result in onActivityResult can resume the save with the same mode.
     */
    private var pendingSaveMode = 0

    override fun getLayoutId(): Int = R.layout.activity_photo_edit

    override fun createViewModel(): RecognitionViewModel = getViewModel<RecognitionViewModel>()

    override fun initView(savedInstanceState: Bundle?) {
        // The callers put the id as an Int or a Long.
        groupId = (intent.extras?.get("id") as? Number)?.toLong() ?: 0L
        photos = intent.getParcelableExtra("photos")
        // Without a photos extra the level is 0, so the top record itself is treated as the
        // document.
        editMode = photos?.level ?: 0
        findViewById<TextView>(R.id.tv_title).text = photos?.title
        findViewById<RecyclerView>(R.id.ry_photo).apply {
            layoutManager = GridLayoutManager(this@PhotoEditActivity, 2)
            adapter = pageAdapter
        }
        // The batch-choose grid uses three columns; no adapter is attached to it here.
        findViewById<RecyclerView>(R.id.ry_photo_choose).layoutManager = GridLayoutManager(this, 3)
        // BaseQuickAdapter keeps the given list itself. Adding to or clearing photos.paths later
        // shows after notifyDataSetChanged.
        pageAdapter.setNewInstance(photos?.paths)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_left).setOnClickListener { exitChooseMode() }
        findViewById<View>(R.id.tv_right).setOnClickListener(BatchButtonListener(this))
        Callbacks.setOnClick(findViewById(R.id.tv_delete), DeleteClickListener(this))
        Callbacks.setOnClick(findViewById(R.id.tv_add_page), PhotoEditCallback(this))
        Callbacks.setOnClick(findViewById(R.id.tv_edit_page), EditPhotoListener(this))
        Callbacks.setOnClick(findViewById(R.id.tv_save_share), PickerDialogListener(this))
    }

    override fun observeData() {
        viewModel.photoGroups.observe(this) { list ->
            val top = list?.firstOrNull { it.id == groupId }
            if (!located && top != null) locate(top)
        }
        viewModel.refresh()
    }

    /** Finds the document under its top-level record by its time (the photo's id). */
    private fun locate(top: PhotoGroup) {
        // Set before any decoding, so even a search that finds nothing is not repeated.
        located = true
        photoGroup = top
        val id = photos?.id
        if (editMode >= 1) childGroups = children(top)
        if (editMode == 1) {
            // Only a non-folder child whose time equals the photo id counts. With no match
            // childIndex becomes the size: three children and no match give 3, so document()
            // returns null.
            childIndex = childGroups.indexOfFirst { !it.isFolder && it.time == id }.takeIf { it >= 0 } ?: childGroups.size
        } else if (editMode == 2) {
            childIndex = childGroups.size
            // Every folder child is searched. If several hold a match, the last one wins, because
            // later hits overwrite i, inner and j.
            childGroups.forEachIndexed { i, folder ->
                val inner = if (folder.isFolder) children(folder) else ArrayList()
                val j = inner.indexOfFirst { it.time == id }
                if (j >= 0) {
                    childIndex = i
                    childTwoGroups = inner
                    groupIndex = j
                }
            }
        }
        // When no document is found, contentType and documentType keep their earlier values.
        document()?.let {
            contentType = it.contentType
            documentType = it.cardType
        }
    }

    /**
     * Null or empty content gives a new empty list. Otherwise Gson builds a fresh mutable list on
     * every call, so edits made to an earlier result are not seen.
     */
    private fun children(g: PhotoGroup): MutableList<PhotoGroup> =
        if (g.content.isNullOrEmpty()) ArrayList()
        else Gson().fromJson(g.content, object : TypeToken<MutableList<PhotoGroup>>() {}.type)

    private fun document(): PhotoGroup? = when (editMode) {
        0 -> photoGroup
        // getOrNull turns the size sentinel left by locate into null.
        1 -> childGroups.getOrNull(childIndex)
        else -> childTwoGroups.getOrNull(groupIndex)
    }

    /** Writes the pages and title into the document at its level and stores the top-level record. */
    private fun storeDocument(tag: String) {
        // Nothing is stored until locate has found the document.
        val doc = document() ?: return
        // The pages are stored as a JSON array of path strings.
        doc.images = Gson().toJson(photos!!.paths)
        doc.title = photos!!.title
        doc.updateTime = System.currentTimeMillis()
        // The child lists are decoded copies, so each level is re-serialised from the inside out:
        // the sub-folder's content first, then the top record's. The reverse order would write the
        // old sub-folder into the top record.
        if (editMode == 2) childGroups[childIndex].content = Gson().toJson(childTwoGroups)
        if (editMode >= 1) photoGroup.content = Gson().toJson(childGroups)
        // The tag goes to the view model with the record; the callers here pass "rename" and
        // "save_update".
        viewModel.update(photoGroup, tag)
    }

    /**
     * Leaves batch mode by showing the page grid, back button and bottom bar again and restoring
     * the batch label and the title.
     */
    fun exitChooseMode() {
        findViewById<View>(R.id.ry_photo_choose).visibility = View.GONE
        findViewById<View>(R.id.rly_photo).visibility = View.VISIBLE
        findViewById<View>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<View>(R.id.ly_buttom).visibility = View.VISIBLE
        findViewById<View>(R.id.tv_left).visibility = View.GONE
        findViewById<View>(R.id.tv_delete).visibility = View.GONE
        findViewById<TextView>(R.id.tv_right).text = "批量"
        findViewById<TextView>(R.id.tv_title).text = photos?.title
        position = 0
    }

    /** 1: the pages as one PDF in `<root>/<app_name>`; 2: the pages into the album. */
    fun requestSaveMode(mode: Int) {
        pendingSaveMode = mode
        // Request code 1001 pairs with onActivityResult, which calls saveAs again with
        // pendingSaveMode through ensureStorageAccess.
        requestPermissions(this, getStoragePermissions(), 0, 1001) { saveAs(mode) }
    }

    private fun saveAs(mode: Int) {
        // Without a photos extra there is nothing to save.
        val paths = photos?.paths ?: return
        if (mode == 1) {
            // The current millis follow the title in the file name, for example a title of Scan
            // gives Scan_ followed by the millis and .pdf.
            val pdf = File(File(FileUtils.getRootPath(), getString(R.string.app_name)), "${photos!!.title}_${System.currentTimeMillis()}.pdf")
            // Each page is added to the same file, in list order.
            for (path in paths) ShareUtil.addImageToPdf(path, pdf.absolutePath)
            ToastUtil.show("已保存至${pdf.absolutePath}")
        } else {
            saveToAlbum(this, paths)
            ToastUtil.show("保存成功")
        }
    }

    fun updatePhotoName(name: String) {
        // An empty name changes nothing. Otherwise the title field, the title view and the stored
        // record are updated together.
        if (name.isEmpty()) return
        photos?.title = name
        findViewById<TextView>(R.id.tv_title).text = name
        storeDocument("rename")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val returned = data?.getParcelableExtra<Photo>("photos")
        // Result 601 for request 600 comes from the camera flow.
        if (requestCode == 600 && resultCode == 601 && returned != null) {
            // New pages from the camera go after the present ones.
            photos!!.paths.addAll(returned.paths)
        } else if (requestCode == 1008 && resultCode == 1009 && returned != null) {
            // Result 1009 for request 1008 replaces all pages. Clearing and refilling the same
            // list keeps the adapter showing it.
            photos!!.paths.clear()
            photos!!.paths.addAll(returned.paths)
        } else {
            // Any other result, including the storage-permission return, neither redraws nor
            // stores.
            if (requestCode == 1001) ensureStorageAccess { saveAs(pendingSaveMode) }
            return
        }
        // The grid is redrawn before the changed pages are stored.
        pageAdapter.notifyDataSetChanged()
        storeDocument("save_update")
    }

    /**
     * Static accessors that let the listener classes reach the activity's private fields and its
     * page adapter.
     */
    companion object {
        @JvmStatic fun getPhotos(activity: PhotoEditActivity): Photo? = activity.photos
        @JvmStatic fun getPosition(activity: PhotoEditActivity): Int = activity.position
        @JvmStatic fun getPhotoItems(activity: PhotoEditActivity): MutableList<ImageItem> = activity.photoItems
        /** 0: a top-level document, 1: in a folder, 2: in a sub-folder. */
        @JvmStatic fun getEditMode(activity: PhotoEditActivity): Int = activity.editMode
        @JvmStatic fun getPhotoGroup(activity: PhotoEditActivity): PhotoGroup = activity.photoGroup
        @JvmStatic fun getChildGroups(activity: PhotoEditActivity): MutableList<PhotoGroup> = activity.childGroups
        @JvmStatic fun getChildIndex(activity: PhotoEditActivity): Int = activity.childIndex
        @JvmStatic fun getChildTwoGroups(activity: PhotoEditActivity): MutableList<PhotoGroup> = activity.childTwoGroups
        @JvmStatic fun getGroupIndex(activity: PhotoEditActivity): Int = activity.groupIndex
        @JvmStatic fun exitChooseMode(activity: PhotoEditActivity) = activity.exitChooseMode()
        @JvmStatic fun getAdapterOf(activity: PhotoEditActivity): RecyclerView.Adapter<*> = activity.pageAdapter
    }
}
