/*
 * Drives the image-conversion and image-restore screens under Robolectric against the stub server
 * held by the StubServerRule field, and checks both the screen and what lands on disk or in the
 * PhotoRepository. Each activity is built from an intent an earlier step produced, so the order
 * matters: the entry screen's pick result gives the converter's intent, and the converter's finish
 * gives the preview intent. Clicks go through the click helper, which advances the main looper
 * before and after each click so that work posted by the click runs. Results that depend on the
 * network are polled with stub.await instead of being asserted at once.
 */
package app.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.common.util.ConfigStore
import app.data.StubServerRule
import app.data.repository.PhotoRepository
import com.alsatro.dskakl.ProgressDialogFragment
import com.cs.scan.ddsmt.R
import com.google.gson.Gson
import com.tfhjd.aslzkx.Photo
import com.valtanix.ryausid.gydua.PhotoPickActivity
import com.valtanix.ryausid.imageconvert.ImageConvertActivity
import com.valtanix.ryausid.imageconvert.PhotoPreviewActivity
import com.valtanix.ryausid.imageconvert.PhotoRestoreActivity
import com.valtanix.ryausid.imageconvert.SecondaryActivity
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConvertRestoreTest {
    @get:Rule val stub = StubServerRule()
    /**
     * The repository is looked up in the Koin global context on each access, not cached at
     * construction, so it resolves after the rule and the application have set up injection.
     */
    private val repository get() = GlobalContext.get().get<PhotoRepository>()

    /**
     * Writes a 40×60 RGB image in the given ImageIO format to a new temp file. Each column's grey
     * level rises by one per step in every channel, so column 0 is 0x404040 and column 39 is
     * 0x676767, and every row is the same gradient.
     */
    private fun image(format: String) = File.createTempFile("source", ".$format").apply {
        val img = BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 40) for (y in 0 until 60) img.setRGB(x, y, 0x404040 + x * 0x010101)
        ImageIO.write(img, format, this)
    }

    /**
     * Idles 600 ms of fake time before clicking so the click is spaced from the previous one, then
     * idles again so whatever the click posted runs.
     */
    private fun View.click(id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The entry screen opens the picker for a result. A PNG pick fed back under request code 701
     * must start the converter with format "png", whose format dialog hides PNG. Choosing JPG and
     * converting finishes the converter and starts the preview, whose first file must begin with
     * the JPEG start-of-image bytes 0xFF 0xD8.
     */
    @Test fun convertPngToJpgThroughStub() {
        val entry = Robolectric.buildActivity(SecondaryActivity::class.java).setup().get()
        val pick = shadowOf(entry).nextStartedActivityForResult
        assertEquals(PhotoPickActivity::class.java.name, pick.intent.component!!.className)
        val picked = Photo(mutableListOf(image("png").path), "格式转换", "格式转换1", "", 0, 1L)
        // receiveResult delivers the pick to the entry activity as if the picker had returned with
        // code 701. The next started intent is then the converter's.
        shadowOf(entry).receiveResult(pick.intent, 701, Intent().putExtra("photos", picked))
        val open = shadowOf(entry).nextStartedActivity
        assertEquals("png", open.getStringExtra("format"))

        val a = Robolectric.buildActivity(ImageConvertActivity::class.java, open).setup().get()
        a.window.decorView.click(R.id.tv_conversion)
        // Converting before an output format is chosen only shows this toast.
        assertEquals("请选择输出格式", ShadowToast.getTextOfLatestToast())
        a.window.decorView.click(R.id.ly_format)
        val formats = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, formats.findViewById<View>(R.id.rb_png).visibility)
        formats.findViewById<View>(R.id.rb_jpg).performClick()
        formats.findViewById<View>(R.id.tv_confirm).performClick()
        a.window.decorView.click(R.id.tv_conversion)
        // Waits until the converter finishes itself, which the test treats as the end of the
        // conversion.
        stub.await { a.isFinishing }
        // Drains every intent the converter started and requires exactly one of them to target the
        // preview screen; single throws on none or on several.
        val preview = generateSequence { shadowOf(a).nextStartedActivity }
            .single { it.component!!.className == PhotoPreviewActivity::class.java.name }
        val converted = File(preview.getParcelableExtra<Photo>("photos")!!.paths[0])
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), converted.readBytes().take(2))
    }

    /**
     * Restoring waits for the top-right button to turn into rename and expects one saved document
     * whose single image differs byte-wise from the source. Renaming through the input dialog must
     * update both the title and the stored row under the same id. With the stub stopped and the
     * key emptied, a second screen must end with its progress fragment removed.
     */
    @Test fun restoreShowsStubImageAndRenamesDocument() {
        val source = image("png")
        val photo = Photo(mutableListOf(source.path), "", "修复图", "", 0, 0L)
        val a = Robolectric.buildActivity(PhotoRestoreActivity::class.java, Intent().putExtra("photos", photo)).setup().get()
        a.window.decorView.click(R.id.tv_right)
        // The button text changing marks the end of the restore, so the repository is read only
        // after it.
        stub.await { a.findViewById<TextView>(R.id.tv_right).text == "重命名" }
        // Polls until exactly one document is stored; queryAll is a suspend call, hence
        // runBlocking inside the poll.
        stub.await { runBlocking { repository.queryAll() }.size == 1 }
        val saved = runBlocking { repository.queryAll() }.single()
        assertEquals("图像恢复", saved.title)
        // The images field is a JSON array of paths; single requires exactly one restored image.
        val restored = File(Gson().fromJson(saved.images, Array<String>::class.java).single())
        // Differing bytes show the saved image is not a plain copy of the source file.
        assertNotEquals(source.readBytes().toList(), restored.readBytes().toList())
        stub.await { a.findViewById<ImageView>(R.id.iv_tensile_content).drawable != null }

        a.window.decorView.click(R.id.tv_right)
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.tv_content).setText("修复后")
        input.findViewById<View>(R.id.tv_confirm).performClick()
        stub.await { a.findViewById<TextView>(R.id.tv_title).text == "修复后" }
        // The new title is read back by the same id, so renaming updates the row rather than
        // adding one.
        assertEquals("修复后", runBlocking { repository.query(saved.id!!) }!!.title)

        // With no token to be had, the progress sheet closes.
        stub.server.stop()
        // Both the stopped server and the emptied key are in place before the second screen is
        // built.
        ConfigStore.put("baidu_ak", "")
        val b = Robolectric.buildActivity(PhotoRestoreActivity::class.java, Intent().putExtra("photos", photo)).setup().get()
        b.window.decorView.click(R.id.tv_right)
        // This passes when no ProgressDialogFragment is left added, which also holds if one was
        // never shown.
        stub.await { b.supportFragmentManager.fragments.none { it is ProgressDialogFragment && it.isAdded } }
    }
}
