package common.util.core

import android.content.Context
import android.os.Environment
import java.io.File

object FileUtils {
    /** A new file [name] in the app's picture folder (external files, else internal). */
    fun createFile(context: Context, name: String): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.filesDir, "pictures")
        dir.mkdirs()
        return File(dir, name)
    }

    fun readFileBytes(path: String): ByteArray = File(path).readBytes()

    /** The shared storage root; the app keeps its copies in `<root>/<app_name>`. */
    fun getRootPath(): File = Environment.getExternalStorageDirectory()
}
