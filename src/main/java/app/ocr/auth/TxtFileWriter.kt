package app.ocr.auth

import android.app.Activity
import app.share.util.file.ShareUtil
import java.io.File
import java.io.IOException

object TxtFileWriter {
    /** Writes content to txt/<id>.txt in the app's files; returns its path, or "" on failure. */
    fun writeTxtToFile(activity: Activity, id: Long, content: String?): String = try {
        // Null content writes an empty file. An existing file for this id is overwritten.
        File(dir(activity), "$id.txt").apply { writeText(content ?: "") }.absolutePath
    } catch (e: IOException) {
        ""
    }

    /**
     * Writes content in the export type picked (1 PDF, 2 DOC as rich text, which word processors
     * open, anything else TXT) beside the text files; returns its path, or "" on failure.
     */
    fun writeToFile(activity: Activity, id: Long, content: String?, type: Int): String {
        // Only types 1 and 2 have their own format; every other type falls back to plain text.
        if (type != 1 && type != 2) return writeTxtToFile(activity, id, content)
        return try {
            val file = File(dir(activity), if (type == 1) "$id.pdf" else "$id.doc")
            // The PDF goes through ShareUtil. The DOC file is RTF text saved under a .doc name.
            if (type == 1) ShareUtil.writeTextPdf(content ?: "", file) else file.writeText(rtf(content ?: ""))
            file.absolutePath
        } catch (e: IOException) {
            ""
        }
    }

    /**
     * Falls back to internal storage when external storage is unavailable. mkdirs() leaves an
     * existing directory as it is.
     */
    private fun dir(activity: Activity) =
        (activity.getExternalFilesDir("txt") ?: File(activity.filesDir, "txt")).apply { mkdirs() }

    private fun rtf(text: String) = buildString {
        // The header sets ANSI RTF with SimSun as font 0, at size 24 half-points (12 pt).
        append("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 SimSun;}}\\f0\\fs24 ")
        text.forEach { c ->
            when {
                // These are RTF control characters, so they are escaped with a backslash.
                c == '\\' || c == '{' || c == '}' -> append('\\').append(c)
                c == '\n' -> append("\\par\n")
                c.code > 127 -> append("\\u").append(c.code.toShort()).append('?')
                else -> append(c)
            }
        }
        append('}')
    }
}
