/*
 * Runs a CameraX capture screen that collects photo paths for one of several scan features, chosen
 * by the contentType extra, and hands them on as a Photo. initView reads the intent extras, picks
 * single-page or multi-page mode, and for card scans loads card types from RecognitionViewModel.
 * Every change of mode or card type goes through resetCapture, which clears photoPaths and
 * recomputes the page limit. Shots from mimetypeCopyToFilesDir and pages picked in
 * PhotoPickActivity (request 700) both end in deliver, which either returns result 601 to the
 * caller or opens PhotoIdentifyActivity (request 800). imageCapture stays null until startCamera
 * has bound the camera, so no picture can be taken before that.
 */
package com.valtanix.ryausid.gydua

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.core.content.ContextCompat
import app.export.dialog.DelayedTask
import app.ui.widget.Callbacks
import app.util.media.getCameraPermissions
import app.util.media.getStoragePermissions
import app.util.media.loadInterstitialAd
import app.util.media.requestPermissions
import com.bvjkd.askdf.CardItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.cs.scan.ddsmt.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.util.ToastUtil
import com.milavia.wyajs.RecognitionViewModel
import com.tfhjd.aslzkx.Photo
import com.valtanix.ryausid.usjdjf.BaseActivity
import common.util.core.DateUtils
import common.util.core.FileUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel

class CardCameraActivity : BaseActivity() {

    /** 0 first capture, 1 retake one page, 2 add pages (extra "isagin"). */
    var isAgain = 0
    /**
     * Page limit: 20 by default, 2 for double-sided card types, or the caller's
     * "isSelectorqNumber" value when isAgain is not 0.
     */
    var maxSelectCount = 20
    /**
     * Picks the label in deliver and the layout in initView; 1 means card scanning, with the card
     * type list and hint.
     */
    var contentType = 0
    var cardType: String? = null
    /**
     * Holds an ImageCapture flash constant and starts at FLASH_MODE_OFF; FlashIndicator updates
     * the icon on every assignment.
     */
    var flashMode4: Int by FlashIndicator(Unit, ImageCapture.FLASH_MODE_OFF, this)
    /**
     * Rebuilt on each startCamera call; mimetypeCopyToFilesDir shows a toast instead of shooting
     * while it is null.
     */
    var imageCapture: ImageCapture? = null
    val cardAdapter = CardTypeAdapter()

    /** Pages taken so far. */
    private val photoPaths = mutableListOf<String>()
    /** 1 = one page and go on (单张), 2 = several pages then 完成 (多张). */
    private var captureMode = 1

    override fun getLayoutId(): Int = R.layout.activity_card_camera

    fun findCachedViewById(id: Int): View = findViewCached(id)

