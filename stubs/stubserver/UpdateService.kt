// Stands in for the app's own backend update check (route /api/update of StubServer): answers
// whether a newer release than the client's versionName exists.
package stubserver

object UpdateService {
    /** The newest release the stub offers. */
    var latest = "1.0.1"

    fun check(r: StubServer.Request): Any {
        val current = r.query["versionName"].orEmpty()
        if (current.isEmpty()) return mapOf("code" to 400, "data" to null, "message" to "缺少versionName")
        val newer = compare(latest, current) > 0
        val url = "http://${r.headers["Host"] ?: "127.0.0.1"}/download/ddsmt_$latest.apk"
        return mapOf("code" to 200, "message" to "ok", "data" to mapOf(
            "versionName" to latest, "hasUpdate" to newer, "url" to url,
            "content" to if (newer) "1. 修复已知问题\n2. 提升识别速度" else ""))
    }

    private fun compare(a: String, b: String): Int {
        val x = a.split(".").map { it.toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) return d
        }
        return 0
    }
}
