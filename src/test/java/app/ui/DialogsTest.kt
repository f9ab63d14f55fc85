/*
 * Exercises the app's dialogs and bottom sheets on a bare AppCompatActivity, without the screens
 * that normally open them. Each test shows a dialog, sets a listener, clicks its views and then
 * checks the listener's value, the latest toast, whether the dialog is still showing, or the files
 * it wrote. Plain dialog clicks call performClick with no looper idling, so those checks expect
 * the handlers to act at once; only the fragment tests idle the main looper. The export test
 * receives its paths through the exported field, which is overwritten on each loop pass.
 */
package app.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.export.dialog.ExportTypeDialog
import app.export.dialog.FormatDialog
import app.export.dialog.InputDialog
import app.export.dialog.LogoutDialog
import com.alsatro.dskakl.FileActionDialog
import com.alsatro.dskakl.ProgressDialogFragment
import com.alsatro.dskakl.SaveOptionsDialog
import com.alsatro.dskakl.SortOptionsDialog
import com.cs.scan.ddsmt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Builds an InputDialog with title in both of its first two text arguments, replaces the
     * field's text with text, presses confirm, and returns the dialog so the caller can check
     * whether it stayed open.
     */
    private fun input(title: String, text: String, onInput: (String) -> Unit): InputDialog {
        val d = InputDialog(activity, title, title, "旧名")
        d.setOnInputListener { onInput(it) }
        d.show()
        d.findViewById<EditText>(R.id.tv_content).setText(text)
        d.findViewById<TextView>(R.id.tv_confirm).performClick()
        return d
    }

    /**
     * Surrounding spaces are stripped before the listener gets the text, and a confirm that is
     * accepted closes the dialog.
     */
    @Test fun renameGivesTrimmedText() {
        var got: String? = null
        val d = input("重命名", "  新名字 ", { got = it })
        assertEquals("新名字", got)
        assertFalse(d.isShowing)
    }

    /**
     * With the new-folder title, a blank entry is refused with a toast, the dialog stays open and
     * the listener is never called. Setting ten characters leaves eight in the field, so the field
     * keeps at most eight.
     */
    @Test fun newFolderNameLimitAndEmptyRefused() {
        var got: String? = null
        val d = input("新建文件夹", " ", { got = it })
        assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(d.isShowing)
        assertNull(got)
        d.findViewById<EditText>(R.id.tv_content).setText("一二三四五六七八九十")
        assertEquals(8, d.findViewById<EditText>(R.id.tv_content).text.length)
    }

    /**
     * Built with "png", the dialog hides the PNG choice. Confirming with nothing chosen toasts and
     * reports nothing; after choosing GIF, confirm reports the lower-case "gif".
     */
    @Test fun formatDialogHidesSourceAndNeedsChoice() {
        var got: String? = null
        val d = FormatDialog(activity, "png")
        d.setOnFormatSelectListener { got = it }
        d.show()
        assertEquals(View.GONE, d.findViewById<View>(R.id.rb_png).visibility)
        d.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请选择转换格式", ShadowToast.getTextOfLatestToast())
        assertNull(got)
        d.findViewById<View>(R.id.rb_gif).performClick()
        d.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("gif", got)
    }

    /**
     * Pressing tv_sure must both run the confirm listener and dismiss the dialog.
     */
    @Test fun logoutConfirmRunsListener() {
        var confirmed = false
        val d = LogoutDialog(activity, 1)
        d.setConfirmListener { confirmed = true }
        d.show()
        d.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(confirmed)
        assertFalse(d.isShowing)
    }

    /**
     * Each pass builds a new dialog for id 42 with the same text, picks one type, and checks that
     * the reported file name ends with the id and that type's extension. The text file must
     * round-trip the text unchanged.
     */
    @Test fun exportWritesChosenType() {
        for ((option, end) in listOf(R.id.rl_txt to "42.txt", R.id.rl_pdf to "42.pdf", R.id.rl_doc to "42.doc")) {
            val d = ExportTypeDialog(activity, 42L, "识别的文字{1}")
            d.setListener(object : ExportTypeDialog.ExportListener {
                override fun onExport(path: String) { exported = path }
            })
            d.show()
            d.findViewById<View>(option).performClick()
            d.findViewById<View>(R.id.tv_sure).performClick()
            assertTrue(exported, exported.endsWith(end))
            // ISO-8859-1 maps each byte to one char, so the PDF and RTF header checks work on raw
            // bytes.
            val text = File(exported).readText(Charsets.ISO_8859_1)
            when (end) {
                "42.txt" -> assertEquals("识别的文字{1}", File(exported).readText())
                "42.pdf" -> assertTrue(text.startsWith("%PDF-") && text.contains("/Count 1 "))
                else -> assertTrue(text, text.startsWith("{\\rtf1") && text.contains("\\u-29754?") && text.contains("\\{1\\}"))
            }
        }
    }

    /**
     * Holds the last path passed to onExport. It is initialised when the instance is built, so
     * declaring it after the test that uses it makes no difference.
     */
    private var exported = ""

    /**
     * After back cancels the dialog, showSafely must show it again; after dismiss, showInBackStack
     * must show it too. Idling after each step lets the fragment transactions commit before the
     * next step.
     */
    @Test fun dialogFragmentShowsAgainAfterBackAndAfterDismiss() {
        val p = ProgressDialogFragment(activity)
        val fm = activity.supportFragmentManager
        val idle = { shadowOf(Looper.getMainLooper()).idle() }
        p.showSafely(fm); idle()
        p.dialog!!.cancel(); idle()
        p.showSafely(fm); idle()
        assertTrue(p.dialog!!.isShowing)
        p.dismiss(); p.showInBackStack(fm); idle()
        assertTrue(p.dialog!!.isShowing)
    }

    /**
     * showNow commits at once, so all three sheets exist under their tags before recreate. After
     * recreation, the new fragment manager must hold each tag with the same type.
     */
    @Test fun sheetsAreRebuiltWhenTheScreenIsRecreated() {
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fm = screen.get().supportFragmentManager
        SortOptionsDialog(screen.get()).showNow(fm, "sort")
        SaveOptionsDialog(screen.get(), "文档").showNow(fm, "save")
        FileActionDialog(screen.get(), "夹", "[]").showNow(fm, "more")
        screen.recreate()
        val restored = screen.get().supportFragmentManager
        assertTrue(restored.findFragmentByTag("sort") is SortOptionsDialog)
        assertTrue(restored.findFragmentByTag("save") is SaveOptionsDialog)
        assertTrue(restored.findFragmentByTag("more") is FileActionDialog)
    }
}
