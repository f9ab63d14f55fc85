package com.valtanix.ryausid.imageconvert

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bvjkd.askdf.ImageItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cs.scan.ddsmt.R

/** The pages of a document as a grid of thumbnails, numbered from 1. */
class PageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_page) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_page))
        // The number is taken at bind time, so the first page shows "1". Inserting or removing
        // pages needs a full notify to renumber them.
        holder.setText(R.id.tv_page_number, "${holder.adapterPosition + 1}")
    }
}

/** The pages in batch mode; the mark on chose_img shows whether a page is chosen. */
class PhotoChooseAdapter : BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.item_page_choose) {
    init {
        addChildClickViewIds(R.id.chose_img)
    }

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_page))
        holder.setImageResource(R.id.chose_img, if (item.isChoose) R.drawable.shape_choose_on else R.drawable.shape_choose_off)
    }

    /**
     * The position must be inside data.
     */
    fun toggleChoose(position: Int) {
        val item = data[position]
        item.isChoose = !item.isChoose
        // isShowChoose always follows isChoose.
        item.isShowChoose = item.isChoose
        notifyItemChanged(position)
    }

    /** Chooses (or clears) every page at once. */
    fun setShowChoose(choose: Boolean) {
        for (item in data) {
            item.isChoose = choose
            item.isShowChoose = choose
        }
        notifyDataSetChanged()
    }
}
