package com.valvono.photo.identify

class AdapterUpdateTask(private val callback: PhotoCompressCallback): Runnable {
    override fun run() {
        // Replaces the adapter data with resultPhoto's paths, which throws if resultPhoto is null.
        callback.loadAction.activity.adapter.ㄛㄛㄛЖЖбㄛб(
            callback.loadAction.activity.resultPhoto!!.paths
        )
    }
}
