/*
 * Tests the page editor and the preview screen against the app's real PhotoRepository, reached
 * through Koin. A document is a PhotoGroup whose images field holds a JSON list of page paths, and
 * a folder holds child groups as JSON in content. Each test builds such rows, opens a screen with
 * a Photo extra, clicks, and then polls the repository or the views with await. Before each test
 * the file provider is reset, and the preview helper registers the package for the calling uid and
 * adds an external directory before it launches.
 */
package app.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.repository.PhotoRepository
import com.cs.scan.ddsmt.R
import com.database.entity.PhotoGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tfhjd.aslzkx.Photo
import com.valtanix.ryausid.gydua.CardCameraActivity
import com.valtanix.ryausid.imageconvert.PhotoEditActivity
import com.valtanix.ryausid.imageconvert.PhotoPreviewActivity
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import android.os.Environment
import java.time.Duration
import android.os.Binder
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditPreviewTest {
    private val gson = Gson()
    private val repository get() = GlobalContext.get().get<PhotoRepository>()
    /**
     * Gson type for a list of groups, used to decode a folder's content JSON.
     */
    private val listType = object : TypeToken<List<PhotoGroup>>() {}.type

    /**
     * Runs before every test, so each test starts from a reset file provider.
     */
    @org.junit.Before fun freshFileProvider() = app.data.resetFileProvider()

    /**
     * Writes a blank 40×60 PNG to a temp file and returns its absolute path; name only tags the
     * file name.
     */
    private fun page(name: String) = File.createTempFile("page_$name", ".png").apply {
        ImageIO.write(BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", this)
    }.absolutePath

    /**
     * Polls up to 250 times, idling the main looper and then sleeping 20 ms between checks, so it
     * waits about 5 s of real time before failing. Idling on each round lets main-thread callbacks
     * of background work run between checks.
     */
    private fun await(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Clicks as a user does: apart from the last click by more than the debounce interval. */
    private fun View.click(id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Clicks the view holder at pos, or its child view child when given, then runs the posted
     * work. The holder must already be laid out, or the !! throws.
     */
    private fun RecyclerView.clickItem(pos: Int, child: Int? = null) {
        val holder = findViewHolderForAdapterPosition(pos)!!
        (if (child == null) holder.itemView else holder.itemView.findViewById(child)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A top-level document of two pages, opened as the document list opens it. */
    private fun openDocument(): Pair<PhotoEditActivity, Long> {
        // The images field is the JSON of two fresh page paths; the same JSON is decoded back for
        // the Photo extra, so the row and the intent carry the same paths.
        val doc = PhotoGroup().apply { title = "合同"; time = 1234L; images = gson.toJson(listOf(page("a"), page("b"))) }
        val id = runBlocking { repository.insert(doc) }
        val photo = Photo(gson.fromJson(doc.images, object : TypeToken<MutableList<String>>() {}.type), "文件扫描", "合同", "", 0, 1234L)
        val intent = Intent().putExtra("id", id).putExtra("photos", photo)
        val a = Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().get()
        // Waits until the editor's loaded group has the inserted id, so loading has finished
        // before any click.
        await { PhotoEditActivity.getPhotoGroup(a).id == id }
        return a to id
    }

    /**
     * tv_right enters selection; ticking the first page's check view and deleting must leave one
     * page in both the row and the list. The second round presses tv_right twice and deletes
     * again; with one page left, the screen must close and the row must be gone.
     */
    @Test fun deletePageThenWholeDocument() {
        val (a, id) = openDocument()
        val root = a.window.decorView
        root.click(R.id.tv_right)
        a.findViewById<RecyclerView>(R.id.ry_photo_choose).clickItem(0, R.id.chose_img)
        assertEquals("已选择图片1张", a.findViewById<TextView>(R.id.tv_title).text)
        root.click(R.id.tv_delete)
        // Counting comma-separated pieces works on the stored JSON array as long as no path
        // contains a comma: two paths give 2, one gives 1.
        await { runBlocking { repository.query(id)!!.images!!.split(",").size == 1 } }
        assertEquals(1, a.findViewById<RecyclerView>(R.id.ry_photo).adapter!!.itemCount)

        root.click(R.id.tv_right)
        root.click(R.id.tv_right)
        root.click(R.id.tv_delete)
        await { a.isFinishing }
        assertNull(runBlocking { repository.query(id) })
    }

    /**
     * Add page must open the camera with isSelectorqNumber 18. One shot returned under code 601 is
     * appended, giving three pages in both the row and the list.
     */
    @Test fun addPagesFromCamera() {
        val (a, id) = openDocument()
        a.window.decorView.click(R.id.tv_add_page)
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(CardCameraActivity::class.java.name, started.intent.component!!.className)
        assertEquals(18, started.intent.getIntExtra("isSelectorqNumber", 0))
        val shot = Photo(mutableListOf(page("c")), "文件扫描", "", "", 0, 1L)
        shadowOf(a).receiveResult(started.intent, 601, Intent().putExtra("photos", shot))
        await { runBlocking { repository.query(id)!!.images!!.split(",").size == 3 } }
        assertEquals(3, a.findViewById<RecyclerView>(R.id.ry_photo).adapter!!.itemCount)
    }

    /**
     * Maps the calling uid to this package and adds an external storage directory before launch;
     * the album and PDF checks later read files from external storage. The screen opens with two
     * pages and contentType 5.
     */
    private fun openPreview(): PhotoPreviewActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setPackagesForUid(Binder.getCallingUid(), app.packageName)
        ShadowEnvironment.addExternalDir("sdcard")
        val photo = Photo(mutableListOf(page("p1"), page("p2")), "格式转换", "转换", "", 0, 0L)
        val intent = Intent().putExtra("photos", photo).putExtra("contentType", 5)
        return Robolectric.buildActivity(PhotoPreviewActivity::class.java, intent).setup().get()
    }

    /**
     * Starting from folder 票据, which already holds one document, the test opens the save sheet,
     * enters the folder, creates sub-folder 二月, enters it and saves. After completing, the
     * folder's content must list the new sub-folder ahead of the old document, and the sub-folder
     * must hold one document titled as in the Photo extra.
     */
    @Test fun saveIntoNewSubFolderKeepsParentDocuments() {
        val old = PhotoGroup().apply { title = "旧文档"; time = 1L }
        val folderId = runBlocking { repository.insert(PhotoGroup().apply { title = "票据"; isFolder = true; content = gson.toJson(listOf(old)) }) }
        val a = openPreview()
        a.window.decorView.click(R.id.tv_save_index)
        val sheet = a.supportFragmentManager.findFragmentByTag("fileButtomDialog")!!.requireView()
        // The sheet's list fills in asynchronously; the test waits for its first row before
        // clicking it.
        await { sheet.findViewById<RecyclerView>(R.id.ry_save_index).findViewHolderForAdapterPosition(0) != null }
        sheet.findViewById<RecyclerView>(R.id.ry_save_index).clickItem(0)
        sheet.click(R.id.tv_new_create)
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.tv_content).setText("二月")
        input.findViewById<View>(R.id.tv_confirm).performClick()
        // The same wait after creating the sub-folder, whose row is expected at position 0.
        await { sheet.findViewById<RecyclerView>(R.id.ry_save_index).findViewHolderForAdapterPosition(0) != null }
        sheet.findViewById<RecyclerView>(R.id.ry_save_index).clickItem(0)
        sheet.click(R.id.tv_save)
        assertEquals("二月", a.findViewById<TextView>(R.id.tv_save_index).text)
        a.window.decorView.click(R.id.tv_complate)
        await { a.isFinishing }
        // Decodes the folder's content JSON back into groups to check their order and nesting.
        val children: List<PhotoGroup> = gson.fromJson(runBlocking { repository.query(folderId)!!.content }, listType)
        assertEquals(listOf("二月", "旧文档"), children.map { it.title })
        val inSub: List<PhotoGroup> = gson.fromJson(children[0].content, listType)
        assertEquals("转换", inSub.single().title)
    }

    /**
     * Saving to the album must write both pages as PNGs into the 文档扫描 directory on external
     * storage. Sharing as PDF must write one PDF there, starting with %PDF, and start a chooser.
     */
    @Test fun saveToAlbumAndSharePdf() {
        val a = openPreview()
        a.window.decorView.click(R.id.tv_save_album)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val dir = File(Environment.getExternalStorageDirectory(), "文档扫描")
        assertEquals(2, dir.listFiles()!!.count { it.name.endsWith(".png") })

        a.window.decorView.click(R.id.tv_share_pdf)
        val pdf = dir.listFiles()!!.single { it.name.endsWith(".pdf") }
        assertTrue(pdf.readBytes().decodeToString(0, 4) == "%PDF")
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    }
}
