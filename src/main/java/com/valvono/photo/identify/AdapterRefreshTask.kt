/*
 * Runnable that refreshes one photo item after compression; after the last path it also closes the
 * loading dialog and reloads the adapter.
 */
package com.valvono.photo.identify

import com.valtanix.ryausid.gydua.PhotoIdentifyActivity

class AdapterRefreshTask(private val callback: PhotoCompressCallback): Runnable {
    override fun run() {
        callback.loadAction.activity.refreshPhotoItem(
            callback.loadAction.index
        )
        // For example, with three paths only position 2 runs this final step.
        if (callback.position == callback.loadAction.photo.paths!!.size - 1) {
            // 最后一个图片处理完后
            callback.loadAction.activity.loadingDialog?.dismiss()
            callback.loadAction.activity.adapter.setNewInstance(
                callback.loadAction.activity.marketPhoto!!.paths
            )
        }
    }
}
