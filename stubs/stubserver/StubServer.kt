// Stands in for the servers the app calls and that cannot be reached here: the app's own backend
// (SMS code, token, login, feedback; the update check in UpdateService.kt), the key service behind
// com.ny.key, the access-token service behind the Baidu OCR SDK, and the cloud image services (red
// wine here, cartoon in CartoonService.kt; the others and BOS object storage in ImageServices.kt).
// Plain JVM, loopback 127.0.0.1 only, on a free port. One handler per path: add a route to extend.
package stubserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import kotlin.random.Random

class StubServer {

    class Request(val query: Map<String, String>, val form: Map<String, String>, val headers: Map<String, String>, val body: ByteArray,
                  val method: String = "POST", val path: String = "") {
        fun header(name: String) = headers.entries.firstOrNull { it.key.equals(name, true) }?.value
    }

    /** A non-JSON answer (object storage): status, headers and raw bytes. */
    class Raw(val status: Int, val bytes: ByteArray, val headers: Map<String, String> = emptyMap())

    private val gson = Gson()
    private var server: HttpServer? = null

    /** SMS code issued per phone; login checks against it. */
    private val smsCodes = ConcurrentHashMap<String, String>()
    val accessTokens = ConcurrentHashMap.newKeySet<String>()
    val feedback = CopyOnWriteArrayList<String>()
    val ak = UUID.randomUUID().toString()
    val sk = UUID.randomUUID().toString()
    /** Object storage: "bucket/key" to the bytes and content type put there. */
    val objects = ConcurrentHashMap<String, Pair<ByteArray, String>>()

    private val routes: Map<String, (Request) -> Any> = mapOf(
        "/api/sms" to ::sms,
        "/api/token" to ::token,
        "/api/login" to ::login,
        "/api/feedback" to ::feedback,
        "/api/update" to UpdateService::check,
        "/key/account" to ::account,
        "/oauth/2.0/token" to ::accessToken,
        "/rest/2.0/image-classify/v1/redwine" to ::redWine,
        "/rest/2.0/image-process/v1/cartoon" to CartoonService(::image)::answer,
        "/rest/2.0/image-classify/v1/car" to { r -> car(r) },
        "/rest/2.0/image-classify/v1/landmark" to { r -> landmark(r) },
        "/rest/2.0/ocr/v1/seal" to { r -> seal(r) },
        "/rest/2.0/ocr/v1/business_license" to { r -> businessLicense(r) },
        "/rest/2.0/ocr/v1/vehicle_certificate" to { r -> vehicleCertificate(r) },
        "/rest/2.0/ocr/v1/general_basic" to { r -> generalBasic(r) },
        "/rest/2.0/image-process/v1/stretch_restore" to { r -> stretchRestore(r) },
        "/file/2.0/mt/pictrans/v1" to { r -> pictureTranslation(r) },
        "/v1/" to { r -> bos(r) },
    )

    /** Starts on a free loopback port and returns it. */
    fun start(): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        for ((path, handler) in routes) s.createContext(path) { exchange -> answer(exchange, handler) }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun url(): String = "http://127.0.0.1:${server!!.address.port}/"

    private fun answer(exchange: HttpExchange, handler: (Request) -> Any) {
        val body = exchange.requestBody.readBytes()
        val headers = exchange.requestHeaders.mapValues { it.value.firstOrNull().orEmpty() }
        val isForm = exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")
        val request = Request(parse(exchange.requestURI.rawQuery), if (isForm) parse(String(body)) else emptyMap(), headers, body,
            exchange.requestMethod, exchange.requestURI.path)
        val answer = handler(request)
        val reply = answer as? Raw ?: Raw(200, gson.toJson(answer).toByteArray())
        reply.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        if ("Content-Type" !in reply.headers) exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        val empty = reply.bytes.isEmpty() || request.method == "HEAD"
        exchange.sendResponseHeaders(reply.status, if (empty) -1 else reply.bytes.size.toLong())
        exchange.responseBody.use { if (!empty) it.write(reply.bytes) }
    }

    private fun parse(text: String?): Map<String, String> =
        text.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    fun envelope(code: Int, data: Any?, message: String) = mapOf("code" to code, "data" to data, "message" to message)

