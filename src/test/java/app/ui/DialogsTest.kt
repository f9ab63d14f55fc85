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
import com.alsatro.dskakl.ProgressDialogFragment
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
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun input(title: String, text: String, onInput: (String) -> Unit): InputDialog {
        val d = InputDialog(activity, title, title, "旧名")
        d.setOnInputListener { onInput(it) }
        d.show()
        d.findViewById<EditText>(R.id.tv_content).setText(text)
        d.findViewById<TextView>(R.id.tv_confirm).performClick()
        return d
    }

    @Test fun renameGivesTrimmedText() {
        var got: String? = null
        val d = input("重命名", "  新名字 ", { got = it })
        assertEquals("新名字", got)
        assertFalse(d.isShowing)
    }

    @Test fun newFolderNameLimitAndEmptyRefused() {
        var got: String? = null
        val d = input("新建文件夹", " ", { got = it })
        assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(d.isShowing)
        assertNull(got)
        d.findViewById<EditText>(R.id.tv_content).setText("一二三四五六七八九十")
        assertEquals(8, d.findViewById<EditText>(R.id.tv_content).text.length)
    }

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

    @Test fun logoutConfirmRunsListener() {
        var confirmed = false
        val d = LogoutDialog(activity, 1)
        d.setConfirmListener { confirmed = true }
        d.show()
        d.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(confirmed)
        assertFalse(d.isShowing)
    }

    @Test fun exportWritesTxt() {
        val d = ExportTypeDialog(activity, 42L, "识别的文字")
        d.setListener(object : ExportTypeDialog.ExportListener {
            override fun onExport(path: String) { exported = path }
        })
        d.show()
        d.findViewById<View>(R.id.rl_txt).performClick()
        d.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(exported.endsWith("42.txt"))
        assertEquals("识别的文字", File(exported).readText())
    }

    private var exported = ""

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
}
