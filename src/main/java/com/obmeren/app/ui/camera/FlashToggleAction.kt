/*
 * Flips the activity's flashMode between off and on, treating any non-off mode as on. It then
 * copies the result into the bound ImageCapture, if one exists.
 */
package com.obmeren.app.ui.camera

import androidx.camera.core.ImageCapture

class FlashToggleAction(
    private val listener: FlashClickListener
) : () -> Unit {
    override fun invoke() {
        if (listener.activity.flashMode != ImageCapture.FLASH_MODE_OFF) {
            listener.activity.flashMode = ImageCapture.FLASH_MODE_OFF
        } else {
            listener.activity.flashMode = ImageCapture.FLASH_MODE_ON
        }
        listener.activity.imageCapture?.flashMode = listener.activity.flashMode
    }
}
