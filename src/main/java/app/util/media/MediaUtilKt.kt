/*
 * Gathers top-level helpers shared across screens: soft-keyboard control, runtime and all-files
 * permission checks with rationale and settings dialogs, login gating through a stored flag, phone
 * number checks and masking, and bitmap and file work such as JPEG saving, EXIF rotation,
 * watermark tiling and stream copying. Many helpers come in pairs, a plain function plus a
 * receiver extension that forwards to it under its own JVM name. requestPermissions relies on
 * hasPermissions for the check and on showPermissionSettingsDialog for each denial. Helpers that
 * recycle their input bitmap leave the caller unable to use the original afterwards.
 */
package app.util.media

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.cs.scan.ddsmt.R
import com.valtanix.ryausid.login.LoginActivity
import com.ufsdf.sjdkzx.USHSJJBG

import app.common.util.ConfigStore
import app.common.util.DensityUtil
import app.common.util.ToastUtil
import app.export.dialog.CommonDialog
import app.export.dialog.RationaleDialog
import app.permissions.rx.Permission
import app.permissions.rx.RxPermissions
import app.text.convert.CharConverter

import io.reactivex.functions.Consumer

import org.jetbrains.anko.startActivity

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import java.util.regex.Pattern

@JvmName("hideKeyboardOf")
fun View.hideKeyboard() = hideKeyboard(this)

/**
 * The flags value 0 puts no condition on hiding; the window is found through the view's window
 * token.
 */
fun hideKeyboard(view: View) {
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun showKeyboard(view: View) {
    // Focus comes first so the soft input has a focused view to attach to.
    view.requestFocus()
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Checks against the app-wide context held by USHSJJBG, not a caller's context; below API 23
 * permissions are granted at install, so the answer is always true.
 */
fun hasPermission(permission: String): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        ContextCompat.checkSelfPermission(
            USHSJJBG.context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    } else {
        true
    }
}

/**
 * Stops at the first missing permission; an empty argument list returns true.
 */
fun hasPermissions(vararg permissions: String): Boolean {
    permissions.forEach {
        if (!hasPermission(it)) return false
    }
    return true
}


fun showPermissionSettingsDialog(activity: Activity) {
    val dialog = CommonDialog(activity)
    dialog.setCallback(object : CommonDialog.Callback {
        override fun onConfirm() {
            dialog.dismiss()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", activity.packageName, null)
            intent.data = uri
            // Opens this app's details page in system settings; the request code comes back in the
            // activity's onActivityResult.
            activity.startActivityForResult(intent, 0x31f)
        }
    })
    // Avoids attaching a dialog window to an activity that is already going away.
    if (!activity.isFinishing && !activity.isDestroyed) {
        dialog.show()
    }

}

fun isLoggedIn(): Boolean {
    // Login state is only this stored flag; nothing else is checked.
    val isLogin = ConfigStore.getBoolean("is_login")
    return isLogin
}

/**
 * 验证手机号
 */
fun isMobileNumber(mobiles: String?): Boolean {
    try {
        // Accepts 11 digits starting with 1 and then 3 to 9, so "13812345678" matches and
        // "12812345678" does not; a null input makes matcher throw, which the catch turns into
        // false.
        val p = Pattern.compile("^1[3-9]\\d{9}$") //正则表达式
        val m = p.matcher(mobiles)
        return m.matches()
    } catch (e: Exception) {
    }

    return false
}


@JvmName("isMobileNumberOf")
fun String.isMobileNumber(): Boolean = isMobileNumber(this)

fun visToast() = ToastUtil.show("请先登录")

/**
 * Keeps the first three digits and everything after the seventh, so "13812345678" becomes
 * "138****5678"; input shorter than 7 characters makes substring throw and yields an empty string.
 */
fun maskPhoneNumber(phhoneNumber: String): String {
    return try {
        val phoneNumber = phhoneNumber
        val centerNumber = phoneNumber.substring(3, 7)
        val newCenterNumber = centerNumber.replace(centerNumber, "****")
        val prefixNumber = phoneNumber.substring(0, 3)
        val suffixNumber = phoneNumber.substring(7)
        prefixNumber + newCenterNumber + suffixNumber
    } catch (e: Exception) {
        ""
    }


}

@JvmField
val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

@JvmField
val STORAGE_PERMISSIONS = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)

/**
 * Camera first, then both storage permissions, three entries in all.
 */
@JvmField
val CAMERA_STORAGE_PERMISSIONS = CAMERA_PERMISSIONS + STORAGE_PERMISSIONS

fun getCameraPermissions(): Array<String> {
    return CAMERA_PERMISSIONS
}

fun getStoragePermissions(): Array<String> {
    return STORAGE_PERMISSIONS
}

