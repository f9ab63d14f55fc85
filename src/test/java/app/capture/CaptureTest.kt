package app.capture

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.camera.Frame
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.data.StubServerRule
import app.data.repository.PhotoRepository
import app.util.media.addWatermark
import app.util.media.saveBitmap
import com.cs.scan.ddsmt.R
import com.google.gson.Gson
import com.tfhjd.aslzkx.Photo
import com.valtanix.ryausid.gydua.CardCameraActivity
import com.valtanix.ryausid.gydua.PhotoIdentifyActivity
import com.valtanix.ryausid.gydua.PhotoPickActivity
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** Pages and page tools as a user runs them: camera, gallery, PhotoIdentifyActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureTest {
    @get:Rule val stub = StubServerRule()
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Runs the main looper and moves its clock 600 ms on, so work posted with a delay of up to 600
     * ms has also run when this returns.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    /**
     * Every tap is followed by the same idle pass, so its effects can be checked on the next line.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    /**
     * Decoded width to height. A path that does not decode to an image throws here rather than
     * giving a size.
     */
    private fun size(path: String) = BitmapFactory.decodeFile(path).let { it.width to it.height }

    private fun camera(type: Int): CardCameraActivity {
        // Both permissions are granted before the activity is built, so its setup already holds
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        ShadowEnvironment.addExternalDir("ext")
        return Robolectric.buildActivity(CardCameraActivity::class.java,
            Intent(app, CardCameraActivity::class.java).putExtra("contentType", type)).setup().get().also { idle() }
    }

    /**
     * Makes one opaque PNG per size, named by nanoTime so repeated calls never reuse a file;
     * pages(200 to 100, 60 to 60) gives two paths. The list is mutable because doc() takes a
     * MutableList.
     */
    private fun pages(vararg sizes: Pair<Int, Int>) = sizes.map { (w, h) ->
        File(app.filesDir, "p${System.nanoTime()}.png").apply {
            // PNG keeps every pixel, so size() reads back exactly w×h.
            outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3060C0.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.path
    }.toMutableList()

    private fun pia(intent: Intent) = Robolectric.buildActivity(PhotoIdentifyActivity::class.java, intent).setup().get().also { idle() }

    @Test fun captureTwoPagesAndSaveDocument() {
        val cam = camera(0)
        cam.click(R.id.iv_take_photo)
        cam.click(R.id.iv_take_photo)
        cam.click(R.id.tv_finish)
        val next = shadowOf(cam).nextStartedActivityForResult.intent
        val photo = next.getParcelableExtra<Photo>("photos")!!
        // Two shutter presses give two pages, each decoded as 480×640, in press order.
        assertEquals(listOf(480 to 640, 480 to 640), photo.paths.map(::size))
        val pia = pia(next)
        pia.click(R.id.ly_complte)
        // Saving completes off the main thread, so this keeps idling until the page is finishing.
        stub.await { pia.isFinishing }
        assertEquals(999, shadowOf(pia).resultCode)
        val rows = runBlocking { GlobalContext.get().get<PhotoRepository>().queryAll() }
        // Pages are stored as one JSON array of paths in capture order, and exactly one row exists
        // afterwards.
        assertEquals(Gson().toJson(photo.paths), rows.single().images)
        assertEquals(photo.title, rows.single().title)
    }

    /**
     * Answers every query with one "_data" column holding the gallery paths, whatever the uri,
     * projection or selection. Writes change nothing.
     */
    class Media : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
            MatrixCursor(arrayOf("_data")).apply { gallery.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    /**
     * Static because Robolectric, not the test, creates the provider. Set it before
     * setupContentProvider.
     */
    companion object { var gallery = listOf<String>() }

    // The picker instrumented: its clock stands still while it copies, as on a fast device.
    @Config(instrumentedPackages = ["com.valtanix.ryausid.gydua"])
    @Test fun galleryPickOpensPages() {
        val (picture, second) = listOf("a" to (30 to 20), "b" to (40 to 10)).map { (name, wh) ->
            File(app.filesDir, "com.x.y/$name.jpg").apply { parentFile!!.mkdirs(); File(pages(wh)[0]).copyTo(this) }
        }
        // Four rows, of which only the two existing pictures may be listed: gone.jpg is never
        // created, and note.txt neither exists nor is an image.
        gallery = listOf(File(app.filesDir, "gone.jpg").path, picture.path, second.path, File(app.filesDir, "note.txt").path)
        Robolectric.setupContentProvider(Media::class.java, "media")
        val cam = camera(0)
        cam.click(R.id.iv_album)
        val pickIntent = shadowOf(cam).nextStartedActivityForResult
        // The album button opens the picker with request 700, and the picker answers with result
        // 701.
        assertEquals(700, pickIntent.requestCode)
        val pick = Robolectric.buildActivity(PhotoPickActivity::class.java, pickIntent.intent).setup().get().also { idle() }
        val rv = pick.findViewById<RecyclerView>(R.id.rv_photo_album)
        assertEquals(2, rv.adapter!!.itemCount)
        (0..1).forEach { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.iv_select).performClick() }
        assertEquals("已选择图片2张", pick.findViewById<TextView>(R.id.tv_selector_number).text)
        pick.click(R.id.tv_next_step)
        assertEquals(701, shadowOf(pick).resultCode)
        // The picker's result is handed back to the camera by hand, since no activity stack links
        // the two here.
        shadowOf(cam).receiveResult(pickIntent.intent, 701, shadowOf(pick).resultIntent)
        val photo = shadowOf(cam).nextStartedActivityForResult.intent.getParcelableExtra<Photo>("photos")!!
        // Picked pictures are copied: no page path is a gallery path, yet the sizes match. A set
        // is used because page order is not asserted.
        assertTrue(photo.paths.none { it == picture.path || it == second.path })
        assertEquals(setOf(30 to 20, 40 to 10), photo.paths.map(::size).toSet())
    }

    private fun doc(type: Int, paths: MutableList<String>) = pia(Intent(app, PhotoIdentifyActivity::class.java)
        .putExtra("photos", Photo(paths, "t", "doc", "", 0, 7L)).putExtra("contentType", type))

    @Test fun pageToolsChangeThePages() {
        val pia = doc(2, pages(200 to 100, 60 to 60))
        val first = pia.photo!!.paths[0]
        pia.click(R.id.tv_corp_photo)
        pia.click(R.id.iv_corp_complate)
        val cropped = size(pia.photo!!.paths[0])
        assertNotEquals(first, pia.photo!!.paths[0])
        assert(cropped.first < 200) { cropped }
        pia.click(R.id.tv_to_left)
        pia.click(R.id.tv_to_left_one_action)
        pia.click(R.id.iv_left_complate)
        // One left turn swaps width and height, so a cropped 150×100 page comes back as 100×150.
        assertEquals(cropped.second to cropped.first, size(pia.photo!!.paths[0]))
        pia.click(R.id.tv_wate_matermark)
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.tv_content).setText("仅供办理")
        input.findViewById<View>(R.id.tv_confirm).performClick()
        // The watermarked copy is ready once none of its paths is an unmarked page path and the
        // loading dialog is gone. Marking keeps each page's size.
        stub.await { pia.marketPhoto?.paths?.none { it in pia.photo!!.paths } == true && pia.loadingDialog?.isAdded != true }
        assertEquals(pia.photo!!.paths.map(::size), pia.marketPhoto!!.paths.map(::size))
        pia.click(R.id.iv_delete)
        assertEquals(1, pia.photo!!.paths.size)
        // Deleting the shown page leaves one, and the counter reads "1/1".
        assertEquals("1/1", pia.findViewById<TextView>(R.id.tv_photo_number).text)
    }

    @Test fun clearedWatermarkLeavesCardPagesUnmarked() {
        val paths = pages(300 to 200, 300 to 200)
        val pia = pia(Intent(app, PhotoIdentifyActivity::class.java).putExtra("photos", Photo(paths, "t", "doc", "", 0, 8L))
            .putExtra("contentType", 1).putExtra("cardType", "身份证"))
        // Three rounds, the middle one empty. The result must equal the original page marked once
        // with the last text, so marks neither stack nor survive the empty round.
        for (text in listOf("仅供办理", "", "复印无效")) {
            pia.click(R.id.tv_wate_matermark)
            ShadowDialog.getLatestDialog().run { findViewById<EditText>(R.id.tv_content).setText(text); findViewById<View>(R.id.tv_confirm).performClick() }
            stub.await { pia.loadingDialog?.isAdded != true }
        }
        // The expected image goes through the same saveBitmap as the page, so both pass the same
        // encoding before sameAs compares pixels.
        val expected = File(app.filesDir, "expected.jpg").also { saveBitmap(addWatermark(app, BitmapFactory.decodeFile(paths[0]), "复印无效"), it) }
        assertTrue(BitmapFactory.decodeFile(expected.path).sameAs(BitmapFactory.decodeFile(pia.marketPhoto!!.paths[0])))
    }

    @Test fun analyzerClosesEachFrame() {
        val frame = Frame()
        CardCameraActivity.ImageAnalyzer().analyze(frame)
        assertTrue(frame.closed)
    }
}
