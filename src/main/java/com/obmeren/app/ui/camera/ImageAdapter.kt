package com.obmeren.app.ui.camera

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import app.feature.main.ui.bean.Item
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cs.scan.ddsmt.R

/**
 * The picture grid: items of type 2 are the camera cell (`ll_cartoon`), the others pictures
 * (`rlc`). Marks are kept by position: a tick for a selected picture, a "1/2" badge for a checked
 * one (the first of the two-picture effect, type 7).
 */
class ImageAdapter(private val activity: Activity, items: MutableList<Item>, type: Int) :
    BaseQuickAdapter<Item, BaseViewHolder>(R.layout.item_picker_image, items) {

    /**
     * Marks are kept by adapter position, not by item. After items are inserted or removed they
     * point at other cells until they are cleared or set again.
     */
    private val selected = mutableSetOf<Int>()
    private val checked = mutableSetOf<Int>()

    init {
        addChildClickViewIds(R.id.rlc, R.id.ll_cartoon)
    }

    /**
     * This does not notify the adapter; the caller must refresh the rows.
     */
    fun clearSelection() {
        selected.clear()
        checked.clear()
    }

    /**
     * Only the stored mark changes here; the row redraws on its next bind.
     */
    fun setItemSelected(position: Int, selected: Boolean) {
        if (selected) this.selected.add(position) else this.selected.remove(position)
    }

    fun setItemChecked(position: Int, checked: Boolean) {
        if (checked) this.checked.add(position) else this.checked.remove(position)
    }

    override fun getDefItemViewType(position: Int): Int = data[position].type

    /**
     * View type 2 inflates the camera cell; every other type inflates the picture layout.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        createBaseViewHolder(parent, if (viewType == CAMERA) R.layout.item_picker_camera else R.layout.item_picker_image)

    override fun convert(holder: BaseViewHolder, item: Item) {
        // The camera cell has no picture, tick or badge to bind.
        if (item.type == CAMERA) return
        // The item's index in data is used to look up the marks kept by position.
        val position = getItemPosition(item)
        Glide.with(activity).load(item.url).centerCrop().into(holder.getView<ImageView>(R.id.iv_image))
        holder.setGone(R.id.iv_select, position !in selected)
        holder.setGone(R.id.tv_step, position !in checked)
    }

    companion object {
        const val CAMERA = 2
    }
}
