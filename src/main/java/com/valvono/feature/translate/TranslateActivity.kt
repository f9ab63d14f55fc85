/*
 * Shows a captured photo, sends a compressed copy to a translation service with the chosen source
 * and target language codes, and lets the user flip between the original photo and the returned
 * translated image before saving it. initView reads the launch extras, displays the photo and
 * calls translatePhoto. translatePhoto compresses the photo with Luban, asks TokenHelper for a
 * token, then passes the multipart fields to viewModel.translateImage. observeData decodes the
 * returned base64 pasteImg into pasteBitmap, or clears both when no text was found; those two
 * fields decide whether toggling and saving do anything. Saving writes a PNG, inserts a PhotoGroup
 * record, and finishes once the tagged insert result comes back.
 */
package com.valvono.feature.translate

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alsatro.dskakl.ProgressDialogFragment
import com.cs.scan.ddsmt.R
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.milavia.wyajs.RecognitionViewModel
import com.widgets.scanner.ScannerView
import com.valtanix.ryausid.usjdjf.BaseVmActivity

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.koin.androidx.viewmodel.ext.android.getViewModel

import app.ui.widget.Callbacks
import common.util.core.DateUtils
import app.common.util.ConfigStore
import common.util.core.FileUtils
import common.util.kit.StatusBarUtil
import app.common.util.ToastUtil
import app.data.remote.token.TokenHelper
import com.database.entity.PhotoGroup
import app.util.media.saveBitmap
import app.export.dialog.DelayedTask
import common.image.core.PhotoUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class TranslateActivity : BaseVmActivity<RecognitionViewModel>() {
    override fun getLayoutId() = 2131427374
    override fun initData() {}
    var photoPath: String? = null
    /**
     * These defaults apply only until initView reads the intent; a missing extra becomes the text
     * "null" through toString() rather than keeping the default.
     */
    var fromLang: String = "auto"

    var toLang: String = "en"

    /**
     * The display names are shown in tv_form and tv_to, while fromLang and toLang are the codes
     * that are uploaded.
     */
    var fromLangName: String = "自动检测"

    var toLangName: String = "英语"

    override fun initView(savedInstanceState: Bundle?) {

        StatusBarUtil.setTitleBarPadding(
            this,
            findViewById(R.id.rl_top)
        )
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            showExitConfirm()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showExitConfirm()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            showExitConfirm()
        }
        val dateString = intent
        if (dateString != null) {
            photoPath = dateString.getStringExtra("photos")
            fromLang = dateString.getStringExtra("from").toString()
            toLang =  dateString.getStringExtra("to").toString()
            fromLangName =  dateString.getStringExtra("fromTxt").toString()
            toLangName =   dateString.getStringExtra("toTxt").toString()
            findViewById<TextView>(R.id.tv_form).text = fromLangName
            findViewById<TextView>(R.id.tv_to).text = toLangName

        }
        // Translation starts only when a photo path came in; without one the view stays empty and
        // nothing is uploaded.
        if (photoPath != null) {
            Glide.with(this)
                .load(photoPath)
                .into(findViewById(R.id.iv_translation_content))

            translatePhoto()
        }
        //点击重拍
        Callbacks.setOnClick(findViewById(R.id.tv_agin_shoot)){
            PhotoUtils.checkBeforeReshoot(this) {
                // confirmDialog is shared with showExitConfirm, so title and content are set again
                // after show() in case the instance last held the exit text.
                if (confirmDialog == null) {
                    confirmDialog = DelayedTask(
                        this,
                        "重拍替换",
                        "重拍替换将删除当前图片，确定重拍吗？"
                    )
                }
                confirmDialog?.setOnConfirmListener(object : DelayedTask.OnConfirmListener{
                    override fun onConfirm() {
                        finish()
                    }
                })
                confirmDialog?.show()
                confirmDialog?.setTitle("重拍替换")
                confirmDialog?.setContent("重拍替换将删除当前图片，确定重拍吗？")
            }

        }
        //点击保存
        Callbacks.setOnClick(findViewById(R.id.tv_save)){
            PhotoUtils.checkBeforeSave(this) {
                // Saving needs both the base64 result and a decoded bitmap; if either is missing,
                // for example after a no-text result cleared them, the no-text dialog is shown
                // instead.
                if (!pasteImg.isNullOrEmpty() && pasteBitmap != null){
                    if (!hasTranslation){
                        //保存图片
                        saveTranslation()
                    }
                }else{
                    showNoTextDialog()
                }
            }

        }

        //切换原图与译图
        Callbacks.setOnClick(findViewById(R.id.iv_translation_content)){
            // Toggling works only after a translated bitmap exists, for example mode 1 reloads
            // photoPath through Glide and becomes 0, while mode 0 shows pasteBitmap again and
            // becomes 1.
            if (!pasteImg.isNullOrEmpty()){
                if (pasteBitmap!= null){
                    if (translateMode==1){
                        photoPath?.run {
                            Glide.with(this@TranslateActivity).load(this)
                                .into(findViewById(R.id.iv_translation_content))
                        }
                        translateMode = 0
                    }else{
                        translateMode = 1
                        findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(pasteBitmap)
                    }
                    //取消倒计时
                    disposable?.dispose()
                    //切换
                    updateModeHint(translateMode)
                }

            }

        }
        Callbacks.setOnClick(findViewById(R.id.ly_translation)){
            if (languageDialog == null) {
                languageDialog = TranslateLanguagePicker(this)
            }
            languageDialog?.showInBackStack(supportFragmentManager)
            // The listener is attached after showing; a new selection overwrites both codes and
            // names and re-runs translatePhoto on the same photoPath.
            languageDialog?.setListener(object : TranslateLanguagePicker.SelectionListener {
                override fun onLanguagesSelected(
                    mfrom: String,
                    mto: String,
                    mfromTxt: String,
                    mtoTxt: String
                ) {
                    fromLang = mfrom
                    toLang = mto
                    fromLangName = mfromTxt
                    toLangName = mtoTxt
                    findViewById<TextView>(R.id.tv_form).text = mfromTxt
                    findViewById<TextView>(R.id.tv_to).text = mtoTxt
                    translatePhoto()
                }
            })
        }
    }

    var languageDialog: TranslateLanguagePicker? = null

    /**
     * Wraps a plain string as a request part body; used for every text field sent with the image.
     */
    fun toRequestBody(obj: String): RequestBody {
        return RequestBody.create("multipart/form-data".toMediaTypeOrNull(), obj)
    }
    /**
     * Starts false, and the save handler only calls saveTranslation while it is false.
     */
    var hasTranslation: Boolean = false

    override fun createViewModel(): RecognitionViewModel =
        getViewModel<RecognitionViewModel>()

    override fun observeData() {
        // Each result replaces pasteImg; when it is non-empty the scanner overlay is hidden, the
        // reshoot and save buttons are shown, and the hint is set to translated mode.
        viewModel.translateResult.observe(this) { result ->
            pasteImg = result.pasteImg
            if (!pasteImg.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_save).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
                findViewById<ScannerView>(R.id.scanner_view).visibility = View.GONE
                ToastUtil.show("翻译成功")
                val bitmapByte = Base64.decode(pasteImg, Base64.DEFAULT)
                // BitmapFactory returns null when the bytes are not a decodable image, which
                // leaves saving and toggling disabled.
                pasteBitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.size)
                findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(pasteBitmap)
                updateModeHint(1)

            }


        }
        // A true value clears the translated image so the save and toggle handlers treat it as
        // having no result, then offers the dialog that closes the screen.
        viewModel.noTextResult.observe(this) {
            if (it) {
                pasteBitmap = null
                pasteImg = ""
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_save).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                showNoTextDialog()
            }


        }


    }
    /**
     * Base64 text of the translated image; non-empty means a translation arrived.
     */
    var pasteImg: String? = null
    //确定图片翻译指令
    private fun translatePhoto() {
        // Hides reshoot and save while a request runs and shows the scanner overlay, so a re-run
        // from the language picker resets the screen first.
        findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
        findViewById<TextView>(R.id.tv_save).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        findViewById<ScannerView>(R.id.scanner_view).setText("")
        findViewById<ScannerView>(R.id.scanner_view).visibility = View.VISIBLE
        Luban.with(this).apply {
            load(photoPath)
            // Luban leaves files smaller than this threshold, in kilobytes, uncompressed.
            ignoreBy(100)
            setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File) {
                    // The token is requested only after compression succeeds; a null or empty
                    // token sends nothing and leaves the scanner overlay visible.
                    TokenHelper.requestToken(this@TranslateActivity, null, object : TokenHelper.StringCallback{
                        override fun onResult(result: String?) {
                            val params = HashMap<String, RequestBody>()

                            params["from"] = toRequestBody(fromLang)
                            params["to"] = toRequestBody(toLang)
                            params["v"] = toRequestBody("3")
                            params["paste"] = toRequestBody("1")
                            if (!result.isNullOrEmpty()) {
                                viewModel.translateImage(result, params, createImagePart(file, "image"))
                            }

                        }

                    })

                }

                // Compression failure hides the overlay and shows reshoot so the user can leave
                // and capture again.
                override fun onError(e: Throwable) {
                    findViewById<ScannerView>(R.id.scanner_view).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.VISIBLE
                    ToastUtil.show("图片读取失败，请重拍")
                }

                override fun onStart() {

                }

            })
            launch()
        }
    }


    /**
     * Builds the file part under the given form field name, using the file's own name as the
     * filename.
     */
    fun createImagePart(file: File, params: String): MultipartBody.Part {
        val requestFile = RequestBody.create("File".toMediaTypeOrNull(), file)
        val body = MultipartBody.Part.createFormData(
            params,
             file.name,
            requestFile
        )
        return body
    }
    private var disposable: Disposable? = null
    var noTextDialog: DelayedTask? = null

    /**
     * The dialog is created once and reused; confirming it closes the activity.
     */
    fun showNoTextDialog(){
        if (noTextDialog==null){
            noTextDialog  = DelayedTask(this, "", "没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确", false)
        }
        noTextDialog?.apply {
            show()
            setOnConfirmListener(object :
                DelayedTask.OnConfirmListener{
                override fun onConfirm() {
                    finish()
                }
            })
        }

    }

    /**
     * 保存图片
     */
    var loadingDialog: ProgressDialogFragment? = null
    /**
     * The loading dialog stays up until the insert result arrives or the bitmap write fails.
     */
    fun saveTranslation(){
        if (loadingDialog==null){
            loadingDialog = ProgressDialogFragment(this,1)
        }
        loadingDialog?.showInBackStack(supportFragmentManager)
        // The file name is the current time in milliseconds plus ".png", e.g. "1234567890123.png".
        val imageFile1 = FileUtils.createFile(this,"${System.currentTimeMillis()}" + ".png")
        // pasteBitmap!! relies on the save handler having checked it for null first.
        if (saveBitmap(
                pasteBitmap!!,
                imageFile1
            )) {
            val currentTimeMillis = System.currentTimeMillis()

            val photoGroup = PhotoGroup()
            photoGroup.setSelected(false)
            photoGroup.setTitle("拍照翻译" + DateUtils.format(currentTimeMillis))
            photoGroup.setTime(currentTimeMillis)
            photoGroup.setStatus(0)
            // Images are stored as a JSON array of paths holding just this file, e.g.
            // ["/path/1234567890123.png"].
            photoGroup.setType(6).also {
                //              方法用来存入图片地址
                val ArrayPaths = ArrayList<String>()
                ArrayPaths.add(imageFile1.absolutePath)
                //                将图片地址数据进行字符串转换
                val json = Gson().toJson(ArrayPaths)
                photoGroup.setImages(json)
            }
            // The tag lets the observer below ignore insert results that belong to other callers
            // of result.
            viewModel.insert(photoGroup,"translation_save_insert")
            // Only the matching tag dismisses the dialog, sets the "isrefresh" flag, sets result
            // code 996 and finishes.
            viewModel.result.observe(this) {
                if (it=="translation_save_insert"){
                    loadingDialog?.dismiss()
                    //照片信息更新，刷新照片列表
                    ConfigStore.put("isrefresh",true)
                    setResult(996, Intent())
                    finish()

                }
            }


        } else {
            // A failed write dismisses loading and stays on the screen so the user can try again.
            loadingDialog?.dismiss()
            ToastUtil.show("保存失败")
        }
    }
    private var pasteBitmap: Bitmap? = null

    private var confirmDialog: DelayedTask? = null
    /**
     * Used by the close, back and system back actions, so leaving always asks first and only the
     * confirm button finishes.
     */
    private fun showExitConfirm() {


        if (confirmDialog == null)
            confirmDialog = DelayedTask(
                this,
                "提示",
                "返回将放弃已拍摄页面，确认返回吗？"
            )
        confirmDialog?.run {
            setOnConfirmListener(object : DelayedTask.OnConfirmListener{
                override fun onConfirm() {
                    finish()
                }
            })

        }
        confirmDialog?.show()
        confirmDialog?.setTitle("提示")
        confirmDialog?.setContent("返回将放弃已拍摄页面，确认返回吗？")
    }

    /**
     * The system back key is routed through the confirm dialog instead of closing at once.
     */
    override fun onBackPressed() {
        showExitConfirm()
    }

    private var translateMode = 1 // 0 最初图片，1 译图

    /**
     * Stores the mode, shows the matching hint text and starts a timer that hides the hint again.
     */
    private fun updateModeHint(mode: Int) {
        translateMode = mode
        findViewById<TextView>(R.id.tv_qh).visibility = View.VISIBLE
        if (translateMode == 1) {
            findViewById<TextView>(R.id.tv_qh).text = "点击图片切换原图"
        } else {
            findViewById<TextView>(R.id.tv_qh).text = "点击图片切换译图"
        }
        // 启动一个 4 秒后自动隐藏提示的定时器
        disposable?.dispose()
        // intervalRange(0, 4, 0, 1, SECONDS) emits 0, 1, 2 and 3 at 0, 1, 2 and 3 seconds and
        // completes after the last one, and completion hides the hint on the main thread.
        disposable = Observable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { /* 每秒回调（此处不需要处理） */ }
            .doOnComplete {
                // 定时 4 秒后，隐藏提示
                findViewById<TextView>(R.id.tv_qh).visibility = View.GONE
            }
            .subscribe()
    }
    /**
     * Stops a pending hint timer so it does not touch views after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

}