    override fun initView(savedInstanceState: Bundle?) {
        contentType = intent.getIntExtra("contentType", 0)
        isAgain = intent.getIntExtra("isagin", 0)
        cardType = intent.getStringExtra("cardType")
        // The limit defaults to 1 when the extra is absent, and resetCapture leaves it unchanged
        // while isAgain is not 0.
        if (isAgain != 0) maxSelectCount = intent.getIntExtra("isSelectorqNumber", 1)
        findCachedViewById(R.id.iv_back).setOnClickListener { finish() }
        findCachedViewById(R.id.iv_cameta_light).setOnClickListener(FlashClickListener(this))
        findCachedViewById(R.id.iv_cameta_gril).setOnClickListener(CameraToggleClickListener(this))
        findCachedViewById(R.id.tv_mode_single).setOnClickListener(ActionClickListener(this))
        findCachedViewById(R.id.tv_mode_multi).setOnClickListener(ModeClickListener(this))
        Callbacks.setOnClick(findCachedViewById(R.id.iv_take_photo), CameraPermissionRequest(this))
        Callbacks.setOnClick(findCachedViewById(R.id.iv_album), if (contentType == 1) ScanPermissionRequest(this) else CardScanPermissionRequest(this))
        Callbacks.setOnClick(findCachedViewById(R.id.tv_finish), Callbacks.Callback {
            if (photoPaths.isEmpty()) ToastUtil.show("请先拍摄") else deliver()
        })
        // Several pages for scans, watermarks and text; one page for recognition and for a retake.
        val multi = isAgain != 1 && contentType in listOf(0, 1, 2, 4, 5)
        // For card scans ly_mode is hidden, so the user cannot leave the multi mode chosen below.
        findCachedViewById(R.id.ly_mode).visibility = if (multi && contentType != 1) View.VISIBLE else View.GONE
        // captureMode starts at 1, so choosing 2 here also runs resetCapture; for example
        // contentType 3 stays in mode 1 and every shot is delivered at once.
        setCaptureMode(if (multi) 2 else 1)
        if (contentType == 1) {
            val list = findCachedViewById(R.id.rv_card_type) as RecyclerView
            // Only a first capture can change the card type; a retake keeps the type it was given.
            list.visibility = if (isAgain == 0) View.VISIBLE else View.GONE
            list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            list.adapter = cardAdapter
            cardAdapter.setOnItemChildClickListener(ItemChildClickHandler(this))
            findCachedViewById(R.id.tv_card_back).visibility = View.VISIBLE
            val viewModel = getViewModel<RecognitionViewModel>()
            viewModel.cardItems.observe(this, Observer { items ->
                cardAdapter.setList(items.orEmpty())
                // With no type from the intent, the item flagged selected is used; with one, the
                // matching row is highlighted instead.
                if (cardType.isNullOrEmpty()) cardType = items?.firstOrNull { it.selected }?.type
                else cardAdapter.setSelectedPosition(cardAdapter.data.indexOfFirst { it.type == cardType })
                // Runs after cardType is known so the limit and hint match it; for example 身份证
                // gives a limit of 2.
                resetCapture()
            })
            viewModel.getCardType()
        }
        // Called directly at startup, so the camera starts as soon as the screen opens, or once
        // the permission request succeeds.
        CameraPermissionCheck(this).onClick()
    }

    /**
     * These three types have two sides, which sets the limit to 2 in resetCapture.
     */
    private fun isDoubleSided() = cardType == "身份证" || cardType == "户口本(双拼)" || cardType == "卡证(双拼)"

    /** Drops the pages taken so far and sets the page limit and hint for the chosen card type. */
    fun resetCapture() {
        photoPaths.clear()
        // Example: contentType 1 with 身份证 gives 2; contentType 1 with another type, or any other
        // contentType, gives 20.
        if (isAgain == 0) maxSelectCount = if (contentType == 1 && isDoubleSided()) 2 else 20
        if (contentType == 1) {
            (findCachedViewById(R.id.tv_card_back) as TextView).text =
                if (isDoubleSided()) "请拍摄${cardType}正面，再拍摄反面" else "请将${cardType ?: "证件"}放入框内拍摄"
        }
        showCount()
    }

    private fun showCount() {
        (findCachedViewById(R.id.tv_finish) as TextView).text = "完成(${photoPaths.size})"
    }

    /** Camera allowed: start it while pages may still be taken. */
    fun checkPhotoLimit() {
        // Once the limit is reached the camera is not started and only the toast appears.
        if (photoPaths.size < maxSelectCount) startCamera() else ToastUtil.show("最多拍摄${maxSelectCount}张")
    }

    fun startCamera() {
        val future = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main thread once the provider is ready, so the view lookups
        // inside it are on the UI thread.
        future.addListener({
            val provider = future.get()
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider((findCachedViewById(R.id.preview_view) as PreviewView).surfaceProvider)
            // The flash mode is read when the use case is built, so the current flash choice
            // carries into each new binding.
            imageCapture = ImageCapture.Builder().setFlashMode(flashMode4)
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
            // Unbinding first makes a repeated call replace the earlier use cases instead of
            // adding more to the same lifecycle.
            provider.unbindAll()
            // Bound to this activity's lifecycle, so the camera stops and resumes with the screen.
            provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
        }, ContextCompat.getMainExecutor(this))
    }

    fun setCaptureMode(mode: Int) {
        // Resetting only on a real change means tapping the current mode again keeps the pages
        // already taken.
        if (mode != captureMode) resetCapture()
        toggleCaptureUi(mode)
    }

