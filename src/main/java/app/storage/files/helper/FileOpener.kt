/*
 * Opens a local file in another app: FileProvider turns it into a content URI, the file's
 * extension gives the MIME type, and a chooser lists the apps that can view it.
 */
package app.storage.files.helper

import android.app.Activity
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

object FileOpener {
    /** Lets the user open the file with an app that views its type. */
    fun open(activity: Activity, file: File) {
        val uri = FileProvider.getUriForFile(activity, "com.cs.scan.ddsmt.fileprovider", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, "打开文件"))
    }
}
