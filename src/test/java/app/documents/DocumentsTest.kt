/*
 * Drives DocumentListFragment inside a bare FragmentActivity. Rows are seeded straight into
 * PhotoRepository, and the test acts only through clicks, touch events and dialogs. Results are
 * checked against both the adapter's titles and the stored rows. Each test instance has its own
 * activity, and open() must run before any helper that reads view or adapter. Folders keep their
 * children as a JSON list in content, so nested results are checked by parsing that field. Waits
 * advance the main looper in 600 ms virtual steps while sleeping in real time, so IO threads and
 * delayed clicks can both finish.
 */
package app.documents

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.repository.PhotoRepository
import com.alsatro.dskakl.ProgressDialogFragment
import com.cs.scan.ddsmt.R
import com.database.entity.PhotoGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jusas.qpwla.DocumentAdapter
import com.tfhjd.aslzkx.Photo
import com.valtanix.ryausid.imageconvert.PhotoEditActivity
import com.valtanix.ryausid.search.DocumentListFragment
import com.valtanix.ryausid.search.FilePreviewActivity
import com.valtanix.ryausid.search.SearchResultActivity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

@RunWith(RobolectricTestRunner::class)
class DocumentsTest {
    private val gson = Gson()
    private val repo get() = GlobalContext.get().get<PhotoRepository>()
    /**
     * This is built when JUnit creates the test instance, which happens once per test, so no
     * activity or fragment is shared between tests.
     */
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val host = controller.get()
    private lateinit var fragment: DocumentListFragment
    private val view get() = fragment.requireView()
    private val adapter get() = view.findViewById<RecyclerView>(R.id.rv_document).adapter as DocumentAdapter

    /**
     * Each document gets one page file of [bytes] zero bytes, named after its title; the sizes
     * matter only to the sort test.
     */
    private fun doc(title: String, time: Long, bytes: Int = 1, type: Int = 0) = PhotoGroup().apply {
        this.title = title; this.time = time; this.type = type
        images = gson.toJson(listOf(page(title, bytes).path))
    }
    private fun folder(title: String, time: Long, vararg children: PhotoGroup) = PhotoGroup().apply {
        this.title = title; this.time = time; isFolder = true; content = gson.toJson(children.toList())
    }
    private fun page(name: String, bytes: Int) = File(host.filesDir, "$name.jpg").apply { writeBytes(ByteArray(bytes)) }
    /**
     * Inserts run in argument order and block until done, so the rows exist before open() loads
     * the list.
     */
    private fun save(vararg g: PhotoGroup) = runBlocking { g.forEach { repo.insert(it) } }
    private fun stored() = runBlocking { repo.queryAll() }
    private fun children(g: PhotoGroup): List<PhotoGroup> = gson.fromJson(g.content, object : TypeToken<List<PhotoGroup>>() {}.type)

    /**
     * Each round advances 600 ms of virtual time, and the wait fails with an AssertionError after
     * 250 rounds; await { true } is exactly one round.
     */
    private fun await(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // also past the click debounce
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
    /**
     * commitNow attaches the fragment at once, and the single wait round lets its first load
     * arrive.
     */
    private fun open() {
        fragment = DocumentListFragment()
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        await { true }
    }
    private fun titles() = adapter.data.map { it.title }
    private fun tap(id: Int) { view.findViewById<View>(id).performClick(); await { true } }
    /**
     * The row is found by its current index in the titles; child 0 clicks the whole row, and any
     * other id clicks a view inside it.
     */
    private fun row(title: String, child: Int = 0) = click(view.findViewById(R.id.rv_document), titles().indexOf(title), child)
    private fun click(rv: RecyclerView, position: Int, child: Int = 0) {
        // Laying the list out over a phone-sized area gives the positions view holders, which
        // findViewHolderForAdapterPosition needs.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        val item = rv.findViewHolderForAdapterPosition(position)!!.itemView
        (if (child == 0) item else item.findViewById(child)).performClick()
        await { true }
    }
    private fun input(text: String) {
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.tv_content).setText(text)
        d.findViewById<View>(R.id.tv_confirm).performClick()
        await { true }
    }
    private fun confirm() { ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick(); await { true } }
    private fun sheet(tag: String) = fragment.childFragmentManager.findFragmentByTag(tag) as DialogFragment

