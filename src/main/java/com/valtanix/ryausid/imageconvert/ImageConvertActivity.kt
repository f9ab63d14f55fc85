/*
 * Lets the user rename one photo and pick an output format, then uploads the photo's first path to
 * BOS storage, downloads a copy re-encoded by the storage service in that format, and opens a
 * preview of it. initView reads the photo, name and format from the intent and wires the name,
 * format and convert clicks. The convert click checks network, format and name, then startUpload
 * shows an interstitial ad and calls upload. upload sends the file on a worker thread. Once all
 * bytes are sent, a short timer runs, then Glide downloads the result on another thread.
 * uploadDisposable is shared by the timers and is disposed on destroy, and setProgress and
 * onUploadFinished move UI work onto the main thread.
 */
package com.valtanix.ryausid.imageconvert

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.widget.Callbacks as ClickUtil
import common.util.kit.NetworkUtil
import common.util.kit.StatusBarUtil
import app.common.util.ToastUtil
import app.export.dialog.FormatDialog
import app.export.dialog.InputDialog
import app.util.media.loadInterstitialAd
import com.baidubce.BceClientException
import com.baidubce.auth.DefaultBceCredentials
import com.baidubce.services.bos.BosClient
import com.baidubce.services.bos.BosClientConfiguration
import com.baidubce.services.bos.model.BosProgressCallback
import com.baidubce.services.bos.model.ObjectMetadata
import com.baidubce.services.bos.model.PutObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.alsatro.dskakl.ProgressDialogFragment
import com.cs.scan.ddsmt.R
import com.tfhjd.aslzkx.Photo
import com.milavia.wyajs.RecognitionViewModel
import app.api.core.ApiClient
import com.valtanix.ryausid.usjdjf.BaseVmActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The view model comes from Koin and the layout from getLayoutId, and all user-driven work starts
 * from the listeners set in initView.
 */
