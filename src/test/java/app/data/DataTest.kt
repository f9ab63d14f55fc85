package app.data

import app.data.repository.PhotoRepository
import app.network.repository.ApiRepository
import com.bvjkd.askdf.nvmdk.ApiResult
import com.database.entity.PhotoGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.milavia.wyajs.RecognitionViewModel
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataTest {
    @get:Rule val stub = StubServerRule()
    private val gson = Gson()
    private val listType = object : TypeToken<List<PhotoGroup>>() {}.type

    private fun group(title: String, folder: Boolean, children: List<PhotoGroup>? = null) = PhotoGroup().apply {
        this.title = title; isFolder = folder; time = System.currentTimeMillis()
        content = children?.let { gson.toJson(it) }
    }

    @Test fun documentInSubFolderReadsBack() = runBlocking {
        val repository = GlobalContext.get().get<PhotoRepository>()
        val doc = group("发票", false).apply { images = gson.toJson(listOf("/a.jpg")) }
        val id = repository.insert(group("top", true, listOf(group("sub", true, listOf(doc)))))
        val sub = gson.fromJson<List<PhotoGroup>>(repository.query(id)!!.content, listType)[0]
        val read = gson.fromJson<List<PhotoGroup>>(sub.content, listType)[0]
        assertEquals("发票", read.title)
        assertEquals("[\"/a.jpg\"]", read.images)
        assertEquals(listOf(id), repository.queryAll().map { it.id })
    }

    @Test fun wineRecognitionReachesLiveData() {
        val vm = GlobalContext.get().get<RecognitionViewModel>()
        val file = File.createTempFile("wine", ".png")
        val img = BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 40) for (y in 0 until 60) img.setRGB(x, y, 0x901020)
        ImageIO.write(img, "png", file)
        vm.addAnalyzeWine(file.path)
        stub.await { vm.redWineLiveData().value != null }
        val result = vm.redWineLiveData().value!!.result!!
        assertEquals("红葡萄酒", result.classifyByColor)
        assertEquals(1, result.hasdetail)
    }

    @Test fun unreadableImageGivesNoResult() {
        val vm = GlobalContext.get().get<RecognitionViewModel>()
        vm.addAnalyzeWine(File.createTempFile("bad", ".jpg").apply { writeText("no image") }.path)
        stub.await { vm.redWineLiveData().value != null }
        assertEquals(null, vm.redWineLiveData().value!!.result)
    }

    @Test fun failedCallIsError() = runBlocking {
        stub.server.stop()
        val result = ApiRepository().redWine("t", hashMapOf("image" to ""))
        assertTrue(result is ApiResult.Error)
    }
}
