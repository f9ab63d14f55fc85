// Stands in for the Baidu cloud image services the app calls besides red wine and cartoon (car, landmark, seal,
// business licence, vehicle certificate, text, stretch restore, picture translation) and for Baidu
// BOS object storage with its image format conversion. Every answer is computed from the image
// received; an empty or unreadable image gets the service's error shape.
package stubserver

import java.awt.Color
import java.awt.Rectangle
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.zip.CRC32
import javax.imageio.ImageIO
import java.util.Random
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.roundToInt

/**
 * What the services read off an image: size, mean colour, brightness, a hash of the pixels and the
 * marks: pixels whose luminance differs by more than 40 from the mean of the border pixels. An
 * image without marks (e.g. one uniform colour) holds no text, seal or object.
 */
class Look(val img: BufferedImage) {
    val w = img.width
    val h = img.height
    private val px = img.getRGB(0, 0, w, h, null, 0, w)
    val mean = IntArray(3) { c -> (px.sumOf { ((it shr (16 - 8 * c)) and 255).toLong() } / px.size).toInt() }
    val brightness = lum(mean[0] shl 16 or (mean[1] shl 8) or mean[2])
    val hash = CRC32().apply { update(ByteBuffer.allocate(px.size * 4).apply { asIntBuffer().put(px) }) }.value
    private val border = (0 until w).flatMap { listOf(px[it], px[(h - 1) * w + it]) } + (0 until h).flatMap { listOf(px[it * w], px[it * w + w - 1]) }
    private val ground = border.sumOf { lum(it) } / border.size
    val box: Rectangle? = run {
        var (x0, y0, x1, y1) = listOf(w, h, -1, -1)
        for (y in 0 until h) for (x in 0 until w) if (isMark(x, y)) {
            x0 = minOf(x0, x); y0 = minOf(y0, y); x1 = maxOf(x1, x); y1 = maxOf(y1, y)
        }
        if (x1 < 0) null else Rectangle(x0, y0, x1 - x0 + 1, y1 - y0 + 1)
    }
    /** Contrast as a confidence between 0 and 1. */
    val score = ((px.maxOf { lum(it) } - px.minOf { lum(it) }) / 255.0 * 10000).roundToInt() / 10000.0
    val colour = COLOURS.minByOrNull { (_, c) -> (0..2).sumOf { (c[it] - mean[it]) * (c[it] - mean[it]) } }!!.first

    fun isMark(x: Int, y: Int) = abs(lum(px[y * w + x]) - ground) > 40
    private fun random(salt: Int) = Random(hash * 1000 + salt)
    fun <T> pick(list: List<T>, salt: Int): T = list[random(salt).nextInt(list.size)]
    fun digits(n: Int, salt: Int) = random(salt).let { r -> (0 until n).joinToString("") { "${r.nextInt(10)}" } }
    fun date(salt: Int) = random(salt).let { r -> "%d年%02d月%02d日".format(1995 + r.nextInt(29), 1 + r.nextInt(12), 1 + r.nextInt(28)) }

    companion object {
        fun lum(p: Int) = (((p shr 16) and 255) * 299 + ((p shr 8) and 255) * 587 + (p and 255) * 114) / 1000
        val COLOURS = listOf("黑色" to intArrayOf(0, 0, 0), "白色" to intArrayOf(255, 255, 255), "灰色" to intArrayOf(128, 128, 128), "深灰色" to intArrayOf(64, 64, 64),
            "红色" to intArrayOf(200, 30, 30), "橙色" to intArrayOf(240, 140, 20), "黄色" to intArrayOf(230, 210, 40),
            "绿色" to intArrayOf(40, 160, 60), "青色" to intArrayOf(30, 180, 190), "蓝色" to intArrayOf(30, 70, 200),
            "紫色" to intArrayOf(130, 50, 160), "棕色" to intArrayOf(120, 70, 30))
    }
}