class ImageConvertActivity : BaseVmActivity<RecognitionViewModel>() {
    /**
     * Holds the interval timer that upload started last; each new timer disposes the one before
     * it, so at most one is live.
     */
    private var uploadDisposable: Disposable? = null
    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops a pending timer from reaching its doOnComplete after the activity
        // is gone.
        uploadDisposable?.dispose()
    }

    /**
     * The convert click starts an upload only while this is false.
     */
    private var failed = false
    /**
     * Created on the first upload and reused, so later conversions show the same dialog again.
     */
    private var progressDialog: ProgressDialogFragment? = null
    private fun upload() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment(this, 3)
        }
        progressDialog!!.showInBackStack(supportFragmentManager)
        // Resets the bar to zero of one before any byte is known.
        setProgress(0, 1)
        var bosConfig = BosClientConfiguration().apply {
            setCredentials(DefaultBceCredentials("YOUR_ACCESS_KEY_ID", "YOUR_SECRET_ACCESS_KEY"))
            // A trailing slash is dropped from the endpoint, while savePath below relies on the
            // base URL keeping it before "v1".
            endpoint = ApiClient.baseUrl().trimEnd('/')
            socketTimeoutInMillis = 10000  // 设置套接字超时为 10 秒
            connectionTimeoutInMillis = 10000  // 设置连接超时为 10 秒
        }
        val bosClient = BosClient(bosConfig)
        // Every network call in the upload runs off the main thread, starting with this worker.
        Thread {
            // The object key puts the current millisecond before the file name, so converting the
            // same file twice writes two separate objects.
            val objectName = "${System.currentTimeMillis()}/${File(photo!!.getPaths()[0]).name}"
            var file: File = File(photo!!.getPaths()[0])
            var putObjectRequest = PutObjectRequest("ntyy-pro", objectName, file).apply {
                objectMetadata = ObjectMetadata()
                progressCallback = object : BosProgressCallback<PutObjectRequest>() {
                    override fun onProgress(progressInBytes: Long, totalInBytes: Long, request: PutObjectRequest?) {
                        // Only the callback that reports every byte sent goes on. The bar then
                        // steps through thirds, halves and full. For example, with totalInBytes
                        // 900 it shows 300 here, 450 when the timer completes and 900 when the
                        // download arrives.
                        if (progressInBytes >= totalInBytes) {
                            setProgress(progressInBytes.toInt() / 3, (totalInBytes).toInt())
                            // The URL, valid for 1800 seconds, is only checked for being empty,
                            // and an empty one ends the run as a failure.
                            val formatUrl = bosClient.generatePresignedUrl("ntyy-pro", objectName, 1800)
                            if (formatUrl.toString().isEmpty()) {
                                onUploadFinished(true)
                            } else {
                                // Replaces the 20-second waiting timer started below. This one
                                // emits 0 to 3 one second apart, so doOnComplete runs about three
                                // seconds after the upload ends.
                                uploadDisposable?.dispose()
                                // after a short delay, fetch the converted image
                                uploadDisposable = Observable
                                    .intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext {

                                    }.doOnComplete {
                                        setProgress(progressInBytes.toInt() / 2, totalInBytes.toInt())
                                        // The object key and the chosen format go into the
                                        // request. For example, fileName "png" ends the URL with
                                        // "f_png".
                                        val savePath =
                                            "${ApiClient.baseUrl()}v1/ntyy-pro/$objectName?x-bce-process=image/format,f_${fileName}"

                                        // Nothing is fetched if the activity was destroyed while
                                        // the timer ran.
                                        if (isDestroyed) return@doOnComplete
                                        // submit().get() blocks until Glide finishes, so the
                                        // download gets its own thread.
                                        Thread {
                                            try {
                                                // Any exception from this fetch or from the Glide
                                                // request ends in the catch below as a failure.
                                                bosClient.getObject("ntyy-pro", objectName)
                                                // Downloads the converted image to a file, with a
                                                // 30000 ms timeout, rather than decoding it into a
                                                // view.
                                                Glide.with(this@ImageConvertActivity)
                                                    .downloadOnly()
                                                    .timeout(30000)
                                                    .load(
                                                        savePath
                                                    )
                                                    .listener(object : RequestListener<File> {
                                                        override fun onLoadFailed(
                                                            e: GlideException?,
                                                            model: Any?,
                                                            target: Target<File>,
                                                            isFirstResource: Boolean
                                                        ): Boolean {
                                                            // Returning false leaves Glide to report the failure
                                                            // to its target as usual.
                                                            onUploadFinished(true)

                                                            return false
                                                        }

                                                        override fun onResourceReady(
                                                            resource: File?,
                                                            model: Any?,
                                                            target: Target<File>?,
                                                            dataSource: DataSource?,
                                                            isFirstResource: Boolean
                                                        ): Boolean {
                                                            // Fills the bar and dismisses the dialog without the
                                                            // failure toast.
                                                            setProgress(progressInBytes.toInt(), totalInBytes.toInt())
                                                            onUploadFinished(false)
                                                            if (resource != null && resource.exists()) {
                                                                // The downloaded file's path is written into the
                                                                // first slot of getPaths() before the photo is
                                                                // handed to the preview.
                                                                photo!!.getPaths()[0] = resource.absolutePath
                                                                startActivity(
                                                                    Intent(
                                                                        this@ImageConvertActivity,
                                                                        PhotoPreviewActivity::class.java
                                                                    )
                                                                        .putExtra("photos", photo)
                                                                        .putExtra("contentType", 5)
                                                                )
                                                                // Closing this screen means going back from the
                                                                // preview skips the converter.
                                                                finish()
                                                            }
                                                            return false
                                                        }
                                                    })
                                                    .submit()
                                                    .get()

                                            } catch (e: Exception) {
                                                // Catches anything thrown on the download thread,
                                                // including from get().
                                                onUploadFinished(true)
                                            }
                                        }.start()

                                    }.subscribe()
                            }
                        }
                    }
                }

            }

            // Starts before the blocking put. It ticks 0 to 19 once a second and shows a
            // keep-waiting toast at tick 10, about ten seconds in, unless the upload's completion
            // timer disposes it first.
            try {
                uploadDisposable?.dispose()
                uploadDisposable = Observable
                    .intervalRange(0, 20, 0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {

                        if (it.toLong() == 10L) {
                            ToastUtil.show("正在努力转换中，请稍后")
                        }
                    }.doOnComplete {
                        uploadDisposable?.dispose()
                    }.subscribe()
                // Blocks this worker until the upload ends, and the progress callback above fires
                // during this call.
                bosClient.putObject(putObjectRequest)

            } catch (e: BceClientException) {

                // A client-side error from the put dismisses the dialog and shows the failure
                // toast.
                onUploadFinished(true)
            }
        }.start()
    }

    /**
     * Called from worker threads, so the update is posted to the UI thread. Nothing happens if no
     * dialog exists yet.
     */
    private fun setProgress(progressInBytes: Int, totalInBytes: Int) {
        runOnUiThread {
            progressDialog?.updateProgress(progressInBytes, totalInBytes)
        }
    }

    private var inputDialog: InputDialog? = null
    private var formatDialog: FormatDialog? = null
    /**
     * The format from the intent is shown as a label and seeds the format dialog, but upload uses
     * fileName instead.
     */
    private var format: String? = null
    /**
     * Null when the intent has no "photos" extra; upload and the rename listener then fail on the
     * !! access.
     */
    private var photo: Photo? = null
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTitleBarPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        intent?.run {
            photo = getParcelableExtra("photos")
            // The name extra fills the file name field.
            findViewById<TextView>(R.id.et_name).text = getStringExtra("name")

            format = getStringExtra("format")
        }
        // Previews the photo's first path before any conversion.
        photo?.run {
            Glide.with(this@ImageConvertActivity).load(photo!!.getPaths()[0]).into(findViewById<ImageView>(R.id.iv_translation_content))
        }
        format?.run {
            findViewById<TextView>(R.id.tv_format).text = format
        }
        // The ad runs first and the rename dialog opens in its callback.
        ClickUtil.setOnClick(findViewById<LinearLayout>(R.id.ly_name)) {
            loadInterstitialAd(this) {
                if (inputDialog == null) {
                    inputDialog = InputDialog(
                        this@ImageConvertActivity,
                        "文件名",
                        "重命名",
                        ""
                    )
                }

                // Empty input is rejected, leaving both the shown name and the photo's title
                // unchanged.
                inputDialog!!.setOnInputListener { content ->
                    if (content.isNotEmpty()) {
                        findViewById<TextView>(R.id.et_name).text = content

                        photo!!.setTitle(content)
                    } else {
                        ToastUtil.show("文件名不能为空")
                    }
                }
                inputDialog!!.show()
                // Prefills the dialog with the current trimmed name after showing it.
                inputDialog?.updateContent("文件名", "重命名", findViewById<TextView>(R.id.et_name).text.toString().trim())
            }
        }
        ClickUtil.setOnClick(findViewById<LinearLayout>(R.id.ly_format)) {
            loadInterstitialAd(this) {
                if (formatDialog == null) {
                    // The dialog is built once, so later changes to format would not reach it.
                    formatDialog = FormatDialog(this@ImageConvertActivity, format)
                }
                formatDialog!!.setOnFormatSelectListener {
                    if (it.isNotEmpty()) {
                        // fileName gets the selected format, which upload later puts after f_ in
                        // the download URL.
                        fileName = it
                        findViewById<TextView>(R.id.et_format).text = it
                    }
                }
                formatDialog!!.show()
            }
        }
        // Checks run in order: network, then format, then name, and the first one that fails shows
        // its toast and stops.
        ClickUtil.setOnClick(findViewById<TextView>(R.id.tv_conversion)) {
            if (!NetworkUtil.isConnected()) {
                ToastUtil.show("当前网络不可用")
                return@setOnClick
            }
            if (fileName.isNullOrEmpty()) {
                ToastUtil.show("请选择输出格式")
                return@setOnClick
            }
            // The name is only checked for being blank here; the photo's title was already set by
            // the rename dialog.
            val string = findViewById<TextView>(R.id.et_name)
            if (string.text.toString().trim().isEmpty()) {
                ToastUtil.show("请输入文件名")
                return@setOnClick
            }
            if (!failed) {
                startUpload()
            }
        }
    }

    /**
     * The parameter shadows the field of the same name, so this only dismisses the dialog and, on
     * failure, shows a toast.
     */
    private fun onUploadFinished(failed: Boolean) {

        runOnUiThread {
            progressDialog?.dismiss()

            if (failed) {
                ToastUtil.show("转换失败，请重试")
            }
        }
    }

    /**
     * No data to load; initView does all setup.
     */
    override fun initData() {
    }

    /**
     * Null until a format is picked, and the convert click refuses to start while it is null or
     * empty.
     */
    private var fileName: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_image_convert
    }

    override fun initListener() {
    }

    /**
     * Resolved through Koin's getViewModel.
     */
    override fun createViewModel(): RecognitionViewModel =
        getViewModel<RecognitionViewModel>()

    /**
     * The upload starts only in the ad callback, so it waits for the interstitial ad to be
     * handled.
     */
    private fun startUpload() {
        loadInterstitialAd(this) {
            upload()
        }
    }

}
