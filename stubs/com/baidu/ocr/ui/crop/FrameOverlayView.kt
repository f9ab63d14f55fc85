// Stands in for the Baidu OCR UI FrameOverlayView (com.baidu.ocr.ui.crop, not served by any registry): a dimmed
// overlay with a clear frame, inset a tenth of the view at first; dragging moves the nearest corner.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class FrameOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    val frameRect = Rect()
    private val mask = Paint().apply { color = Color.argb(120, 0, 0, 0) }
    private val line = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 4f }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        frameRect.set(w / 10, h / 10, w - w / 10, h - h / 10)
    }

    override fun onDraw(canvas: Canvas) {
        val r = frameRect
        canvas.drawRect(0f, 0f, width.toFloat(), r.top.toFloat(), mask)
        canvas.drawRect(0f, r.bottom.toFloat(), width.toFloat(), height.toFloat(), mask)
        canvas.drawRect(0f, r.top.toFloat(), r.left.toFloat(), r.bottom.toFloat(), mask)
        canvas.drawRect(r.right.toFloat(), r.top.toFloat(), width.toFloat(), r.bottom.toFloat(), mask)
        canvas.drawRect(r, line)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked != MotionEvent.ACTION_MOVE && event.actionMasked != MotionEvent.ACTION_DOWN) return true
        val x = event.x.toInt().coerceIn(0, width)
        val y = event.y.toInt().coerceIn(0, height)
        if (abs(x - frameRect.left) < abs(x - frameRect.right)) frameRect.left = minOf(x, frameRect.right - 1) else frameRect.right = maxOf(x, frameRect.left + 1)
        if (abs(y - frameRect.top) < abs(y - frameRect.bottom)) frameRect.top = minOf(y, frameRect.bottom - 1) else frameRect.bottom = maxOf(y, frameRect.top + 1)
        invalidate()
        return true
    }
}
