package com.jusas.qpwla

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cs.scan.ddsmt.R
import java.io.File

/** One page picture per ViewPager2 page; items are the page file paths. */
class PhotoPagerAdapter(private val activity: Activity) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_photo_pager) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // Each item is a local file path. A missing or unreadable file just leaves the page empty.
        Glide.with(activity).load(File(item)).into(holder.getView<ImageView>(R.id.iv_photo))
    }
}
