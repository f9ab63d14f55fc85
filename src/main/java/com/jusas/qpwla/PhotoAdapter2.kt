/*
 * Each ImageItem's isChoose drives its mark; callers change choices with singleSelect or
 * toggleSelect, which also redraw the affected rows.
 */
package com.jusas.qpwla

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bvjkd.askdf.ImageItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cs.scan.ddsmt.R
import java.io.File

/** Gallery grid: a picture with a select mark (child view iv_select) per item. */
class PhotoAdapter2(private val activity: Activity) : BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.item_photo_pick) {

    init {
        // Taps on iv_select reach the adapter's child-click listener.
        addChildClickViewIds(R.id.iv_select)
    }

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        Glide.with(activity).load(item.path?.let { File(it) }).into(holder.getView<ImageView>(R.id.iv_photo))
        holder.getView<ImageView>(R.id.iv_select).isSelected = item.isChoose
    }

    /** Only the item at [position] stays chosen. */
    fun singleSelect(position: Int) {
        // E.g. position 2 of 5 leaves only item 2 chosen; a position outside the list clears them
        // all.
        data.forEachIndexed { i, item -> item.isChoose = i == position }
        notifyDataSetChanged()
    }

    fun toggleSelect(position: Int) {
        // Other items keep their state, so several may be chosen.
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }
}