    @Test fun listsNewestFirstRefreshesAndShowsEmptyView() {
        open()
        // With no data, the adapter holds one empty-view item rather than none.
        assertEquals(1, adapter.itemCount) // the empty view
        save(doc("旧", 1000), folder("夹", 2000), doc("新", 3000))
        val pull = view.findViewById<View>(R.id.sry_content)
        val t = SystemClock.uptimeMillis()
        // A down, two moves and an up 390 px lower make a pull on sry_content. The reload is
        // expected newest first by time, with folders mixed in: 新 3000, 夹 2000, 旧 1000.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)
            .forEach { (action, y) -> pull.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
        await { titles() == listOf("新", "夹", "旧") }
    }

    @Test fun newFolderOpenSubFolderAndBack() {
        open()
        tap(R.id.iv_add_fold)
        // A name of one space gets the empty-name toast, so blank names count as empty.
        input(" ")
        assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast())
        input("票据")
        await { stored().map { it.title } == listOf("票据") && titles() == listOf("票据") }
        row("票据")
        tap(R.id.iv_add_fold)
        input("子夹")
        // A folder made inside 票据 is stored in that row's content, not as a new row.
        await { children(stored()[0]).map { it.title } == listOf("子夹") && titles() == listOf("子夹") }
        row("子夹")
        // At the second level the add-folder button is hidden. Each back press returns one level,
        // until the back control itself is hidden at the top.
        assertEquals(View.GONE, view.findViewById<View>(R.id.iv_add_fold).visibility)
        tap(R.id.tv_back_level)
        assertEquals(listOf("子夹"), titles())
        tap(R.id.tv_back_level)
        assertEquals(listOf("票据"), titles())
        assertEquals(View.GONE, view.findViewById<View>(R.id.tv_back_level).visibility)
    }

    /** Main dispatcher under which a store call has finished when it returns: the caller waits for its hop back from IO. */
    private class AtOnceMain : CoroutineDispatcher() {
        private val hops = LinkedBlockingQueue<Runnable>()
        override fun dispatch(context: CoroutineContext, block: Runnable) {
            // A block dispatched from another thread, such as a coroutine resuming after IO, is
            // only queued. On the main thread the block runs at once; the main thread then waits
            // up to 5 s for one queued hop and runs it in place. If none comes, poll returns null
            // and nothing more runs.
            if (Looper.myLooper() != Looper.getMainLooper()) return hops.put(block)
            block.run()
            hops.poll(5, TimeUnit.SECONDS)?.run()
        }
    }

