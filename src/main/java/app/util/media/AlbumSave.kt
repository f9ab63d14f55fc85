package app.util.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.media.MediaScannerConnection
import com.cs.scan.ddsmt.R
import common.util.core.FileUtils
import java.io.File

/**
 * Copies each page into `<root>/<app_name>` and has the media scanner register the copy, so
 * gallery apps show it. Returns the copies.
 */
fun saveToAlbum(context: Context, paths: List<String>): List<File> {
    val dir = File(FileUtils.getRootPath(), context.getString(R.string.app_name))
    dir.mkdirs()
    return paths.mapIndexed { i, path ->
        val suffix = path.substringAfterLast('.', "jpg").lowercase()
        // The index keeps names apart when several pages are copied in the same millisecond, e.g.
        // <millis>_0.png and <millis>_1.png. A path without a dot gets the suffix jpg.
        val target = File(dir, "${System.currentTimeMillis()}_$i.$suffix")
        copyFile(path, target.absolutePath)
        // jpg maps to image/jpeg. Any other suffix is used as given, e.g. png gives image/png.
        val mime = "image/" + if (suffix == "jpg") "jpeg" else suffix
        MediaScannerConnection.scanFile(context, arrayOf(target.absolutePath), arrayOf(mime), null)
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)))
        target
    }
}
