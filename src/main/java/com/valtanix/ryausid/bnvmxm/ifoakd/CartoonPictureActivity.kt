/*
 * Loads a local picture, sends it with a fresh token through ApiClient's cartoon call, and
 * replaces the preview with the returned picture. An unknown type or a missing file ends the
 * screen at once. The result bytes gate both buttons: until a decodable answer arrives, save and
 * share only show a toast. File and network work runs on the IO dispatcher inside an
 * activity-owned scope that onDestroy cancels.
 */
package com.valtanix.ryausid.bnvmxm.ifoakd

import android.content.ContentValues
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.api.core.ApiClient
import app.common.util.ToastUtil
import app.data.remote.token.TokenHelper
import app.share.util.file.ShareUtil
import app.ui.widget.Callbacks
import app.util.media.getStoragePermissions
import app.util.media.requestPermissions
import com.cs.scan.ddsmt.R
import com.valtanix.ryausid.usjdjf.BaseActivity
import common.util.core.FileUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the picture at extra `imageUri` with the effect extra `type` names (type 4 at extra
 * `target_age`), computed by the cloud image service; the result can be saved to the album or shared.
 */
class CartoonPictureActivity : BaseActivity() {

    /**
     * 0 when the extra is absent, and 0 has no EFFECTS entry, so the screen closes.
     */
    private var type = 0
    private var targetAge = 0
    /**
     * Encoded bytes as the service sent them; set only once they decode to a bitmap.
     */
    private var result: ByteArray? = null
    /**
     * MainScope runs on the main thread, so its launches may update views directly.
     */
    private val scope = MainScope()

    override fun getLayoutId(): Int = R.layout.activity_cartoon_picture

    override fun initView(savedInstanceState: Bundle?) {
        type = intent.getIntExtra("type", 0)
        targetAge = intent.getIntExtra("target_age", 0)
        val path = intent.getStringExtra("imageUri")
        val effect = EFFECTS[type]
        // E.g. type 5 has no entry, so the screen toasts and finishes before any request.
        if (effect == null || path == null || !File(path).exists()) {
            ToastUtil.show("图片不可用")
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_title).text = effect.second
        findViewById<ImageView>(R.id.iv_picture).setImageBitmap(BitmapFactory.decodeFile(path))
        convert(path, effect.first)
    }

    override fun initListener() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        Callbacks.setOnClick(findViewById(R.id.tv_save)) {
            if (result == null) ToastUtil.show("图片处理中，请稍候")
            else requestPermissions(getStoragePermissions(), 1) { saveToAlbum() }
        }
        Callbacks.setOnClick(findViewById(R.id.tv_share)) {
            // Copied into a local val so the smart cast to non-null holds in the else branch.
            val bytes = result
            if (bytes == null) ToastUtil.show("图片处理中，请稍候")
            else ShareUtil.shareFile(this, File(File(cacheDir, "share").apply { mkdirs() }, "${System.currentTimeMillis()}.png").apply { writeBytes(bytes) })
        }
    }

    /** Sends the picture and the effect with a fresh access token; shows the answer or a toast. */
    private fun convert(path: String, option: String) {
        findViewById<View>(R.id.pb_loading).visibility = View.VISIBLE
        TokenHelper.requestToken(this, null) { token ->
            scope.launch {
                // A null or empty token skips the request and ends in the failure toast.
                val image = if (token.isNullOrEmpty()) null else try {
                    withContext(Dispatchers.IO) {
                        // NO_WRAP keeps the Base64 text on one line.
                        val body = hashMapOf("image" to Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP), "option" to option)
                        // Only the age effect sends target_age, as text: 30 becomes "30".
                        if (type == 4) body["target_age"] = targetAge.toString()
                        ApiClient(1).createService().cartoon(token, body).image?.let { Base64.decode(it, Base64.DEFAULT) }
                    }
                } catch (e: Exception) {
                    // Any exception from reading the file, the request or Base64 decoding ends
                    // like an empty answer: null, then the failure toast.
                    null
                }
                findViewById<View>(R.id.pb_loading).visibility = View.GONE
                // Bytes that decode from Base64 but are not an image give a null bitmap, which
                // also counts as a failure.
                val bitmap = image?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                if (bitmap == null) {
                    ToastUtil.show("处理失败，请重试")
                    return@launch
                }
                result = image
                findViewById<ImageView>(R.id.iv_picture).setImageBitmap(bitmap)
            }
        }
    }

    /** Writes the result to `<root>/<app_name>/<millis>.png` and registers it with the media store. */
    private fun saveToAlbum() {
        val dir = File(FileUtils.getRootPath(), getString(R.string.app_name)).apply { mkdirs() }
        val file = File(dir, "${System.currentTimeMillis()}.png")
        // With no result the method returns before any file is created.
        file.writeBytes(result ?: return)
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DATA, file.path)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        // A failed insert is ignored; the scan broadcast and the success toast still follow.
        try {
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } catch (_: Exception) {
        }
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        ToastUtil.show("保存成功")
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        /** Effect per type: the service's option and the title shown. */
        val EFFECTS = mapOf(
            2 to ("anime" to "动漫脸"),
            3 to ("pencil" to "素描"),
            4 to ("age" to "年龄变换"),
            6 to ("color_pencil" to "彩铅画"),
            11 to ("oil" to "油画"),
            12 to ("gray" to "黑白照"),
            23 to ("nostalgia" to "怀旧照"),
        )
    }
}
