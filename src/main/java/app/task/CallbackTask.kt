package app.task

import okhttp3.internal.concurrent.Task as OnFormatSelectListener

/**
 * Task that runs a callback and returns -1 as its delay.
 */
class CallbackTask(val callback: () -> Unit, name: String, isEnabled: Boolean, label: String, isSecret: Boolean) : OnFormatSelectListener(
    label,
    isSecret
) {
    override fun runOnce(): Long {
        callback()
        // Always -1, returned only after the callback finishes without throwing.
        return -1L
    }
}
