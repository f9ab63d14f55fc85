package com.valtanix.ryausid.search

import com.google.gson.reflect.TypeToken

//多选图片地址格式类型
/**
 * Subclassing keeps the List<String> type argument at runtime, so Gson can deserialize a JSON
 * string list.
 */
class StringListTypeToken : TypeToken<List<String>>()
