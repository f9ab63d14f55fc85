/*
 * Shows the device's images as a four-column grid led by a camera cell and lets the user pick one
 * photo, then opens CartoonPictureActivity with it. Images come from a MediaStore query in
 * queryImages, which rebuilds the items list that ImageAdapter shares and redraws. Taps update
 * selectedMap, selectedUris and the adapter's own selection state together, and each tap clears
 * all three before adding to them. The confirm button runs confirmSelection, which routes by type.
 * The camera cell starts ComicCameraActivity, and its result is preselected at grid position 1.
 */
package com.obmeren.app.ui.camera

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.main.ui.bean.Item
import app.feature.main.ui.dialog.FormatDialog
import app.util.media.CAMERA_STORAGE_PERMISSIONS
import app.util.media.loadBannerAd
import app.util.media.requestPermissions
import app.util.media.loadInterstitialAd
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import app.ui.widget.Callbacks
import app.common.util.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cs.scan.ddsmt.R
import com.valtanix.ryausid.bnvmxm.ifoakd.CartoonPictureActivity
import com.valtanix.ryausid.usjdjf.BaseActivity
import kotlinx.android.synthetic.main.activity_image_picker.*
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Locale

class PhotoPickerActivity : BaseActivity() {

    /**
     * The same code starts ComicCameraActivity and is how onActivityResult recognises its result.
     */
    private val requestCode = 0x01
    /**
     * Read from the "type" extra in initView, default 1. confirmSelection routes by it, and
     * onActivityResult uses it to choose between checked and selected state.
     */
    var type = 1
    private val items = ArrayList<Item>()
    /**
     * Keyed by adapter position. It holds at most one entry because every writer clears it first.
     */
    var selectedMap = mutableMapOf<Int, Boolean>()
    /**
     * Holds at most one path, and confirmSelection reads only index 0.
     */
    val selectedUris = mutableListOf<String>()
    /**
     * Filled only when type is 7, after a camera capture.
     */
    private val pendingPaths = mutableListOf<String>()
    var adapter: ImageAdapter? = null
    /**
     * From the "isCameraToGallery" extra. When true, the string "111" is posted on the default
     * EventBus on a camera tap and after a direct route in confirmSelection.
     */
    var cameraToGallery = false

    private var dialog: FormatDialog? = null


    /**
     * Acts only on this activity's camera request when it returns RESULT_OK with an "imageUri"
     * extra.
     */
    override fun onActivityResult(reqCode: Int, resCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resCode, data)
        if (reqCode == requestCode && resCode == RESULT_OK && data != null) {
            val path = data.getStringExtra("imageUri")
            if (path != null) {
                // ComicCameraActivity (started with isTake) has already registered the photo in the
                // media store; the scan broadcast only asks for it to be indexed.
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$path")
                    ))
                // The one-second delay gives the scan time before the query runs. The selection
                // below is set now and survives the reload because queryImages only notifies.
                Handler().postDelayed({ reloadImages() }, 1000)