fun requestPermissions(
    activity: FragmentActivity,
    permissions: Array<String>,
    type: Int = 0,
    requestCode: Int = -1,
    callback: (() -> Unit)? = null
) {
    // With type 0 on Android 11 or later the permissions array is ignored and all-files access
    // decides the path; the callback runs only if that access is already held, otherwise the
    // result arrives later under requestCode and the caller must act on it.
    if (type == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            val dialog = RationaleDialog(activity, type)
            dialog.setCallback(object : RationaleDialog.Callback {
                override fun onConfirm() {
                    // Sends the user to the all-files access screen; nothing here reruns the
                    // callback when they return.
                    val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    activity.startActivityForResult(intent, requestCode)
                }
            })
            dialog.show()
        } else {
            callback?.invoke()
        }
    } else if (hasPermissions(*permissions)) {
        callback?.invoke()
    } else {
        // Missing runtime permissions first get a rationale dialog; the system prompt appears only
        // after the user confirms it.
        val dialog = RationaleDialog(activity, type)
        dialog.setCallback(object : RationaleDialog.Callback {
            override fun onConfirm() {
                // requestEach emits once per permission. With several permissions, the callback
                // runs on the first grant only, and a settings dialog can appear for each denial.
                var granted = false
                RxPermissions(activity)
                    .requestEach(*permissions)
                    .subscribe(object : Consumer<Permission> {
                        override fun accept(permission: Permission) {
                            if (permission.granted) {
                                if (!granted) callback?.invoke()
                                granted = true
                            } else {
                                showPermissionSettingsDialog(activity)
                            }
                        }
                    })
            }
        })
        dialog.show()
    }
}

@JvmName("requestPermissionsOf")
fun FragmentActivity.requestPermissions(
    permissions: Array<String>,
    type: Int = 0,
    requestCode: Int = -1,
    callback: (() -> Unit)? = null
) = requestPermissions(this, permissions, type, requestCode, callback)

/**
 * Returns true and runs the callback at once when logged in; otherwise it opens LoginActivity,
 * drops the callback and returns false, so the caller must retry after login.
 */
fun checkLogin(context: Context, callback: (() -> Unit)?): Boolean {
    return if (isLoggedIn()) {
        callback?.invoke()
        true
    } else {
        context.startActivity<LoginActivity>()
        false
    }
}


/**
 * Only checks all-files access and shows a toast when missing; unlike requestPermissions it never
 * opens settings.
 */
fun ensureStorageAccess(callback: (() -> Unit)?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        if (!Environment.isExternalStorageManager()) {
            ToastUtil.show("无法使用文件权限")
        } else {
            callback?.invoke()
        }
    } else {
        callback?.invoke()
    }

}

fun loadFullAd(activity: Activity, callback: (() -> Unit)?) {
    // The callback runs synchronously on the calling thread.
    callback?.invoke()
}

@JvmName("loadFullAdOf")
fun Activity.loadFullAd(callback: (() -> Unit)?) = loadFullAd(this, callback)

fun loadRewardAd(activity: Activity, callback: (() -> Unit)?) {
    callback?.invoke()
}

@JvmName("loadInterstitialAdOf")
fun Activity.loadInterstitialAd(callback: (() -> Unit)?) = loadInterstitialAd(this, callback)

fun loadInterstitialAd(
    activity: Activity,
    callback: (() -> Unit)?
) {
    callback?.invoke()

}

@Suppress("UNCHECKED_CAST")
fun <T : View> T.setOnClick(block: (T) -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
            // The cast holds because the listener is set only on this receiver, so the clicked
            // view is always the receiver itself.
            block.invoke(view as T)
        }
    })
}

fun loadNativeAd(
    activity: Activity,
    viewGroup: ViewGroup,
    layoutResId: Int = 0
) {

}

fun Activity.loadBannerAd(container: ViewGroup) = loadNativeAd(this, container)

/** Runs the block on the main thread a moment later, unless the activity is finishing by then. */
fun runDelayed(activity: Activity, block: () -> Unit) {
    // The delay is 300 ms, and isFinishing is checked when the block runs, not when it is posted.
    Handler(Looper.getMainLooper()).postDelayed({ if (!activity.isFinishing) block() }, 300L)
}

/**
 * 将位图以 JPEG 格式保存到文件
 */
fun saveBitmap(bm: Bitmap, file: File?): Boolean {
    try {
        val stream = FileOutputStream(file)
        try {
            // Quality 100 is the highest JPEG setting.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
        } finally {
            // Closing in finally releases the file even when compress or flush throws.
            stream.close()
        }
        return true
    } catch (e: FileNotFoundException) {
        // A missing file or directory is logged; other IOExceptions return false silently.
        e.printStackTrace()
    } catch (e: IOException) {
    }
    return false
}

fun rotateAndRecycle(angle: Int, bitmap: Bitmap) : Bitmap{
    val matrix = Matrix()
    matrix.postRotate(angle.toFloat())
    val finalBitmap = Bitmap.createBitmap(
        bitmap,
        0,
        0,
        bitmap.width,
        bitmap.height,
        matrix,
        true
    )
    // createBitmap can return the source itself when the matrix is the identity, as for angle 0,
    // so recycling is skipped then to keep the result usable.
    if (finalBitmap != bitmap && !bitmap.isRecycled) {
        bitmap.recycle()
    }
    return finalBitmap
}

