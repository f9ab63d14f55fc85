// Stands in for CameraX's ImageCaptureException (androidx.camera.core): a capture failure with its error kind.
package androidx.camera.core

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) : Exception(message, cause)
