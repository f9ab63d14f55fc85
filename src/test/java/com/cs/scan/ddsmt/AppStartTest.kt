/*
 * Starts the stub server, points the app at it through the ddsmt.server system property, launches
 * the activity named by the package's launcher intent, and saves a PNG of its drawn window to
 * target/start.png. The property is set in @Before, ahead of the test's activity build.
 */
package com.cs.scan.ddsmt

import android.graphics.Bitmap
import android.graphics.Canvas
import android.app.Activity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File

/** The start command (README): the stub server, the first screen under Robolectric, a screenshot in target/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    private val server = StubServer()

    @Before fun startServer() {
        server.start()
        System.setProperty("ddsmt.server", server.url())
    }

    @After fun stopServer() = server.stop()

    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val type = Class.forName(launcher.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(type, launcher).setup().get()
        val view = activity.window.decorView
        // Each size is at least 1 because createBitmap rejects zero, which an unmeasured view
        // would give.
        val bmp = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        val shot = File("target/start.png")
        shot.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(shot.length() > 0)
    }
}
