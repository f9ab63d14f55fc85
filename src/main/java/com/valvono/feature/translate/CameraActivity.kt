/*
 * Shows a rear-camera preview and turns a captured photo or a gallery pick into a file path for
 * the translation screen. startCamera gets the process camera provider asynchronously, then binds
 * preview, capture and analysis use cases to this activity on the main thread. takePhoto writes to
 * a file on the single-thread cameraExecutor and hops back to the UI thread to call openEditor.
 * openEditor sends the path along with the currently chosen language codes and labels, which the
 * language picker listener updates. onPause unbinds and onResume rebinds through the paused flag.
 */
package com.valvono.feature.translate

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.cs.scan.ddsmt.R
import com.valtanix.ryausid.gydua.PhotoPickActivity
import com.valtanix.ryausid.usjdjf.BaseActivity
import com.tfhjd.aslzkx.Photo
import app.ui.widget.Callbacks
import common.util.kit.StatusBarUtil
import common.util.core.FileUtils
import app.util.media.getCameraPermissions
import app.util.media.getStoragePermissions
import app.util.media.loadInterstitialAd
import app.util.media.requestPermissions
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import kotlin.properties.Delegates

class CameraActivity : BaseActivity() {

    /**
     * Built on the first tap of the language bar and reused afterwards, so its selection survives
     * repeated openings.
     */
    private var translator: TranslateLanguagePicker? = null
    private var preview: Preview? = null
    /**
     * Assigned only in setupCamera; onDestroy shuts it down, so initView must have run before the
     * activity is destroyed.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Stays null until the provider future completes inside startCamera; onPause checks it to
     * decide whether anything is bound.
     */
    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * Replaced on every startCamera run, so takePhoto always uses the instance bound most
     * recently.
     */
    private var imageCapture: ImageCapture? = null

