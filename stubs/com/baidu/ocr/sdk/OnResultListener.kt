// Stands in for the Baidu OCR SDK's result listener (com.baidu.ocr.sdk.OnResultListener).
package com.baidu.ocr.sdk

import com.baidu.ocr.sdk.exception.OCRError

interface OnResultListener<T> {
    fun onResult(result: T)
    fun onError(error: OCRError)
}
