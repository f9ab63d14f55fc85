package app.data

import android.os.Looper
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Starts the stub server and points the `ddsmt.server` setting at it. */
class StubServerRule : ExternalResource() {
    val server = StubServer()

    override fun before() {
        // Runs before the server starts, so no FileProvider root from an earlier test's folders
        // survives.
        resetFileProvider()
        server.start()
        // Set after start, once url() knows the port.
        System.setProperty("ddsmt.server", server.url())
    }

    override fun after() = server.stop()

    /** Runs the main looper until [done] holds (worker threads and IO answer meanwhile). */
    fun await(done: () -> Boolean) {
        // At most 250 rounds with 20 ms sleeps, about 5 s plus idling, before the test fails.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}

/** FileProvider caches its roots statically; each Robolectric test has other temp folders. */
fun resetFileProvider() =
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