    /** Marks the chosen mode; 完成 shows only when several pages are taken. */
    fun toggleCaptureUi(mode: Int) {
        captureMode = mode
        findCachedViewById(R.id.tv_mode_single).isSelected = mode == 1
        findCachedViewById(R.id.tv_mode_multi).isSelected = mode == 2
        findCachedViewById(R.id.tv_finish).visibility = if (mode == 2) View.VISIBLE else View.GONE
    }

    /** Takes a picture into the app's files; one-page mode and a full page count go on at once. */
    fun mimetypeCopyToFilesDir() {
        val capture = imageCapture ?: return ToastUtil.show("相机未就绪")
        if (photoPaths.size >= maxSelectCount) return ToastUtil.show("最多拍摄${maxSelectCount}张")
        // Named by the current time in milliseconds, so each shot gets its own file.
        val file = FileUtils.createFile(this, "${System.currentTimeMillis()}.jpg")
        capture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(), ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // The callback runs on the main executor, so the list and the count label
                    // change on the UI thread.
                    photoPaths.add(file.absolutePath)
                    showCount()
                    // Example: in mode 2 with a limit of 2, the first shot only updates the count
                    // and the second delivers both pages.
                    if (captureMode == 1 || photoPaths.size >= maxSelectCount) deliver()
                }