                // Every selection store is emptied, so the captured photo at position 1 ends up as
                // the only choice.
                adapter!!.clearSelection()
                selectedMap.clear()
                pendingPaths.clear()
                selectedUris.clear()
                selectedMap[1] = true
                // Type 7 marks the cell as checked and shows a label ending in 1/2. Other types
                // use the regular selected state.
                if (type == 7) {
                    pendingPaths.add(path)
                    adapter!!.setItemChecked(1, true)
                    findViewById<TextView>(R.id.tv_sure).text = "下一步1/2"
                } else {
                    selectedUris.add(path)
                    adapter!!.setItemSelected(1, true)
                    findViewById<TextView>(R.id.tv_sure).text = "下一步"
                }
                adapter?.notifyItemChanged(1)
            }
        }
    }




    private fun openCamera() {
        val intent = Intent(this, ComicCameraActivity::class.java)
        intent.putExtra("isTake", true)
        startActivityForResult(intent, requestCode)
    }



    /**
     * An empty selection shows a toast. Types outside the listed values return without doing
     * anything, and type 4 returns before the EventBus post.
     */
    private fun confirmSelection() {
        if (selectedUris.size > 0) {
            when (type) {
                4 -> {
                    // The dialog is created once and reused. The listener is replaced on every
                    // call.
                    if (dialog == null) {
                        dialog = FormatDialog(this)
                    }
                    dialog!!.setOnFormatSelectListener(object : FormatDialog.OnFormatSelectListener {
                        // The chosen value is forwarded as the "target_age" extra along with the
                        // type and the photo path.
                        override fun onFormatSelect(age: Int) {
                            val intent =
                                Intent(this@PhotoPickerActivity, CartoonPictureActivity::class.java)
                            intent.putExtra("type", type)
                            intent.putExtra("imageUri", selectedUris[0])
                            intent.putExtra("target_age", age)
                            startActivity(intent)
                            finish()
                        }
                    })
                    dialog!!.show()
                    return
                }

                2, 3, 6, 23, 11, 12 -> {
                    val intent = Intent(this@PhotoPickerActivity, CartoonPictureActivity::class.java)
                    intent.putExtra("type", type)
                    intent.putExtra("imageUri", selectedUris[0])
                    startActivity(intent)
                    finish()
                }

                else -> return

            }

            // Reached only for the directly routed types. finish() does not stop execution, so the
            // post still happens.
            if (cameraToGallery) {
                EventBus.getDefault().post("111")
            }


        } else {
            ToastUtil.show("未选择照片")
        }
    }

    /**
     * Returns null when the store has no rows or the query fails; in that case items holds only the camera cell,
     * and the adapter is not notified.
     */
    private fun queryImages(context: Context): List<String>? {
        // The list is rebuilt from scratch on each call, so a reload never duplicates cells.
        items.clear()
        items.add(Item("", ImageAdapter.CAMERA)) // the camera cell leads the grid, so pictures start at position 1

        val resultList: MutableList<String> = ArrayList()
        val contentProviderUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        // With no projection, selection or sort order, rows arrive in whatever order the provider
        // returns them.
        val cursor = contentResolver.query(contentProviderUri, null, null, null, null)
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            return null
        }
        while (cursor.moveToNext()) {
            val imgPath =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // lastIndexOf gives -1 when there is no dot, so the whole path becomes the suffix and
            // is rejected. For example, "/x/a.JPG" yields "jpg".
            val suffixIndex = imgPath.lastIndexOf(".") + 1
            val lastIndex = imgPath.length
            val suffix: String = imgPath.substring(suffixIndex, lastIndex).lowercase(Locale.getDefault())
            if (suffix != "jpg" && suffix != "png" && suffix != "jpeg" && suffix != "bmp") {
                continue
            }
            // Rows whose file no longer exists on disk are skipped.
            if (File(imgPath).exists()) {
                resultList.add(imgPath)
            }
        }
        cursor.close()

        // Rows are added in reverse. For example, query rows [a, b, c] produce items [camera, c,
        // b, a].
        for (el in resultList.asReversed()) {
            items.add(Item(el, 1))
        }



        adapter?.notifyDataSetChanged()

        // Returned in query order, not reversed. reloadImages ignores the value.
        return resultList
    }

    @SuppressLint("CheckResult")
    private fun reloadImages() {
        queryImages(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_picker
    }

    /**
     * Reads the extras, builds the grid and loads the images before the span lookup and click
     * listener are attached.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val banner = findViewById<LinearLayout>(R.id.rl)
        loadBannerAd(banner)

        type = intent.getIntExtra("type", 1)
        intent.getStringExtra("again")
        cameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)


        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = RecyclerView.VERTICAL
        rv.layoutManager = layoutManager
        // With no animator, the selection redraws from notifyItemChanged and notifyDataSetChanged
        // happen immediately without a fade.
        rv.itemAnimator = null

        // The adapter receives the same items list, so changes in queryImages show up once it
        // notifies.
        adapter = ImageAdapter(this, items,type)
        rv.adapter = adapter
        reloadImages()
        // The camera cell (view type 2) spans three of the four grid columns; photo cells take one.
        adapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(
                gridLayoutManager: GridLayoutManager,
                viewType: Int,
                position: Int
            ): Int {
                return when (viewType) {
                    1 -> 1
                    2 -> 3
                    else -> 1
                }
            }
        })

        // The listener's adapter parameter shadows the field, which is why the ImageAdapter calls
        // are qualified with this@PhotoPickerActivity.
        adapter!!.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                val bean = adapter.data[i] as Item
                when (view.id) {
                    R.id.rlc -> {
                        // Tapping the selected cell deselects it, and tapping any other cell
                        // replaces the selection. For example, tapping 3 then 5 leaves {5: true},
                        // and tapping 5 again leaves everything empty.
                        if (selectedMap.containsKey(i)) {
                            selectedMap.clear()
                            this@PhotoPickerActivity.adapter!!.clearSelection()
                            selectedUris.clear()
                            // Only position i needs a redraw, because it was the sole selected
                            // cell.
                            adapter.notifyItemChanged(i)
                        } else {
                            selectedMap.clear()
                            this@PhotoPickerActivity.adapter!!.clearSelection()
                            selectedUris.clear()
                            selectedMap[i] = true
                            selectedUris.add(bean.url)
                            this@PhotoPickerActivity.adapter!!.setItemSelected(i, true)
                            // A full refresh is needed so the previously selected cell also
                            // redraws as unselected.
                            adapter.notifyDataSetChanged()
                        }
                    }
                    // The EventBus post happens before the permission request. The camera opens
                    // from requestPermissions' callback for CAMERA_STORAGE_PERMISSIONS, with
                    // request code 2.
                    R.id.ll_cartoon -> {
                        if(cameraToGallery){
                            EventBus.getDefault().post("111")
                        }
                        requestPermissions(CAMERA_STORAGE_PERMISSIONS, 2) {
                            openCamera()
                        }
                    }
                    else -> {
                    }
                }
            }
        })

    }


    override fun initViews() {
        // A second banner goes into fl_container, separate from the one initView puts in rl.
        loadBannerAd(findViewById<FrameLayout>(R.id.fl_container))
        iv_close.setOnClickListener {
            finish()
        }


        Callbacks.setOnClick(findViewById<TextView>(R.id.tv_sure), object:Callbacks.Callback{
            override fun onClick() {

                // confirmSelection runs only from loadInterstitialAd's callback, so routing waits
                // on the ad helper.
                loadInterstitialAd(this@PhotoPickerActivity){
                    confirmSelection()
                }
            }
        })



    }

}