    // Own backend. The issued SMS code comes back in `data`, standing in for the text message.
    private fun sms(r: Request): Any {
        val phone = r.form["phone"].orEmpty()
        if (!phone.matches(Regex("^1[3-9]\\d{9}$"))) return envelope(400, null, "手机号码错误")
        val code = "%04d".format(Random.nextInt(10000))
        smsCodes[phone] = code
        return envelope(200, code, "短信发送成功")
    }

    private fun token(r: Request): Any =
        if (r.form["appSource"].isNullOrEmpty()) envelope(400, null, "缺少appSource")
        else envelope(200, mapOf("token" to UUID.randomUUID().toString()), "ok")

    private fun login(r: Request): Any {
        val phone = r.form["phone"].orEmpty()
        val issued = smsCodes[phone]
        if (issued == null || issued != r.form["code"]) return envelope(400, null, "验证码错误")
        smsCodes.remove(phone)
        return envelope(200, mapOf("token" to UUID.randomUUID().toString()), "登录成功")
    }

    private fun feedback(r: Request): Any {
        val content = gson.fromJson(String(r.body), Map::class.java)?.get("content")?.toString()
        if (content.isNullOrBlank()) return envelope(400, null, "反馈内容不能为空")
        feedback.add(content)
        return envelope(200, "ok", "提交成功")
    }

    // Key service: hands out the ak/sk pair for any app id and secret.
    private fun account(r: Request): Any =
        if (r.query["appId"].isNullOrEmpty() || r.query["secret"].isNullOrEmpty()) mapOf("error" to "missing appId or secret")
        else mapOf("ak" to ak, "sk" to sk)

    // Access-token service: client credentials must be the ak/sk pair.
    private fun accessToken(r: Request): Any {
        // grant_type is not checked here, unlike Baidu's token endpoint, which requires
        // grant_type=client_credentials.
        if (r.query["client_id"] != ak || r.query["client_secret"] != sk) {
            return mapOf("error" to "invalid_client", "error_description" to "unknown client id")
        }
        val token = UUID.randomUUID().toString()
        // Tokens stay valid for the life of this server, unlike Baidu's, which expire after
        // expires_in seconds (30 days). Baidu's reply also carries refresh_token and scope, which
        // this stub leaves out.
        accessTokens.add(token)
        return mapOf("access_token" to token, "expires_in" to 2592000)
    }

    // Image services answer in the cloud's shapes: the result, or {error_code, error_msg}.
    fun image(r: Request): Any {
        if (r.query["access_token"] !in accessTokens) return mapOf("error_code" to 110, "error_msg" to "Access token invalid or no longer valid")
        val bytes = try { Base64.getMimeDecoder().decode(r.form["image"].orEmpty()) } catch (e: IllegalArgumentException) { ByteArray(0) }
        return (if (bytes.isEmpty()) null else ImageIO.read(ByteArrayInputStream(bytes)))
            ?: mapOf("error_code" to 216201, "error_msg" to "image format error")
    }

    /** Red wine from the picture's mean colour: reddish → red wine, light → white, else rosé. */
    private fun redWine(r: Request): Any {
        val decoded = image(r)
        val img = decoded as? BufferedImage ?: return decoded
        var red = 0L; var green = 0L; var blue = 0L
        for (y in 0 until img.height) for (x in 0 until img.width) {
            val p = img.getRGB(x, y)
            red += (p shr 16) and 255; green += (p shr 8) and 255; blue += p and 255
        }
        val n = img.width.toLong() * img.height
        val (rr, gg, bb) = Triple(red / n, green / n, blue / n)
        val kind = when {
            rr > gg + 30 && rr > bb + 30 -> "红葡萄酒"
            (rr + gg + bb) / 3 > 180 -> "白葡萄酒"
            else -> "桃红葡萄酒"
        }
        return mapOf("result" to mapOf(
            "wineNameCn" to kind, "classifyByColor" to kind, "color" to "#%02X%02X%02X".format(rr, gg, bb),
            "description" to "${img.width}x${img.height}", "hasdetail" to if (img.width >= 16 && img.height >= 16) 1 else 0))
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer()
            server.start()
            println(server.url())
        }
    }
}
