/*
 * Runs a full-screen CameraX capture screen. It binds preview, still capture and an analysis
 * stream to this activity's lifecycle, saves each shutter press as a PNG under an app-named
 * folder, and returns the saved path to the caller as the "imageUri" extra before finishing.
 * initView registers the event bus, the display listener and the executor that onDestroy later
 * releases, then waits for previewView's layout before calling startCamera. Capture callbacks run
 * on the single-thread executor, and onImageSaved moves to the UI thread to show the shot and call
 * handleSavedImage. The flash and lens-switch buttons go through helper listeners that call back
 * into flashMode, imageCapture and switchCamera.
 */
package com.obmeren.app.ui.camera

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.Toast

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.cs.scan.ddsmt.R
import com.google.common.util.concurrent.ListenableFuture
import com.valtanix.ryausid.usjdjf.BaseActivity

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import common.util.core.FileUtils as Binding
import app.ui.widget.Callbacks
import app.util.media.getExifRotation
import app.util.media.rotateBitmap
import app.common.util.ConfigStore
import app.widget.image.transform.RoundedCornersTransform
import kotlinx.android.synthetic.main.cp_activity_comic_camera.*

class ComicCameraActivity : BaseActivity() {


    // Set in onImageSaved from the capture results. If CameraX reports no saved Uri, it falls back
    // to a file Uri of the output file, then it is read on the UI thread for display and
    // post-processing.
    var savedImageUri: Uri? = null

    // Read from the "isTake" extra. When true, handleSavedImage may also insert a media-store row
    // and always broadcasts a media scan before setting the result.
    private var takeMode = false
    private var preview: Preview? = null
    // Created in initView and shut down in onDestroy. It carries both the capture callbacks and
    // the analyzer, so it must exist before bindCamera or takePhoto run.
    private lateinit var cameraExecutor: ExecutorService
    // Null until the provider future completes in bindCamera. It is reassigned on every bind.
    private var cameraProvider: ProcessCameraProvider? = null
    // Rebuilt on every bind. It is public so FlashToggleAction can push a new flash mode and the
    // display listener can update its target rotation, and takePhoto throws while it is still
    // null.
    var imageCapture: ImageCapture? = null
    // Starts on the front lens. switchCamera flips it, and takePhoto and handleSavedImage branch
    // on its current value.
    private var cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    // Stays -1 until the posted layout callback reads previewView's display, so onDisplayChanged
    // ignores every display until then.
    private var displayId = -1
    private val displayManager by lazy { getSystemService(DISPLAY_SERVICE) as DisplayManager }
    // Holds media-store image paths in reverse cursor order. Only the first entry is used, as the
    // gallery thumbnail.
    private val imagePaths = mutableListOf<String>()

    // Delegated to FlashModeProperty, so each assignment updates the iv_light icon. bindCamera
    // copies the current value into each new ImageCapture.
    var flashMode by FlashModeProperty(ImageCapture.FLASH_MODE_OFF,this)
    // Built lazily from Binding.getRootPath() plus the app_name string. takePhoto creates the
    // directory if it is missing.
    private val photoDir by lazy {
        Binding.getRootPath().path + "/" + resources.getString(R.string.app_name)
    }

    // Releases the capture executor, display listener and event subscription registered in
    // initView.
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int = R.layout.cp_activity_comic_camera
    override fun initViews() = Unit

