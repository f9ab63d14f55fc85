package common.util.core

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/** File locations: the shared storage root the app writes its folder under, new picture files, and paths behind Uris. */
object FileUtils {
    /** A file [name] in the app's picture folder (external files, else internal) that does not exist yet: "a_1.jpg" when "a.jpg" does. */
    fun createFile(context: Context, name: String): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.filesDir, "pictures")
        dir.mkdirs()
        val dot = name.lastIndexOf('.').let { if (it < 0) name.length else it }
        var file = File(dir, name)
        var n = 1
        while (file.exists()) file = File(dir, name.substring(0, dot) + "_" + n++ + name.substring(dot))
        return file
    }

    fun readFileBytes(path: String): ByteArray = File(path).readBytes()

    fun getRootPath(): File = Environment.getExternalStorageDirectory()

    /** The file path of a file Uri, or the media store's `_data` of a content Uri; null when unknown. */
    fun getRealPathFromUri(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        return context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) else null
        }
    }
}
