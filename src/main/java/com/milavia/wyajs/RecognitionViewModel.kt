/*
 * Keeps local photo groups and remote image recognition results as LiveData for screens to
 * observe. Recognition starts from a file path: recognizeFile reads the file, Base64-encodes it
 * into an "image" entry, gets an access token, then hands token and body to one of the
 * recognizeType, queryCard or businessLicense methods. Those strip null keys and values, call the
 * repository or a helper task, and post only ApiResult.Success data to the matching LiveData, so a
 * failure leaves the previous value. Store methods call the repository and then post a keyEvent
 * tag, a flag or both. Every write uses value, which LiveData allows only on the main thread.
 */
package com.milavia.wyajs

import android.annotation.SuppressLint
import android.util.Base64

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bvjkd.askdf.BizDataResponse
import com.bvjkd.askdf.BusinessLicenseResponse
import com.bvjkd.askdf.CarQualityResponse
import com.bvjkd.askdf.CardItem
import com.bvjkd.askdf.LocationIdentyResponse
import com.bvjkd.askdf.RedWineResponse
import com.bvjkd.askdf.TranslationResponse
import com.bvjkd.askdf.nvmdk.ApiResult
import com.milavia.wyajs.palskz.BaseViewModel
import com.ufsdf.sjdkzx.USHSJJBG

import okhttp3.MultipartBody
import okhttp3.RequestBody

import app.data.remote.token.TokenHelper
import app.scan.data.api.bean.CarIdentyResponse
import app.scan.data.api.bean.SealIdentyResponse
import app.data.repository.PhotoRepository
import com.database.entity.PhotoGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.HashMap

/**
 * Recognition and document store. Store calls post their tag on [result]; the insert tags
 * save_id_insert, complate_insert_flod and save_tensile_insert post the new row id on
 * [saveLiveData] instead (InsertFileSaveCoroutine).
 */
