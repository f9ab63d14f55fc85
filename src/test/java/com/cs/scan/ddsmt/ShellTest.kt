/*
 * Checks the main activity's three tabs and its home tiles by clicking views and reading the
 * intent or dialog each click produces. A fresh activity is built for each test instance. click()
 * runs posted work and returns the next started intent, or null if nothing was started. Where a
 * tile first opens a picker, the picker's result is fed back with receiveResult, which leads to
 * the second start.
 */
package com.cs.scan.ddsmt

import android.content.Intent
import android.os.Looper
import android.view.View
import android.app.AlertDialog
import com.obmeren.app.ui.camera.PhotoPickerActivity
import com.tfhjd.aslzkx.Photo
import com.valtanix.ryausid.gydua.CardCameraActivity
import com.valtanix.ryausid.gydua.PhotoPickActivity
import com.valtanix.ryausid.imageconvert.HomeFragment
import com.valtanix.ryausid.imageconvert.PhotoRestoreActivity
import com.valtanix.ryausid.imageconvert.SecondaryActivity
import com.valtanix.ryausid.osidjn.WebLinkActivity
import com.valtanix.ryausid.search.DocumentListFragment
import com.valtanix.ryausid.search.ReportActivity
import com.valtanix.ryausid.search.SettingsFragment
import com.valvono.feature.translate.CameraActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The launcher's tabs and the home tiles. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun click(id: Int): Intent {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test fun tabsShowTheirFragments() {
        val fragments = activity.supportFragmentManager.fragments
        // All three fragments are added up front in home, documents, settings order. Each tab
        // click must then leave exactly the fragment at that index visible.
        assertEquals(listOf(HomeFragment::class, DocumentListFragment::class, SettingsFragment::class), fragments.map { it::class })
        for ((tab, shown) in listOf(R.id.tab_documents to 1, R.id.tab_settings to 2, R.id.tab_home to 0)) {
            activity.findViewById<View>(tab).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(0, 1, 2).map { it == shown }, fragments.map { it.isVisible })
        }
    }

    @Test fun tilesStartTheirScreens() {
        // Each tile opens the camera with its own contentType; the pairs fix those numbers, from
        // iv_wdsm at 0 to tv_yzsb at 10.
        for ((tile, type) in listOf(R.id.iv_wdsm to 0, R.id.iv_dzzj to 1, R.id.iv_wzsb to 2, R.id.tv_yyzzhy to 7, R.id.tv_tjsy to 4,
                R.id.tv_hjsb to 3, R.id.tv_dbsb to 8, R.id.tv_cxsb to 9, R.id.tv_yzsb to 10)) {
            val started = click(tile)
            assertEquals(CardCameraActivity::class.java.name, started.component!!.className)
            assertEquals(type, started.getIntExtra("contentType", -1))
        }
        // Each remaining tile starts a different screen; the report tile passes jubao_type 11 and
        // the record link passes a url with the expected prefix.
        assertEquals(CameraActivity::class.java.name, click(R.id.tv_pzfy).component!!.className)
        assertEquals(SecondaryActivity::class.java.name, click(R.id.iv_gszh).component!!.className)
        val report = click(R.id.tv_tsjb)
        assertEquals(ReportActivity::class.java.name, report.component!!.className)
        assertEquals(11, report.getIntExtra("jubao_type", 0))
        val record = click(R.id.ll_beian)
        assertEquals(WebLinkActivity::class.java.name, record.component!!.className)
        assertTrue(record.getStringExtra("url")!!.startsWith("https://beian.miit.gov.cn"))
    }

    /**
     * The restore tile first opens the picker; a pick returned under code 701 must start the
     * restore screen carrying the same path.
     */
    @Test fun restoreTilePicksOneImageThenRestores() {
        val pick = click(R.id.tv_lstxxf)
        assertEquals(PhotoPickActivity::class.java.name, pick.component!!.className)
        val photo = Photo(mutableListOf("/x.png"), "t", "doc", "", 0, 1L)
        shadowOf(activity).receiveResult(pick, 701, Intent().putExtra("photos", photo))
        shadowOf(Looper.getMainLooper()).idle()
        val restore = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoRestoreActivity::class.java.name, restore.component!!.className)
        assertEquals("/x.png", restore.getParcelableExtra<Photo>("photos")!!.paths[0])
    }

    /**
     * This tile opens a list dialog rather than a screen; choosing the 油画 item must open the
     * picker with type 11.
     */
    @Test fun comicTileOpensThePickerWithTheChosenEffect() {
        activity.findViewById<View>(R.id.tv_mhxj).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Finds the item by its label instead of a fixed position, so the item's place in the list
        // does not matter.
        val oil = (0 until list.count).first { list.adapter.getItem(it) == "油画" }
        list.performItemClick(null, oil, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoPickerActivity::class.java.name, picker.component!!.className)
        assertEquals(11, picker.getIntExtra("type", 0))
    }

    /**
     * After switching to the settings tab and idling, the header must be taller than the avatar's
     * bottom edge and the phone line must have a height, so neither is collapsed.
     */
    @Test fun settingsHeaderShowsThePhoneLineWhenItsTabOpens() {
        activity.findViewById<View>(R.id.tab_settings).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val header = activity.findViewById<View>(R.id.rl_pro_top)
        assertTrue(header.height > activity.findViewById<View>(R.id.iv_user_img).bottom)
        assertTrue(activity.findViewById<View>(R.id.tv_phone).height > 0)
    }
}
