/*
 * Runs PhotoIdentifyActivity against the stub server started by the rule, feeding it generated PNG
 * pages and pressing its start button. Each test builds the activity with a Photo extra and a
 * contentType, then polls with stub.await until recognition has started ResultActivity, shown the
 * text dialog, raised a toast or closed the loading dialog. Result screens are rebuilt from the
 * captured intent to check what they display. Two tests skip the network: one sets live data
 * directly, and one points the server setting at a closed port.
 */
package app.capture

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import app.data.StubServerRule
import app.scan.data.api.bean.CarIdentyResponse
import com.alsatro.dskakl.TextResultDialog
import com.cs.scan.ddsmt.R
import com.google.gson.Gson
import com.tfhjd.aslzkx.Photo
import com.valtanix.ryausid.gydua.CropAfterAdCallback
import com.valtanix.ryausid.gydua.PhotoIdentifyActivity
import com.valtanix.ryausid.gydua.ResultActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Recognition from PhotoIdentifyActivity against the stub services, as a user runs it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecognitionTest {
    @get:Rule val stub = StubServerRule()
    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** A [w]×[h] page of [ground] colour with a white square mark. */
    private fun page(w: Int, h: Int, ground: Int) = File(app.filesDir, "r${System.nanoTime()}.png").apply {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(ground) }
        // The mark is a square of side h/2 whose corner is at (w/4, h/4): on a 400×300 page it
        // spans x 100–250 and y 75–225, and on an 8×8 page it spans 2–6. Colour -1 is opaque
        // white.
        Canvas(bitmap).drawRect(w / 4f, h / 4f, w / 4f + h / 2f, h * 3 / 4f, Paint().apply { color = -1 })
        // The nanoTime in the name keeps two pages made in one test from overwriting each other;
        // the function returns the file's path.
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    private fun recognise(type: Int, vararg paths: String) = Robolectric.buildActivity(PhotoIdentifyActivity::class.java,
        Intent(app, PhotoIdentifyActivity::class.java).putExtra("photos", Photo(paths.toMutableList(), "t", "doc", "", 0, 9L))
            .putExtra("contentType", type)).setup().get().also {
        // Type 2 (text) starts from complte_next and every other type from
        // tv_immediate_verification, clicked once setup has resumed the activity.
        it.findViewById<View>(if (type == 2) R.id.complte_next else R.id.tv_immediate_verification).performClick()
    }

    @Test fun eachTypeReachesResultScreen() {
        val red = 0xFF901020.toInt()
        // Each triple gives a contentType, the expected screen title and a line the message must
        // contain; all five use the same red 400×300 page.
        for ((type, title, field) in listOf(Triple(3, "红酒识别结果", "红酒名称：红葡萄酒"), Triple(7, "车辆合格证识别结果", "合格证编号：WAC"),
            Triple(8, "地标识别结果", "地点名称："), Triple(9, "车型识别结果", "车辆宽度：400cm"), Triple(10, "印章识别结果", "宽度：150"))) {
            val pia = recognise(type, page(400, 300, red))
            // The wait uses peek, which leaves the request queued; only then is it taken and
            // checked for request code 777.
            stub.await { shadowOf(pia).peekNextStartedActivityForResult() != null }
            val started = shadowOf(pia).nextStartedActivityForResult
            assertEquals(777, started.requestCode)
            val result = Robolectric.buildActivity(ResultActivity::class.java, started.intent).setup().get()
            assertTrue(title, result.findViewById<TextView>(R.id.tv_title).text == title)
            val message = result.findViewById<TextView>(R.id.tv_photo_result_message).text
            // Only a substring is checked, so the landmark case accepts any name after its label.
            assertTrue("$field in $message", message.contains(field))
        }
    }

    @Test fun tooSmallWineHasNoResult() {
        // An 8×8 page is expected to give the no-result toast and to start no activity.
        val pia = recognise(3, page(8, 8, 0xFF901020.toInt()))
        stub.await { ShadowToast.getTextOfLatestToast() == "无识别结果" }
        assertEquals(null, shadowOf(pia).peekNextStartedActivityForResult())
    }

    @Test fun textResultEditCopyAndExport() {
        val pia = recognise(2, page(300, 200, -0x777778), page(120, 90, -0x777778))
        stub.await { pia.supportFragmentManager.fragments.any { it is TextResultDialog } }
        idle()
        val view = (pia.supportFragmentManager.fragments.single { it is TextResultDialog } as TextResultDialog).requireView()
        val text = view.findViewById<EditText>(R.id.et_content)
        assertTrue(text.text.toString(), text.text.startsWith("宽300 高200"))
        text.setText("校对后的文字")
        // The clipboard must hold the edited EditText content, not the recognised text.
        view.findViewById<View>(R.id.tv_copy).performClick()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertEquals("校对后的文字", clip)
        view.findViewById<View>(R.id.iv_next_photo).performClick()
        idle()
        assertTrue(text.text.startsWith("宽120 高90"))
        assertEquals(1, pia.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
        pia.findViewById<View>(R.id.tv_export).performClick()
        val export = ShadowDialog.getLatestDialog()
        export.findViewById<View>(R.id.rl_txt).performClick()
        export.findViewById<View>(R.id.tv_sure).performClick()
        // single() fails unless the txt export wrote exactly one file; its content must equal the
        // activity's photo text, which includes the second page's result.
        val txt = pia.getExternalFilesDir("txt")!!.listFiles()!!.single()
        assertEquals(pia.photo!!.text, txt.readText())
        assertTrue(txt.readText().contains("宽120 高90"))
    }

    @Test fun carWithoutItemsCountsAsNoResult() {
        val car = Gson().fromJson("""{"color":"红色","size":{"width":400,"height":150},"result":[]}""", CarIdentyResponse::class.java)
        val pia = Robolectric.buildActivity(PhotoIdentifyActivity::class.java, Intent(app, PhotoIdentifyActivity::class.java)
            .putExtra("photos", Photo(mutableListOf(page(400, 300, -1)), "t", "doc", "", 0, 9L)).putExtra("contentType", 9)).setup().get()
        (pia.viewModel.carLiveData() as MutableLiveData<CarIdentyResponse?>).value = car
        // setValue on the main thread reaches the resumed activity's observer at once, so the
        // toast is read without idling.
        assertEquals("无识别结果", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(pia).nextStartedActivity)
    }

    @Test fun noTokenClosesTheLoadingDialog() {
        System.setProperty("ddsmt.server", "http://127.0.0.1:1/") // no server answers: the token comes back empty
        val pia = Robolectric.buildActivity(PhotoIdentifyActivity::class.java, Intent(app, PhotoIdentifyActivity::class.java)
            .putExtra("photos", Photo(mutableListOf(page(400, 300, -1)), "t", "doc", "", 0, 9L)).putExtra("contentType", 3)).setup().get()
        CropAfterAdCallback(pia).onClick()
        // A null loadingDialog keeps the wait going, so the dialog must have been created and then
        // removed.
        stub.await { pia.loadingDialog?.isAdded == false }
    }
}
