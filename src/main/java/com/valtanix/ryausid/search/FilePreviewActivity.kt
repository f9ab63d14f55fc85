/*
 * Shows a saved result's pages in a two-column grid, using the same PageAdapter as the editor, and
 * shares the page files. Nothing here changes the record.
 */
package com.valtanix.ryausid.search

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.share.util.file.ShareUtil
import app.ui.widget.Callbacks
import com.cs.scan.ddsmt.R
import com.tfhjd.aslzkx.Photo
import com.valtanix.ryausid.imageconvert.PageAdapter
import com.valtanix.ryausid.usjdjf.BaseActivity
import java.io.File

/** Read-only view of a saved result (extra `photos`): its pages, and sharing them. */
class FilePreviewActivity : BaseActivity() {
    private var photo: Photo? = null

    override fun getLayoutId(): Int = R.layout.activity_file_preview

    /**
     * Uses the initViews hook, which BaseActivity.onCreate calls right after initView.
     */
    override fun initViews() {
        photo = intent.getParcelableExtra("photos")
        findViewById<TextView>(R.id.tv_title).text = photo?.title
        val pages = PageAdapter()
        findViewById<RecyclerView>(R.id.ry_photo).apply {
            layoutManager = GridLayoutManager(this@FilePreviewActivity, 2)
            adapter = pages
        }
        // A missing photos extra leaves the grid empty.
        pages.setNewInstance(photo?.paths)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        Callbacks.setOnClick(findViewById(R.id.tv_share)) {
            // A missing photo or path list gives an empty list, and the button then does nothing.
            // One file goes through shareFile; two or more go through shareFiles.
            val files = photo?.paths.orEmpty().map { File(it) }
            if (files.size == 1) ShareUtil.shareFile(this, files[0]) else if (files.isNotEmpty()) ShareUtil.shareFiles(this, files)
        }
    }
}