                override fun onError(exception: ImageCaptureException) {
                    ToastUtil.show("拍照失败")
                }
            })
    }

    /** A retake or an added page goes back to the caller (601); a first capture opens the page screen. */
    private fun deliver() {
        val id = System.currentTimeMillis()
        val label = when (contentType) {
            0 -> "文件扫描"; 1 -> "证件扫描"; 2 -> "文字识别"; 3 -> "红酒识别"; 4 -> "添加水印"; 5 -> "格式转换"
            6 -> "拍照翻译"; 7 -> "营业执照核验"; 8 -> "地标识别"; 9 -> "车型识别"; 10 -> "印章识别"; else -> ""
        }
        // ArrayList copies the paths, so a later resetCapture clearing photoPaths leaves the
        // delivered list intact.
        val photo = Photo(ArrayList(photoPaths), label, label + DateUtils.format(id), cardType ?: "", 0, id)
        // photoPaths is not cleared here; after request 800 returns without 999, resetCapture
        // clears it.
        if (isAgain != 0) {
            setResult(601, Intent().putExtra("photos", photo))
            finish()
        } else {
            startActivityForResult(Intent(this, PhotoIdentifyActivity::class.java).putExtra("photos", photo)
                .putExtra("contentType", contentType).putExtra("cardType", cardType), 800)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 700 && resultCode == 701) {
            // A missing intent or missing Photo ends here with nothing added.
            val picked = data?.getParcelableExtra<Photo>("photos")?.paths ?: return
            // Picked pages are appended after any shots already in the list, and all of them are
            // delivered together.
            photoPaths.addAll(picked)
            deliver()
        } else if (requestCode == 800) {
            // Saved (999): the capture is done; otherwise the pages were given up and capture starts over.
            if (resultCode == 999) finish() else resetCapture()
        }
    }

    // Swaps the flash icon whenever the flash mode changes
    class FlashIndicator(private val value: Any, initialValue: Int, private val activity: CardCameraActivity) : ObservableProperty<Int>(initialValue) {
        /**
         * afterChange runs after every assignment, even one that sets the same value again.
         */
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            (activity.findCachedViewById(R.id.iv_cameta_light) as ImageView).setImageResource(if (newValue == 1) 2131492882 else 2131492883)
        }
    }

    class CardScanPermissionRequest(private val activity: CardCameraActivity) : Callbacks.Callback {
        override fun onClick() {
            activity.requestPermissions(
                getStoragePermissions(), 0
            ) {
                // The picker opens from the callback given to loadInterstitialAd; its 701 result
                // on request 700 is handled in onActivityResult.
                loadInterstitialAd(activity, {
                    activity.startActivityForResult(
                        Intent(activity, PhotoPickActivity::class.java)
                            .putExtra("isagin", activity.isAgain)
                            .putExtra("isSelectorqNumber", activity.maxSelectCount)
                            .putExtra("contentType", activity.contentType), 700
                    )
                })
            }
        }
    }

    /**
     * Differs from CardScanPermissionRequest only by also passing cardType; initView uses it when
     * contentType is 1.
     */
    class ScanPermissionRequest(private val activity: CardCameraActivity) : Callbacks.Callback {
        override fun onClick() {
            activity.requestPermissions(
                getStoragePermissions(), 0
            ) {
                loadInterstitialAd(activity, {
                    activity.startActivityForResult(
                        Intent(activity, PhotoPickActivity::class.java)
                            .putExtra("isagin", activity.isAgain)
                            .putExtra("cardType", activity.cardType)
                            .putExtra("contentType", activity.contentType)
                            .putExtra("isSelectorqNumber", activity.maxSelectCount), 700
                    )
                }
                )
            }
        }
    }

    class CameraPermissionRequest(private val activity: CardCameraActivity) : Callbacks.Callback {
        override fun onClick() {
            // No permission is checked here; the shot is taken from the callback given to
            // loadInterstitialAd.
            loadInterstitialAd(activity, {
                activity.mimetypeCopyToFilesDir()
            })

        }
    }

    class FlashClickListener(private val activity: CardCameraActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            loadInterstitialAd(activity, {
                // With CameraX's FLASH_MODE_ON = 1 and FLASH_MODE_OFF = 2, each tap alternates
                // between off and on; from AUTO (0) it goes to off.
                if (activity.flashMode4 != 2) {
                    activity.flashMode4 = 2
                } else {
                    activity.flashMode4 = 1
                }
                val imageCapture = activity.imageCapture
                // Applies to the bound capture at once; while it is null, the new mode is used
                // when startCamera builds the next one.
                imageCapture?.flashMode = activity.flashMode4

            })

        }
    }

    class ImageAnalyzer : ImageAnalysis.Analyzer {
        /**
         * Only reads the rotation, then closes the frame so the camera can deliver the next one.
         */
        override fun analyze(image: ImageProxy) {
            val imageInfo = image.imageInfo
            imageInfo.rotationDegrees
            image.close()
        }
    }

    class ItemChildClickHandler(private val activity: CardCameraActivity) : OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            if (view.id == R.id.tv_item_card) {
                loadInterstitialAd(activity, {
                    // During a retake or page add the card type stays fixed, so the tap has no
                    // effect.
                    if (activity.isAgain == 0) {
                        activity.cardAdapter.setSelectedPosition(position)
                        // The selected item's type must not be null, or this line throws.
                        val type: String = (activity.cardAdapter.data[position] as CardItem).type!!
                        activity.cardType = type
                        // A new type drops the pages taken so far and sets the new limit and hint.
                        activity.resetCapture()
                        (activity.findCachedViewById(R.id.ly_camera) as LinearLayout).visibility = View.VISIBLE
                        (activity.findCachedViewById(R.id.tv_card_back) as TextView).visibility = View.VISIBLE
                    }
                })

            }
        }
    }

    /**
     * onConfirm takes no action, so confirming through this listener changes nothing.
     */
    class EmptyCallback(private val value: Int) : DelayedTask.OnConfirmListener {
        override fun onConfirm() {

        }
    }

    class CameraPermissionCheck(private val activity: CardCameraActivity) : Callbacks.Callback {
        override fun onClick() {
            // 0 is PERMISSION_GRANTED; the granted path checks the page limit first, while the
            // grant callback below starts the camera directly.
            if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == 0) {
                activity.checkPhotoLimit()
            } else {
                activity.requestPermissions(
                    getCameraPermissions(), 2
                ) {
                    activity.startCamera()
                }
            }
        }
    }

    class ModeClickListener(private val activity: CardCameraActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            loadInterstitialAd(activity, {
                // Switching from mode 1 drops the pages taken so far, through setCaptureMode.
                activity.setCaptureMode(2)
            })

        }
    }

}
