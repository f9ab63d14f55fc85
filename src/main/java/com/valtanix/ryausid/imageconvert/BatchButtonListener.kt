/*
 * Switches the photo screen into a multi-select mode and then selects all items, driven by the
 * text of the right-hand header button. The first click, when that text reads 批量, rebuilds
 * activity.photoItems from the photo paths and binds them to dataSourceOf. It also relabels the
 * button 全选, so the next click takes the select-all branch. activity.position is shared as the
 * running count of selected items shown in the title. All of this runs inside the block handed to
 * loadInterstitialAd.
 */
package com.valtanix.ryausid.imageconvert

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import app.util.media.loadInterstitialAd
import com.bvjkd.askdf.ImageItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cs.scan.ddsmt.R

class BatchButtonListener(private val activity: PhotoEditActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.loadInterstitialAd {
            val topRightText = activity.findViewById<TextView>(R.id.tv_right)
            // The button's label doubles as the mode flag, and trim lets surrounding whitespace
            // still match the batch label.
            val mode = topRightText.text.toString()
            // Enter batch selection mode
            if (mode.trim() == "批量") {
                activity.findViewById<RecyclerView>(R.id.ry_photo_choose).apply {
                    visibility = View.VISIBLE
                }
                activity.findViewById<RelativeLayout>(R.id.rly_photo).apply {
                    visibility = View.GONE
                }
                activity.findViewById<TextView>(R.id.tv_left).apply {
                    text = "取消"
                }
                activity.findViewById<TextView>(R.id.tv_left).apply {
                    visibility = View.VISIBLE
                }
                activity.findViewById<ImageView>(R.id.iv_back).apply {
                    visibility = View.GONE
                }
                activity.findViewById<TextView>(R.id.tv_title).apply {
                    text = "已选择0项"
                }
                activity.findViewById<TextView>(R.id.tv_right).apply {
                    text = "全选"
                }
                activity.findViewById<LinearLayout>(R.id.ly_buttom).apply {
                    visibility = View.GONE
                }
                activity.findViewById<TextView>(R.id.tv_delete).apply {
                    visibility = View.VISIBLE
                }
                activity.findViewById<RecyclerView>(R.id.ry_photo_choose).apply {
                    adapter = activity.dataSourceOf
                }
                // Resets the selection count to zero to match the 已选择0项 title set above; the
                // child-click handler below adds to and subtracts from this value.
                activity.position = 0
                // A fresh list is built on every entry into batch mode, so earlier selections are
                // dropped before setNewData binds it.
                activity.photoItems = ArrayList()
                val sourcePhotos = activity.photos!!.paths
                // With null paths the list stays empty and the adapter shows no items.
                if (sourcePhotos != null) {
                    for (i in 0 until sourcePhotos.size) {
                        val item = ImageItem()
                        item.path = sourcePhotos[i]
                        item.isChoose = false
                        item.isShowChoose = false
                        activity.photoItems.add(item)
                    }
                }
                activity.dataSourceOf.setNewData(activity.photoItems)
                activity.dataSourceOf.setOnItemChildClickListener(object : OnItemChildClickListener {
                    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        when (view.id) {
                            R.id.chose_img -> {
                                activity.dataSourceOf.toggleChoose(position)
                                // The state is read after toggleChoose, so the count follows the
                                // item's new state: choosing one item and then unchoosing it moves
                                // the count from 0 to 1 and back to 0.
                                if ((activity.photoItems[position] as ImageItem).isChoose) {
                                    activity.position += 1
                                } else {
                                    activity.position -= 1
                                }
                                activity.findViewById<TextView>(R.id.tv_title).apply {
                                    text = "已选择图片${activity.position}张"
                                }
                            }
                        }
                    }
                })
            } else {
                // Select all items
                activity.position = activity.photoItems.size
                // Select-all sets the count straight to the list size without going through the
                // per-item handler, so five photos give 已选择5项.
                activity.findViewById<TextView>(R.id.tv_title).apply {
                    text = "已选择${activity.position}项"
                }
                activity.dataSourceOf.setShowChoose(true)
            }
        }
    }
}
