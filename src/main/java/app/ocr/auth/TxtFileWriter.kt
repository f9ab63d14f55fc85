package app.ocr.auth

import android.app.Activity
import java.io.File
import java.io.IOException

object TxtFileWriter {
    /** Writes content to txt/<id>.txt in the app's files; returns its path, or "" on failure. */
    fun writeTxtToFile(activity: Activity, id: Long, content: String?): String = try {
        val dir = activity.getExternalFilesDir("txt") ?: File(activity.filesDir, "txt")
        dir.mkdirs()
        File(dir, "$id.txt").apply { writeText(content ?: "") }.absolutePath
    } catch (e: IOException) {
        ""
    }
}
