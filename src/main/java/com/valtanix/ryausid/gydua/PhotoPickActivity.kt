/*
 * Lists the device's images from the media store, lets the user pick one or several, copies the
 * picks into new files and returns their paths to the caller inside a Photo result. initView reads
 * the launch extras that set the mode and the selection cap, requests storage permissions and only
 * then calls loadImages, which fills photoList and binds it to PhotoAdapter2. Taps on an item's
 * select view change the adapter's selection and the running count in number. The next-step button
 * goes through copyInBackground, which runs copySelectedPhotos after loadInterstitialAd, and that
 * copy loop ends in returnResult once it has copied as many files as number holds.
 */
package com.valtanix.ryausid.gydua

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bvjkd.askdf.ImageItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.alsatro.dskakl.ProgressDialogFragment
import com.cs.scan.ddsmt.R
import com.jusas.qpwla.PhotoAdapter2
import com.valtanix.ryausid.usjdjf.BaseActivity
import com.tfhjd.aslzkx.Photo
import common.util.core.FileUtils
import app.ui.widget.Callbacks
import common.util.kit.StatusBarUtil
import common.util.core.DateUtils
import app.common.util.ToastUtil
import app.util.media.copyFile
import app.util.media.getStoragePermissions
import app.util.media.loadBannerAd
import app.util.media.loadInterstitialAd
import app.util.media.requestPermissions
import java.io.File

@Suppress("NAME_SHADOWING")
class PhotoPickActivity : BaseActivity() {

    /**
     * Read from the "isagin" extra; when it is nonzero the cap is taken from isSelectorqNumber
     * instead of the card type.
     */
    private var isAgain = 0
    private var cardType: String? = null
    /**
     * Set when the next-step button starts a copy, so further taps do not start another one;
     * nothing in this class sets it back to false.
     */
    private var processing = false
    /**
     * Chooses the label used in returnResult and whether taps select a single photo or toggle
     * several.
     */
    private var contentType = 0
    private var isSelectorqNumber = 0
    private var progressDialog: ProgressDialogFragment? = null
    /**
     * Count of selected photos, kept in step with taps; copySelectedPhotos returns once its copied
     * count equals it, and the progress dialog uses it as the total.
     */
    private var number = 0
    /**
     * This is the list handed to adapter.setList, so the isChoose flags the adapter changes are
     * read back here through photoList[i].
     */
    private var photoList: MutableList<ImageItem> = ArrayList()

    private val adapter by lazy { PhotoAdapter2(this) }

    override fun getLayoutId(): Int {
        return 2131427364
    }

    override fun initData() {
    }

    /**
     * Absolute paths of the copies; cleared at the start of each copy run and passed into the
     * Photo.
     */
    private var resultPath = mutableListOf<String>()
    /**
     * Cap on multi-select, 20 unless the card type or a repeat launch changes it.
     */
    private var upperLimitNumber = 20

    /**
     *  @description: 加载相册所有的图片
     */
    fun loadImages(context: Context) {
        // Clearing first keeps a second load from doubling the list.
        photoList.clear()
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        // A null projection and selection return every column of every image row.
        val cursor: Cursor? = contentResolver.query(imageUri, null, null, null, null)
        // Only a null cursor returns early; an empty one falls through, the loop runs zero times
        // and an empty list is bound.
        if (cursor == null || cursor.count <= 0) {
            try {
                if (cursor == null) {
                    return
                }
            } catch (e: Exception) {
                // ignored
            }
        }

        while (cursor!!.moveToNext()) {
            val path = cursor.getString(
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            )
            // Everything after the last dot in the full path is compared, so "/x/img.JPG" gives
            // "jpg" after lowercasing.
            val substring = path.substring(path.lastIndexOf(".") + 1, path.length)
            // A path with no dot gives lastIndexOf -1, so the whole path is compared, matches no
            // case, and the row is skipped.
            when (substring.lowercase()) {
                "jpg", "png", "jpeg", "bmp" -> {
                    val file = File(path)
                    // Rows whose file no longer exists are left out, so the list only holds paths
                    // present at load time.
                    if (!file.exists()) {
                        continue
                    }
                    val imageItem = ImageItem()
                    imageItem.path = path
                    photoList.add(imageItem)
                }
            }
        }

        cursor.let {
            try {
                it.close()
            } catch (e: Exception) {
                // ignored
            }
        }

        // The adapter is attached here, inside the permission callback, not in initView.
        val rv: RecyclerView = findViewById(R.id.rv_photo_album)
        rv.adapter = adapter
        adapter.setList(photoList) // 获取数据

    }

    private fun returnResult() {
        // Values 0 to 10 pick a label; any other value gives an empty string, so the title becomes
        // just the formatted date.
        val binds = when (contentType) {
            0 -> "文件扫描"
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
            else -> ""

        }
        // One timestamp feeds both the date text in the title and the last Photo argument.
        val id = System.currentTimeMillis()
        val photo = Photo(resultPath, binds, binds + DateUtils.format(id), cardType ?: "", 0, id)
        val intent = Intent()
        intent.putExtra("photos", photo)
        // The caller receives result code 701 with the Photo under the "photos" extra.
        setResult(701, intent)
        finish()

    }

