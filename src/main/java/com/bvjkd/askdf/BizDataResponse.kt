package com.bvjkd.askdf

/** Stretch restore answer: the restored picture as Base64. */
class BizDataResponse(val image: String?)