class RecognitionViewModel (val repository: PhotoRepository) :
    BaseViewModel() {
    /**
     * LiveData dispatches a set value even when it equals the current one, so posting the same tag
     * twice still reaches observers twice.
     */
    var result = MutableLiveData<String>()

    /**
     * 新插入记录的id
     */
    var saveLiveData = MutableLiveData<Long>()

    /**
     * 映射获取类型
     */
    var functionTypes = MutableLiveData<List<String?>>()
    /**
     * With isagin non-zero, only the entry for contentType is added: isagin 1 and contentType 2
     * gives ["文字识别"], and any contentType other than 0, 1 or 2 gives an empty list. With isagin 0,
     * all three entries come back in order, whatever contentType is.
     */
    fun getFuncationData(isagin: Int, contentType: Int) = launchCoroutine {
        val dataList = mutableListOf<String?>()
        if (isagin != 0) {
            when (contentType) {
                0 -> dataList.add("文件扫描")
                1 -> dataList.add("")
                2 -> dataList.add("文字识别")
            }
        } else {
            dataList.add("文件扫描")
            dataList.add("")
            dataList.add("文字识别")
        }

        functionTypes.value = dataList
    }

     /**
      * Written only by recognizeType10 on success, and exposed read-only through sealLiveData.
      */
     val sealData = MutableLiveData<SealIdentyResponse?>()
    /**
     * 照片结果list通知
     */
     var photoGroups = MutableLiveData<List<PhotoGroup>?>()
    /**
     *卡片类型list数据
     */
    var cardItems = MutableLiveData<List<CardItem>?>()
    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchCoroutine {
        // A new list of nine entries is built on each call, and only the first entry passes true.
        cardItems.value = mutableListOf<CardItem>().apply {
            this.add(CardItem("银行卡", true))
            this.add(CardItem("身份证", false))
            this.add(CardItem("户口本", false))
            this.add(CardItem("户口本(双拼)", false))
            this.add(CardItem("护照", false))
            this.add(CardItem("驾驶证", false))
            this.add(CardItem("行驶证", false))
            this.add(CardItem("卡证", false))
            this.add(CardItem("卡证(双拼)", false))
        }
    }
    /**
     *识别请求数据
     */
    var textData = MutableLiveData<String?>()
    /**
     *长整型数据
     */
    var longData = MutableLiveData<Long?>()

    /**
     *photoGroupData
     */
    var photoGroupData = MutableLiveData<PhotoGroup?>()

    /**
     * 拉伸图像修复结果
     */
    val restoreResult = MutableLiveData<BizDataResponse>()

    /**
     * 酒瓶数据
     */
    val redWineData = MutableLiveData<RedWineResponse?>()
    /**
     * 车检
     */
    val carQualityData = MutableLiveData<CarQualityResponse?>()

    /**
     * 地址
     */
    val locationData = MutableLiveData<LocationIdentyResponse?>()

    val carData = MutableLiveData<CarIdentyResponse?>()
    /**
     * 营业执照
     */
    val businessLicense = MutableLiveData<BusinessLicenseResponse?>()
    /**
     * 翻译
     */
    val translateResult = MutableLiveData<TranslationResponse>()
    /**
     * 图片中没有可翻译的文字
     */
    val noTextResult = MutableLiveData<Boolean>()
    /**
     * 关闭dialog
     */
    var flagData = MutableLiveData<Boolean?>()

    /**
     * These accessors return the same objects typed as LiveData, so code holding only the returned
     * reference can observe them but not set them.
     */
    fun redWineLiveData(): LiveData<RedWineResponse?> = redWineData

    fun businessLicenseLiveData(): LiveData<BusinessLicenseResponse?> = businessLicense

    fun carQualityLiveData(): LiveData<CarQualityResponse?> = carQualityData

    fun locationLiveData(): LiveData<LocationIdentyResponse?> = locationData

    fun carLiveData(): LiveData<CarIdentyResponse?> = carData

    fun sealLiveData(): LiveData<SealIdentyResponse?> = sealData

    /**
     * dialog 数据处理
     */
    fun queryByIndex(index:Int) = launchCoroutine {
        // flagData is set to true only after the query returns. delete and handleFile set it
        // to false instead, so observers can tell the two outcomes apart.
        QueryFileTask(this@RecognitionViewModel, index).run()
        flagData.value = true
    }
    /**
     * 识别
     */
    fun recognize(token: String? = null) = launchCoroutine {
        // Loads every stored group from queryAll into photoGroups. The token argument takes no
        // part in the query.
        photoGroups.value = repository.queryAll()
    }

    /**
     * 全部记录
     */
    fun refresh() = queryFileListCoroutine()

    /**
     * 入库
     */
    fun insert(photoDaoBean: PhotoGroup,keyEvent:String) = InsertFileCoroutine(keyEvent, photoDaoBean)

    fun update(photoDaoBean: PhotoGroup, keyEvent: String) = updateFileCoroutine(photoDaoBean, keyEvent)

    suspend fun updateFileContinuation(photoDaoBean: PhotoGroup, keyEvent: String) {
            repository.update(photoDaoBean)
            // Emitted only after the update returns, on the main dispatcher of viewModelScope, so
            // setting value directly is allowed.
            result.value = keyEvent
    }

    /**
     * 删除文件组
     */
    fun delete(photoDaoBean: PhotoGroup,keyEvent: String) = launchCoroutine {
        // The tag is posted before flagData turns false, so a result observer runs before the
        // dialog flag observer for the same deletion.
        repository.delete(photoDaoBean)
        result.value = keyEvent
        flagData.value = false
    }
    /**
     * 编辑
     */
    fun handleFile(photoDaoBean: PhotoGroup,keyEvent: String) = launchCoroutine {
        // Unlike delete, no keyEvent is posted on result here. Only flagData turns false once the
        // update returns.
        repository.update(photoDaoBean)
        flagData.value = false
    }
    /**
     *
     * 图片翻译
     */
    fun translateImage(access_token: String,mRequstBody: HashMap<String, RequestBody>,request_img_part: MultipartBody.Part) =
        launchCoroutine {
            // The translation result reaches translateResult, a page without text noTextResult.
            TranslationCoroutine(access_token, mRequstBody, request_img_part)
        }

    /**
     * 拉伸图像修复
     */
    fun updateImage(accessToken: String, body: HashMap<String, String>) = launchCoroutine {
        StretchRestoreCoroutine(this@RecognitionViewModel, accessToken, body).run()
    }

    /**
     * 红酒
     */
    fun recognizeType3(accessToken: String, body: HashMap<String?, String?>) = launchCoroutine {
        // clean copies the map without null keys or values before the task sees it.
        RedWineCoroutine(this@RecognitionViewModel, accessToken, body.clean()).run()
    }
    /**
     * 车辆质检
     */
    fun recognizeType7(access_token: String,body: HashMap<String?, String?>) = launchCoroutine {
        // Unlike recognizeType10, this call is not wrapped in an IO context. Any non-success
        // result leaves carQualityData unchanged.
        val apiResult = repository.carQuality(access_token, body.clean())
        if (apiResult is ApiResult.Success) {
            carQualityData.value = apiResult.data
        }
    }
    /**
     * 地址
     */
    fun recognizeType8( access_token: String,body: HashMap<String?, String?>) = launchCoroutine {
        locationIdentyCoroutine(access_token, body.clean())
    }
    /**
     * 车型
     */
    fun recognizeType9(accessToken: String, body: HashMap<String?, String?>) = launchCoroutine {
        CarIdentyTask(this@RecognitionViewModel, accessToken, body.clean()).run()
    }
    /**
     * 印章
     */
    fun recognizeType10(accessToken: String, body: HashMap<String?, String?>) = launchCoroutine {
            // The network call runs on the IO dispatcher, and the result is assigned back in the
            // launching coroutine, where setting value is expected.
            val apiResult = withContext(Dispatchers.IO) {
                repository.sealIdenty(accessToken, body.clean())
            }
            if (apiResult is ApiResult.Success) {
                sealData.value = apiResult.data
            }
    }

    /**
     * 营业执照
     */
    fun businessLicense(accessToken:String,body:HashMap<String?, String?>) = launchCoroutine {
        // BusinessLicenseRequest is invoked as a function, so its call operator does the request,
        // all inside the IO context.
        val resultFlow = withContext(Dispatchers.IO){ BusinessLicenseRequest(this@RecognitionViewModel, accessToken, body.clean())() }
        if(resultFlow is ApiResult.Success){
            businessLicense.value = resultFlow.data
        }
    }

    /**
     * 卡证
     * 文字识别: the recognised lines, one per line, reach textData.
     */
    fun queryCard( access_token: String,body: HashMap<String?, String?>) = launchCoroutine {
        val apiResult = repository.card(access_token, body.clean())
        if (apiResult is ApiResult.Success) {
            // Each recognised item becomes one line, and a null words value becomes an empty line:
            // "A", null and "B" give "A\n\nB". If words_result is null, textData is set to null.
            textData.value = apiResult.data?.words_result?.joinToString("\n") { it.words.orEmpty() }
        }
    }

    /**
     * Each helper below binds a path to one recognition method. The lambda starts that method's
     * own coroutine, so the request outlives the recognizeFile coroutine that encoded the file.
     */
    fun addTaskBusinessLicense(path: String, cardType: String) = recognizeFile(path) { token, body -> businessLicense(token, body) }

    fun addRecognizeText(path: String) = recognizeFile(path) { token, body -> queryCard(token, body) }

    fun addAnalyzeWine(path: String) = recognizeFile(path) { token, body -> recognizeType3(token, body) }

    fun addCarQuality(path: String) = recognizeFile(path) { token, body -> recognizeType7(token, body) }

    fun addLocationIdenty(path: String) = recognizeFile(path) { token, body -> recognizeType8(token, body) }

    fun detectCar(path: String) = recognizeFile(path) { token, body -> recognizeType9(token, body) }

    fun addDetectSeal(path: String) = recognizeFile(path) { token, body -> recognizeType10(token, body) }

    /**
     * Sends the picture at [path] as Base64 "image" with a fresh access token; without a token
     * nothing is sent, as in UploadImageCallback.
     */
    private fun recognizeFile(path: String, request: (String, HashMap<String?, String?>) -> Unit) = launchCoroutine {
        // The body carries only the image entry. Its nullable key and value types match the
        // recognition methods, which clean it before sending.
        val body = HashMap<String?, String?>()
        // The whole file is read into memory and encoded on IO. NO_WRAP keeps the Base64 text free
        // of line breaks, so it goes out as one string.
        body["image"] = withContext(Dispatchers.IO) { Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP) }
        // The request runs only inside the token callback, and only for a non-null, non-empty
        // token, so a failed token lookup sends nothing and posts nothing.
        TokenHelper.requestToken(USHSJJBG.context, null) { token ->
            if (!token.isNullOrEmpty()) request(token, body)
        }
    }

    /**
     * Builds a new map and leaves the receiver untouched.
     */
    private fun HashMap<String?, String?>.clean(): HashMap<String, String> {
        val map = HashMap<String, String>()
        // An entry is kept only when both its key and its value are non-null: {"image"="x",
        // null="y", "a"=null} becomes {"image"="x"}.
        for ((k, v) in this) if (k != null && v != null) map[k] = v
        return map
    }
}
