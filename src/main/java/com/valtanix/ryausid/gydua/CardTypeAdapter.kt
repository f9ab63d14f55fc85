/*
 * Shows each card type's name in a text view whose selected state marks the chosen type. Clicks on
 * that view reach the adapter's child-click listener, and setSelectedPosition moves the selection.
 */
package com.valtanix.ryausid.gydua

import android.widget.TextView
import com.bvjkd.askdf.CardItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cs.scan.ddsmt.R

/** Card types offered by CardCameraActivity; the chosen one is marked (child view tv_item_card). */
class CardTypeAdapter : BaseQuickAdapter<CardItem, BaseViewHolder>(R.layout.item_card_type) {

    init {
        addChildClickViewIds(R.id.tv_item_card)
    }

    override fun convert(holder: BaseViewHolder, item: CardItem) {
        holder.getView<TextView>(R.id.tv_item_card).apply {
            text = item.type
            isSelected = item.selected
        }
    }

    fun setSelectedPosition(position: Int) {
        // Every other item is cleared, so at most one stays selected. A position outside the list
        // clears them all.
        data.forEachIndexed { i, item -> item.selected = i == position }
        notifyDataSetChanged()
    }
}
