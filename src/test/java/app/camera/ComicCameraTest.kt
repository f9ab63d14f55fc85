package app.camera

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.drawable.BitmapDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore.Images.Media.DATA
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.recyclerview.widget.RecyclerView
import app.data.StubServerRule
import com.cs.scan.ddsmt.R
import com.obmeren.app.ui.camera.ComicCameraActivity
import com.obmeren.app.ui.camera.ImageAdapter
import com.obmeren.app.ui.camera.PhotoPickerActivity
import com.valtanix.ryausid.bnvmxm.ifoakd.CartoonPictureActivity
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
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

/** The media store: rows of picture paths, newest last. */
class FakeMedia : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
        MatrixCursor(arrayOf(DATA)).apply { rows.forEach { addRow(arrayOf(it)) }; cursor = this }
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(values!!.getAsString(DATA))
        return Uri.withAppendedPath(uri, "${rows.size}")
    }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    companion object { val rows = mutableListOf<String>(); var cursor: MatrixCursor? = null }
}

/** A camera frame as an analyzer receives it; [closed] tells whether the analyzer let it go. */
class Frame : ImageProxy {
    var closed = false
    override val planes = emptyArray<ImageProxy.PlaneProxy>()
    override val width = 480
    override val height = 640
    override val format = ImageFormat.YUV_420_888
    override val imageInfo = object : ImageInfo { override val rotationDegrees = 90 }
    override fun close() { closed = true }
}

/** The analyzer of the camera bound last (every start unbinds the earlier use cases). */
fun boundAnalyzer(context: Context) = (ProcessCameraProvider::class.java.getDeclaredField("bound").apply { isAccessible = true }
    .get(ProcessCameraProvider.getInstance(context).get()) as List<*>).filterIsInstance<ImageAnalysis>().single().analyzer!!

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComicCameraTest {
    @get:Rule val stub = StubServerRule()

    @Before fun setUp() {
        FakeMedia.rows.clear()
        Robolectric.setupContentProvider(FakeMedia::class.java, "media")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        FakeMedia.rows.add(File.createTempFile("pic", ".png").apply {
            val img = BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 40) for (y in 0 until 60) img.setRGB(x, y, 0x901020)
            ImageIO.write(img, "png", this)
        }.path)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun picker(type: Int) = Robolectric.buildActivity(PhotoPickerActivity::class.java, Intent().putExtra("type", type)).setup().get().also { idle() }

    private fun click(a: Activity, position: Int, id: Int) = idle().let {
        a.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
    }

    private fun confirm(a: Activity): Intent? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))   // past the click debounce
        a.findViewById<View>(R.id.tv_sure).performClick()
        return shadowOf(a).nextStartedActivity
    }

    @Test fun pickConfirmShowsEffectAndSaves() {
        val a = picker(2)
        assertNull(confirm(a))
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        click(a, 1, R.id.rlc)
        click(a, 1, R.id.rlc)
        assertNull(confirm(a))
        assertEquals(2, ShadowToast.shownToastCount())

        click(a, 1, R.id.rlc)
        val next = confirm(a)!!
        assertEquals(CartoonPictureActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("type", 0))
        assertEquals(FakeMedia.rows[0], next.getStringExtra("imageUri"))

        val cartoon = Robolectric.buildActivity(CartoonPictureActivity::class.java, next).setup().get()
        assertEquals("动漫脸", cartoon.findViewById<TextView>(R.id.tv_title).text)
        val shown = { (cartoon.findViewById<ImageView>(R.id.iv_picture).drawable as BitmapDrawable).bitmap.getPixel(20, 30) }
        stub.await { shown() == 0xFFA02020.toInt() }   // the service's posterised colour
        cartoon.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, FakeMedia.rows.size)
    }

    @Test fun ageEffectAsksTheAgeFirst() {
        val a = picker(4)
        click(a, 1, R.id.rlc)
        assertNull(confirm(a))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("请选择年龄", ShadowToast.getTextOfLatestToast())
        val group = dialog.findViewById<android.widget.RadioGroup>(R.id.rg_age)
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == "50岁" }.performClick()
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(50, next.getIntExtra("target_age", 0))
        assertEquals(FakeMedia.rows[0], next.getStringExtra("imageUri"))
    }

    @Test fun photoTakenComesBackPreselected() {
        val a = picker(3)
        click(a, 0, R.id.ll_cartoon)
        val request = shadowOf(a).nextStartedActivityForResult
        val cam = Robolectric.buildActivity(ComicCameraActivity::class.java, request.intent).setup().get()
        idle()
        cam.findViewById<View>(R.id.iv_light).performClick()
        cam.findViewById<View>(R.id.iv_take_picture).performClick()
        assertEquals(ImageCapture.FLASH_MODE_ON, cam.imageCapture!!.flashMode)
        stub.await { cam.isFinishing }
        val result = shadowOf(cam).resultIntent
        val path = result.getStringExtra("imageUri")!!
        assertEquals(480, BitmapFactory.decodeFile(path).width)

        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, result)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(path), FakeMedia.rows.filter { it == path })
        idle()
        val rv = a.findViewById<RecyclerView>(R.id.rv)
        assertEquals(path, (rv.adapter as ImageAdapter).data[1].url)
        val cell = rv.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(View.VISIBLE, cell.findViewById<View>(R.id.iv_select).visibility)
        val next = confirm(a)!!
        assertEquals(path, next.getStringExtra("imageUri"))
        assertEquals(3, next.getIntExtra("type", 0))
    }

    @Test fun cameraLetsGoOfGalleryCursorAndFrames() {
        val cam = Robolectric.buildActivity(ComicCameraActivity::class.java).setup().get()
        idle()
        assertTrue(FakeMedia.cursor!!.isClosed)
        val frame = Frame()
        boundAnalyzer(cam).analyze(frame)
        assertTrue(frame.closed)
    }

    @Test fun savingAfterStorageIsGrantedSavesOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val cartoon = Robolectric.buildActivity(CartoonPictureActivity::class.java, Intent().putExtra("type", 2).putExtra("imageUri", FakeMedia.rows[0])).setup().get()
        stub.await { cartoon.findViewById<View>(R.id.pb_loading).visibility == View.GONE }
        cartoon.findViewById<View>(R.id.tv_save).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        val asked = shadowOf(cartoon).lastRequestedPermission
        assertEquals(2, asked.requestedPermissions.size)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        cartoon.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2))
        idle()
        assertEquals(2, FakeMedia.rows.size)
    }

    @Test fun frontShotWithRotationTagIsSavedUpright() {
        val cam = Robolectric.buildActivity(ComicCameraActivity::class.java).setup().get()
        idle()
        cam.findViewById<View>(R.id.iv_take_picture).performClick()
        repeat(250) { if (cam.savedImageUri == null) Thread.sleep(20) }   // written; the main thread has not handled it yet
        ExifInterface(cam.savedImageUri!!.path!!).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }   // rotate 90
        stub.await { cam.isFinishing }
        assertEquals(640, BitmapFactory.decodeFile(shadowOf(cam).resultIntent.getStringExtra("imageUri")).width)
    }
}
