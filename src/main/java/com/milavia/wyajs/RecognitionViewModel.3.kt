package com.milavia.wyajs

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData

import com.bvjkd.askdf.BizDataResponse
import com.bvjkd.askdf.BusinessLicenseResponse
import com.bvjkd.askdf.CarQualityResponse
import com.bvjkd.askdf.CardItem
import com.bvjkd.askdf.LocationIdentyResponse
import com.bvjkd.askdf.RedWineResponse
import com.bvjkd.askdf.TranslationResponse
import com.milavia.wyajs.palskz.BaseViewModel

import u3b7u3b7u311bu3b7u431u311bu311b.u416u416u311bu3b7
import u3b7u3b7u311bu3b7u431u311bu311b.u431u3b7u3b7u416u431u416u3b7

import scanner.ui.view.dialog.common.FormatDialog
import scanner.ui.view.dialog.common.BaseDialog
import scanner.data.repository.PhotoRepository
import scanner.db.bean.PhotoGroup

class RecognitionViewModel (private val cameraRepository: PhotoRepository) :
    BaseViewModel() {

    /**
     * 映射获取类型
     */
    var functionTypes = MutableLiveData<List<String?>>()
    /**
     * With isagin nonzero the list holds only the entry for contentType 0, 1 or 2, and any other
     * contentType gives an empty list. With isagin zero all three entries are posted, so each
     * entry's position equals its contentType.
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

     val baseDialog = MutableLiveData<BaseDialog>()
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
        // Only the first card is created with true, so the list starts with exactly one flagged
        // entry. The order of adds fixes each card's position in the posted list.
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
     * 银行卡结果
     */
    val bizData = MutableLiveData<BizDataResponse?>()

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

    val formatDialog = MutableLiveData<FormatDialog>()
    /**
     * 营业执照
     */
    val businessLicense = MutableLiveData<BusinessLicenseResponse?>()
    /**
     * 翻译
     */
    val translationData = MutableLiveData<TranslationResponse?>()
    /**
     * 关闭dialog
     */
    var flagData = MutableLiveData<Boolean?>()

    /**
     * dialog 数据处理
     */
    fun queryByIndex(index:Int) = launchCoroutine {
        // flagData is set to true only after queryData returns. deleteFile and handleFile set it
        // to false instead, so observers can tell the two outcomes apart.
        cameraRepository.queryData(index)
        flagData.value = true
    }
    /**
     * 识别
     */
    fun recognize(token: String? = null) = launchCoroutine {
        cameraRepository.dealRecord()
    }
    /**
     * 印章
     */

    fun sealIdenty(access_token: String,body: HashMap<String, String>) = launchCoroutine {
        cameraRepository.dealSeal(access_token, body)
    }
    /**
     * 入库
     */
    fun insertFile(photoDaoBean: PhotoGroup,keyEvent:String) = launchCoroutine {
        // The group and keyEvent go to insertGroup unchanged, and no LiveData field is updated
        // afterwards.
        cameraRepository.insertGroup(photoDaoBean, keyEvent)
    }
    /**
     * 删除文件组
     */
    fun deleteFile(photoDaoBean: PhotoGroup,keyEvent: String) = launchCoroutine {
        // deleteGroup takes keyEvent before the group, which is the reverse of insertGroup's
        // argument order.
        cameraRepository.deleteGroup(keyEvent, photoDaoBean)
        flagData.value = false
    }
    /**
     * 编辑
     */
    fun handleFile(photoDaoBean: PhotoGroup,keyEvent: String) = launchCoroutine {
        // dealHandle must finish first because its groups are what groupImage attaches to
        // photoDaoBean. flagData is only set to false after both steps complete.
        val recognize = cameraRepository.dealHandle(keyEvent)
        cameraRepository.groupImage(photoDaoBean,recognize.groups)
        flagData.value = false
    }
    /**
     *
     * 图片翻译
     */
    fun translate(access_token: String,mRequstBody: HashMap<String, u431u3b7u3b7u416u431u416u3b7>,request_img_part: u416u416u311bu3b7.u311bu3b7u431u311b) =
        launchCoroutine {
            // Of the repository calls here, only the translation result is written into a LiveData
            // field (translationData).
            translationData.value = cameraRepository.dealTranslate(access_token, mRequstBody, request_img_part)
        }
    /**
     * 车辆质检
     */
    fun requestCarQuality(access_token: String,body: HashMap<String, String>) = launchCoroutine {
        cameraRepository.dealCarQuality(access_token, body)
    }
    /**
     * 地址
     */
    fun queryLocation( access_token: String,body: HashMap<String, String>) = launchCoroutine {
        cameraRepository.dealLocation(access_token, body)
    }

    /**
     * 营业执照
     */
    fun queryExtra( access_token: String,body: HashMap<String, String>) = launchCoroutine {
        cameraRepository.extraDataDeal(access_token, body)
    }

    /**
     * 卡证
     */
    fun queryCard( access_token: String,body: HashMap<String, String>) = launchCoroutine {
        cameraRepository.cardDeal(access_token, body)
    }
    /**
     * 营业执照
     */
    fun queryLicense( access_token: String,body: HashMap<String, String>) = launchCoroutine {
        cameraRepository.licenceDeal(access_token, body)
    }


}
