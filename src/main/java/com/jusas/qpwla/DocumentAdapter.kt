package com.jusas.qpwla

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cs.scan.ddsmt.R
import com.database.entity.PhotoGroup
import com.google.gson.Gson
import com.valtanix.ryausid.search.FileItemListToken
import com.valtanix.ryausid.search.StringListTypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Rows of the documents list and the search results: a folder shows how many entries it holds and
 * a "more" button, a document its first page, and every row a selection mark (its isSelected).
 */
class DocumentAdapter(private val activity: Activity) :
    BaseQuickAdapter<PhotoGroup, BaseViewHolder>(R.layout.item_document) {

    /**
     * One formatter serves every row. It uses the device locale, and convert always calls it on
     * the main thread.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    init {
        addChildClickViewIds(R.id.iv_more, R.id.iv_select)
    }

    override fun convert(holder: BaseViewHolder, item: PhotoGroup) {
        holder.setText(R.id.tv_title, item.title)
        // Only folders get the "more" button; for documents it is gone and takes no space.
        holder.setGone(R.id.iv_more, !item.isFolder)
        holder.getView<ImageView>(R.id.iv_select).isSelected = item.isSelected
        val cover = holder.getView<ImageView>(R.id.iv_cover)
        if (item.isFolder) {
            // This is the number of entries in the folder's JSON content. Null or empty content
            // counts as 0 without parsing, so a content of two objects shows "2项".
            val count = if (item.content.isNullOrEmpty()) 0 else Gson().fromJson<List<PhotoGroup>>(item.content, FileItemListToken().type).size
            holder.setText(R.id.tv_info, "${count}项  ${dateFormat.format(Date(item.time))}")
            cover.setImageResource(R.drawable.shape_doc_folder)
        } else {
            // Null or empty images give no pages. The info then shows 0 pages, and the null first
            // page leaves the placeholder on the cover.
            val pages: List<String> = if (item.images.isNullOrEmpty()) emptyList() else Gson().fromJson(item.images, StringListTypeToken().type)
            holder.setText(R.id.tv_info, "${pages.size}页  ${dateFormat.format(Date(item.time))}")
            Glide.with(activity).load(pages.firstOrNull()).placeholder(R.drawable.shape_doc_file).centerCrop().into(cover)
        }
    }

    /** Marks (true) or clears (false) every row. */
    fun selectAll(selected: Boolean) {
        data.forEach { it.isSelected = selected }
        notifyDataSetChanged()
    }

    /** Toggles the mark of one row. */
    fun selectAt(position: Int) {
        // The position must be inside data. Other rows keep their marks, so several rows can be
        // marked.
        data[position].isSelected = !data[position].isSelected
        notifyItemChanged(position)
    }

    /** Leaving selection mode (false) clears every mark. */
    fun setSelectMode(selectMode: Boolean) {
        // Entering selection mode changes nothing here; marks are only cleared on leaving.
        if (!selectMode) selectAll(false)
    }

    /** Shows [items] (the same list object, so in-place sorts and edits show after a notify). */
    fun updateItems(items: MutableList<PhotoGroup>) {
        // The adapter keeps the list object itself rather than a copy.
        setNewInstance(items)
    }
}
