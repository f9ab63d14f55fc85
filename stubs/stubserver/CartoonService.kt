// Stands in for the cloud's cartoon / style-transfer image service (POST form: image = Base64 picture,
// option = effect name, target_age for "age"): it applies the named effect to the picture it receives and
// answers {image: Base64 PNG}, or {error_code, error_msg} like the other image services.
package stubserver

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.min

class CartoonService(private val decode: (StubServer.Request) -> Any) {

    fun answer(r: StubServer.Request): Any {
        val decoded = decode(r)
        val img = decoded as? BufferedImage ?: return decoded
        val age = r.form["target_age"]?.toIntOrNull()
        val effect: (Int, Int, Int, Int) -> Int = when (r.form["option"]) {
            "anime" -> ({ c, r0, g, b -> if (c > 60) 0 else rgb(poster(r0), poster(g), poster(b)) })
            "pencil" -> ({ c, _, _, _ -> (255 - min(255, c * 2)).let { rgb(it, it, it) } })
            "color_pencil" -> ({ c, r0, g, b -> val e = min(1f, c / 96f); rgb(fade(r0, e), fade(g, e), fade(b, e)) })
            "gray" -> ({ _, r0, g, b -> lum(r0, g, b).let { rgb(it, it, it) } })
            "nostalgia" -> ({ _, r0, g, b -> sepia(r0, g, b, 1f) })
            "oil" -> ({ _, r0, g, b -> rgb(r0 / 32 * 32 + 16, g / 32 * 32 + 16, b / 32 * 32 + 16) })
            "age" -> {
                if (age == null || age !in 1..100) return error("param target_age invalid")
                val f = age / 100f
                ({ _, r0, g, b -> sepia(r0, g, b, f) })
            }
            else -> return error("param option invalid")
        }
        val out = BufferedImage(img.width, img.height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until img.height) for (x in 0 until img.width) {
            val p = img.getRGB(x, y)
            out.setRGB(x, y, effect(contrast(img, x, y), (p shr 16) and 255, (p shr 8) and 255, p and 255))
        }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(out, "png", it) }.toByteArray()
        return mapOf("image" to Base64.getEncoder().encodeToString(bytes))
    }

    private fun error(message: String) = mapOf("error_code" to 216100, "error_msg" to message)

    private fun rgb(r: Int, g: Int, b: Int) = (r.coerceIn(0, 255) shl 16) or (g.coerceIn(0, 255) shl 8) or b.coerceIn(0, 255)

    private fun lum(r: Int, g: Int, b: Int) = (r * 299 + g * 587 + b * 114) / 1000

    private fun poster(c: Int) = c / 64 * 64 + 32

    /** The colour where the contrast is strong, paper white where it is flat. */
    private fun fade(c: Int, e: Float) = (255 - (255 - c) * e).toInt()

    /** Blends toward sepia by [f] (0 keeps the colour, 1 is full sepia). */
    private fun sepia(r: Int, g: Int, b: Int, f: Float): Int {
        val sr = (r * 0.393 + g * 0.769 + b * 0.189).toInt().coerceAtMost(255)
        val sg = (r * 0.349 + g * 0.686 + b * 0.168).toInt().coerceAtMost(255)
        val sb = (r * 0.272 + g * 0.534 + b * 0.131).toInt().coerceAtMost(255)
        return rgb((r + (sr - r) * f).toInt(), (g + (sg - g) * f).toInt(), (b + (sb - b) * f).toInt())
    }

    /** Local contrast: the brightness differences to the horizontal and vertical neighbours. */
    private fun contrast(img: BufferedImage, x: Int, y: Int): Int {
        fun l(px: Int, py: Int) = img.getRGB(px.coerceIn(0, img.width - 1), py.coerceIn(0, img.height - 1))
            .let { lum((it shr 16) and 255, (it shr 8) and 255, it and 255) }
        return abs(l(x + 1, y) - l(x - 1, y)) + abs(l(x, y + 1) - l(x, y - 1))
    }
}