private val CARS = listOf("大众朗逸", "丰田卡罗拉", "本田雅阁", "日产轩逸", "别克英朗", "比亚迪秦", "宝马3系", "奥迪A4L", "特斯拉Model 3", "吉利帝豪")
private val LANDMARKS = listOf("天安门", "故宫", "八达岭长城", "东方明珠", "西湖", "黄鹤楼", "布达拉宫", "兵马俑", "埃菲尔铁塔", "自由女神像")
private val NAMES = listOf("张伟", "王芳", "李娜", "刘洋", "陈静", "杨磊", "赵敏", "黄强")
private val CITIES = listOf("北京市朝阳区", "上海市浦东新区", "广州市天河区", "深圳市南山区", "杭州市西湖区", "成都市武侯区")
private val TRADES = listOf("信息", "商贸", "电子", "文化", "建材", "食品")
private val FORMS = listOf("有限责任公司", "股份有限公司", "个人独资企业", "合伙企业")
private val SCOPES = listOf("技术开发、技术咨询、技术服务", "日用百货、五金交电销售", "食品经营（仅销售预包装食品）", "建筑材料批发零售")
/** Picture translation language codes (TranslateLanguagePicker's). */
private val LANGUAGES = listOf("auto", "en", "zh", "jp", "kor", "pt", "fra", "de", "it", "spa", "ru", "nl", "may", "swe", "id", "pl", "rom", "tr", "el", "hu")
private const val NO_TARGET = 282102

/** Runs [answer] on the decoded "image" form field, or returns the error shape [StubServer.image] gave. */
private fun StubServer.withLook(r: StubServer.Request, answer: (Look) -> Any): Any {
    val decoded = image(r)
    return (decoded as? BufferedImage)?.let { answer(Look(it)) } ?: decoded
}

private fun size(w: Int, h: Int) = mapOf("width" to w, "height" to h)
private fun noTarget() = mapOf("error_code" to NO_TARGET, "error_msg" to "target detect error")
private fun words(value: String) = mapOf("words" to value)

/** Car model: a name picked by the pixel hash (非车类 without marks), the mean colour's name, the image size. */
fun StubServer.car(r: StubServer.Request): Any = withLook(r) { l ->
    val box = l.box ?: Rectangle(0, 0, l.w, l.h)
    mapOf("log_id" to l.hash, "color" to l.colour, "size" to size(l.w, l.h), "result" to listOf(mapOf(
        "name" to if (l.box == null) "非车类" else l.pick(CARS, 1), "score" to l.score,
        "year" to if (l.box == null) "无年份信息" else "${l.pick((2005..2023).toList(), 24)}", "size" to size(box.width, box.height))))
}

/** Landmark picked by the pixel hash; an image without marks gives an empty landmark. */
fun StubServer.landmark(r: StubServer.Request): Any = withLook(r) { l ->
    mapOf("log_id" to l.hash, "result" to mapOf("landmark" to if (l.box == null) "" else l.pick(LANDMARKS, 2)))
}

/**
 * Seal: one seal over the marks' box (none without marks). Square box → circle; otherwise a box
 * whose corner is marked → rectangle, else ellipse.
 */
fun StubServer.seal(r: StubServer.Request): Any = withLook(r) { l ->
    val b = l.box
    val items = if (b == null) emptyList() else listOf(mapOf(
        "type" to when {
            b.width.toDouble() / b.height in 0.9..1.1 -> "circle"
            l.isMark(b.x, b.y) -> "rectangle"
            else -> "ellipse"
        },
        "size" to size(b.width, b.height),
        "topText" to mapOf("text" to "${l.pick(CITIES, 3).take(3)}${l.pick(TRADES, 4)}有限公司"),
        "otherTexts" to listOf(mapOf("text" to l.digits(13, 5)))))
    mapOf("log_id" to l.hash, "result_num" to items.size, "sealItems" to items)
}

/** Business licence: fields from the hash, size (capital) and brightness (term); no marks → no target. */
fun StubServer.businessLicense(r: StubServer.Request): Any = withLook(r) { l ->
    if (l.box == null) return@withLook noTarget()
    val founded = l.date(6)
    val result = mapOf(
        "社会信用代码" to "91${l.digits(16, 7)}", "组成形式" to l.pick(FORMS, 8), "经营范围" to l.pick(SCOPES, 9),
        "成立日期" to founded, "法人" to l.pick(NAMES, 10), "注册资本" to "${maxOf(1, l.w * l.h / 10000)}万元",
        "证件编号" to l.digits(15, 11), "地址" to "${l.pick(CITIES, 12)}${1 + l.hash / 7 % 300}号",
        "单位名称" to "${l.colour.take(1)}${l.pick(TRADES, 13)}${l.pick(FORMS, 8)}",
        "有效期" to if (l.brightness > 127) "长期" else "${founded.take(4).toInt() + 20}${founded.drop(4)}",
        "核准日期" to l.date(14), "类型" to "${l.pick(FORMS, 8)}(自然人投资或控股)")
    mapOf("log_id" to l.hash, "words_result_num" to result.size, "words_result" to result.mapValues { words(it.value) })
}