    override fun initView(savedInstanceState: Bundle?) {
        val back = findViewById<ImageView>(R.id.iv_back)
        back.setOnClickListener { finish() }

        val intent = getIntent()
        if (intent != null) {
            // Each extra defaults to 0 when absent.
            contentType = intent.getIntExtra("contentType", 0)
            isSelectorqNumber = intent.getIntExtra("isSelectorqNumber", 0)
            isAgain = intent.getIntExtra("isagin", 0)
            val cardType2 = intent.getStringExtra("cardType")
            if (cardType2 != null) {
                this.cardType = cardType2
                // Card types not listed here keep the current cap of 20.
                when(cardType2){
                    "户口本" ->  upperLimitNumber = 20
                    "卡证" ->  upperLimitNumber = 20
                    "户口本(双拼)" -> upperLimitNumber = 2
                    "身份证" -> upperLimitNumber = 2
                    "卡证(双拼)" -> upperLimitNumber = 2
                    "驾驶证" -> upperLimitNumber = 20
                    "护照" -> upperLimitNumber = 20
                    "行驶证" -> upperLimitNumber =  20
                    "银行卡" -> upperLimitNumber = 20
                }

            }
            // Example: isagin 1 with isSelectorqNumber 3 gives a cap of 3 whatever the card type;
            // if isSelectorqNumber is missing the cap becomes 0.
            if (isAgain != 0) {
                upperLimitNumber = isSelectorqNumber
            }

        }

        val top = findViewById<View>(R.id.ly_top_title)
        StatusBarUtil.setTitleBarPadding(this, top)
        requestPermissions(getStoragePermissions(), 0) {
            loadImages(this)
        }
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                when (view.id) {
                    R.id.iv_select -> {

                        // In these modes the adapter keeps a single pick and number is forced to
                        // 1, with no cap check.
                        if (contentType == 3 || contentType == 4 || contentType == 5 || contentType == 6 || contentType == 7 || contentType == 8) {
                            this@PhotoPickActivity.adapter.singleSelect(i)
                            number = 1

                        } else {
                            // The cap only blocks adding: with cap 2 and number 2, tapping an
                            // unselected photo shows the toast, while tapping a selected one still
                            // toggles it off and number drops to 1.
                            if (number == upperLimitNumber && ! photoList[i].isChoose && contentType != 4) {
                                ToastUtil.show("最多支持选择${upperLimitNumber}张")
                            } else {
                                this@PhotoPickActivity.adapter.toggleSelect(i)
                                // Read after toggleSelect, so it reflects the new state.
                                val choose = photoList[i].isChoose
                                if (choose) {
                                    number = number + 1
                                } else {
                                    number = number - 1
                                }
                            }

                        }

                        val tv_selector_number: TextView =
                            findViewById(R.id.tv_selector_number)
                        // The label is refreshed after every select tap, refused ones included.
                        tv_selector_number.setText("已选择图片" + number + "张")
                    }
                }
            }
        })

        val tv_next_step: TextView = findViewById(R.id.tv_next_step)
        Callbacks.setOnClick(tv_next_step, object : Callbacks.Callback {
            override fun onClick() {

                // Copying starts only when at least one photo is selected.
                if (number > 0) {
                    if (!processing) {
                        processing = true
                        copyInBackground()
                    }
                } else {
                    ToastUtil.show("请选择图片")
                }
            }
        })

        val fl_container = findViewById<FrameLayout>(R.id.fl_container)
        loadBannerAd(fl_container)

    }

    /**
     * Copy selected photos to new files
     */
    @SuppressLint("SuspiciousIndentation")
    private fun copySelectedPhotos() {
        resultPath = mutableListOf<String>()
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment(this)
        }
        // The dialog object is created once and reused across runs.
        progressDialog!!.showInBackStack(supportFragmentManager)
        updateProgressDialog(0)

        var current = 0
        var size = photoList.size
        // Walks photoList in album order, so resultPath follows album order, not tap order.
        for (i in 0 until size) {
            if (photoList[i].isChoose) {
                val path = photoList[i].path
                if (!path.isNullOrEmpty() && File(photoList[i].path).exists()) {
                    val file: File =
                        FileUtils.createFile(this, "${System.currentTimeMillis()}.${path.substringAfterLast('.')}")
                    val path1 = photoList[i].path
                    copyFile(path1, file.absolutePath)
                    resultPath.add(file.absolutePath)
                    current++
                    updateProgressDialog(current)
                    // Returns as soon as the number of copied files reaches the selected count.
                    if (resultPath.size == number) {
                        progressDialog?.dismiss()
                        returnResult()
                    }
                }
            }
        }
    }

    private fun copyInBackground() {
        loadInterstitialAd(this) {
            copySelectedPhotos()
        }
    }



    private fun updateProgressDialog(current: Int) {
        // Progress is posted to the UI thread and skipped while the dialog is not showing.
        runOnUiThread {
            progressDialog?.let {
                if (it.dialog?.isShowing == true) {
                    it.updateProgress(current, number)
                }
            }
        }
    }


}
