/*
 * Updates a PhotoIdentifyActivity's photo state according to content, run as a no-argument
 * function. With null or empty content it clears marketPhoto and cardPhoto, then refreshes the
 * adapter, using resultPhoto's paths for the double-page card kinds. Otherwise it copies
 * cardPhoto's pages into a new marketPhoto, shows the loading dialog and compresses each page on a
 * background thread with Luban. Each compressed file is decoded, rotated by its EXIF angle and
 * passed to activity.setPhoto. A shared counter tracks finished pages so the UI-thread adapter
 * refresh gets the latest index.
 */
package com.valtanix.ryausid.gydua

import android.graphics.BitmapFactory
import android.util.Log
import android.widget.ImageView
import app.util.media.getExifRotation
import app.util.media.rotateBitmap
import com.bumptech.glide.Glide
import com.alsatro.dskakl.ProgressDialogFragment
import com.cs.scan.ddsmt.R
import com.tfhjd.aslzkx.Photo
import com.valvono.photo.identify.AdapterRefreshTask
import com.valvono.photo.identify.PhotoCompressCallback
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/**
 * Keeps the activity, whose fields it reads and writes directly, and content, which picks the
 * branch in invoke and is passed on to setPhoto.
 */
class ContentHandleAction(private val activity: PhotoIdentifyActivity,private val content: String?): () -> Unit {


    override fun invoke() {
        if (content.isNullOrEmpty()) {
            activity.marketPhoto = null
            activity.cardPhoto = null
            // The two-image preview applies only when contentType is 1 and contentText contains
            // one of the three listed kinds; only these fill iv_one and iv_two.
            if (activity.contentType == 1 && (activity.contentText.contains("身份证") || activity.contentText.contains("户口本(双拼)") || activity.contentText.contains("卡证(双拼)"))) {
                val pages: MutableList<String> = ArrayList<String>()
                pages.addAll(activity.cardPhoto!!.paths!!)
                activity.cardPhoto = Photo(
                    pages,
                    activity.cardPhoto!!.type,
                    activity.cardPhoto!!.title,
                    if (activity.contentText != null) activity.contentText!! else "",
                    0,
                    activity.cardPhoto!!.id
                )
                // Index 0 goes to iv_one and every later index to iv_two, so with three paths
                // iv_two ends up showing the third one.
                var i = 0
                val len = activity.resultPhoto!!.paths!!.size
                while (i < len) {
                    if (i == 0) {
                        Glide.with(activity).load(activity.resultPhoto!!.paths!![i])
                            .into(activity.findViewById<ImageView>(R.id.iv_one))
                    } else {
                        Glide.with(activity).load(activity.resultPhoto!!.paths!![i])
                            .into(activity.findViewById<ImageView>(R.id.iv_two))
                    }
                    ++i
                }
                activity.adapter.setNewData(activity.resultPhoto!!.paths)
            } else {
                activity.adapter.setNewData(activity.cardPhoto!!.paths)
            }
        } else {
            // pages is a new list, so marketPhoto does not hold the same list object as cardPhoto,
            // though it starts with the same path strings.
            val pages =
                ArrayList<String>()
            pages.addAll(activity.cardPhoto!!.paths!!)
            activity.marketPhoto = Photo(
                pages,
                activity.cardPhoto!!.type,
                activity.cardPhoto!!.title,
                if (activity.contentText != null) activity.contentText!! else "",
                0,
                activity.cardPhoto!!.id
            )
            val photo = activity.marketPhoto
            if (photo != null) {
                // Ref.IntRef gives all listener callbacks one mutable counter to share; it starts
                // at 0 and counts pages that decoded successfully.
                val current = Ref.IntRef()
                current.element = 0
                if (activity.loadingDialog == null) {
                    activity.loadingDialog = ProgressDialogFragment(activity)
                }
                // The dialog is shown before the background thread starts, and its presence later
                // gates each adapter refresh.
                activity.loadingDialog!!.showInBackStack(activity.supportFragmentManager)
                activity.current = current.element
                // Compress every page off the main thread before handing it to the activity
                thread {
                    // Each page gets its own Luban request with an ignore threshold of 100; i is
                    // fixed per iteration, so each callback knows which page it handles.
                    for (i in 0 until photo.paths!!.size) {
                        Luban.with(activity).load(photo.paths!![i]).ignoreBy(100)
                            .setCompressListener(object : OnCompressListener {
                                override fun onStart() {}
                                override fun onSuccess(file: File) {
                                    val options = BitmapFactory.Options()
                                    // The angle is read from the compressed file, and rotateBitmap
                                    // runs only for a nonzero angle, so 0 keeps the decoded bitmap
                                    // as it is.
                                    val degree = getExifRotation(file.absolutePath)
                                    var bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
                                    if (degree != 0) {
                                        bitmap = rotateBitmap(bitmap, degree)
                                    }
                                    // A failed decode gives null, and then that page neither
                                    // reaches setPhoto nor advances current.
                                    if (bitmap != null) {
                                        activity.setPhoto(
                                            bitmap,
                                            content,
                                            i
                                        )
                                        if (activity.contentType == 1 && (activity.contentText.contains(
                                                "身份证"
                                            ) || activity.contentText.contains("户口本(双拼)") || activity.contentText.contains(
                                                "卡证(双拼)"
                                            ))
                                        ) {
                                            if (i == 0) {
                                                Glide.with(activity).load(activity.marketPhoto!!.paths!![i])
                                                    .into(activity.findViewById<ImageView>(R.id.iv_one))
                                            } else {
                                                Glide.with(activity).load(activity.marketPhoto!!.paths!![i])
                                                    .into(activity.findViewById<ImageView>(R.id.iv_two))
                                            }
                                            // cardPhoto is rebuilt from marketPhoto after each
                                            // page, so it reflects marketPhoto's paths as they
                                            // stand after setPhoto for that page.
                                            val pages: MutableList<String> = ArrayList<String>()
                                            pages.addAll(activity.marketPhoto!!.paths!!)
                                            activity.cardPhoto = Photo(
                                                pages,
                                                activity.marketPhoto!!.type,
                                                activity.marketPhoto!!.title,
                                                if (activity.contentText != null) activity.contentText!! else "",
                                                0,
                                                activity.marketPhoto!!.id
                                            )

                                            // Only the page with the last index logs, and the log
                                            // call is posted to the UI thread.
                                            if(i == photo.paths!!.size - 1){
                                                activity.runOnUiThread(Runnable {  Log.i(ContentHandleAction::class.java.simpleName , "复原界面")})
                                            }
                                        }
                                        // current is incremented on the callback thread, but
                                        // current.element - 1 is read only when the posted
                                        // runnable runs, so two pages finishing close together may
                                        // both see the later count.
                                        current.element++
                                        activity.runOnUiThread(Runnable {
                                            if (activity.loadingDialog != null) {
                                                AdapterRefreshTask(PhotoCompressCallback(PhotoCompressCallback.LoadAction(activity, i, photo), current.element - 1)).run()
                                            }
                                        })
                                    }
                                }

                                // A failed compression is dropped: the page never reaches setPhoto
                                // and current does not count it.
                                override fun onError(e: Throwable) {}
                            }).launch()
                    }
                }
            }
        }
    }
}
