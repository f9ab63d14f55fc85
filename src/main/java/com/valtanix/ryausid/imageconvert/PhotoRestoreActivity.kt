/*
 * Restores one picture and keeps the result as a renamable document. initView shows the first path
 * of the Photo passed as "photos" and sets the right-hand button to "下一步". Pressing it shows a
 * progress dialog and runs restoreImage, which compresses the picture with Luban, gets a token
 * through TokenHelper, Base64-encodes the compressed bytes and hands them to
 * viewModel.updateImage. RestoreResultObserver, registered on restoreResult in observeData,
 * dismisses the dialog, writes the returned image to filesDir, shows it, inserts a PhotoGroup and
 * switches the button to "重命名". From then on, pressing the button opens an InputDialog whose input
 * renames that PhotoGroup through viewModel.update.
 */
package com.valtanix.ryausid.imageconvert

import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bvjkd.askdf.BizDataResponse
import com.alsatro.dskakl.ProgressDialogFragment
import com.cs.scan.ddsmt.R
import com.milavia.wyajs.RecognitionViewModel
import com.valtanix.ryausid.usjdjf.BaseVmActivity
import com.tfhjd.aslzkx.Photo
import com.database.entity.PhotoGroup
import app.data.remote.token.TokenHelper
import app.ui.widget.Callbacks as ClickUtil
import app.common.util.ConfigStore as SpUtil
import common.util.kit.StatusBarUtil
import common.util.core.FileUtils.readFileBytes
import app.export.dialog.InputDialog
import org.koin.androidx.viewmodel.ext.android.getViewModel
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import com.google.gson.Gson
import java.io.File
import java.util.HashMap

class PhotoRestoreActivity : BaseVmActivity<RecognitionViewModel>() {
    /**
     * Set from the "photos" extra in initView; restoreImage and the rename dialog use it with
     * `!!`, so both need that extra with a non-empty paths list.
     */
    private var photo: Photo? = null
    private var dialog: InputDialog? = null
    /**
     * Created on the first "下一步" press and reused; the failure paths in restoreImage and the
     * result observer dismiss it.
     */
    private var picker: ProgressDialogFragment? = null
    /**
     * Null until RestoreResultObserver saves a result; the rename path uses it with `!!`, and that
     * path is only reachable after the observer has set the button to "重命名".
     */
    private var photoGroup: PhotoGroup? = null

    override fun initViews() {
    }

    override fun createViewModel(): RecognitionViewModel {
        return getViewModel<RecognitionViewModel>()
    }

    override fun observeData() {
        // Registered once here, so every restoreResult value goes through the same
        // RestoreResultObserver.
        viewModel.restoreResult.observe(this, RestoreResultObserver())

    }


    /**
     * Luban compresses the first picture (files under 100 KB pass through unchanged); the resulting
     * file is what gets uploaded.
     */
    private fun restoreImage() {
        val photoInfo = Luban.with(this)
        // Only paths[0] is compressed and sent, even when the Photo holds more paths.
        photoInfo.load(photo!!.paths!![0])
        photoInfo.ignoreBy(100)
        photoInfo.setCompressListener(object : OnCompressListener {
            override fun onStart() {
            }

            override fun onSuccess(file: File) {
                // The token is requested only after compression succeeds, so the upload uses the
                // compressed file.
                TokenHelper.requestToken(this@PhotoRestoreActivity, null,
                    object : TokenHelper.StringCallback {
                        override fun onResult(result: String?) {
                            try {
                                // NO_WRAP keeps the output on one line; a 3-byte file becomes 4
                                // characters with no newline.
                                val encode =
                                    Base64.encode(
                                        readFileBytes(file.path),
                                        Base64.NO_WRAP
                                    )
                                val image = String(encode)
                                val photoMap = HashMap<String, String>()
                                // The request body is a single "image" entry holding the whole
                                // encoded file.
                                photoMap["image"] = image
                                if (!result.isNullOrEmpty()) {
                                    viewModel.updateImage(result, photoMap)
                                } else {
                                    // Without a token nothing is sent and no result comes back.
                                    picker?.dismiss()
                                }
                            } catch (e: Exception) {
                                // Read or encode failures are only logged; dismissing the dialog
                                // ends the wait.
                                e.printStackTrace()
                                picker?.dismiss()
                            }
                        }
                    })
            }

            // A compression failure ends the attempt here, and no token is requested.
            override fun onError(e: Throwable) {
                picker?.dismiss()
            }
        }).launch()
    }

