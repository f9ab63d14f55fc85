/*
 * Runs picture translation: CameraActivity is built with chosen permissions and its shutter or
 * album button is pressed. The TranslateActivity it asks for is rebuilt from the captured intent
 * and waited on with stub.await while the stub server answers. Results are handed back through
 * receiveResult, so the tests also cover how the camera reacts to TranslateActivity's result code.
 * The album test needs the Media provider registered under "media", with the companion's blank
 * path set first, since the provider returns that path for every query.
 */
package app.translate

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.camera.Frame
import app.camera.boundAnalyzer
import app.data.StubServerRule
import app.data.repository.PhotoRepository
import com.cs.scan.ddsmt.R
import com.google.gson.Gson
import com.valtanix.ryausid.gydua.PhotoPickActivity
import com.valvono.feature.translate.CameraActivity
import com.valvono.feature.translate.TranslateActivity
import com.valvono.feature.translate.TranslateLanguagePicker
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** Picture translation as a user runs it: translate camera (or album) → TranslateActivity → picture-translation stub → save. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TranslateTest {
    @get:Rule val stub = StubServerRule()
    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    /**
     * Every click is followed by 600 ms of virtual looper time, so the posts it causes run.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun camera(vararg granted: String): CameraActivity {
        shadowOf(app).grantPermissions(*granted)
        // Registers an external directory, so storage lookups during the test find one.
        ShadowEnvironment.addExternalDir("ext")
        return Robolectric.buildActivity(CameraActivity::class.java).setup().get().also { idle() }
    }

    /** Starts the TranslateActivity the camera asked for (request 998) and waits for the service's answer. */
    private fun translate(cam: CameraActivity, done: (TranslateActivity) -> Boolean): Pair<Intent, TranslateActivity> {
        stub.await { shadowOf(cam).peekNextStartedActivityForResult() != null }
        val req = shadowOf(cam).nextStartedActivityForResult
        assertEquals(998, req.requestCode)
        val tr = Robolectric.buildActivity(TranslateActivity::class.java, req.intent).setup().get()
        stub.await { done(tr) }
        // The intent is returned so its extras can be read and it can later be passed to
        // receiveResult.
        return req.intent to tr
    }

    /**
     * Throws if the image view's drawable is not a BitmapDrawable.
     */
    private fun shown(tr: Activity) = (tr.findViewById<ImageView>(R.id.iv_translation_content).drawable as BitmapDrawable).bitmap

    @Test fun takePhotoTranslateToggleAndSave() {
        val cam = camera(Manifest.permission.CAMERA)
        shadowOf(app.getSystemService(AppOpsManager::class.java)) // all-files access follows the permission, not yet granted
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_DEFAULT)
        cam.click(R.id.take_photo_button)
        val (intent, tr) = translate(cam) { it.findViewById<View>(R.id.tv_save).isShown }
        // With no language chosen, the request goes from "auto" to "en".
        assertEquals(listOf("auto", "en"), listOf(intent.getStringExtra("from"), intent.getStringExtra("to")))
        // The translated picture has the photo's size and differs from it where the text was painted over.
        val translated = shown(tr)
        assertEquals(480 to 640, translated.width to translated.height)
        // The original is decoded from the file named in the "photos" extra.
        assertTrue(!translated.sameAs(File(intent.getStringExtra("photos")!!).readBytes().let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }))
        tr.click(R.id.iv_translation_content)
        assertEquals("点击图片切换译图", tr.text(R.id.tv_qh))
        idle()
        tr.click(R.id.tv_save) // without storage access 保存 asks for it first
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        // Confirming the dialog opens the all-files access settings instead of saving.
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(tr).nextStartedActivity.action)
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        tr.click(R.id.tv_save)
        stub.await { tr.isFinishing }
        // Once the permission is granted, saving finishes the activity with result code 996 and
        // closes the loading dialog.
        assertEquals(996, shadowOf(tr).resultCode)
        idle()
        assertTrue(tr.loadingDialog!!.dialog == null)
        // Exactly one row is stored, with type 6 and a single non-empty image file.
        val row = runBlocking { GlobalContext.get().get<PhotoRepository>().queryAll() }!!.single()
        assertEquals(6, row.type)
        val saved = Gson().fromJson(row.images, Array<String>::class.java).single()
        assertTrue(File(saved).length() > 0)
        // Handing that result to the camera makes it finish too.
        shadowOf(cam).receiveResult(intent, 996, null)
        assertTrue(cam.isFinishing)
    }

    @Test fun chosenLanguagesAreSentAsCodesAndShownAsNames() {
        val cam = camera(Manifest.permission.CAMERA)
        cam.click(R.id.ly_translation)
        val picker = cam.supportFragmentManager.fragments.filterIsInstance<TranslateLanguagePicker>().single()
        // Rows are read from the first child of each wheel view, so this depends on that layout
        // nesting.
        fun wheelRow(wheel: Int, row: Int) = (picker.requireView().findViewById<ViewGroup>(wheel).getChildAt(0) as ViewGroup).getChildAt(row)
        wheelRow(R.id.ry_form, 3).performClick() // 中文
        wheelRow(R.id.ry_to, 3).performClick()   // 日语 (the target list has no "auto")
        picker.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        idle()
        assertEquals(listOf("中文", "日语"), listOf(cam.text(R.id.tv_form), cam.text(R.id.tv_to)))
        cam.click(R.id.take_photo_button)
        val (intent, tr) = translate(cam) { it.findViewById<View>(R.id.tv_save).isShown }
        // The chosen names are sent as codes, 中文 as zh and 日语 as jp, and TranslateActivity shows
        // them by name again.
        assertEquals(listOf("zh", "jp"), listOf(intent.getStringExtra("from"), intent.getStringExtra("to")))
        assertEquals(listOf("中文", "日语"), listOf(tr.text(R.id.tv_form), tr.text(R.id.tv_to)))
    }

    @Test fun languagePickerOutlivesRecreation() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(CameraActivity::class.java).setup()
        controller.get().click(R.id.ly_translation)
        // recreate destroys and rebuilds the activity; the picker must come back through the
        // fragment manager's saved state.
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.fragments.any { it is TranslateLanguagePicker })
    }

    @Test fun analyzerLetsGoOfEachFrame() {
        val frame = Frame()
        boundAnalyzer(camera(Manifest.permission.CAMERA)).analyze(frame)
        // analyze must close the frame it is given.
        assertTrue(frame.closed)
    }

    /**
     * Answers any query with one row whose _data column is the blank path; every write does
     * nothing and returns null or 0.
     */
    class Media : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
            MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(blank)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    /**
     * Kept in the companion so the provider, which Robolectric creates, sees the path the test
     * sets before registering it.
     */
    companion object { var blank = "" }

    @Test fun albumPictureWithoutTextShowsNoTextDialog() {
        blank = File(app.filesDir, "album/blank.jpg").apply {
            parentFile!!.mkdirs()
            // A plain white 60×80 JPEG, so the picture carries no text.
            outputStream().use { Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }.path
        Robolectric.setupContentProvider(Media::class.java, "media")
        // Only storage access is granted; the album path is expected to work without the camera
        // permission.
        val cam = camera(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        cam.click(R.id.album_button)
        val pickReq = shadowOf(cam).nextStartedActivityForResult
        // The album opens PhotoPickActivity with request code 700.
        assertEquals(700, pickReq.requestCode)
        val pick = Robolectric.buildActivity(PhotoPickActivity::class.java, pickReq.intent).setup().get().also { idle() }
        val rv = pick.findViewById<RecyclerView>(R.id.rv_photo_album)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_select).performClick()
        pick.click(R.id.tv_next_step)
        // Activities built separately are not linked, so the picker's result code and intent are
        // passed to the camera by hand.
        shadowOf(cam).receiveResult(pickReq.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        val (_, tr) = translate(cam) { it.noTextDialog?.isShowing == true }
        val dialog = tr.noTextDialog!!
        assertEquals("没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        // Save stays hidden, and confirming the no-text dialog finishes TranslateActivity.
        assertEquals(View.GONE, tr.findViewById<View>(R.id.tv_save).visibility)
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(tr.isFinishing)
    }

    @Test fun shutterWithoutCameraPermissionAsksForCamera() {
        // Nothing is granted, so the shutter shows a dialog, and confirming it must request
        // CAMERA.
        val cam = camera()
        cam.click(R.id.take_photo_button)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        idle()
        assertTrue(Manifest.permission.CAMERA in shadowOf(cam).lastRequestedPermission.requestedPermissions)
    }
}
