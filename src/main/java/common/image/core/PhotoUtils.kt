package common.image.core

import androidx.fragment.app.FragmentActivity
import app.util.media.ensureStorageAccess
import app.util.media.getCameraPermissions
import app.util.media.requestPermissions

/** Checks made before acting on a shot picture. */
object PhotoUtils {

    /** Reshooting goes back to the camera: runs [block] once the camera permission is held (asks for it if missing). */
    fun checkBeforeReshoot(activity: FragmentActivity, block: () -> Unit) {
        requestPermissions(activity, getCameraPermissions(), type = 2, callback = block)
    }

    /** Saving writes a file: runs [block] only with storage access, as the app's other save paths do. */
    fun checkBeforeSave(activity: FragmentActivity, block: () -> Unit) {
        ensureStorageAccess(block)
    }
}
