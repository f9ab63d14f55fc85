// Stands in for CameraX's ImageProxy, PlaneProxy and ImageInfo (androidx.camera.core): the frame an analyzer
// receives (the stand-in camera feeds none).
package androidx.camera.core

import java.nio.ByteBuffer

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy : AutoCloseable {
    interface PlaneProxy {
        val buffer: ByteBuffer
        val rowStride: Int
    }

    val planes: Array<PlaneProxy>
    val width: Int
    val height: Int
    val format: Int
    val imageInfo: ImageInfo
    override fun close()
}
