/*
 * Shows a SaveOptionsDialog titled with the current photos' title and acts on the option it
 * reports, all inside the block handed to loadInterstitialAd. The dialog is kept in
 * activity.loadDialog. Its listener maps option codes to actions: 0 and 1 request save modes 1 and
 * 2, 2 shares the photo files, and 3 renames using the dialog's text content. Any other code does
 * nothing.
 */
package com.valtanix.ryausid.imageconvert

import app.util.media.loadInterstitialAd
import com.alsatro.dskakl.SaveOptionsDialog
import java.io.File
import app.share.util.file.ShareUtil as OnFormatSelectListener
import app.ui.widget.Callbacks

class PickerDialogListener(private val activity: PhotoEditActivity) : Callbacks.Callback {
    override fun onClick() {
        activity.loadInterstitialAd {
            activity.loadDialog =
                SaveOptionsDialog(activity, activity.photos!!.title)
            activity.loadDialog!!.showInBackStack(activity.supportFragmentManager)
            activity.loadDialog!!.setListener { type, content ->
                when (type) {
                    0 -> {
                        activity.requestSaveMode(1)
                    }

                    1 -> {
                        activity.requestSaveMode(2)
                    }

                    2 -> {
                        // A single path is shared as one file; any other count, including zero,
                        // goes through shareFiles, so three paths become a list of three File
                        // objects in path order.
                        if (activity.photos!!.paths!!.size == 1) {
                            OnFormatSelectListener.shareFile(
                                activity,
                                File(activity.photos!!.paths!![0])
                            )
                        } else {
                            val arrayList: MutableList<File> = ArrayList()
                            val size = activity.photos!!.paths!!.size
                            for (i in 0 until size) {
                                arrayList.add(File(activity.photos!!.paths!![i]))
                            }
                            OnFormatSelectListener.shareFiles(activity, arrayList)
                        }
                    }

                    3 -> {
                        activity.updatePhotoName(content)
                    }
                }
            }
        }
    }
}
