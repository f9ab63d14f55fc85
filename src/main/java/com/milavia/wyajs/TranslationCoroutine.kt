/*
 * Fetches a translation on the IO dispatcher and maps the outcome to LiveData: success data goes
 * to translateResult, an error message sets noTextResult, and a failed call changes neither.
 */
package com.milavia.wyajs

import androidx.lifecycle.MutableLiveData
import com.bvjkd.askdf.nvmdk.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.util.HashMap

/**
 * 1.功能：获取翻译结果（请求在IO线程执行，结果回到调用方线程分发）
 */
suspend fun RecognitionViewModel.TranslationCoroutine(access_token : String, mRequstBody : HashMap<String, RequestBody>, request_img_part : MultipartBody.Part){
    val result = withContext(Dispatchers.IO){
        TranslationResultCoroutine(access_token,mRequstBody,request_img_part)
    }
    // These branches assign value rather than calling postValue, so they rely on the caller
    // running on the main thread.
    when(result){
        is ApiResult.Success -> {
            (translateResult as MutableLiveData<Any?>).value = result.data
        }
        is ApiResult.ErrorMessage -> {
            noTextResult.value = true
        }
        is ApiResult.Error -> {
            // A failed request publishes nothing either.
        }
    }
}
