/*
 * Declares, for Retrofit, every HTTP call the app makes; ApiClient turns the interface into a
 * working service, and each relative path is resolved against the one configured base URL. The
 * api/ calls and the picture translation call come back in the BaseResponse envelope, which
 * callers unpack by its code. The other image calls take an access_token query parameter, and Gson
 * fills their service-specific beans straight from the JSON reply. Every method is a suspend
 * function, so it can only be called from a coroutine.
 */
package app.api.core

import app.scan.data.api.bean.CarIdentyResponse
import app.scan.data.api.bean.SealIdentyResponse
import com.bvjkd.askdf.BeanSource
import com.bvjkd.askdf.BizDataResponse
import com.bvjkd.askdf.BusinessLicenseResponse
import com.bvjkd.askdf.CarQualityResponse
import com.bvjkd.askdf.CardResponse
import com.bvjkd.askdf.LocationIdentyResponse
import com.bvjkd.askdf.LoginInfo
import com.bvjkd.askdf.RedWineResponse
import com.bvjkd.askdf.TranslationResponse
import com.bvjkd.askdf.UpdateInfo
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

interface ApiService {

    @FormUrlEncoded
    @POST("api/sms")
    suspend fun requestSMS(@HeaderMap headers: Map<String, @JvmSuppressWildcards Any>, @Field("phone") phone: String, @Field("from") from: String): BaseResponse<Any>

    /**
     * phone and code are sent as form fields in the body, and the LoginInfo arrives in the
     * envelope's data.
     */
    @FormUrlEncoded
    @POST("api/login")
    suspend fun requestLogin(@Field("phone") phone: String, @Field("code") code: String, @HeaderMap headers: Map<String, @JvmSuppressWildcards Any>): BaseResponse<LoginInfo>

    /**
     * The Gson converter serialises the bean as a JSON body; there is no form encoding here.
     */
    @POST("api/feedback")
    suspend fun requestFeedback(@Body bean: BeanSource): BaseResponse<String>

    /**
     * Both values go into the URL query string of a GET.
     */
    @GET("api/update")
    suspend fun checkUpdate(@Query("appSource") appSource: String, @Query("versionName") versionName: String): BaseResponse<UpdateInfo>

    /**
     * Each map entry becomes one form field, with its value's toString as the text; deviceId is
     * sent as a header of that name.
     */
    @FormUrlEncoded
    @POST("api/token")
    suspend fun requestToken(@FieldMap params: Map<String, @JvmSuppressWildcards Any>, @Header("deviceId") deviceId: String): BaseResponse<LoginInfo>

    /**
     * Each PartMap key names a part with its RequestBody as the content, and the picture travels
     * as one more prebuilt part.
     */
    @Multipart
    @POST("file/2.0/mt/pictrans/v1")
    suspend fun getTranslation(@Query("access_token") token: String, @PartMap parts: HashMap<String, RequestBody>, @Part image: MultipartBody.Part): BaseResponse<TranslationResponse>

    /**
     * From here on the reply is not enveloped: the bean is the whole JSON reply, and keys absent
     * from it stay null or default.
     */
    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/car")
    suspend fun carIdenty(@Query("access_token") token: String, @FieldMap body: HashMap<String, String>): CarIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/landmark")
    suspend fun locationIdenty(@Query("access_token") token: String, @FieldMap body: HashMap<String, String>): LocationIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/redwine")
    suspend fun redWine(@Query("access_token") token: String, @FieldMap body: HashMap<String, String>): RedWineResponse

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/seal")
    suspend fun sealIdenty(@Query("access_token") token: String, @FieldMap body: HashMap<String, String>): SealIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/business_license")
    suspend fun businessLicense(@Query("access_token") token: String, @FieldMap body: HashMap<String, String>): BusinessLicenseResponse

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/vehicle_certificate")
    suspend fun carQuality(@Query("access_token") token: String, @FieldMap body: HashMap<String, String>): CarQualityResponse

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/general_basic")
    suspend fun card(@Query("access_token") token: String, @FieldMap body: HashMap<String, String>): CardResponse

    /**
     * stretchRestore and cartoon share BizDataResponse as their reply type.
     */
    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/stretch_restore")
    suspend fun stretchRestore(@Query("access_token") token: String, @FieldMap body: HashMap<String, String>): BizDataResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/cartoon")
    suspend fun cartoon(@Query("access_token") token: String, @FieldMap body: HashMap<String, String>): BizDataResponse
}
