// Stands in for the Baidu OCR UI CropView (com.baidu.ocr.ui.crop, not served by any registry): shows a picture
// fitted into the view and cuts out the part under a frame given in view coordinates.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var bitmap: Bitmap? = null

    /** Loads the picture at [path]; null clears the view. */
    fun setFilePath(path: String?) {
        bitmap = path?.let { BitmapFactory.decodeFile(it) }
        invalidate()
    }

    /** Where the picture is drawn: fitted inside the view and centred. */
    private fun shown(b: Bitmap): RectF {
        val scale = minOf(width.toFloat() / b.width, height.toFloat() / b.height)
        val w = b.width * scale
        val h = b.height * scale
        return RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
    }

    override fun onDraw(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, null, shown(it), null) }
    }

    /** The part of the picture under [frame] (view coordinates), clipped to the picture. */
    fun crop(frame: Rect): Bitmap {
        val b = checkNotNull(bitmap) { "no picture loaded" }
        if (width == 0 || height == 0 || frame.isEmpty) return b.copy(b.config ?: Bitmap.Config.ARGB_8888, false)
        val at = shown(b)
        val scale = at.width() / b.width
        val left = ((frame.left - at.left) / scale).toInt().coerceIn(0, b.width - 1)
        val top = ((frame.top - at.top) / scale).toInt().coerceIn(0, b.height - 1)
        val right = ((frame.right - at.left) / scale).toInt().coerceIn(left + 1, b.width)
        val bottom = ((frame.bottom - at.top) / scale).toInt().coerceIn(top + 1, b.height)
        return Bitmap.createBitmap(b, left, top, right - left, bottom - top)
    }
}
