/*
 * Callable that switches the activity's lens through switchCamera when invoked.
 */
package com.obmeren.app.ui.camera

class SwitchCameraAction(
    private val listener: SwitchCameraListener
) : () -> Unit {
    override fun invoke() {
        listener.activity.switchCamera()
    }
}
