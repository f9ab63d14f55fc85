// Stands in for CameraX's Preview use case (androidx.camera.core): target settings are kept and the
// surface provider (a PreviewView) is told when a preview is attached to it.
package androidx.camera.core

import android.util.Size

class Preview private constructor(var targetRotation: Int, val targetResolution: Size?) : UseCase() {

    /** Receives the preview stream; the stand-in's stream is only the attach call. */
    fun interface SurfaceProvider {
        fun onSurfaceRequested(preview: Preview)
    }

    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
        // Called at once, even while unbound. CameraX asks for a surface only once the preview is
        // bound.
        provider?.onSurfaceRequested(this)
    }

    class Builder {
        private var rotation = 0
        private var resolution: Size? = null
        fun setTargetRotation(rotation: Int) = apply { this.rotation = rotation }
        fun setTargetResolution(size: Size) = apply { resolution = size }
        fun build() = Preview(rotation, resolution)
    }
}
