/*
 * Shows a captured photo set passed in through the intent (its title, first image and page count)
 * and lets the user rename it, choose where to save it, copy it to the album, share it as images
 * or as one PDF, and save it as a document. The location dialog's choice is kept in fields
 * (selectedId, topDatas, saveMode, the two indexes and the child lists), and saveDocument later
 * reads them to insert a new top-level group or to rewrite the JSON content of an existing parent
 * group. Saves go through the view model. LiveData observers then dismiss the progress dialog, set
 * a refresh flag, open PhotoEditActivity and finish this screen. The progress dialog is shared by
 * PDF export and saving, and updateProgressUi draws on it only while it is showing.
 */
package com.valtanix.ryausid.imageconvert

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.media.MediaScannerConnection
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.alsatro.dskakl.ProgressDialogFragment
import com.alsatro.dskakl.SaveLocationDialog
import com.cs.scan.ddsmt.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.milavia.wyajs.RecognitionViewModel
import com.valtanix.ryausid.usjdjf.BaseVmActivity
import com.tfhjd.aslzkx.Photo
import app.export.dialog.InputDialog
import app.export.dialog.DelayedTask
import com.database.entity.PhotoGroup
import app.ui.widget.Callbacks
import app.common.util.ConfigStore
import common.util.core.FileUtils as FileUtil
import app.common.util.ToastUtil
import app.share.util.file.ShareUtil
import app.util.media.copyFile
import app.util.media.ensureStorageAccess
import app.util.media.getStoragePermissions
import app.util.media.loadFullAd
import app.util.media.loadNativeAd
import app.util.media.requestPermissions
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.lang.reflect.Type

/**
 * 照片预览
 */
class PhotoPreviewActivity : BaseVmActivity<RecognitionViewModel>() {

    /**
     * Created on first use and reused by shareAsPdf and saveDocument; updateProgressUi and both
     * save observers read it.
     */
    private var fileDialog: ProgressDialogFragment? = null
    private var saved = false
    /**
     * Read from the intent; each new group stores it, or an empty string when it is absent.
     */
    private var cardType: String? = null
    private var renameDialog: InputDialog? = null
    private var indexDialog: SaveLocationDialog? = null
    private var exitDialog: DelayedTask? = null
    /**
     * Read from the intent and stored on each new group; after a save, the value 5 finishes this
     * screen without opening the edit screen.
     */
    private var contentType = 0
    /**
     * Starts as the id chosen in the location dialog; an insert result replaces it with the id it
     * returns, and it is sent as the "id" extra.
     */
    private var selectedId = 0L
    private var photo: Photo? = null
    /**
     * Index into topDatas of the parent group chosen in the location dialog; used when saveMode is
     * 1 or 2.
     */
    private var selectedIndex = 0
    /**
     * 0 saves a new top-level document, 1 adds a group inside topDatas[selectedIndex], and 2 adds
     * it inside the child folder childDatas[selectedChildIndex].
     */
    private var saveMode = 0
    private var childTwoDatasAll: MutableList<PhotoGroup>? = null
    private var closeAfterSave = false
    /**
     * Index into the folder-only childDatas list, not into the parent's full content.
     */
    private var selectedChildIndex = 0

    /**
     * Top-level groups handed over by the location dialog; stays empty until a location is picked,
     * which makes saveDocument create a new document.
     */
    private var topDatas: List<PhotoGroup> = ArrayList()
    /**
     * Folder children of the chosen parent, filled when a mode-2 location is picked and appended
     * to by the save branches.
     */
    private var childDatas = mutableListOf<PhotoGroup>()
    /**
     * Full child list from the location dialog; in mode 1 the parent's content is rewritten from
     * it in preference to childDatas.
     */
    private var childDatasAll: MutableList<PhotoGroup>? = ArrayList()

    override fun initData() {}

    override fun initListener() {}

    override fun getLayoutId(): Int {
        return 2131427369
    }

