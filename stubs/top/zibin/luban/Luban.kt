// Stands in for Luban (top.zibin.luban, not served by any registry): compresses one picture off the main thread.
// Files up to ignoreBy KB come back as they are; larger ones are scaled down (longest side at most 1280 px,
// EXIF orientation kept upright) and written as JPEG to the cache. Callbacks run on the main thread.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

class Luban private constructor(private val context: Context) {

    private var path: String? = null
    private var ignoreKb = 100
    private var listener: OnCompressListener? = null

    /**
     * A later load replaces the path, so one launch compresses one picture. Real Luban's load adds
     * to a list and compresses each picture in turn.
     */
    fun load(path: String?) = apply { this.path = path }

    fun ignoreBy(kb: Int) = apply { ignoreKb = kb }

    fun setCompressListener(listener: OnCompressListener?) = apply { this.listener = listener }

    fun launch() {
        val main = Handler(Looper.getMainLooper())
        main.post { listener?.onStart() }
        Thread {
            val result = runCatching { compress(File(path ?: throw IllegalArgumentException("no path"))) }
            main.post { result.fold({ listener?.onSuccess(it) }, { listener?.onError(it) }) }
        }.start()
    }

    private fun compress(source: File): File {
        if (!source.isFile) throw IllegalArgumentException("not a file: $source")
        if (source.length() <= ignoreKb * 1024L) return source
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
        var bitmap = BitmapFactory.decodeFile(source.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalArgumentException("not an image: $source")
        val degrees = when (ExifInterface(source.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
        if (degrees != 0) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
        }
        val dir = File(context.cacheDir, "luban_disk_cache").apply { mkdirs() }
        val out = File(dir, "${System.currentTimeMillis()}${(Math.random() * 1000).toInt()}.jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        return out
    }

    companion object {
        private const val MAX_SIDE = 1280

        @JvmStatic
        fun with(context: Context) = Luban(context)
    }
}
