package com.valtanix.ryausid.gydua

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.core.content.ContextCompat
import app.export.dialog.DelayedTask
import app.util.callback.Callbacks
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

class CardCameraActivity {

    // Swaps the flash icon whenever the flash mode changes
    class FlashIndicator(private val value: Any, initialValue: Int, private val activity: CardCameraActivity) : ObservableProperty<Int>(initialValue) {
        /**
         * Mode 1 shows one icon and every other value shows the other, so the icon follows
         * flashMode4 through FlashClickListener.
         */
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            (activity.findCachedViewById(R.id.iv_cameta_light) as ImageView).setImageResource(if (newValue == 1) 2131492882 else 2131492883)
        }
    }

    class CardScanPermissionRequest(private val activity: CardCameraActivity) : Callbacks.Callback {
        override fun run() {
            // The picker is started only after the storage permissions are granted and the
            // interstitial ad step has finished. Its result comes back with request code 700.
            activity.requestPermissions(
                getStoragePermissions(), 0
            ) {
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
     * Same flow as CardScanPermissionRequest, but it also passes the current cardType to the
     * picker.
     */
    class ScanPermissionRequest(private val activity: CardCameraActivity) : Callbacks.Callback {
        override fun run() {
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
        override fun run() {
            loadInterstitialAd(activity, {
                activity.mimetypeCopyToFilesDir()
            })

        }
    }

    class FlashClickListener(private val activity: CardCameraActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            loadInterstitialAd(activity, {
                // Toggles between modes 2 and 1; any other starting value, including the initial
                // one, goes to 2 first.
                if (activity.flashMode4 != 2) {
                    activity.flashMode4 = 2
                } else {
                    activity.flashMode4 = 1
                }
                val imageCapture = activity.imageCapture
                // The new mode reaches the capture use case only if imageCapture exists; otherwise
                // only the stored mode and its icon change.
                imageCapture?.flashMode = activity.flashMode4

            })

        }
    }

    class ImageAnalyzer : ImageAnalysis.Analyzer {
        /**
         * Only reads the rotation; the frame is never closed here.
         */
        override fun analyze(image: ImageProxy) {
            val imageInfo = image.imageInfo
            imageInfo.rotationDegrees
        }
    }

    class ItemChildClickHandler(private val activity: CardCameraActivity) : OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            if (view.id == R.id.tv_item_card) {
                loadInterstitialAd(activity, {
                    // Selecting a card type only works when isAgain is 0; on a retake the tap
                    // still shows the ad but changes nothing.
                    if (activity.isAgain == 0) {
                        activity.cardAdapter.setSelectedPosition(position)
                        // Non-null assertion: a CardItem with a null type throws here instead of
                        // setting a null cardType.
                        val type: String = (activity.cardAdapter.data[position] as CardItem).type!!
                        activity.cardType = type
                        // resetCapture runs before the camera row and back label are shown, so
                        // they appear only after cardType has changed.
                        activity.resetCapture()
                        (activity.findCachedViewById(R.id.ly_camera) as LinearLayout).visibility = View.VISIBLE
                        (activity.findCachedViewById(R.id.tv_card_back) as TextView).visibility = View.VISIBLE
                    }
                })

            }
        }
    }

    class EmptyCallback(private val value: Int) : DelayedTask.Callback {
        override fun run() {

        }
    }

    class CameraPermissionCheck(private val activity: CardCameraActivity) : Callbacks.Callback {
        override fun run() {
            // Zero is PackageManager.PERMISSION_GRANTED. When granted, the photo limit is checked;
            // otherwise startCamera runs from the request callback.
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
                // Capture mode 2 is set only after the interstitial ad step has finished.
                activity.setCaptureMode(2)
            })

        }
    }

}
