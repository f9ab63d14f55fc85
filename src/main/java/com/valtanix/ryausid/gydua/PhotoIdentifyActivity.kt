/*
 * Runs the review-and-recognise screen for a set of photographed pages: it reads the pages and a
 * content type from the launching intent, shows them in a pager, and sends the first page, or
 * every page one by one for text, to the recognition view model when the verify button is pressed.
 * Each view-model LiveData observer turns one kind of result into a ResultActivity launch with
 * request code 777 or into a "no result" toast, and always dismisses the shared loading dialog.
 * State sits in public fields (photo, marketPhoto, currentIndex, dialogs) so the helper listener
 * classes and the companion accessors can read and change it. Where marketPhoto is set it is used
 * in place of photo for recognition, cropping and the pager refresh in hideCropLayout.
 */
package com.valtanix.ryausid.gydua

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import app.ui.widget.Callbacks as ClickUtils
import common.util.kit.StatusBarUtil
import app.common.util.StringUtils
import app.common.util.ToastUtil
import com.database.entity.PhotoGroup
import app.util.media.addWatermark
import app.util.media.runDelayed
import app.util.media.saveBitmap as saveBitmapAsJpeg
import common.util.core.FileUtils
import app.export.dialog.DelayedTask as ConfirmDialog
import app.export.dialog.InputDialog
import app.ui.widget.PhotoHelper
import com.baidu.ocr.ui.crop.CropView
import com.bumptech.glide.Glide
import com.bvjkd.askdf.WordsResultBean
import com.alsatro.dskakl.ProgressDialogFragment
import com.alsatro.dskakl.TextResultDialog
import com.cs.scan.ddsmt.R
import com.google.gson.Gson
import com.milavia.wyajs.RecognitionViewModel
import com.jusas.qpwla.PhotoPagerAdapter
import com.valtanix.ryausid.usjdjf.BaseVmActivity
import com.valvono.photo.identify.ExportCallback
import com.valvono.photo.identify.InterstitialCallback
import com.tfhjd.aslzkx.Photo
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The view model is obtained through createViewModel with Koin; the screen otherwise keeps all its
 * state in the fields below.
 */
class PhotoIdentifyActivity : BaseVmActivity<RecognitionViewModel>() {
    /**
     * Pages as received in the "photos" extra; its paths list is changed in place when a retaken
     * page comes back in onActivityResult.
     */
    var photo: Photo? = null

    /**
     * Second page set; when non-null it takes precedence over photo for cropping, recognition and
     * text paging, and setPhoto writes watermarked files into its paths.
     */
    var marketPhoto: Photo? = null
    /**
     * Text results, one per page in page order; cleared only when a text run starts, so its size
     * tells the textData observer which page to request next.
     */
    private var wordsResults: MutableList<WordsResultBean> = mutableListOf()

    /**
     * Created on first use only, so the pager, the adapter getter and the companion's getAdapter
     * all share one instance.
     */
    private val adapterLazy by lazy { PhotoPagerAdapter(this) }
    /**
     * Zero-based page shown in the pager; set by onPageSelected, the previous/next buttons and the
     * companion's setCurrentIndex.
     */
    var currentIndex: Int = 0

    /**
     * Selects title, buttons and recognition call; read from the "contentType" extra with 0 as the
     * default.
     */
    var contentType: Int = 0

    /**
     * From the "isEdit" extra; when true the delete button is hidden.
     */
    private var isEdit: Boolean = false
    /**
     * Dialog shown when a business-licence result has no words_result; built on the first such
     * result and kept.
     */
    private var adapterHelper: ConfirmDialog? = null
    /**
     * Independent copy of photo whose paths list is a new ArrayList, so in-place edits to
     * photo.paths do not reach it.
     */
    var resultPhoto: Photo? = null
    /**
     * Exit confirmation dialog; also handed out and replaced through
     * getRetakeDialog/setRetakeDialog.
     */
    var cropDialog: ConfirmDialog? = null
    /**
     * Built once with the wordsResults list object itself; later text runs clear and refill that
     * same list instead of replacing it.
     */
    private var imageSaveDialog: TextResultDialog? = null

    var cardType: String? = null
    var loadingDialog: ProgressDialogFragment? = null
    var photoHelper: PhotoHelper? = null

    override fun getLayoutId() = 2131427365

