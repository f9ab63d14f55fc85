/*
 * Click handler whose work runs in the block given to loadInterstitialAd. It decodes the photo
 * shown at the view pager's current item, applies its EXIF rotation, and rotates it by -90 through
 * rotateAndRecycle. It then saves the result as a new timestamped PNG. Only after a successful
 * save does it replace that slot in resultPhotoFor's paths and notify the adapter for that
 * position. The old file is not deleted.
 */
package com.valvono.photo.identify

import com.valtanix.ryausid.gydua.PhotoIdentifyActivity

import android.graphics.BitmapFactory
import androidx.viewpager2.widget.ViewPager2
import common.util.core.FileUtils as TxtFileWriter
import app.util.media.getExifRotation
import app.ui.widget.Callbacks
import app.util.media.loadInterstitialAd
import app.util.media.rotateAndRecycle
import app.util.media.rotateBitmap
import app.util.media.saveBitmap
import com.cs.scan.ddsmt.R

class RotatePhotoCallback(private val activity: PhotoIdentifyActivity) : Callbacks.Callback {
    override fun onClick() {
        loadInterstitialAd(activity) {
            // 检查是否存在有效的照片路径，如果不存在则直接返回
            if (activity.resultPhotoFor != null && activity.resultPhotoFor!!.paths!!.isNotEmpty()) {
                // Default options, so the full-size image is decoded.
                val options = BitmapFactory.Options()
                // The pager's current item indexes resultPhotoFor's paths, so the pager and the
                // list must stay aligned, and the same index is read again after saving.
                val path = activity.resultPhotoFor!!.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem]
                // 读取图片
                val bitmap = BitmapFactory.decodeFile(path, options)
                // 读取图片的EXIF信息，获取旋转角度
                val rotation = path.getExifRotation()
                // 计算旋转后的Bitmap
                val finalBitmap = if (rotation != 0) bitmap.rotateBitmap(rotation) else bitmap
                // 确保finalBitmap不为空
                finalBitmap?.let { targetBitmap ->
                    // 旋转图片
                    val rotatedBitmap = rotateAndRecycle(-90, targetBitmap)
                    // A null bitmap from decoding or rotating skips the save with no message to
                    // the user.
                    rotatedBitmap?.let {
                        // 生成一个新的文件来保存旋转后的图片，文件名包含时间戳
                        val file = TxtFileWriter.createFile(activity, "${System.currentTimeMillis()}.png")
                        // 保存旋转后的图片到文件
                        val success = saveBitmap(it, file)
                        // On a failed save the rotated bitmap is not recycled and the path list
                        // stays unchanged.
                        if (success) {
                            // 释放位图资源
                            it.recycle()
                            // 更新照片路径
                            activity.resultPhotoFor!!.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] = file.absolutePath
                            // 通知适配器更新
                            activity.adapter!!.notifyItemChanged(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                        }
                    }
                }
            }}
        }}