    /**
     * Binds the intent data to the preview and wires every button; all save, share and export work
     * starts from these listeners.
     */
    override fun initView(savedInstanceState: Bundle?) {
        loadNativeAd(this, findViewCached(R.id.rl_top) as RelativeLayout)

        (findViewCached(R.id.iv_back) as ImageView).setImageResource(2131492908)
        (findViewCached(R.id.iv_back) as ImageView).setOnClickListener { showExitDialog() }
        val intent = getIntent()
        if (intent != null) {
            // Every later step reads this photo, and the preview loads paths[0], so at least one
            // path is expected.
            photo = intent.getParcelableExtra("photos")
            contentType = intent.getIntExtra("contentType", 0)
            cardType = intent.getStringExtra("cardType")

            photo?.let { mPhoto ->
                (findViewCached(R.id.tv_title) as TextView).setText(mPhoto.getTitle())
                Glide.with(this).load(mPhoto.paths!![0]).into(findViewCached(R.id.iv_photo) as ImageView)
                (findViewCached(R.id.tv_photo_number) as TextView).setText(mPhoto.paths!!.size.toString())
            }

        }

        (findViewCached(R.id.tv_title) as TextView).setOnClickListener(View.OnClickListener {
            // The dialog is built once, prefilled with the title at that moment, and reused on
            // later taps; only the listener is set again.
            if (renameDialog == null) {
                val s = photo!!.getTitle()
                renameDialog = InputDialog(this@PhotoPreviewActivity, "重命名", "重命名", s)
            }
            renameDialog!!.setOnInputListener(object : InputDialog.OnInputListener {
                override fun onInput(content: String) {
                    // Empty input is ignored, so the title stays as it was.
                    if (content.isNotEmpty()) {
                        (findViewCached(R.id.tv_title) as TextView).setText(content)
                        photo?.setTitle(content)
                    }
                }
            })
            renameDialog!!.show()
        })

        (findViewCached(R.id.tv_save_index) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                indexDialog = SaveLocationDialog(this@PhotoPreviewActivity, viewModel)
                indexDialog!!.showNow(supportFragmentManager, "fileButtomDialog")
                // The listener is attached right after showNow; the selection arrives later, when
                // the user confirms in the dialog.
                indexDialog!!.setConfirmListener(object : SaveLocationDialog.OnSelectedListener {
                    override fun onSelected(
                        id: Long,
                        mdatas: MutableList<PhotoGroup>,
                        mode: Int,
                        index: Int,
                        childIndex: Int,
                        mchildDatasAll: MutableList<PhotoGroup>,
                        mchildTwoDatasAll: MutableList<PhotoGroup>
                    ) {
                        selectedId = id
                        topDatas = mdatas
                        saveMode = mode
                        selectedIndex = index
                        selectedChildIndex = childIndex
                        childDatasAll = mchildDatasAll
                        childTwoDatasAll = mchildTwoDatasAll

                        // The label follows the mode: a fixed home label for 0, the parent's title
                        // for 1, and the chosen child folder's title otherwise.
                        if (saveMode == 0) {
                            (findViewCached(R.id.tv_save_index) as TextView).setText("文档首页")
                        } else if (saveMode == 1) {
                            (findViewCached(R.id.tv_save_index) as TextView).setText(
                                mdatas[selectedIndex].getTitle().toString()
                            )
                        } else {
                            if (mdatas[selectedIndex].getContent().isNullOrEmpty()) {
                                return  // 当前位置没有子分组
                            }

                            // A TypeToken is needed because generic types are erased, and Gson
                            // needs the full List<PhotoGroup> type to build PhotoGroup elements.
                            val type: Type = object : TypeToken<List<PhotoGroup>>() { }.type
                            val list: List<PhotoGroup> = Gson().fromJson<List<PhotoGroup>>(
                                topDatas[selectedIndex].getContent(), type
                            )
                            // Only folder entries are appended to childDatas, so
                            // selectedChildIndex indexes that filtered list, not the raw parsed
                            // list.
                            childDatas.clear()
                            if (!list.isEmpty()) {
                                for (i in list.indices) {
                                    // Example: the parsed list [folder A, item B, folder C]
                                    // becomes childDatas [A, C], so selectedChildIndex 1 selects
                                    // C.
                                    if (list[i].isFolder()) {
                                        childDatas.add(list[i])
                                    }
                                }
                            }
                            (findViewCached(R.id.tv_save_index) as TextView).setText(
                                childDatas[selectedChildIndex].getTitle().toString()
                            )
                        }
                    }
                })
            }
        })

        val saveAlbum = findViewCached(R.id.tv_save_album) as TextView // 保存到相册
        Callbacks.setOnClick(saveAlbum, object : Callbacks.Callback {
            override fun onClick() {
                // Request code 1001 is also handled in onActivityResult, which reruns the same
                // ad-then-copy steps.
                requestPermissions(
                    this@PhotoPreviewActivity, getStoragePermissions(), 0, 1001
                ) {
                    loadFullAd(this@PhotoPreviewActivity) {
                        onSaveAlbumClick()
                    }
                }
            }
        })

        val sharePhoto = findViewCached(R.id.tv_share_photo) as TextView // 分享照片
        Callbacks.setOnClick(sharePhoto, object : Callbacks.Callback {
            override fun onClick() {
                // Sharing runs only inside the ensureStorageAccess callback.
                ensureStorageAccess {
                    shareAsPhotos()
                }
            }
        })

        val sharePdf = findViewCached(R.id.tv_share_pdf) as TextView // 分享PDF
        Callbacks.setOnClick(sharePdf, object : Callbacks.Callback {
            override fun onClick() {
                ensureStorageAccess {
                    shareAsPdf()
                }
            }
        })

        // The finish button starts the document save behind a full-screen ad.
        val complete = findViewCached(R.id.tv_complate) as TextView
        Callbacks.setOnClick(complete, object : Callbacks.Callback {
            @SuppressLint("SuspiciousIndentation")
            override fun onClick() {
                // saved is set once the save starts, so a second tap does not save again.
                if (!saved) {
                    requestSave()
                }
            }
        })
    }

    /**
     * Copies each page into a folder named after the app under the storage root, then registers
     * each copy so galleries list it.
     */
    private fun onSaveAlbumClick() {
        if (photo != null) {
            val file = FileUtil.getRootPath()
            val s = file.path + "/" + resources.getString(R.string.app_name)
            updateProgressUi(0)
            var count = 0
            for (i in photo!!.getPaths()!!.indices) {
                count++
                updateProgressUi(count)
                // The folder is created on demand, with the check repeated on each pass.
                if (!File(s).exists()) {
                    File(s).mkdirs()
                }
                // Names combine the current millis with the page index, e.g. <millis>_2.png for
                // the third page, so two pages copied in the same millisecond still get distinct
                // names.
                val target = File(s, System.currentTimeMillis().toString() + "_" + i + ".png")
                copyFile(photo!!.getPaths()!![i], target.absolutePath)
                // Registering the copied file with the media scanner (the media store takes no
                // _data rows) and sending the scan broadcast make it visible to gallery apps.
                MediaScannerConnection.scanFile(this, arrayOf(target.absolutePath), arrayOf("image/png"), null)
                sendBroadcast(
                    Intent(
                        "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        Uri.parse("file://" + target.absolutePath)
                    )
                )
            }
            ToastUtil.show("保存成功")
        }
    }

    /**
     * One page is shared as a single file; several are shared together as one list of files in
     * path order.
     */
    private fun shareAsPhotos() {
        val mPhoto = photo
        if (mPhoto != null) {
            if (mPhoto.getPaths()!!.size == 1) {
                ShareUtil.shareFile(this, File(mPhoto.getPaths()!![0]))
            } else {
                val files: MutableList<File> = ArrayList()
                for (i in mPhoto.getPaths()!!.indices) {
                    files.add(File(mPhoto.getPaths()!![i]))
                }
                ShareUtil.shareFiles(this, files)
            }
        }
    }

    /**
     * Appends every page, in order, to one PDF named by the current millis in the app folder, then
     * shares that file.
     */
    private fun shareAsPdf() {
        val mPhoto = photo
        if (mPhoto != null) {
            val file = FileUtil.getRootPath()
            val s = file.path + "/" + resources.getString(R.string.app_name)
            val pdfFile = File(s + "/" + System.currentTimeMillis() + ".pdf")
            if (fileDialog == null) {
                fileDialog = ProgressDialogFragment(this)
            }
            fileDialog!!.showInBackStack(supportFragmentManager)
            updateProgressUi(0)
            var count = 0
            for (i in mPhoto.getPaths()!!.indices) {
                count++
                updateProgressUi(count)
                // Each call adds one image to the same PDF path, so the page order follows
                // getPaths().
                ShareUtil.addImageToPdf(mPhoto.getPaths()!![i], pdfFile.absolutePath)
            }
            // count goes up once per path, so this holds once the loop has added every page.
            if (count == photo!!.getPaths()!!.size) {
                fileDialog?.dismiss()
                // The PDF is shared only if it was actually written.
                if (pdfFile.exists()) {
                    ShareUtil.shareFile(this, pdfFile)
                }
            }
        }
    }

    /**
     * The document save runs only in the callback of loadFullAd.
     */
    private fun requestSave() {
        loadFullAd(this@PhotoPreviewActivity) {
            saveDocument()
        }
    }

    /**
     * Shows the progress dialog, builds the group for the chosen mode and hands it to
     * insertDocument or updateDocument, whose observers finish the flow.
     */
    private fun saveDocument() {
        saved = true
        // Set before the save calls, which can finish at once; the observers read it when a
        // result arrives, and only then open the edit screen and close this one.
        closeAfterSave = true
        if (fileDialog == null) {
            fileDialog = ProgressDialogFragment(this)
        }
        fileDialog!!.showInBackStack(supportFragmentManager)
        updateProgressUi(0)

        // With no location picked, topDatas is still the initial empty list, so a new document is
        // saved whatever saveMode holds.
        if (topDatas.isEmpty()) {
            saveNewDocument() // 保存新文档
        } else {

            if (saveMode == 0) { // 保存新文档
                saveNewDocument()
            } else if (saveMode == 1) {
                // The new group is a child of the chosen parent: it has type 1, the photo gets
                // level 1, and its images field is a JSON array of the page paths, e.g.
                // ["a.jpg","b.jpg"].
                val photoGroup: PhotoGroup = PhotoGroup()
                photoGroup.setSelected(false)
                photoGroup.setTitle(photo!!.getTitle())
                photoGroup.setTime(System.currentTimeMillis())
                // The photo takes the new group's time as its id; the edit screen finds the
                // document by it.
                photo!!.setId(photoGroup.getTime())
                photo!!.setLevel(1)
                photoGroup.setType(1)
                photoGroup.setContentType(contentType)
                photoGroup.setCardType(if (cardType != null) cardType!! else "")

                val mList: MutableList<String?> = ArrayList()
                for (i in photo!!.getPaths()!!.indices) {
                    mList.add(photo!!.getPaths()!![i])
                    updateProgressUi(i + 1)
                }

                val json = Gson().toJson(mList)
                photoGroup.setImages(json)

                // The group goes into both child lists, and the parent's content is then rewritten
                // from the full list when one is held.
                childDatas.add(photoGroup)
                childDatasAll?.add(photoGroup)
                topDatas[selectedIndex].setContent(
                    Gson().toJson(
                        if (childDatasAll != null) (childDatasAll) else (childDatas)
                    )
                )
                updateDocument(topDatas[selectedIndex])
            } else if (saveMode == 2) {
                // Same group build as mode 1, but with type 2 and level 2, because it is nested
                // one level deeper, inside a child folder.
                val photoGroup: PhotoGroup = PhotoGroup()
                photoGroup.setSelected(false)
                photoGroup.setTitle(photo!!.getTitle())
                photoGroup.setTime(System.currentTimeMillis())
                photo!!.setId(photoGroup.getTime())
                photoGroup.setType(2)
                photo!!.setLevel(2)
                photoGroup.setContentType(contentType)
                photoGroup.setCardType(if (cardType != null) cardType!! else "")

                val mList: MutableList<String?> = ArrayList()
                for (i in photo!!.getPaths()!!.indices) {
                    mList.add(photo!!.getPaths()!![i])
                    updateProgressUi(i + 1)
                }
                val json = Gson().toJson(mList)
                photoGroup.setImages(json)

                // Empty or null folder content starts a fresh list rather than being parsed.
                val listType: Type = object : TypeToken<MutableList<PhotoGroup?>?>() { }.type
                var list = mutableListOf<PhotoGroup>()
                // This relies on childDatas having been filled when the mode-2 location was
                // picked.
                if (!childDatas[selectedChildIndex].getContent().isNullOrEmpty()) {
                    list = Gson().fromJson(childDatas[selectedChildIndex].getContent(), listType)
                }

                list.add(photoGroup)
                // The chosen folder's content now holds the new group, stored as JSON on the
                // folder itself.
                childDatas[selectedChildIndex].setContent(Gson().toJson(list))

                // Entries that are not folders are appended after the folders, so the
                // serialized list holds both kinds, with folders first.
                childDatasAll?.forEach { group ->
                    if (!group.isFolder()) childDatas.add(group)
                }

                // The parent's content becomes the rebuilt list, which carries the updated folder,
                // and the parent is then saved through update.
                topDatas[selectedIndex].setContent(Gson().toJson(childDatas))
                updateDocument(topDatas[selectedIndex])
            }

        }
    }

    /**
     * Builds a top-level group (type 0, level 0) whose time also becomes the photo's id, then
     * inserts it.
     */
    private fun saveNewDocument() {
        val mPhotoGroup: PhotoGroup = PhotoGroup()
        mPhotoGroup.setSelected(false)
        mPhotoGroup.setTitle(photo!!.getTitle())
        mPhotoGroup.setTime(System.currentTimeMillis())
        photo!!.setId(mPhotoGroup.getTime())
        photo!!.setLevel(0)
        mPhotoGroup.setType(0)
        mPhotoGroup.setContentType(contentType)
        mPhotoGroup.setCardType((if (cardType != null) cardType!! else ""))

        val mList: MutableList<String?> = ArrayList()
        val photos = photo!!.getPaths()!!
        for (i in photos.indices) {
            mList.add(photo!!.getPaths()!![i])
            // Each page reports progress, e.g. 1/3, 2/3 and 3/3 for three pages.
            updateProgressUi(i + 1)
        }

        mPhotoGroup.setImages(Gson().toJson(mList))

        insertDocument(mPhotoGroup)
    }

    /**
     * Posts to the UI thread and redraws only while the progress dialog is showing; the total is
     * always the page count.
     */
    private fun updateProgressUi(current: Int) {
        runOnUiThread(Runnable {
                if (fileDialog != null && fileDialog!!.getDialog() != null && fileDialog!!.getDialog()!!.isShowing()) {
                    fileDialog!!.updateProgress(current, photo!!.getPaths()!!.size)
                }
            })
    }

    /**
     * The dialog is created once; the confirm listener is reset on each call and closes the
     * screen, and the text is set again after show.
     */
    private fun showExitDialog() {
        if (exitDialog == null) {
            exitDialog = DelayedTask(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        exitDialog!!.setOnConfirmListener(object : DelayedTask.OnConfirmListener {
            override fun onConfirm() {
                finish()
            }
        })
        exitDialog!!.show()
        exitDialog!!.setContent("返回将放弃已拍摄页面，确认返回吗？")
    }

    private fun updateDocument(photoGroup: PhotoGroup) {
        // An update reports back through the result LiveData as the "save_update" tag.
        viewModel.update(photoGroup, "save_update")
        observeSaveResult("save_update")
    }

    private fun insertDocument(photoGroup: PhotoGroup) {
        // An insert reports back through saveLiveData with the new row id.
        viewModel.insert(photoGroup, "save_id_insert")
        observeSaveResult("save_id_insert")
    }

    /**
     * Both observers are registered on every call; the update branch acts only on the update's own
     * result (not on an earlier tag still held), the insert branch only for the insert action.
     */
    private fun observeSaveResult(action: String) {
        // The result LiveData carries a tag string; only "save_update" dismisses the dialog and
        // moves on.
        viewModel.result.observe(this, object : Observer<String?> {
            override fun onChanged(s: String?) {
                if (s == "save_update") {
                    ConfigStore.put("isrefresh", true)
                    fileDialog?.dismiss() // 关闭保存文档进度条

                    if (closeAfterSave) {
                        // Unless contentType is 5, the edit screen opens with the document id and
                        // the photo; this screen finishes either way.
                        if (contentType != 5) {
                            startActivity(
                                Intent(this@PhotoPreviewActivity, PhotoEditActivity::class.java)
                                    .putExtra("id", selectedId)
                                    .putExtra("photos", photo)
                            )
                        }
                        finish()
                    }
                }
            }
        })

        // action is captured from this call, so this observer acts only when it was registered for
        // an insert.
        viewModel.saveLiveData.observe(this, object : Observer<Long?> {
            override fun onChanged(l: Long?) {
                if (action == "save_id_insert") {
                    // The inserted id replaces the location id, so the edit screen opens the new
                    // document.
                    selectedId = l!!

                    ConfigStore.put("isrefresh", true)
                    fileDialog?.dismiss() // 关闭保存文档进度条

                    if (closeAfterSave) {
                        if (contentType != 5) {
                            startActivity(
                                Intent(this@PhotoPreviewActivity, PhotoEditActivity::class.java)
                                    .putExtra("id", selectedId)
                                    .putExtra("photos", photo)
                            )
                        }
                        finish()
                    }
                }
            }
        })
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * A result for request code 1001, the album permission request, reruns the album save after
     * the storage check and an ad.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            ensureStorageAccess {
                loadFullAd(this@PhotoPreviewActivity) {
                    onSaveAlbumClick()
                }
            }
        }
    }

    /**
     * The view model comes from Koin's getViewModel, scoped to this activity.
     */
    override fun createViewModel(): RecognitionViewModel {
        return getViewModel<RecognitionViewModel>()
    }
}
