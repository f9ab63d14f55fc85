// Stands in for CameraX's ImageCapture use case (androidx.camera.core) and the camera behind it: takePicture
// draws a fixed-size scene (colour by lens, brighter with flash on, mirrored when the metadata asks), writes it
// as a JPEG to the requested file and reports on the given executor; unbound, it reports an error.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.util.Size
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor

class ImageCapture private constructor(
    val captureMode: Int,
    var flashMode: Int,
    var targetRotation: Int,
    val targetResolution: Size?
) : UseCase() {

    class Metadata {
        var isReversedHorizontal = false
    }

    class OutputFileOptions private constructor(val file: File, val metadata: Metadata) {
        class Builder(private val file: File) {
            private var metadata = Metadata()
            fun setMetadata(metadata: Metadata) = apply { this.metadata = metadata }
            fun build() = OutputFileOptions(file, metadata)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /**
     * Draws a fixed 480x640 scene rather than a camera frame, and ignores captureMode,
     * targetRotation and targetResolution, which CameraX's ImageCapture applies to the picture it
     * saves.
     */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val lens = camera
        executor.execute {
            if (lens == null) {
                callback.onError(ImageCaptureException(ERROR_CAMERA_CLOSED, "Not bound to a valid Camera", null))
                return@execute
            }
            val saved = try {
                FileOutputStream(options.file).use { out ->
                    shoot(lens, options.metadata.isReversedHorizontal).compress(Bitmap.CompressFormat.JPEG, 90, out)
                }
            } catch (e: Exception) {
                callback.onError(ImageCaptureException(ERROR_FILE_IO, "Failed to write ${options.file}", e))
                return@execute
            }
            if (saved) callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file)))
            else callback.onError(ImageCaptureException(ERROR_FILE_IO, "Failed to encode the image", null))
        }
    }

    /** The scene: a backdrop per lens, a dark disc on the left and a bar at the top left. */
    private fun shoot(lens: CameraSelector, mirrored: Boolean): Bitmap {
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val back = lens.lensFacing == CameraSelector.LENS_FACING_BACK
        // FLASH_MODE_AUTO counts as off here, whereas CameraX in auto mode may fire the flash
        // depending on the scene.
        val flash = flashMode == FLASH_MODE_ON
        canvas.drawColor(
            when {
                back && flash -> Color.rgb(170, 210, 245)
                back -> Color.rgb(70, 130, 190)
                flash -> Color.rgb(250, 215, 190)
                else -> Color.rgb(200, 140, 110)
            }
        )
        if (mirrored) canvas.scale(-1f, 1f, WIDTH / 2f, HEIGHT / 2f)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(40, 40, 40) }
        canvas.drawCircle(WIDTH * 0.3f, HEIGHT * 0.5f, WIDTH * 0.2f, paint)
        paint.color = Color.WHITE
        canvas.drawRect(WIDTH * 0.05f, HEIGHT * 0.05f, WIDTH * 0.45f, HEIGHT * 0.12f, paint)
        return bitmap
    }

    class Builder {
        private var captureMode = CAPTURE_MODE_MINIMIZE_LATENCY
        private var flashMode = FLASH_MODE_OFF
        private var rotation = 0
        private var resolution: Size? = null
        fun setCaptureMode(mode: Int) = apply { captureMode = mode }
        fun setFlashMode(mode: Int) = apply { flashMode = mode }
        fun setTargetRotation(rotation: Int) = apply { this.rotation = rotation }
        fun setTargetResolution(size: Size) = apply { resolution = size }
        fun build() = ImageCapture(captureMode, flashMode, rotation, resolution)
    }

    companion object {
        const val FLASH_MODE_AUTO = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
        const val ERROR_FILE_IO = 1
        const val ERROR_CAMERA_CLOSED = 3

        /** The stand-in sensor's picture size. */
        const val WIDTH = 480
        const val HEIGHT = 640
    }
}