/** Vehicle certificate: colour from the mean colour, measures from the size, the rest from the hash; no marks → no target. */
fun StubServer.vehicleCertificate(r: StubServer.Request): Any = withLook(r) { l ->
    if (l.box == null) return@withLook noTarget()
    val car = l.pick(CARS, 15)
    val result = mapOf(
        "certificationNo" to "WAC${l.digits(11, 16)}", "manufacturer" to "${car.take(2)}汽车有限公司", "certificateDate" to l.date(17),
        "carBrand" to car.take(2), "carName" to "轿车", "carModel" to "SVW7${l.digits(4, 18)}",
        "vinNo" to "LSV${l.digits(14, 19)}", "carColor" to l.colour, "engineType" to "EA${l.digits(3, 20)}", "engineNo" to l.digits(8, 21),
        "fuelType" to l.pick(listOf("汽油", "柴油", "电"), 22), "displacement" to "${1000 + l.w % 1000}", "emissionStandard" to "GB18352.6-2016国VI",
        "power" to "${60 + l.h % 100}", "tyreNum" to "4", "wheelbase" to "${2400 + l.w % 600}", "axleNum" to "2", "steeringType" to "方向盘",
        "totalWeight" to "${1500 + l.h % 800}", "saddleMass" to "${1100 + l.h % 500}", "limitPassenger" to "5", "speedLimit" to "${160 + l.brightness % 60}",
        "manufactureDate" to l.date(23), "chassisModel" to "", "chassisID" to "", "seatingCapacity" to "5",
        "qualifySeal" to if (l.score > 0.5) "1" else "0", "cgsSeal" to if (l.mean[0] > l.mean[2]) "1" else "0")
    mapOf("log_id" to l.hash, "words_result_num" to result.size, "words_result" to result)
}

/** Text: lines describing the image (size, colour, brightness, text area); none without marks. */
fun StubServer.generalBasic(r: StubServer.Request): Any = withLook(r) { l ->
    val lines = l.box?.let { b -> listOf("宽${l.w} 高${l.h}", "主色 ${l.colour}", "亮度 ${l.brightness}", "文字区域 ${b.x},${b.y} ${b.width}x${b.height}") }.orEmpty()
    mapOf("log_id" to l.hash, "words_result_num" to lines.size, "words_result" to lines.map { words(it) })
}

/**
 * Stretch restore: contrast stretched per channel, then rescaled (height kept) to the nearest of the
 * usual aspect ratios; the restored picture comes back as Base64 PNG in `image`.
 */
fun StubServer.stretchRestore(r: StubServer.Request): Any = withLook(r) { l ->
    val aspect = listOf(1.0, 4 / 3.0, 3 / 4.0, 3 / 2.0, 2 / 3.0, 16 / 9.0, 9 / 16.0).minByOrNull { abs(ln(it * l.h / l.w)) }!!
    val out = BufferedImage(maxOf(1, (l.h * aspect).roundToInt()), l.h, BufferedImage.TYPE_INT_RGB)
    val lo = IntArray(3) { 255 }
    val hi = IntArray(3)
    for (y in 0 until l.h) for (x in 0 until l.w) for (c in 0..2) {
        val v = (l.img.getRGB(x, y) shr (16 - 8 * c)) and 255
        lo[c] = minOf(lo[c], v); hi[c] = maxOf(hi[c], v)
    }
    for (y in 0 until out.height) for (x in 0 until out.width) {
        val p = l.img.getRGB(x * l.w / out.width, y)
        out.setRGB(x, y, (0..2).fold(0) { acc, c ->
            val v = (p shr (16 - 8 * c)) and 255
            acc shl 8 or if (hi[c] > lo[c]) (v - lo[c]) * 255 / (hi[c] - lo[c]) else v
        })
    }
    mapOf("log_id" to l.hash, "image" to Base64.getEncoder().encodeToString(encode(out, "png")))
}

/**
 * Picture translation (multipart: from, to, v, paste, image; envelope code 0 = ok). pasteImg is the
 * picture with the marks' box painted over in a colour chosen by the target language. An image
 * without marks holds no text: code 69005 with no data, which the app shows as "no text".
 */
