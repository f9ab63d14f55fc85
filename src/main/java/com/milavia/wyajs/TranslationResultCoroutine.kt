package com.milavia.wyajs

import com.bvjkd.askdf.nvmdk.ApiResult
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.util.HashMap

/**
 * 1.功能：翻译请求
 */
suspend fun RecognitionViewModel.TranslationResultCoroutine(access_token : String, mRequstBody : HashMap<String, RequestBody>,
                                                            request_img_part : MultipartBody.Part) = repository.translate(access_token,mRequstBody,request_img_part)
