// Stands in for CameraX's AspectRatio (androidx.camera.core): the two ratio constants.
package androidx.camera.core

object AspectRatio {
    const val RATIO_4_3 = 0
    const val RATIO_16_9 = 1
}
