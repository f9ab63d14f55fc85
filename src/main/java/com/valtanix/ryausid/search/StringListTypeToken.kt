package com.valtanix.ryausid.search

import com.google.gson.reflect.TypeToken

//多选图片地址格式类型
class StringListTypeToken : TypeToken<List<String>>()
