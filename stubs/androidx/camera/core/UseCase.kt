// Stands in for CameraX's UseCase (androidx.camera.core): what Preview, ImageCapture and ImageAnalysis share,
// the camera and lifecycle owner they are bound to (set by ProcessCameraProvider).
package androidx.camera.core

import androidx.lifecycle.LifecycleOwner

abstract class UseCase {
    /** The camera this use case is bound to, null while unbound. */
    var camera: CameraSelector? = null
        internal set
    internal var owner: LifecycleOwner? = null
}