    @Test fun renameThenDeleteSelectedWhenStoreAnswersAtOnce() {
        // It is set before open() so the fragment's coroutines use it; resetMain in finally
        // restores the default even when an assertion fails.
        Dispatchers.setMain(AtOnceMain())
        try {
            save(doc("合同", 1000), doc("发票", 2000))
            open()
            row("合同", R.id.iv_select)
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ly_buttom_action).visibility)
            tap(R.id.tv_rename)
            input("租房合同")
            await { stored().map { it.title }.sorted() == listOf("发票", "租房合同") }
            assertEquals(false, fragment.bottomMenu!!.isAdded)
            row("发票", R.id.iv_select)
            tap(R.id.tv_delete)
            confirm()
            await { stored().map { it.title } == listOf("租房合同") && titles() == listOf("租房合同") }
            assertEquals(View.GONE, view.findViewById<View>(R.id.ly_buttom_action).visibility)
        } finally {
            Dispatchers.resetMain()
        }
    }

    @Test fun documentSavedElsewhereShowsOnReturn() {
        open()
        save(doc("扫描件", 1000))
        // Pausing and resuming the host must reload the list, which picks up a row saved after the
        // fragment opened.
        controller.pause().resume()
        await { titles() == listOf("扫描件") }
    }

    @Test fun folderSheetCountsItsOwnItems() {
        // 空 has no content at all, so its count of 0 comes from a null field; 满 holds one
        // document.
        save(folder("满", 1000, doc("单据", 1100)), PhotoGroup().apply { title = "空"; time = 2000; isFolder = true })
        open()
        for ((name, count) in listOf("满" to "1项", "空" to "0项")) {
            row(name, R.id.iv_more)
            assertEquals(count, sheet("moreFoldDialog").requireView().findViewById<TextView>(R.id.tv_size).text)
            sheet("moreFoldDialog").requireView().findViewById<View>(R.id.tv_cancel).performClick()
            await { true }
        }
    }

    @Test fun eachSortChoiceSortsAsLabelled() {
        // Titles, times and sizes are in different orders: by title a, b, c; by time b 1000, c
        // 2000, a 3000; by size c 10, a 20, b 30. The expected strings are these orders forwards
        // and backwards, and the two update choices follow size.
        save(doc("b", 1000, 30), doc("c", 2000, 10), doc("a", 3000, 20))
        open()
        mapOf(R.id.rb_sort_a to "abc", R.id.rb_sort_z to "cba", R.id.rv_sort_creat_u to "bca",
            R.id.rv_sort_creat to "acb", R.id.rv_sort_update_u to "cab", R.id.rv_sort_update to "bac").forEach { (choice, order) ->
            tap(R.id.iv_sort)
            sheet("sortDialog").requireView().findViewById<View>(choice).performClick()
            await { true }
            assertEquals(order, titles().joinToString(""))
        }
    }

    @Test fun sharesSelectedDocumentsImages() {
        save(doc("合同", 1000), doc("发票", 2000), folder("夹", 3000))
        open()
        row("合同", R.id.iv_select)
        row("发票", R.id.iv_select)
        tap(R.id.tv_share)
        // The started activity is a chooser. The send intent inside it carries one stream per
        // selected document's page, and the unselected folder adds none.
        val send = shadowOf(host).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals(2, send.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
        assertEquals(false, adapter.data.any { it.isSelected })
    }

    @Test fun searchFindsAllThreeLevelsAndRefusesEmptyKeyword() {
        // Matches sit at three depths: 发票一 at the top, 发票二 in 夹, and 发票三 in 子夹 inside 夹. 合同,
        // beside 发票三, must not appear.
        save(doc("发票一", 1000), folder("夹", 2000, doc("发票二", 2100), folder("子夹", 2200, doc("发票三", 2300), doc("合同", 2400))))
        open()
        tap(R.id.iv_search)
        val field = view.findViewById<EditText>(R.id.et_search_content)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())
        field.setText("发票")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(SearchResultActivity::class.java.name, intent.component!!.className)
        val search = Robolectric.buildActivity(SearchResultActivity::class.java, intent).setup().get()
        val rows = { (search.findViewById<RecyclerView>(R.id.rv_document).adapter as DocumentAdapter).data.map { it.title } }
        await { rows().toSet() == setOf("发票一", "发票二", "发票三") }
    }

    @Test fun searchDeleteOfRecordWithoutPagesClosesProgress() {
        // This record has neither images nor content; deleting it from search results must still
        // leave no ProgressDialogFragment added.
        save(PhotoGroup().apply { title = "发票"; time = 1000 })
        open()
        tap(R.id.iv_search)
        view.findViewById<EditText>(R.id.et_search_content).apply { setText("发票"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        val search = Robolectric.buildActivity(SearchResultActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val rv = search.findViewById<RecyclerView>(R.id.rv_document)
        await { (rv.adapter as DocumentAdapter).data.size == 1 }
        click(rv, 0, R.id.iv_select)
        search.findViewById<View>(R.id.tv_delete).performClick()
        await { true }
        confirm()
        assertEquals(null, search.supportFragmentManager.fragments.firstOrNull { it is ProgressDialogFragment && it.isAdded })
    }

    @Test fun moveFolderIntoAnotherThenOpenRows() {
        // 甲 and 乙 are folders. 译文, with type 6, is expected to open FilePreviewActivity, while the
        // plain document opens PhotoEditActivity.
        save(folder("甲", 1000), folder("乙", 2000), doc("合同", 3000), doc("译文", 4000, type = 6))
        open()
        row("甲", R.id.iv_more)
        sheet("moreFoldDialog").requireView().findViewById<View>(R.id.tv_move).performClick()
        await { true }
        val move = sheet("moveFoldDialog").requireView()
        click(move.findViewById(R.id.ry_save_index), 0) // 乙, the newest folder
        var loads = 0
        fragment.viewModel.photoGroups.observeForever { loads++ }
        loads = 0 // the list it holds now
        move.findViewById<View>(R.id.tv_save).performClick()
        // After the move, 甲 leaves the top level and becomes 乙's only child.
        await { titles() == listOf("译文", "合同", "乙") && children(stored().single { it.title == "乙" }).map { it.title } == listOf("甲") }
        // One more round gives any late second load the chance to show in the count.
        await { true }
        assertEquals(1, loads) // once, after both store calls
        row("合同")
        val edit = shadowOf(host).nextStartedActivity
        assertEquals(PhotoEditActivity::class.java.name, edit.component!!.className)
        // The edit intent carries the row id under "id", while the Photo's id equals the
        // document's time, 3000.
        assertEquals(stored().single { it.title == "合同" }.id, edit.getLongExtra("id", 0))
        assertEquals(3000L, edit.getParcelableExtra<Photo>("photos")!!.id)
        row("译文")
        assertEquals(FilePreviewActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }
}
