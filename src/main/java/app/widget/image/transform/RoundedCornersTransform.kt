/*
 * Centre-crops, paints the crop through a shader so that only a rounded rectangle is filled, then
 * repaints the flagged corners as squares. The flags in square take part in the drawing, the disk
 * cache key, equals and hashCode alike, so Glide treats instances with equal radius and flags as
 * the same transformation.
 */
package app.widget.image.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide transformation: centre-crops to the target size and rounds the corners by [radiusPx].
 * [setCorners] names the corners that stay square; by default all four are rounded.
 */
class RoundedCornersTransform(context: Context, private val radiusPx: Float) : BitmapTransformation() {

    /**
     * Order is left-top, right-top, left-bottom, right-bottom; true redraws that corner square.
     */
    private var square = booleanArrayOf(false, false, false, false)

    fun setCorners(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        square = booleanArrayOf(leftTop, rightTop, leftBottom, rightBottom)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The shader bitmap is the same size as result, so each pixel maps one-to-one.
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val w = source.width.toFloat()
        val h = source.height.toFloat()
        canvas.drawRoundRect(RectF(0f, 0f, w, h), radiusPx, radiusPx, paint)
        val r = radiusPx
        // Each flagged corner gets an r×r square from the same shader, covering its rounded cut;
        // e.g. w=200, r=16 and square[1] fill x 184..200, y 0..16.
        if (square[0]) canvas.drawRect(0f, 0f, r, r, paint)
        if (square[1]) canvas.drawRect(w - r, 0f, w, r, paint)
        if (square[2]) canvas.drawRect(0f, h - r, r, h, paint)
        if (square[3]) canvas.drawRect(w - r, h - r, w, h, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
        // Eight bytes: four for the float radius, then one per corner flag.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(radiusPx).put(square.map { if (it) 1.toByte() else 0 }.toByteArray()).array())
    }

    /**
     * contentEquals compares the flags by value; plain array equality would compare identity.
     */
    override fun equals(other: Any?): Boolean =
        other is RoundedCornersTransform && other.radiusPx == radiusPx && other.square.contentEquals(square)

    override fun hashCode(): Int = ID.hashCode() * 31 + radiusPx.hashCode() * 17 + square.contentHashCode()

    companion object {
        private const val ID = "app.widget.image.transform.RoundedCornersTransform"
    }
}
