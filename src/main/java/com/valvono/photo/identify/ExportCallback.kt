package com.valvono.photo.identify

import com.valtanix.ryausid.gydua.PhotoIdentifyActivity

import android.widget.Toast
import app.storage.files.helper.FileOpener
import app.ui.widget.Callbacks
import app.util.media.loadInterstitialAd
import app.export.dialog.ExportTypeDialog
import java.io.File

/**
 * Nothing happens when resultPhotoFor is null; the dialog is built only for an existing result and
 * uses its recognised text (its title
 * when there is none).
 */
class ExportCallback(private val activity: PhotoIdentifyActivity) : Callbacks.Callback {
    override fun onClick() {
        loadInterstitialAd(activity) {
            activity.resultPhotoFor?.let {
                // The current time is passed as the dialog's second argument.
                val exportTypeDialog = ExportTypeDialog(activity, System.currentTimeMillis(), it.text ?: it.title)

                exportTypeDialog.setListener(object : ExportTypeDialog.ExportListener {

                    // An empty path means no file was written, so no success toast is shown and
                    // nothing is opened.
                    override fun onExport(path: String) {
                        if (path.isEmpty()) {
                            return
                        }
                        Toast.makeText(activity.application, "导出成功!", Toast.LENGTH_SHORT).show()
                        // 打开文件
                        FileOpener.open(activity, File(path))
                    }
                })

                exportTypeDialog.show()
            }
        }}
}