    override fun getLayoutId(): Int {
        // layout resource id
        return 2131427373
    }


    /**
     * Shows the restored picture and keeps it as a document; "重命名" then renames that document.
     */
    private inner class RestoreResultObserver : Observer<BizDataResponse> {
        override fun onChanged(response: BizDataResponse) {
            // The dialog is dismissed before the null check, so a response without an image still
            // closes it.
            picker?.dismiss()
            val image = response.image ?: return
            // The current millisecond in the name gives each restore its own file.
            val file = File(filesDir, "restore_${System.currentTimeMillis()}.jpg")
            file.writeBytes(Base64.decode(image, Base64.DEFAULT))
            Glide.with(this@PhotoRestoreActivity).load(file).into(findViewById<ImageView>(R.id.iv_tensile_content))
            val group = PhotoGroup()
            // The document title is whatever the title view shows, which initView set to "图像恢复".
            group.setTitle(findViewById<TextView>(R.id.tv_title).text.toString())
            group.setTime(System.currentTimeMillis())
            // Images are stored as a JSON array of paths, here with one entry.
            group.setImages(Gson().toJson(listOf(file.absolutePath)))
            photoGroup = group
            // The id emitted on saveLiveData is written into group, so the object later used for
            // renaming carries it.
            viewModel.saveLiveData.observe(this@PhotoRestoreActivity) { group.setId(it) }
            viewModel.insert(group, "save_tensile_insert")
            // The same flag is set again after a successful rename.
            SpUtil.put("isrefresh", true)
            // Changing this text switches the right button from restoring to renaming.
            findViewById<TextView>(R.id.tv_right).text = "重命名"
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The title bar is given padding for the status bar.
        val topView: RelativeLayout = findViewById<View>(R.id.rl_top) as RelativeLayout
        topView?.let {
            StatusBarUtil.setTitleBarPadding(this, it)
        }
        val intent = intent
        if (intent != null) {
            photo = intent.getParcelableExtra("photos")
        }
        if (photo != null) {
            Glide.with(this)
                .load(photo!!.paths!![0])
                .into(findViewById<ImageView>(R.id.iv_tensile_content))
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            SpUtil.put("isFirst", true)
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = "图像恢复"
        findViewById<TextView>(R.id.tv_right).text = "下一步"
        ClickUtil.setOnClick(findViewById<TextView>(R.id.tv_right), object : ClickUtil.Callback {
            override fun onClick() {
                // The button's text alone decides which of the two actions runs.
                if (findViewById<TextView>(R.id.tv_right).text.toString().trim() == "下一步") {
                    if (picker == null) {
                        picker = ProgressDialogFragment(this@PhotoRestoreActivity, 2)
                    }
                    picker?.showInBackStack(supportFragmentManager)
                    picker?.updateProgress(0, 2)
                    restoreImage()
                } else if (findViewById<TextView>(R.id.tv_right).text.toString().trim() == "重命名") {
                    // The dialog is built once, so its prefilled values stay those taken at the
                    // first rename press.
                    if (dialog == null) {
                        dialog = InputDialog(
                            this@PhotoRestoreActivity,
                            "重命名",
                            findViewById<TextView>(R.id.tv_title).text.toString().trim(),
                            photo!!.title
                        )
                    }
                    // The listener is replaced on every press, so only the latest one receives
                    // input.
                    dialog?.setOnInputListener(object : InputDialog.OnInputListener {
                        override fun onInput(content: String) {
                            // An empty input changes nothing.
                            if (content.isNotEmpty()) {
                                photoGroup!!.setTitle(content)
                                viewModel.update(photoGroup!!, "update_tensile_insert")
                                // Each confirmed rename adds another observer on result.
                                // Only the "update_tensile_insert" result updates the title and
                                // sets "isrefresh".
                                viewModel.result.observe(this@PhotoRestoreActivity) {
                                    if (it == "update_tensile_insert") {
                                        SpUtil.put("isrefresh", true)
                                        findViewById<TextView>(R.id.tv_title).text = content
                                    }
                                }
                            }
                        }
                    })
                    dialog?.show()
                }
            }
        })
    }
}
