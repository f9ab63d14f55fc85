/*
 * Each row shows just the PhotoGroup's title in tv_name; no other part of the record is read.
 */
package com.jusas.qpwla

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cs.scan.ddsmt.R
import com.database.entity.PhotoGroup

/** Folder rows of the save-location sheet: the folder's name. */
class SaveIndexAdapter(context: Context) : BaseQuickAdapter<PhotoGroup, BaseViewHolder>(R.layout.item_save_index) {
    override fun convert(holder: BaseViewHolder, item: PhotoGroup) {
        holder.setText(R.id.tv_name, item.title)
    }
}
