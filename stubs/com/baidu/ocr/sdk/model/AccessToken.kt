// Stands in for the Baidu OCR SDK's token model (com.baidu.ocr.sdk.model.AccessToken).
package com.baidu.ocr.sdk.model

class AccessToken(val accessToken: String)
