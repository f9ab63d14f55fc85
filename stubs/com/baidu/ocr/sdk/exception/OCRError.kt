// Stands in for the Baidu OCR SDK's error (com.baidu.ocr.sdk.exception.OCRError).
package com.baidu.ocr.sdk.exception

class OCRError(val errorCode: Int, message: String?) : Exception(message)