    /**
     * Any exception thrown while handling a result, for example an index outside paths, is caught
     * and dropped, so the screen stays open. The three checks are independent ifs, but their
     * request/result pairs differ, so at most one runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // A retaken page arrives in the "photos" extra; a missing extra or null paths list
            // leaves everything as it was.
            if (requestCode == 600 && resultCode == 601 && data != null) {
                val returnedPhoto = data.getParcelableExtra<Photo?>("photos")

                if (returnedPhoto == null || returnedPhoto.paths == null) {
                    return
                }

                // Only the first returned path is used: with currentIndex 2 and returned paths
                // [x], photo.paths[2] and marketPhoto.paths[2] both become x and pager item 2 is
                // redrawn. An empty returned list changes nothing, and nothing happens when photo
                // is null.
                if (returnedPhoto.paths!!.size > 0) {
                    photo?.let {
                        it.paths!![currentIndex] = returnedPhoto.paths!![0]
                        if (marketPhoto != null) {
                            marketPhoto!!.paths!![currentIndex] = returnedPhoto.paths!![0]
                        }
                        adapter.notifyItemChanged(currentIndex)
                    }
                }

            }
            // ResultActivity finished with 778: action 1 of PhotoActionListener runs for the
            // current page.
            if (requestCode == 777 && resultCode == 778) {
                PhotoActionListener(this, currentIndex).onActionSelected(1)

            }
            // ResultActivity finished with 779: this screen passes 999 back to its caller and
            // closes.
            if (requestCode == 777 && resultCode == 779) {
                setResult(999)
                finish()

            }

        } catch (e: Exception) {

        }

    }

    /**
     * Back never closes the screen directly; leaving always goes through the confirmation dialog.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Shows the pager together with the rotate panel (ry_to_left) and hides the two-image view and
     * the bottom bar; hideCropLayout undoes this.
     */
    private fun showCropLayout() {
        findViewCached<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
        findViewCached<NestedScrollView>(R.id.nv_img_two).visibility = View.GONE
        findViewCached<RelativeLayout>(R.id.ry_to_left).visibility = View.VISIBLE
        findViewCached<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
        findViewCached<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    fun setEditMode(enabled: Boolean) {
        // Edit mode swaps the pager area for the crop view; false restores the pager, bottom bar
        // and page counter and clears the crop view.
        if (enabled) {
            // 显示裁剪页，隐藏其他
            findViewCached<FrameLayout>(R.id.fy_imags).visibility = View.GONE
            findViewCached<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
            findViewCached<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
            findViewCached<FrameLayout>(R.id.fl_crop).visibility = View.VISIBLE
            findViewCached<RelativeLayout>(R.id.ry_corp).visibility = View.VISIBLE
            // 加载当前页图片到裁剪控件
            marketPhoto?.let {
                // The page is taken from the pager's currentItem, not from currentIndex. Because
                // the let block yields Unit even when the size check fails, photo is consulted
                // only when marketPhoto is null; with marketPhoto holding 2 paths and currentItem
                // 3, nothing is loaded.
                if (it.paths!!.size > findViewCached<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    findViewCached<CropView>(R.id.crop_view).setFilePath(
                        marketPhoto!!.paths!![findViewCached<ViewPager2>(
                            R.id.imgs_viewpager
                        ).currentItem]
                    )
                }
            } ?: run {
                // Here marketPhoto is null, so photo must be non-null with a paths list or the !!
                // throws.
                if (photo!!.paths!!.size > findViewCached<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    findViewCached<CropView>(R.id.crop_view).setFilePath(
                        photo!!.paths!![findViewCached<ViewPager2>(
                            R.id.imgs_viewpager
                        ).currentItem]
                    )
                }
            }
        } else {
            // 返回列表模式
            findViewCached<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
            findViewCached<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
            findViewCached<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
            findViewCached<FrameLayout>(R.id.fl_crop).visibility = View.GONE
            findViewCached<RelativeLayout>(R.id.ry_corp).visibility = View.GONE
            // 清理 crop view
            findViewCached<CropView>(R.id.crop_view).setFilePath(null)
        }
    }


    /**
     * Every observer ends by dismissing loadingDialog, whatever the result, so the spinner opened
     * by the verify button always closes once an answer arrives.
     */
    override fun observeData() {

        viewModel.redWineLiveData().observe(this, Observer {
            if (it?.result != null) {
                // A wine result opens ResultActivity only when hasdetail is non-zero; a result
                // with hasdetail 0 gets the same toast as a missing one.
                if (it.result!!.hasdetail != 0) {
                    val intent = Intent(this@PhotoIdentifyActivity, ResultActivity::class.java)
                        .putExtra("typeResult", 0)
                        .putExtra("redWineResult", it.result)

                    // Request code 777 routes the outcome to the 778/779 handling in
                    // onActivityResult.
                    startActivityForResult(intent, 777)

                } else {
                    ToastUtil.show("无识别结果")
                }

            } else {
                ToastUtil.show("无识别结果")

            }
            loadingDialog?.dismiss()

        })
        viewModel.businessLicenseLiveData().observe(this, Observer {

            if (it?.words_result != null) {
                val intent = Intent(this@PhotoIdentifyActivity, ResultActivity::class.java)
                    .putExtra("typeResult", 1)
                    .putExtra("businessLicenseResult", it.words_result)

                startActivityForResult(intent, 777)

            } else {
                // The dialog is created once and reused; setOnConfirmListener is called again on each empty
                // result, replacing the previous callback.
                if (adapterHelper == null) {
                    adapterHelper = ConfirmDialog(this@PhotoIdentifyActivity, "提示", "未识别到营业执照信息，请重新拍摄", false)

                }
                adapterHelper!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                    override fun onConfirm() {
                        // Confirming the empty-result dialog closes this screen instead of
                        // returning to the pages.
                        finish()

                    }
                })

                //错误提示

                adapterHelper!!.show()

            }
            loadingDialog?.dismiss()

        })
        viewModel.textData.observe(this, Observer {
            // One result per page, in page order; the dialog opens once every page is read.
            val pages = (marketPhoto ?: photo)?.paths ?: return@Observer
            // A null answer is stored as an empty string so the page still counts towards the
            // total.
            wordsResults.add(WordsResultBean(it ?: ""))
            // With 3 pages: the first answer makes the size 1 and page 1 is requested, the second
            // makes it 2 and page 2 is requested, and the third reaches 3 and falls through to the
            // summary. The dialog stays up between pages because it is dismissed only below.
            if (wordsResults.size < pages.size) {
                viewModel.addRecognizeText(pages[wordsResults.size])
                return@Observer
            }
            loadingDialog?.dismiss()
            // Storing the joined text in photo.text also switches the copy button from copying a
            // file path to CopyPathClickListener.
            photo?.text = wordsResults.joinToString("\n") { r -> r.words.orEmpty() }
            // The dialog opens only if at least one page produced non-blank words; all-blank pages
            // give the no-result toast.
            if (wordsResults.all { r -> r.words.isNullOrBlank() }) ToastUtil.show("无识别结果") else showImageSaveDialog(currentIndex)
        })
        // Car-quality results go out as typeResult 2, with photo's first path as the image extra.
        viewModel.carQualityLiveData().observe(this, Observer {
            if (it?.words_result != null) {
                val intent = Intent(this@PhotoIdentifyActivity, ResultActivity::class.java)
                    .putExtra("typeResult", 2)
                    .putExtra("image", photo?.paths!![0])
                    .putExtra("carQualityResult", it.words_result)

                startActivityForResult(intent, 777)

            } else {
                ToastUtil.show("无识别结果")

            }
            loadingDialog?.dismiss()

        })
        viewModel.locationLiveData().observe(this, Observer {
            // A location result counts only with a non-empty landmark; the whole response, not
            // just result, goes to ResultActivity.
            if (it?.result != null && StringUtils.isNotEmpty(it.result.landmark)) {
                val intent = Intent(this@PhotoIdentifyActivity, ResultActivity::class.java)
                    .putExtra("typeResult", 3)
                    .putExtra("image", photo?.paths!![0])
                    .putExtra("locationResult", it)

                startActivityForResult(intent, 777)

            } else {
                ToastUtil.show("无识别结果")
            }
            loadingDialog?.dismiss()

        })
        viewModel.carLiveData().observe(this, Observer {
            // A car result without items has no model to show, like an empty seal list.
            if (it?.result?.isEmpty() == true) {
                ToastUtil.show("无识别结果")
                loadingDialog?.dismiss()
                return@Observer
            }
            // Reached only with a non-empty result list or a null one; null falls to the toast.
            if (it?.result != null) {
                val intent = Intent(this@PhotoIdentifyActivity, ResultActivity::class.java)
                    .putExtra("typeResult", 4)
                    .putExtra("image", photo?.paths!![0])
                    .putExtra("carResult", it)

                startActivityForResult(intent, 777)
            } else {
                ToastUtil.show("无识别结果")

            }
            loadingDialog?.dismiss()

        })
        viewModel.sealLiveData().observe(this, Observer {
            // Seals need a non-empty sealItems list; the whole response is passed as "sealResult".
            if (it?.sealItems != null && !it.sealItems.isEmpty()) {
                val intent = Intent(this@PhotoIdentifyActivity, ResultActivity::class.java)
                    .putExtra("typeResult", 5)
                    .putExtra("image", photo?.paths!![0])
                    .putExtra("sealResult", it)

                startActivityForResult(intent, 777)

            } else {
                ToastUtil.show("无识别结果")

            }
            loadingDialog?.dismiss()

        })
    }

    private fun showExitDialog() {
        // Created once; the companion's setRetakeDialog can replace it, so the confirm action,
        // title and text are reapplied on every call.
        if (cropDialog == null) {
            cropDialog = ConfirmDialog(
                this,
                "提示",
                "返回将放弃已拍摄页面，确认返回吗？"
            )
        }
        cropDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                finish()
            }
        })
        cropDialog!!.show()
        // Title and text are set after show, so they overwrite whatever wording the shared dialog
        // had from other uses.
        cropDialog!!.setTitle("提示")
        cropDialog!!.setContent("返回将放弃已拍摄页面，确认返回吗？")
    }

    override fun initDataBeforeView() {
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTitleBarPadding(this, findViewCached<RelativeLayout>(R.id.rl_top))

        // 获取传递过来的数据
        val intent = intent
        if (intent != null) {
            // photo stays null when the extra is missing; later code that uses photo!! (for
            // example showSingleImage) would then throw.
            photo = intent.getParcelableExtra("photos")
            contentType = intent.getIntExtra("contentType", 0)
            cardType = intent.getStringExtra("cardType")
            isEdit = intent.getBooleanExtra("isEdit",false)
            // ArrayList(...) copies the path list, so resultPhoto keeps the original pages;
            // cardType defaults to an empty string.
            resultPhoto = photo?.let { Photo(ArrayList(it.paths!!), it.type, it.title, cardType ?: "", 0, it.id) }
            if (isEdit){
                findViewCached<ImageView>(R.id.iv_delete).visibility = View.GONE
            }
        }
        findViewCached<ImageView>(R.id.iv_back).setOnClickListener {
            showExitDialog()
        }
        // For these single-shot recognition types the right-hand text reads "retake" and simply
        // closes the screen.
        if (contentType == 3
            || contentType == 7
            || contentType == 8
            || contentType == 9
            || contentType == 10
        ) {
            findViewCached<TextView>(R.id.tv_right).text = "重拍"
            findViewCached<TextView>(R.id.tv_right).setOnClickListener {
                finish()

            }
        }

        // Content type to title: 0 file scan, 1 document scan, 2 text recognition, 3 wine, 4
        // watermark, 5 format conversion, 6 photo translation, 7 business licence check, 8
        // landmark, 9 car model, 10 seal; any other value keeps the layout's title.
        when (contentType) {
            0 -> {
                //文件扫描
                findViewCached<TextView>(R.id.tv_title).text = "文件扫描"

            }

            1 -> {
                //证件扫描
                findViewCached<TextView>(R.id.tv_title).text = "证件扫描"

            }

            2 -> {
                //文字识别
                findViewCached<TextView>(R.id.tv_title).text = "文字识别"

            }

            3 -> {
                //红酒识别
                findViewCached<TextView>(R.id.tv_title).text = "红酒识别"

            }

            4 -> {
                //添加水印
                findViewCached<TextView>(R.id.tv_title).text = "添加水印"

            }

            5 -> {
                //格式转换
                findViewCached<TextView>(R.id.tv_title).text = "格式转换"

            }

            6 -> {
                findViewCached<TextView>(R.id.tv_title).text = "拍照翻译"

            }

            7 -> {
                findViewCached<TextView>(R.id.tv_title).text = "营业执照核验"

            }
            8 -> {
                findViewCached<TextView>(R.id.tv_title).text = "地标识别"

            }
            9 -> {
                findViewCached<TextView>(R.id.tv_title).text = "车型识别"

            }
            10 -> {
                findViewCached<TextView>(R.id.tv_title).text = "印章识别"

            }
        }

        // 初始化 ViewPager
       val viewPager = findViewCached<ViewPager2>(R.id.imgs_viewpager)
        // One page on each side of the current one is kept alive.
        viewPager.offscreenPageLimit = 1 // 默认缓存当前页面外的左右一个页面
        // The adapter is attached only when photo exists; the counter starts at "1/n" because the
        // pager opens on page 0.
        photo?.let {

            findViewCached<ViewPager2>(R.id.imgs_viewpager).adapter = adapterLazy
            adapterLazy.setNewInstance(it.paths)
            findViewCached<TextView>(R.id.tv_photo_number).text = "1/" + it.paths!!.size


        }

        when (contentType) {
            1 -> {
                // 双面证件合并为一组展示
                if (cardType.equals("身份证")
                    || cardType.equals("户口本(双拼)")
                    || cardType.equals("卡证(双拼)")
                ) {
                    // A fresh list again, so resultPhoto stays separate from photo after this
                    // reassignment.
                    val list: MutableList<String> = ArrayList()
                    list.addAll(photo!!.paths!!)
                    resultPhoto = Photo(
                        list,
                        photo!!.type,
                        photo!!.title,
                        cardType ?: "",
                        0,
                        photo!!.id
                    )
                    showSingleImage()
                    resultPhoto?.let {
                        adapter.setNewInstance(it.paths)
                    }
                }
            }

            // Text recognition: the retake and watermark buttons are hidden and complte_next
            // forwards to the verify button.
            2 -> {
                //文字识别
                findViewCached<TextView>(R.id.tv_to_left).visibility = View.VISIBLE
                findViewCached<TextView>(R.id.tv_corp_photo).text = "裁剪图片"
                findViewCached<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewCached<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewCached<TextView>(R.id.complte_next).visibility = View.VISIBLE
                findViewCached<LinearLayout>(R.id.complte_dui).visibility = View.GONE

            }

            // Types 3, 8, 9 and 10 differ from type 7 below only in the verify button's label.
            3, 8, 9, 10 -> {
                findViewCached<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewCached<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewCached<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewCached<LinearLayout>(R.id.ly_complte).visibility = View.GONE
                findViewCached<TextView>(R.id.tv_immediate_verification).visibility = View.VISIBLE
                findViewCached<TextView>(R.id.tv_immediate_verification).text = "立即识别"

            }

            7 -> {
                findViewCached<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewCached<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewCached<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewCached<LinearLayout>(R.id.ly_complte).visibility = View.GONE
                findViewCached<TextView>(R.id.tv_immediate_verification).visibility = View.VISIBLE
                findViewCached<TextView>(R.id.tv_immediate_verification).text = "立即核验"

            }
        }

        // ViewPager 页面变化监听器，更新页码显示和翻页按钮状态
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Page buttons follow the position: for 3 pages, position 0 (page 1) disables back and
            // enables next, position 2 (page 3) does the opposite, and a single page disables
            // both. Nothing changes when photo is null.
            override fun onPageSelected(position: Int) {
                currentIndex = position
                runDelayed(this@PhotoIdentifyActivity) {
                }
                photo?.let { p ->
                    val page = position + 1
                    findViewCached<TextView>(R.id.tv_photo_number).text =
                        "$page/${p.paths!!.size}"
                    if (p.paths!!.size == 1) {
                        findViewCached<ImageView>(R.id.iv_next_photo).isEnabled = false
                        findViewCached<ImageView>(R.id.iv_next_photo).setImageResource(2131492924)
                        findViewCached<ImageView>(R.id.iv_back_photo).isEnabled = false
                        findViewCached<ImageView>(R.id.iv_back_photo).setImageResource(2131492877)
                    } else if (page == 1) {
                        findViewCached<ImageView>(R.id.iv_back_photo).isEnabled = false
                        findViewCached<ImageView>(R.id.iv_back_photo).setImageResource(2131492877)
                        findViewCached<ImageView>(R.id.iv_next_photo).isEnabled = true
                        findViewCached<ImageView>(R.id.iv_next_photo).setImageResource(2131492923)
                    } else if (page == p.paths!!.size) {
                        findViewCached<ImageView>(R.id.iv_next_photo).isEnabled = false
                        findViewCached<ImageView>(R.id.iv_next_photo).setImageResource(2131492924)
                        findViewCached<ImageView>(R.id.iv_back_photo).isEnabled = true
                        findViewCached<ImageView>(R.id.iv_back_photo).setImageResource(2131492876)
                    } else {
                        findViewCached<ImageView>(R.id.iv_next_photo).isEnabled = true
                        findViewCached<ImageView>(R.id.iv_next_photo).setImageResource(2131492923)
                        findViewCached<ImageView>(R.id.iv_back_photo).isEnabled = true
                        findViewCached<ImageView>(R.id.iv_back_photo).setImageResource(2131492876)
                    }
                }
            }
        })

        // 返回按钮点击处理
        findViewCached<ImageView>(R.id.iv_back_photo).setOnClickListener {

            // Stops at page 0; setCurrentItem then fires onPageSelected, which sets currentIndex
            // to the same value.
            if (currentIndex > 0) {
                currentIndex -= 1
                viewPager.setCurrentItem(currentIndex, true)
            }
        }

        // 下一张按钮点击处理
        findViewCached<ImageView>(R.id.iv_next_photo).setOnClickListener {
            // The upper bound comes from photo's page count; with no photo the button does
            // nothing.
            photo?.let { p ->
                if (currentIndex < p.paths!!.size - 1) {
                    currentIndex += 1
                    viewPager.setCurrentItem(currentIndex, true)
                }
            }
        }

        // 删除按钮点击处理
        findViewCached<ImageView>(R.id.iv_delete).setOnClickListener(DeletePhotoClickListener(this))

        // 重拍按钮点击处理
        ClickUtils.setOnClick(findViewCached<TextView>(R.id.tv_agin_shoot), object : ClickUtils.OnClickListener {
            override fun onClick() {
                RetakeClickListener(this@PhotoIdentifyActivity).onClick(null)
            }
        })
        ClickUtils.setOnClick(findViewCached<TextView>(R.id.tv_wate_matermark), object : ClickUtils.OnClickListener {
            override fun onClick() {
                // 水印按钮点击处理
                WatermarkClickHandler(this@PhotoIdentifyActivity).onClick()
            }
        })

        // 复制路径按钮点击处理
        ClickUtils.setOnClick(findViewCached<TextView>(R.id.tv_copy), object : ClickUtils.OnClickListener {
            override fun onClick() {
                // After a finished text run photo.text is set and CopyPathClickListener handles
                // the copy; before that, the current page's file path is copied.
                if (photo?.text != null) return CopyPathClickListener(this@PhotoIdentifyActivity).onClick()
                photo?.let { p ->
                    val currentPath = p.paths!![currentIndex]
                    val clipboard =
                        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The clip label is the fixed text "图片路径"; the value is the file path of the
                    // page at currentIndex.
                    clipboard.setPrimaryClip(ClipData.newPlainText("图片路径", currentPath))
                    ToastUtil.show("复制成功")
                }
            }
        })

        // 导出按钮点击处理
        ClickUtils.setOnClick(findViewCached<TextView>(R.id.tv_export), object : ClickUtils.OnClickListener {
            override fun onClick() {
                ExportCallback(this@PhotoIdentifyActivity).onClick()
            }
        })

        ClickUtils.setOnClick(findViewCached<TextView>(R.id.tv_corp_photo), object : ClickUtils.OnClickListener {
            override fun onClick() {
                setEditMode(true)
            }
        })
        ClickUtils.setOnClick(findViewCached<ImageView>(R.id.iv_corp_colse), object : ClickUtils.OnClickListener {
            override fun onClick() {
                setEditMode(false)
            }
        })

        ClickUtils.setOnClick(findViewCached<ImageView>(R.id.iv_corp_complate), object : ClickUtils.OnClickListener {
            override fun onClick() {
                CropSaveAdCallback(this@PhotoIdentifyActivity).onClick()
            }
        })

        ClickUtils.setOnClick(findViewCached<TextView>(R.id.tv_to_left), object : ClickUtils.OnClickListener {
            override fun onClick() {
                RefreshPhotosHandler(this@PhotoIdentifyActivity).onClick()
                showCropLayout()
            }
        })

        ClickUtils.setOnClick(findViewCached<TextView>(R.id.tv_to_left_one), object : ClickUtils.OnClickListener {
            override fun onClick() {
                RefreshPhotosHandler(this@PhotoIdentifyActivity).onClick()
                showCropLayout()
            }
        })

        ClickUtils.setOnClick(findViewCached<ImageView>(R.id.iv_left_colse), object : ClickUtils.OnClickListener {
            override fun onClick() {
                hideCropLayout()
            }
        })

        ClickUtils.setOnClick(findViewCached<ImageView>(R.id.iv_left_complate), object : ClickUtils.OnClickListener {
            override fun onClick() {
                InterstitialCallback(this@PhotoIdentifyActivity).onClick()
            }
        })

        ClickUtils.setOnClick(findViewCached<TextView>(R.id.tv_to_left_one_action), object : ClickUtils.OnClickListener {
            override fun onClick() {
                RotateAdCallback(this@PhotoIdentifyActivity).onClick()
            }
        })

        ClickUtils.setOnClick(findViewCached<TextView>(R.id.tv_immediate_verification), object : ClickUtils.OnClickListener {
            override fun onClick() {
                // marketPhoto wins whenever it is set; with both null the !! throws before the
                // loading dialog appears.
                val pathsToShow = if (marketPhoto != null) {
                    marketPhoto!!.paths!!
                } else {
                    photo!!.paths!!
                }

                // The progress dialog is created once and shown again for each recognition run.
                if (loadingDialog == null) loadingDialog = ProgressDialogFragment(this@PhotoIdentifyActivity)
                loadingDialog!!.showInBackStack(supportFragmentManager)
                // Only types 1, 2, 3 and 7 to 10 start a request; every branch except text
                // recognition uses just the first page.
                when (contentType) {
                    1 -> {
                        // Without a card type no request is made, so the loading dialog is
                        // dismissed here, since no observer will do it.
                        if (cardType.isNullOrEmpty()) {
                            ToastUtil.show("获取的证件类型错误，请重新拍摄！")
                            loadingDialog?.dismiss()

                            return
                        }
                        // Type 1 sends its first page through addTaskBusinessLicense, answered by
                        // the businessLicenseLiveData observer.
                        viewModel.addTaskBusinessLicense(pathsToShow[0], "")

                    }

                    2 -> {
                        // Pages are read one after another (observeData asks for the next one).
                        wordsResults.clear()
                        val path = pathsToShow[0]
                        viewModel.addRecognizeText(path)

                    }

                    3 -> {
                        val path = pathsToShow[0]
                        viewModel.addAnalyzeWine(path)

                    }

                    7 -> {
                        val path = pathsToShow[0]
                        viewModel.addCarQuality(path)

                    }

                    8 -> {
                        val path = pathsToShow[0]
                        viewModel.addLocationIdenty(path)

                    }

                    9 -> {
                        val path = pathsToShow[0]
                        viewModel.detectCar(path)

                    }

                    10 -> {
                        val path = pathsToShow[0]
                        viewModel.addDetectSeal(path)

                    }
                }
            }
        })
        ClickUtils.setOnClick(findViewCached<TextView>(R.id.complte_next), object : ClickUtils.OnClickListener {
            override fun onClick() {
                // performClick runs whatever click listener the verify button has, so text
                // recognition starts the same way from either button.
                findViewCached<TextView>(R.id.tv_immediate_verification).performClick()
            }
        })
        ClickUtils.setOnClick(findViewCached<LinearLayout>(R.id.ly_complte), object : ClickUtils.OnClickListener {
            override fun onClick() {
                // Same action as the 778 result in onActivityResult, for the page at currentIndex.
                PhotoActionListener(this@PhotoIdentifyActivity, currentIndex).onActionSelected(1)
            }
        })


    }

    /**
     * Precondition: photo and marketPhoto must both be non-null, because the log lines use !!.
     * Returns true only when the watermarked copy is written and marketPhoto.paths[idx] points at
     * it.
     */
    fun setPhoto(
        bmp: Bitmap, cutPath: String, idx: Int
    ): Boolean {

        val watermarked = addWatermark(this@PhotoIdentifyActivity,bmp, cutPath)
        // When addWatermark returns null, bmp is not recycled here and stays with the caller.
        if (watermarked != null) {
            // The source bitmap is recycled once a watermarked copy exists, so the caller must not
            // use bmp after this point.
            bmp.recycle()
            // The file name is the current time in milliseconds, so each call gets a new file.
            val newFile = FileUtils.createFile(this@PhotoIdentifyActivity,System.currentTimeMillis().toString() + ".png")
            Log.v("fiflepath", photo!!.paths!![0].toString())
            Log.v("fiflepathMarket", marketPhoto!!.paths!![0].toString())
            if (saveBitmapAsJpeg(watermarked, newFile)) {
                // Only marketPhoto changes; photo keeps the unwatermarked path for the same page.
                marketPhoto!!.paths!![idx] = newFile.absolutePath
                Log.v("fiflepath", photo!!.paths!![0].toString())
                Log.v("fiflepathMarket", marketPhoto!!.paths!![0].toString())
                return true
            } else {
                // A failed save frees the watermarked bitmap; the source is already recycled, so
                // the caller has neither.
                watermarked.recycle()
            }
        }
        return false

    }

    /**
     * The dialog is created once; each call re-shows it and replaces its action listener so
     * actions use the given page position.
     */
    private fun showImageSaveDialog(position: Int) {
        if (this.imageSaveDialog == null) {
            this.imageSaveDialog = TextResultDialog(
                this@PhotoIdentifyActivity,
                wordsResults
            )

        }
        this.imageSaveDialog!!.showInBackStack(supportFragmentManager)
        this.imageSaveDialog!!.setOnActionListener(PhotoActionListener(this, position))

    }

    /**
     * Needs photo with at least one path: the first page goes into iv_one and a second page, if
     * present, into iv_two.
     */
    private fun showSingleImage() {
        findViewCached<NestedScrollView>(R.id.nv_img_two).visibility = View.VISIBLE
        findViewCached<FrameLayout>(R.id.fy_imags).visibility = View.GONE

        Glide.with(this).load(photo!!.paths!![0]).into(
            findViewCached<ImageView>(R.id.iv_one)
        )

        if (photo!!.paths!!.size >= 2) {
            Glide.with(this).load(photo!!.paths!![1]).into(
                findViewCached<ImageView>(R.id.iv_two)
            )
        }


        findViewCached<TextView>(R.id.tv_corp_photo).visibility = View.GONE
        findViewCached<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
        // In the two-image view tv_to_left_one replaces the crop and retake buttons as the way
        // into the rotate panel.
        findViewCached<TextView>(R.id.tv_to_left_one).visibility = View.VISIBLE
        findViewCached<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE

    }

    /**
     * Used by hideCropLayout to go back to the two-image view for double-sided cards.
     */
    private fun showMultiImage() {
        findViewCached<FrameLayout>(R.id.fy_imags).visibility = View.GONE
        findViewCached<NestedScrollView>(R.id.nv_img_two).visibility = View.VISIBLE
        findViewCached<RelativeLayout>(R.id.ry_to_left).visibility = View.GONE
        findViewCached<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
        findViewCached<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE



    }


    /**
     * Exposes the lazily created adapter under a plain name for helper classes and the companion.
     */
    val adapter: PhotoPagerAdapter
        get() = adapterLazy
    /**
     * Another name for photo: reading and writing it reads and writes photo.
     */
    var resultPhotoFor: Photo?
        get() = photo
        set(value) { photo = value }
    /** The unmarked pages a watermark is drawn on: the pages themselves unless a card run set its own. */
    var cardPhoto: Photo? = null
        get() = field ?: photo
    /**
     * cardType with null turned into an empty string; hideCropLayout compares card types through
     * this.
     */
    val contentText: String
        get() = cardType ?: ""
    val remarkText: String?
        get() = cardType
    val isEditMode: Boolean
        get() = isEdit
    var saveProgress = 0
    var current = 0
    var watermarkDialog: InputDialog? = null

    fun backClicked() = showExitDialog()

    /** Shows the current file of page [index] (watermarked pages are in marketPhoto). */
    fun refreshPhotoItem(index: Int) = adapter.notifyItemChanged(index)

    /** Leaves the rotate panel: the pager shows the pages again (the two card sides for double-sided cards). */
    fun hideCropLayout() {
        (marketPhoto ?: photo)?.let { adapter.setNewInstance(it.paths) }
        findViewCached<RelativeLayout>(R.id.ry_to_left).visibility = View.GONE
        // The same three double-sided card types as in initView return to the two-image view; all
        // others get the pager, bottom bar and counter back.
        if (contentType == 1 && (contentText == "身份证" || contentText == "户口本(双拼)" || contentText == "卡证(双拼)")) {
            showMultiImage()
        } else {
            findViewCached<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
            findViewCached<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
            findViewCached<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
        }
    }

    /**
     * Static accessors so other classes, including Java ones, can reach this activity's state.
     */
    companion object {
        /**
         * Returns marketPhoto, not photo; getResultPhotoFor is the one that returns photo.
         */
        @JvmStatic fun getPhoto(activity: PhotoIdentifyActivity) = activity.marketPhoto
        @JvmStatic fun getResultPhoto(activity: PhotoIdentifyActivity) = activity.resultPhoto
        @JvmStatic fun getResultPhotoFor(activity: PhotoIdentifyActivity) = activity.resultPhotoFor
        @JvmStatic fun getAdapter(activity: PhotoIdentifyActivity) = activity.adapter
        @JvmStatic fun getLoadingDialog(activity: PhotoIdentifyActivity) = activity.loadingDialog
        @JvmStatic fun getContentType(activity: PhotoIdentifyActivity) = activity.contentType
        @JvmStatic fun getCardType(activity: PhotoIdentifyActivity) = activity.cardType
        @JvmStatic fun setCurrentIndex(activity: PhotoIdentifyActivity, index: Int) { activity.currentIndex = index }
        /**
         * Only the loading dialog is dismissed; the other dialogs are left alone.
         */
        @JvmStatic fun dismissDialogs(activity: PhotoIdentifyActivity) { activity.loadingDialog?.dismiss() }
        @JvmStatic fun getRetakeDialog(activity: PhotoIdentifyActivity) = activity.cropDialog
        @JvmStatic fun setRetakeDialog(activity: PhotoIdentifyActivity, dialog: ConfirmDialog?) { activity.cropDialog = dialog }
        @JvmStatic fun getWatermarkDialog(activity: PhotoIdentifyActivity) = activity.watermarkDialog
        @JvmStatic fun setWatermarkDialog(activity: PhotoIdentifyActivity, dialog: InputDialog?) { activity.watermarkDialog = dialog }
    }

    /**
     * The view model comes from Koin's getViewModel for this activity.
     */
    override fun createViewModel(): RecognitionViewModel {
        return getViewModel<RecognitionViewModel>()
    }

    /**
     * Updates the progress only while the loading dialog is actually showing; otherwise the call
     * does nothing.
     */
    private fun setCurrentIndexAndShow(currentIndex: Int) {
        //更新进度
        if (loadingDialog != null && loadingDialog!!.dialog != null && loadingDialog!!.dialog!!.isShowing) {
            // The total is photo's page count, so photo must be non-null here.
            loadingDialog!!.updateProgress(currentIndex, photo!!.paths!!.size)
        }
    }

    /**
     * Builds a PhotoGroup for photo and inserts it with the tag "save_insert"; with no photo
     * nothing happens.
     */
    private fun saveImagesToCache() {
        if (photo != null) {
            setCurrentIndexAndShow(0)
            val group = PhotoGroup()
            val currentTimeMillis = System.currentTimeMillis()
            group.setSelected(false)
            group.setId(photo!!.id)
            group.setTitle(photo!!.title)
            group.setTime(currentTimeMillis)
            group.setType(0)
            group.setContentType(contentType)
            group.setCardType(cardType ?: "")
            val list: MutableList<String> = ArrayList()

            var progressIndex = 0
            // With 3 pages the progress runs 0/3, 1/3, 2/3 and 3/3 as each path is added.
            for (i in photo!!.paths!!.indices) {
                list.add(photo!!.paths!![i])
                progressIndex++
                setCurrentIndexAndShow(progressIndex)

            }

            // The page paths are stored as one JSON array string, for example ["a.jpg","b.jpg"].
            val toJson = Gson().toJson(list)

            group.setImages(toJson)
            viewModel.insert(group, "save_insert")


        }
    }




}