    /**
     * Language codes and their display labels travel as pairs; the picker listener overwrites all
     * four together, and openEditor forwards them unchanged.
     */
    private var fromLang = "auto"
    private var toLang = "en"
    private var fromLangText = "自动检测"
    private var toLangText = "英语"
    override fun getLayoutId(): Int {
        return R.layout.activity_camera
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTitleBarPadding(this, findViewById(R.id.ly_translation_title))
        setupCamera()

        // The selected state records whether the grid overlay is currently shown; it starts false
        // to match a hidden grid.
        findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = false
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {
            loadInterstitialAd(this) {
                // The icon and grid visibility follow the old state, and the flag is flipped
                // afterwards. Example: false shows the grid with the _01 icon, then becomes true.
                if (findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) {
                    this.findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_camera_png)
                    this.findViewById<View>(R.id.gridview).setVisibility(View.GONE)
                } else {
                    this.findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_camera_png_01)
                    this.findViewById<View>(R.id.gridview).setVisibility(View.VISIBLE)
                }
                this.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected =
                    !this.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
            }
        }

        findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            loadInterstitialAd(this) {

                // Any mode other than OFF, including AUTO, turns the flash off; only OFF switches
                // it to ON.
                if (flashMode != ImageCapture.FLASH_MODE_OFF) {
                    flashMode = ImageCapture.FLASH_MODE_OFF
                } else {
                    flashMode = ImageCapture.FLASH_MODE_ON
                }
                // 更新闪光灯模式
                imageCapture?.flashMode = flashMode
            }
        }

        // Opens the photo picker only after storage permission is granted; the result comes back
        // through onActivityResult under request code 700.
        Callbacks.setOnClick(findViewById<TextView>(R.id.album_button), object : Callbacks.Callback {
            override fun onClick() {
                this@CameraActivity.requestPermissions(
                    getStoragePermissions(),
                    requestCode = 0
                ) {
                    startActivityForResult(
                        Intent(this@CameraActivity, PhotoPickActivity::class.java)
                            .putExtra("contentType", 6),
                        700
                    )
                }
            }
        })

        Callbacks.setOnClick(findViewById<ImageView>(R.id.take_photo_button), object : Callbacks.Callback {
            override fun onClick() {
                // When permission is missing, the grant callback only starts the camera, so the
                // user has to tap again to take a photo.
                if (ContextCompat.checkSelfPermission(this@CameraActivity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    capturePhoto()
                } else {
                    // 如果未获得权限，发起权限请求
                    this@CameraActivity.requestPermissions(
                        getCameraPermissions(), type = 2,
                        requestCode = 2
                    ) {
                        startCamera()
                    }

                }
            }
        })
        // Each tap shows the picker again and installs a fresh listener, replacing the earlier
        // one.
        Callbacks.setOnClick(findViewById<RelativeLayout>(R.id.ly_translation), object : Callbacks.Callback {
            override fun onClick() {
                if (translator == null) {
                    translator = TranslateLanguagePicker(this@CameraActivity)
                }

                translator!!.showInBackStack(supportFragmentManager)

                translator!!.setListener(object : TranslateLanguagePicker.SelectionListener {
                    override fun onLanguagesSelected(
                        mfrom: String,
                        mto: String,
                        mfromTxt: String,
                        mtoTxt: String
                    ) {

                        // These values take effect on the next openEditor call and do not touch a
                        // translation already open.
                        fromLang = mfrom
                        toLang = mto
                        fromLangText = mfromTxt
                        toLangText = mtoTxt

                        findViewById<TextView>(R.id.tv_form).setText(mfromTxt)
                        findViewById<TextView>(R.id.tv_to).setText(mtoTxt)
                    }
                })


            }
        })
    }


    /**
     * Every assignment updates the flash icon, even one that sets the same value again. This is
     * why setupCamera assigns OFF: it sets the initial icon. The value is also read when
     * ImageCapture is rebuilt in startCamera.
     */
    private var flashMode by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, new ->
        this.findViewById<ImageView>(R.id.iv_cameta_light).setImageResource(
            if (new == ImageCapture.FLASH_MODE_ON) R.mipmap.ic_flash_on else R.mipmap.ic_flash_off
        )
    }

    /**
     * The executor must exist before startCamera, because the analyzer and capture callbacks are
     * submitted to it.
     */
    fun setupCamera() {
        // 初始化相机执行器
        cameraExecutor = Executors.newSingleThreadExecutor()
        // 设置闪光灯状态
        flashMode = ImageCapture.FLASH_MODE_OFF
        // 启动相机
        startCamera()
    }

    /**
     * 拍照方法
     */
    private fun capturePhoto() {
        // 调用拍照功能
        takePhoto()
    }

    /**
     * Set only when a provider was actually unbound, so the first onResume after launch does not
     * start the camera a second time.
     */
    private var paused = false
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker returns result 701 with a Photo extra; only its first path is used, and a
        // missing path is dropped by openEditor.
        if (requestCode == 700 && resultCode == 701 && data != null) {
            var p = data.getParcelableExtra<Photo>("photos")
            var path = p?.paths?.get(0)
            openEditor(path)
        }
        // Result 996 from the translation screen closes this activity as well.
        if (requestCode == 998 && resultCode == 996) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    override fun onPause() {
        super.onPause()
        // Unbinding releases the camera while the activity is in the background, and onResume
        // binds it again.
        if (cameraProvider != null) {
            paused = true
            cameraProvider?.unbindAll()
        }
    }

    override fun onResume() {
        super.onResume()
        if (paused) {
            startCamera()
            paused = false
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Throws when called before startCamera's listener has built imageCapture, for example before
     * the provider future completes.
     */
    fun takePhoto() {
        // 获取图像捕获对象，如果不存在则抛出异常
        val imageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        val metadata = ImageCapture.Metadata().apply {
            isReversedHorizontal = false
        }
        // The file name is the current time in milliseconds, so two photos taken in separate
        // milliseconds never overwrite each other.
        val file = FileUtils.createFile(this, System.currentTimeMillis().toString() + ".png")

        val outputOptions = ImageCapture.OutputFileOptions
            .Builder(file)
            .setMetadata(metadata)
            .build()

        // 拍摄照片并保存
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                // The callback runs on cameraExecutor, so the activity launch is posted to the UI
                // thread.
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    runOnUiThread(Runnable {
                        if(file.absolutePath.isNullOrEmpty()==false){
                            openEditor(file.absolutePath)
                        }


                    })
                }

                // A failure only logs and shows a toast; the activity stays on the live preview.
                override fun onError(exception: ImageCaptureException) {
                    // 打印拍照失败的错误信息
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
                    exception.printStackTrace()
                    runOnUiThread { Toast.makeText(this@CameraActivity, "拍照失败", Toast.LENGTH_SHORT).show() }
                }
            }
        )
    }


    /**
     * Uses request code 998 so that onActivityResult can recognise the result code 996 sent back
     * from this screen.
     */
    private fun openEditor(path: String?) {
        if (path.isNullOrEmpty()) return
        startActivityForResult(
            Intent(this, TranslateActivity::class.java).putExtra("photos", path).putExtra("from", fromLang).putExtra("to", toLang).putExtra("fromTxt", fromLangText).putExtra("toTxt", toLangText),
            998
        )
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, which lets it read views and show toasts
        // directly.
        cameraProviderFuture.addListener({

            try {
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            }


            // The display is null while the view is not attached, and rotation then falls back to
            // 0.
            val rotation = if (findViewById<PreviewView>(R.id.camera_view).display != null) {
                findViewById<PreviewView>(R.id.camera_view).display.rotation
            } else {
                Surface.ROTATION_0
            }

            val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

            // All three use cases share the same 1080x1920 target and rotation, so preview,
            // capture and analysis frames line up.
            preview = Preview.Builder().setTargetRotation(rotation!!).setTargetResolution(Size(1080, 1920)).build()


            // The current flashMode is applied here, so a toggle made while the camera was unbound
            // still holds after a rebind.
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY).setFlashMode(
                    flashMode
                ).setTargetRotation(rotation!!)
                .setTargetResolution(Size(1080, 1920))
                .build()


            val imageAnalyzer = ImageAnalysis.Builder().setTargetResolution(Size(1080, 1920)).setTargetRotation(rotation!!).build().also {
                it.setAnalyzer(
                    cameraExecutor,
                    ImageAnalysis.Analyzer { imageProxy ->
                        val rotationDegrees = imageProxy.imageInfo.rotationDegrees
                        // Each frame has to be closed, or no further frames are delivered to the
                        // analyzer.
                        imageProxy.close()

                    })
            }
            // Clearing earlier bindings first lets this method run again after onResume or a
            // permission grant without binding the same use cases twice.
            cameraProvider.unbindAll()
            try {
                cameraProvider.bindToLifecycle(
                    this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture, imageAnalyzer
                )
                // The surface provider is attached after binding succeeds; a binding failure is
                // only logged, which leaves the preview blank.
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
            } catch (e: Exception) {

                Log.e("ComicCameraActivity", "Failed to bind use cases", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }


}
