package common.image.core

import androidx.fragment.app.FragmentActivity
import app.util.media.getCameraPermissions
import app.util.media.getStoragePermissions
import app.util.media.requestPermissions

/** Checks made before acting on a shot picture. */
object PhotoUtils {

    /** Reshooting goes back to the camera: runs [block] once the camera permission is held (asks for it if missing). */
    fun checkBeforeReshoot(activity: FragmentActivity, block: () -> Unit) {
        requestPermissions(activity, getCameraPermissions(), type = 2, callback = block)
    }

    /** Saving writes a file: runs [block] once storage access is held (asks for it if missing), as the album button does. */
    fun checkBeforeSave(activity: FragmentActivity, block: () -> Unit) {
        requestPermissions(activity, getStoragePermissions(), requestCode = 0, callback = block)
    }
}