    // Receives String events from the event bus on the main thread. The "111" message closes the
    // screen unless it is already finishing, and any other string is ignored.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        when (fromMsg) {
            "111" -> if (!this@ComicCameraActivity.isFinishing) {
                this@ComicCameraActivity.finish()
            }
        }
    }

    // Resolves the Uri to a path, may rewrite that file as a mirrored PNG, then sets RESULT_OK
    // with the path as "imageUri" and finishes. Branches are tested in order: the first two
    // manufacturer checks on API 29+ leave the file untouched, the third on API 29+ rewrites only
    // back-lens shots, and every other device rewrites only front-lens shots.
    private fun handleSavedImage(uri: Uri?) {

        // Nullable path. The EXIF helper gets orEmpty(), and the result extra carries the value as
        // is.
        val file: String? = Binding.getRealPathFromUri(this@ComicCameraActivity, uri)

        if (Build.MANUFACTURER.uppercase(Locale.getDefault()) == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // kept as captured
        }else if (Build.MANUFACTURER.uppercase(Locale.getDefault()) == "VIVO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // kept as captured
        }else if (Build.MANUFACTURER.uppercase(Locale.getDefault()) == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var originalBitmap = BitmapFactory.decodeFile(file)

            // Back-lens shots are first turned upright by the EXIF angle, a step skipped when it
            // is 0, and then flipped horizontally.
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                val rotation = getExifRotation(file.orEmpty())
                if (rotation != 0) {
                    originalBitmap = rotateBitmap(originalBitmap, rotation)
                }
                val matrix = android.graphics.Matrix()
                matrix.postScale(-1f, 1f)
                // A scale of (-1, 1) mirrors about the vertical axis and keeps the size, so a
                // 1080x1920 bitmap stays 1080x1920. Filtering is on for resampling.
                val finalBitmap = Bitmap.createBitmap(originalBitmap,0,0,originalBitmap.width,originalBitmap.height, matrix,true)
                val file1 = File(file)
                if (!file1.exists()) {
                    file1.mkdirs()
                }
                var fos:FileOutputStream? = null
                try {
                    // Overwrites the captured file in place. PNG is lossless, so the quality value
                    // 90 is ignored by compress.
                    fos = FileOutputStream(file1)
                    if (finalBitmap.compress(Bitmap.CompressFormat.PNG,90,fos as OutputStream)){
                        fos.flush()
                        fos.close()
                    }
                }catch (_:Exception){

                }
            }
        }else if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
            // As above: turned upright by the EXIF rotation, mirrored, and written over the file.
            val originalBitmap = BitmapFactory.decodeFile(file)
            val matrix = android.graphics.Matrix()
            // postRotate then postScale applies the rotation first, so the flip happens across the
            // upright image. For example, a 1920x1080 decode with EXIF 90 becomes 1080x1920 and is
            // then mirrored.
            matrix.postRotate(getExifRotation(file.orEmpty()).toFloat())
            matrix.postScale(-1f, 1f)
            val finalBitmap = Bitmap.createBitmap(originalBitmap,0,0,originalBitmap.width,originalBitmap.height, matrix,true)
            val file1 = File(file)
            if (!file1.exists()) {
                file1.mkdirs()
            }
            var fos:FileOutputStream? = null
            try {
                fos = FileOutputStream(file1)
                if (finalBitmap.compress(Bitmap.CompressFormat.PNG,90,fos as OutputStream)){
                    fos.flush()
                    fos.close()
                }
            }catch (_:Exception){

            }
        }

        // In take mode, except for the first and third manufacturer checks on API 29+, a
        // media-store row pointing at the path with a PNG MIME type is inserted, and insert errors
        // are swallowed. The scan broadcast is sent in all take-mode cases.
        if (takeMode){
            if (Build.MANUFACTURER.uppercase(Locale.getDefault()) == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // not inserted into the media store
            }else if (Build.MANUFACTURER.uppercase(Locale.getDefault()) == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // not inserted into the media store
            }else{
                val localContentValues: ContentValues = ContentValues()
                localContentValues.put(MediaStore.Images.Media.DATA, file)
                localContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                try {
                    this@ComicCameraActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues)
                }catch (_:Exception){

                }
            }

            this@ComicCameraActivity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)))
            setResult(RESULT_OK, Intent().putExtra("imageUri",file))
        }else{
            setResult(RESULT_OK, Intent().putExtra("imageUri",file))
        }

        // Runs on the UI thread after the optional rewrite, so the screen closes after each
        // successful save.
        finish()
    }

    // Multiplies dp by display density and adds 0.5. For example, 10 dp at density 3.0 gives
    // 30.5f, which is used as the thumbnail corner radius.
    fun dpToPixels(context: Context, dp: Int): Float = dp * context.resources.displayMetrics.density + 0.5f

    // Order matters here: the gallery load fills imagePaths before the thumbnail check, and
    // cameraExecutor exists before the posted startCamera reaches bindCamera, where the analyzer
    // needs it.
    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        // Gallery paths are queried only when read permission is already granted. Otherwise
        // imagePaths stays empty and no thumbnail is loaded.
        if (ContextCompat.checkSelfPermission(this@ComicCameraActivity, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImagePaths(this@ComicCameraActivity)
        }

        takeMode = intent.getBooleanExtra("isTake",false)
        intent.getIntExtra("type", 1)
        // Increments a persisted counter once per launch until it reaches 10, after which it stays
        // at 10.
        val count = ConfigStore.getInt("comera_dialog_count", 0)
        if (count < 10) {
            ConfigStore.put("comera_dialog_count", count + 1)
        }

        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)
        // Assigning runs FlashModeProperty, so the icon shows the off state from the start.
        flashMode = ImageCapture.FLASH_MODE_OFF
        // post defers until previewView is attached to a display, so its display id and rotation
        // can be read. This is where startCamera first runs.
        previewView.post {
            previewView.display.displayId
            displayId = previewView.display.displayId
            startCamera()
        }

        if (imagePaths.size>0){
            val url = imagePaths[0]
            val corners = RoundedCornersTransform(this@ComicCameraActivity, dpToPixels(this@ComicCameraActivity, 10))
            corners.setCorners(false, false, false, false)
            // Only imagePaths[0] is loaded into iv_gallery, with 10 dp corners.
            Glide.with(this@ComicCameraActivity).load(url).transform(corners).into(iv_gallery)
        }

        // The flash button hands a FlashToggleAction to loadInterstitialAd through
        // FlashClickListener.
        iv_light.setOnClickListener(FlashClickListener(this))

        iv_close.setOnClickListener {
            finish()
        }
        // The lens switch works the same way, handing a SwitchCameraAction to loadInterstitialAd
        // through SwitchCameraListener.
        Callbacks.setOnClick(tv_switch_camera, SwitchCameraListener(this))
        Callbacks.setOnClick(iv_take_picture, object : Callbacks.Callback {
            override fun onClick() {
                takePhoto()
            }
        })
    }

    // Builds per-shot metadata and a PNG target in photoDir, then captures on cameraExecutor. It
    // throws if no camera has been bound yet.
    private fun takePhoto() {
        val imageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        val metadata = ImageCapture.Metadata().apply {
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA){
                // "camera_mirror" defaults to true for the back lens and false for the front. The
                // flag is its negation, so with defaults the back lens gets false and the front
                // gets true.
                isReversedHorizontal = !ConfigStore.getBoolean("camera_mirror",true)
            }else isReversedHorizontal = !ConfigStore.getBoolean("camera_mirror",false)
        }

        File(photoDir).also { if (!it.exists()) it.mkdirs() }
        // Named by the current epoch milliseconds.
        val outputFile = File(photoDir, "${System.currentTimeMillis()}.png")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(outputFile)
            .setMetadata(metadata)
            .build()

        imageCapture.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            // Only logs. The preview stays up and no result is set.
            override fun onError(exception: ImageCaptureException) {
                Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
                exception.printStackTrace()
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                savedImageUri = outputFileResults.savedUri ?: Uri.fromFile(outputFile)

                // Results arrive on cameraExecutor, so view changes are posted to the UI thread.
                // There the preview and controls are hidden, the shot is shown, and
                // handleSavedImage then rewrites the file and finishes.
                runOnUiThread {
                    previewView.visibility = View.GONE
                    rl_take_picture.visibility = View.GONE

                    iv_take_image_show.visibility = View.VISIBLE
                    rl_setting_take_camera.visibility = View.GONE

                    // 加载图片到 ImageView
                    Glide.with(this@ComicCameraActivity)
                        .load(savedImageUri)
                        .into(iv_take_image_show)

                    handleSavedImage(savedImageUri)
                }
            }
        })
    }

    // Returns the CameraX ratio constant closest to the long/short side ratio, with ties going to
    // 4:3. For example, 1080x2400 gives 2.22, which is nearer 16:9 (1.78) than 4:3 (1.33).
    private fun AspectRatio(width: Int, height: Int): Int {
        val previewRatio = kotlin.math.max(width, height).toDouble() / kotlin.math.min(width, height)

        return if (kotlin.math.abs(previewRatio - 4.0 / 3.0) <= kotlin.math.abs(previewRatio - 16.0 / 9.0)) {
            androidx.camera.core.AspectRatio.RATIO_4_3
        } else {
            androidx.camera.core.AspectRatio.RATIO_16_9
        }
    }
    // Flips between the default back and front lenses and rebinds, so the new ImageCapture picks
    // up the current flashMode.
    fun switchCamera() {
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // Gets the process-wide provider asynchronously and binds on the main executor once it is
        // ready. This runs on first layout and on every lens switch.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            bindCamera(cameraProviderFuture)
        }, ContextCompat.getMainExecutor(this))
    }

    // On failure to get the provider, shows a toast and returns. Otherwise builds preview, capture
    // and analysis use cases targeting 1080x1920 at the display's current rotation, and binds them
    // to this lifecycle with the selected lens.
    private fun bindCamera(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        cameraProvider = try {
            cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
            return
        } catch (e: ExecutionException) {
            Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
            return
        }
        val metrics = DisplayMetrics().also { previewView.display.getRealMetrics(it) }

        //屏幕分辨率的宽高比例。
        val screenAspectRatio = AspectRatio(metrics.widthPixels, metrics.heightPixels)
        //获取预览视图（previewView）的旋转角度。
        val rotation = previewView.display.rotation
        val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080,1920))
            .build()
        // Maximize-quality mode favours image quality over latency. Copying flashMode here keeps
        // the chosen flash setting across lens switches.
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(flashMode)
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()

        val imageAnalysis = ImageAnalysis.Builder().setTargetResolution(Size(1080, 1920))
            .setTargetRotation(rotation)
            .build()
            .also {
                // Frames go to RotationAnalyzer on the same thread as the capture callbacks.
                it.setAnalyzer(cameraExecutor, RotationAnalyzer)
            }

        // Unbinding first means a rebind after switchCamera starts from no bound use cases.
        cameraProvider.unbindAll()
        try {
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture,imageAnalysis)
            // The surface provider is attached only after a successful bind. If binding throws,
            // the failure is only logged.
            preview?.setSurfaceProvider(previewView.surfaceProvider)
        } catch (exc: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
        }
    }

    // Clears and refills imagePaths from every external media-store image whose extension is jpg,
    // png, jpeg or bmp in any case and whose file exists. Returns imagePaths, or null when the
    // query returns null or no rows, in which case imagePaths stays empty.
    fun loadImagePaths(context: Context): List<String>? {
        imagePaths.clear()

        val file: MutableList<String> = ArrayList()

        val mCursor: Cursor? =
            context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)

        if (mCursor != null && mCursor.count > 0) {
            while (mCursor.moveToNext()) {
                val path: String = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // Takes the text after the last dot, so "/x/IMG.JPG" gives "JPG", which is
                // accepted. A path with no dot gives the whole path (-1 + 1 = 0) and fails the
                // extension check.
                val suffix: String = path.substring(path.lastIndexOf(".") + 1, path.length)
                if (!"jpg".equals(suffix.lowercase(Locale.getDefault())) && !"png".equals(
                        suffix.lowercase(
                            Locale.getDefault()
                        )
                    ) && !"jpeg".equals(suffix.lowercase(Locale.getDefault())) && !"bmp".equals(
                        suffix.lowercase(
                            Locale.getDefault()
                        )
                    )
                ) continue
                val dir = File(path)

                if (dir.exists()) file.add(path)
            }
            mCursor.close()
            // Reversing makes the last row the cursor returned become imagePaths[0], the
            // thumbnail.
            for (str in file.reversed()) {

                imagePaths.add(str)
            }
            return imagePaths
        }
        mCursor?.close()
        return null
    }

    // Only onDisplayChanged acts. For previewView's display it copies the new rotation into
    // imageCapture so saved photos follow the orientation, while preview and analysis keep the
    // rotation from the last bind.
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        override fun onDisplayChanged(displayId: Int) {
            val view = findViewById<PreviewView>(R.id.previewView)
            // Skips events before previewView exists or before displayId is set, and events for
            // any other display.
            if (view == null || displayId != this@ComicCameraActivity.displayId) return

            //控制相机捕获的图像的旋转角度，使其与预览视图的旋转角度保持一致。
            Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
            imageCapture?.targetRotation = view.display.rotation
        }
    }
}
