/*
 * Feeds CameraX analysis frames to a ZXing reader. Each YUV_420_888 frame has its luminance plane
 * copied into a packed array, which is binarized and decoded, and the result goes to
 * resultCallback. Both reader and resultCallback must be assigned before the first frame. Frames
 * in any other format are logged and closed with no callback.
 */
package com.valtanix.ryausid.gydua

import android.graphics.ImageFormat
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import kotlin.math.min

class BarcodeAnalyzer : ImageAnalysis.Analyzer {

    /**
     * Reused between frames and reallocated only when the plane's byte count changes.
     */
    private var yBytes = ByteArray(0)
    lateinit var reader: MultiFormatReader
    lateinit var resultCallback: (String?) -> Unit


    fun extractYPlane(image: ImageProxy): ByteArray {
        image.planes.apply {
            val buffer = get(0).buffer
            buffer.rewind()

            val bytes = buffer.remaining()
            if (yBytes.size != bytes) {
                Log.w("BarcodeAnalyzer", "swap buffer since size ${yBytes.size} != $bytes")
                yBytes = ByteArray(bytes)
            }

            for (row in 0 until image.height) {
                buffer.get(yBytes, row * image.width, image.width)

                // This skips row padding. With width 640 and rowStride 704, the position moves
                // from start+640 to start+704, where the next row begins; the clamp keeps it
                // within the buffer after the last row.
                buffer.position(min(bytes, buffer.position() - image.width + get(0).rowStride))
            }
            return yBytes
        }
    }

    override fun analyze(image: ImageProxy) {
        if (ImageFormat.YUV_420_888 != image.format) {
            Log.e("BarcodeAnalyzer", "expect YUV_420_888, now = ${image.format}")
            image.close()
            return
        }
        val height = image.height
        val width = image.width

        val source = PlanarYUVLuminanceSource(
            extractYPlane(image),
            width,
            height,
            0,
            0,
            width,
            height,
            false
        )

        //这里一定要记得关闭并释放 imageProxy 图片资源
        image.close()

        val bitmap = BinaryBitmap(HybridBinarizer(source))
        try {
            val result = reader.decode(bitmap)
            resultCallback.invoke(result.text)
        } catch (e: Exception) {
            // Decode failures also reach the callback, as the exception message, which may be
            // null.
            resultCallback.invoke(e.message)
        }
    }

}