@JvmName("getExifRotationOf")
fun String.getExifRotation(): Int = getExifRotation(this)

fun getExifRotation(path: String): Int {
    try {
        val exif = ExifInterface(path)
        val orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        // Flipped or transposed orientations and a missing tag all map to 0, as does an unreadable
        // file.
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return 0
}


/**
 * 复制文件
 *
 * @param fromPath 原始文件路径
 * @param destPath 目标文件路径
 * @return 如果成功，则为 0；错误类型，否则为 -1
 */
fun copyFile(fromPath: String?, destPath: String?): Int {
    var `is`: InputStream? = null //输入流
    var os: OutputStream? = null //输出流
    try {

        `is` = FileInputStream(fromPath)
        os = FileOutputStream(destPath)
        // Copies in 1 KB chunks until read returns -1 at end of stream; the destination is created
        // or overwritten.
        val buffer = ByteArray(1024)
        var length: Int

        //开始复制文件
        while (true) {
            length = `is`.read(buffer)
            if (length <= 0) {
                break
            }
            os.write(buffer, 0, length)
        }
        `is`.close()
        os.close()

        return 0

    } catch (e: Exception) {
        `is`?.close()
        os?.close()
        return -1
    }

}

/**
 * 在图片上倾斜平铺文字水印，原图会被回收
 * @param mbitmap 添加文字的bitmap
 * @param text 水印文本
 * @return 添加水印后的bitmap
 */
fun addWatermark(context: Context, mbitmap: Bitmap, text: String): Bitmap {

    val width = mbitmap.width
    val height = mbitmap.height
    val config = mbitmap.config
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    textPaint.setColor(context.resources.getColor(R.color.colorPrimary45))
    textPaint.setTextSize(DensityUtil.dp2px(14f))
    textPaint.isAntiAlias = true
    // The copy is mutable so the canvas can draw on it; a bitmap with no known config is copied as
    // ARGB_8888.
    val bitmap = if (config == null) {
        mbitmap.copy(Bitmap.Config.ARGB_8888, true)
    } else {
        mbitmap.copy(config, true)
    }

    val canvas = Canvas(bitmap)
    canvas.save()
    // Rotation is about the origin, so rows are laid out in rotated coordinates and each row
    // starts at -width to cover the left area the tilt exposes.
    canvas.rotate(-30f)// 移动的角度
    val textwidth = textPaint.measureText(text)
    var h = 0
    var i = 0
    // Portrait images bound the rows by height, others by width. For height 1000 the step is 80 +
    // 100 = 180, so rows fall at 100, 280, 460, 640, 820 and 1000.
    if (height > width) {
        h = height / 10
        while (h <= height) {
            // 奇数行错开一个文字宽度
            var j = -width + i % 2 * textwidth
            while (j < width) {
                canvas.drawText(text, j, (h + 0).toFloat(), textPaint)
                // Copies sit two text widths apart, leaving a one-width gap that the next row's
                // offset fills.
                j += textwidth * 2
            }
            h += 80 + height / 10

            i++
        }
    } else {
        h = height / 10
        while (h <= width) {
            // 奇数行错开一个文字宽度
            var j = -width + i % 2 * textwidth
            while (j < width) {
                canvas.drawText(text, j, (h + 0).toFloat(), textPaint)
                j += textwidth * 2
            }
            h += 80 + height / 10

            i++
        }
    }
    // The source is recycled, so callers must switch to the returned bitmap.
    mbitmap.recycle()
    canvas.restore()
    return bitmap
}

@JvmName("normalizeStringOf")
fun String.normalizeString(): String = normalizeString(this)

fun normalizeString(input: String): String {

    var filter = input
    val sb = java.lang.StringBuilder()
    // Each character is mapped by CharConverter before lowercasing, so the mapping sees the
    // original case.
    for (c in filter.toCharArray()) {
        sb.append(CharConverter.convert(c))
    }

    filter = sb.toString()

    // Lowercasing uses the device's default locale, so results can differ between locales.
    filter = filter.lowercase(Locale.getDefault())// 字符串全部小写
    return filter
}

@JvmName("rotateBitmapOf")
fun Bitmap.rotateBitmap(orientationDegree: Int): Bitmap? = rotateBitmap(this, orientationDegree)

/**
 * Unlike rotateAndRecycle this keeps the input alive; a null input gives null, and a 0-degree turn
 * may return the same instance.
 */
fun rotateBitmap(bitmap: Bitmap?, orientationDegree: Int): Bitmap? {
    if (bitmap == null) {

        return null
    }
    val m = Matrix()
    m.postRotate(orientationDegree.toFloat())
    return Bitmap.createBitmap(
        bitmap,
        0,
        0,
        bitmap.width,
        bitmap.height,
        m,
        true
    )

}
