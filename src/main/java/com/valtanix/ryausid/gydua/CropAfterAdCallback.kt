/*
 * On click, passes loadFullAd a block that, for content types 3, 7, 8, 9 and 10, shows the
 * activity's progress dialog and compresses the first result path with Luban, with
 * FileSelectedCallback receiving the compression events.
 */
package com.valtanix.ryausid.gydua

import app.ui.widget.Callbacks
import app.util.media.loadFullAd
import com.alsatro.dskakl.ProgressDialogFragment
import top.zibin.luban.Luban

class CropAfterAdCallback(private val activity: PhotoIdentifyActivity) : Callbacks.Callback {
    override fun onClick() {
        loadFullAd(activity) {
            // Any other content type makes the block do nothing.
            when (activity.contentType) {
                3, 7, 8, 9, 10 -> {
                    // The dialog is created once and stored on the activity, so later clicks reuse
                    // it.
                    if (activity.loadingDialog == null) {
                        activity.loadingDialog = ProgressDialogFragment(activity)
                    }
                    activity.loadingDialog!!.showInBackStack(activity.supportFragmentManager)
                    val compressor = Luban.with(activity)
                    // Precondition: resultPhotoFor and its paths are set and non-empty, since the
                    // non-null assertions and index 0 throw otherwise.
                    compressor.load(activity.resultPhotoFor!!.paths!![0])
                    // Files under 100 KB are left uncompressed by Luban.
                    compressor.ignoreBy(100)
                    compressor.setCompressListener(FileSelectedCallback(activity))
                    compressor.launch()
                }
            }


        }

    }

}
