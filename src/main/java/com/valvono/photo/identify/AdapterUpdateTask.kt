/*
 * Runnable that reloads the activity adapter with the result photo's paths; resultPhoto must be
 * non-null when it runs.
 */
package com.valvono.photo.identify

import com.valtanix.ryausid.gydua.PhotoIdentifyActivity

class AdapterUpdateTask(private val callback: PhotoCompressCallback): Runnable {
    override fun run() {
        callback.loadAction.activity.adapter.setNewInstance(
            callback.loadAction.activity.resultPhoto!!.paths
        )
    }
}
