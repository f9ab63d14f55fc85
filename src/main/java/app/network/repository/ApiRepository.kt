/*
 * Wraps calls to the service built by ApiClient(1) and turns each reply into an ApiResult for
 * callers to branch on. The public suspend methods each run their request inside
 * performNetworkOperation. getSMS, login and feedback hand off to the request methods at the
 * bottom, which map status 200 to Success and any other status to an Error holding an IOException.
 * The recognition methods return the raw service reply as Success, while getTranslation unwraps
 * its data field and reports failures as ErrorMessage. No state is shared: every call builds a
 * fresh service, so calls need no set order.
 */
package app.network.repository

import com.bvjkd.askdf.BeanSource
import com.bvjkd.askdf.BizDataResponse
import com.bvjkd.askdf.BusinessLicenseResponse
import com.bvjkd.askdf.CarQualityResponse
import com.bvjkd.askdf.CardResponse
import com.bvjkd.askdf.LocationIdentyResponse
import com.bvjkd.askdf.LoginInfo
import com.bvjkd.askdf.RedWineResponse
import com.bvjkd.askdf.TranslationResponse
import com.bvjkd.askdf.nvmdk.ApiResult
import java.io.IOException
import okhttp3.MultipartBody
import okhttp3.RequestBody
import app.api.core.ApiClient
import app.common.util.StringUtils
import app.util.core.performNetworkOperation
import app.scan.data.api.bean.SealIdentyResponse as BaseDialog
import app.scan.data.api.bean.CarIdentyResponse as FormatDialog

class ApiRepository {



    /**
     * Declared as ApiResult<Any?>, but requestSMS never yields a null payload, since it swaps
     * missing data for an empty string.
     */
    suspend fun getSMS(headers: Map<String, Any>, phone: String, from: String): ApiResult<Any?> {
        return performNetworkOperation { requestSMS(headers, phone, from) }
    }

    suspend fun login(headers: Map<String, Any>, phone: String, code: String): ApiResult<LoginInfo?> {
        return performNetworkOperation { requestLogin(headers, phone, code) }
    }
    suspend fun feedback(bean: BeanSource): ApiResult<String> {
        return performNetworkOperation { requestFeedback(bean) }

    }
    /**
     * Wraps the response in Success without checking any status code; an exception thrown by the
     * service call becomes an Error.
     */
    suspend fun carIdenty(id: String, headers: HashMap<String, String>): ApiResult<FormatDialog?> {
        // Kotlin lets the bare return inside this block leave carIdenty itself only because
        // performNetworkOperation takes the block inline, so the Success goes straight to the
        // caller.
        return performNetworkOperation {
        val createService = ApiClient(1).createService()
        val response = createService.carIdenty(id, headers)
        return ApiResult.Success(response)
        }
    }
    suspend fun locationIdenty(id: String, headers: HashMap<String, String>): ApiResult<LocationIdentyResponse> {
        return performNetworkOperation {
        val createService = ApiClient(1).createService()
        val response = createService.locationIdenty(id, headers)
        return ApiResult.Success(response)
        }
    }
    suspend fun redWine(id: String, headers: HashMap<String, String>): ApiResult<RedWineResponse?> {
        return performNetworkOperation {
        val createService = ApiClient(1).createService()
        val response = createService.redWine(id, headers)
        return ApiResult.Success(response)
        }
    }
    suspend fun sealIdenty(id: String, headers: HashMap<String, String>): ApiResult<BaseDialog?> {
        return performNetworkOperation {
        val createService = ApiClient(1).createService()
        val response = createService.sealIdenty(id, headers)
        return ApiResult.Success(response)
        }
    }


    suspend fun businessLicense(id: String, headers: HashMap<String, String>): ApiResult<BusinessLicenseResponse?> {
        return performNetworkOperation {
        val createService = ApiClient(1).createService()
        val response = createService.businessLicense(id, headers)
        return ApiResult.Success(response)
        }
    }

    /**
     * Unlike the methods around it, this block ends on the Success value rather than returning, so
     * performNetworkOperation gets the value back as the block's result.
     */
    suspend fun carQuality(id: String, headers: HashMap<String, String>): ApiResult<CarQualityResponse?> = performNetworkOperation {
        ApiResult.Success(ApiClient(1).createService().carQuality(id, headers))
    }
    suspend fun card(id: String, headers: HashMap<String, String>): ApiResult<CardResponse?> = performNetworkOperation {
        ApiResult.Success(ApiClient(1).createService().card(id, headers))
    }

    suspend fun stretchRestore(id: String, headers: HashMap<String, String>): ApiResult<BizDataResponse?> {
        return performNetworkOperation {
        val createService = ApiClient(1).createService()
        val response = createService.stretchRestore(id, headers)
        return ApiResult.Success(response)
        }
    }
    /**
     * The headers map carries RequestBody values, and the photo goes as a separate multipart part,
     * so this request is sent as a multipart upload.
     */
    suspend fun getTranslation(id: String, headers: HashMap<String, RequestBody>, photoDaoBean: MultipartBody.Part): ApiResult<TranslationResponse?> {
        return performNetworkOperation {
        val createService = ApiClient(1).createService()
        val response = createService.getTranslation(id, headers, photoDaoBean)
        // This endpoint counts code 0 as success, while the request methods below expect 200.
        return if (response.code == 0) {
            // A success code with empty data still becomes ErrorMessage, so callers never get an
            // empty translation back as Success.
            if(!StringUtils.isEmpty(response.data)){
                ApiResult.Success(response.data)
            }else{
                ApiResult.ErrorMessage("failed to translation")
            }
        } else {
            // If the server sends no message, the fixed fallback text is used, the same text the
            // empty-data branch uses.
            ApiResult.ErrorMessage(response.message ?: "failed to translation")
        }
        }
    }

    suspend fun requestSMS(headers: Map<String, Any>, phone: String, from: String): ApiResult<Any> {
        val createService = ApiClient(1).createService()
        val response = createService.requestSMS(headers, phone, from)


        return if (response.code == 200) {

            // Missing data becomes an empty string so the payload fits the non-null
            // ApiResult<Any>. For example, a code 200 reply with null data gives Success("").
            val data: Any = response.data ?: ""
            ApiResult.Success(data)


        } else {
            // Any code other than exactly 200, including other 2xx codes, is reported as an Error.
            ApiResult.Error(IOException(response.message.toString()))

        }
    }
    suspend fun requestLogin(headers: Map<String, Any>, phone: String, code: String): ApiResult<LoginInfo?> {
        val createService = ApiClient(1).createService()
        // The service method takes phone and code before headers, which is a different order from
        // this method's own parameters.
        val response = createService.requestLogin(phone,code,headers)


        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            ApiResult.Error(IOException(response.message.toString()))

        }
    }
    suspend fun requestFeedback(beanSource: BeanSource): ApiResult<String> {
        val createService = ApiClient(1).createService()
        val result= createService.requestFeedback(beanSource)

        return if(result.code==200) {
            // A 200 reply with no data still succeeds, with an empty string as the payload.
            ApiResult.Success(result.data ?: "")
        }else{
            ApiResult.Error(IOException("Failed to get feedback"+result.message))
        }
    }


}