fun StubServer.pictureTranslation(r: StubServer.Request): Any {
    if (r.query["access_token"] !in accessTokens) return envelope(110, null, "Access token invalid or no longer valid")
    val parts = multipart(r)
    val from = parts["from"]?.let { String(it) }
    val to = parts["to"]?.let { String(it) }
    if (from !in LANGUAGES || to !in LANGUAGES || to == "auto") return envelope(69001, null, "invalid language: $from -> $to")
    val bytes = parts["image"]
    val img = (if (bytes == null || bytes.isEmpty()) null else ImageIO.read(ByteArrayInputStream(bytes)))
        ?: return envelope(69004, null, "image format error")
    val l = Look(img)
    val b = l.box ?: return envelope(69005, null, "no text in image")
    val out = BufferedImage(l.w, l.h, BufferedImage.TYPE_INT_RGB)
    out.createGraphics().apply {
        drawImage(img, 0, 0, null)
        color = Color(Color.HSBtoRGB(LANGUAGES.indexOf(to) / 20f, 0.6f, 0.9f) and 0xFFFFFF or (160 shl 24), true)
        fillRect(b.x, b.y, b.width, b.height)
        dispose()
    }
    return envelope(0, mapOf("from" to from, "to" to to, "pasteImg" to Base64.getEncoder().encodeToString(encode(out, "png"))), "success")
}

/** Parts of a multipart/form-data body by name (bytes kept as sent). */
private fun multipart(r: StubServer.Request): Map<String, ByteArray> {
    val boundary = r.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"') ?: return emptyMap()
    if (boundary.isEmpty()) return emptyMap()
    return String(r.body, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
        val head = part.substringBefore("\r\n\r\n", "")
        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
        name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }.toMap()
}

private fun encode(img: BufferedImage, format: String) = ByteArrayOutputStream().also { ImageIO.write(img, format, it) }.toByteArray()

private val CONVERTIBLE = mapOf("jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "bmp" to "image/bmp", "gif" to "image/gif")

private fun bosError(status: Int, code: String, message: String) = StubServer.Raw(status,
    """{"code":"$code","message":"$message","requestId":"${UUID.randomUUID()}"}""".toByteArray(), mapOf("Content-Type" to "application/json; charset=utf-8"))

/**
 * Client side (ImageConvertActivity): endpoint = ApiClient's base URL (the ddsmt.server setting), any
 * credentials, bucket "ntyy-pro"; it calls putObject, generatePresignedUrl and getObject, and reads the
 * converted file at "<base URL>v1/ntyy-pro/<key>?x-bce-process=image/format,f_<format>".
 * BOS object storage, path style /v1/<bucket>/<key>; any signature is accepted. PUT stores the
 * object; GET returns it, or with x-bce-process=image/format,f_<fmt> converts it with ImageIO
 * (jpg, jpeg, png, bmp, gif; auto keeps the object as it is; other formats answer a BOS error).
 */
fun StubServer.bos(r: StubServer.Request): Any {
    val name = r.path.removePrefix("/v1/")
    if (!name.contains('/')) return bosError(400, "InvalidObjectName", "object key missing")
    val etag = { bytes: ByteArray -> MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) } }
    when (r.method) {
        "PUT" -> {
            objects[name] = r.body to (r.header("Content-Type") ?: "application/octet-stream")
            return StubServer.Raw(200, ByteArray(0), mapOf("ETag" to etag(r.body)))
        }
        "GET", "HEAD" -> {
            val (bytes, type) = objects[name] ?: return bosError(404, "NoSuchKey", "The specified key does not exist.")
            val process = r.query["x-bce-process"]
            if (process == null) return object200(bytes, type, etag(bytes))
            if (!process.startsWith("image/format,f_")) return bosError(400, "InvalidArgument", "unsupported process: $process")
            val format = process.removePrefix("image/format,f_").lowercase(Locale.ROOT)
            val img = ImageIO.read(ByteArrayInputStream(bytes)) ?: return bosError(400, "InvalidImage", "object is not a readable image")
            if (format == "auto") return object200(bytes, type, etag(bytes))
            val mime = CONVERTIBLE[format] ?: return bosError(400, "InvalidArgument", "unsupported image format: $format")
            val rgb = BufferedImage(img.width, img.height, BufferedImage.TYPE_INT_RGB)
            rgb.createGraphics().apply { color = Color.WHITE; fillRect(0, 0, img.width, img.height); drawImage(img, 0, 0, null); dispose() }
            val converted = encode(rgb, if (format == "jpeg") "jpg" else format)
            return object200(converted, mime, etag(converted))
        }
        else -> return bosError(405, "MethodNotAllowed", "${r.method} is not supported here")
    }
}

private fun object200(bytes: ByteArray, type: String, etag: String): StubServer.Raw {
    val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date())
    return StubServer.Raw(200, bytes, mapOf("Content-Type" to type, "ETag" to etag, "Last-Modified" to date))
}
