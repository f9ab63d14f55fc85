/*
 * Stateless analyzer that closes every frame right away, letting CameraX deliver the next one.
 */
package com.obmeren.app.ui.camera

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

object RotationAnalyzer : ImageAnalysis.Analyzer {
    override fun analyze(image: ImageProxy) {
        image.imageInfo.rotationDegrees
        image.close()
    }
}
