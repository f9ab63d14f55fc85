// Stands in for CameraX's ImageAnalysis use case (androidx.camera.core): the analyzer and its executor are
// kept; the stand-in camera produces no frames, so it is never called.
package androidx.camera.core

import android.util.Size
import java.util.concurrent.Executor

class ImageAnalysis private constructor(var targetRotation: Int, val targetResolution: Size?) : UseCase() {

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    var analyzer: Analyzer? = null
        private set
    private var executor: Executor? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    class Builder {
        private var rotation = 0
        private var resolution: Size? = null
        fun setTargetRotation(rotation: Int) = apply { this.rotation = rotation }
        fun setTargetResolution(size: Size) = apply { resolution = size }
        fun build() = ImageAnalysis(rotation, resolution)
    }
}
