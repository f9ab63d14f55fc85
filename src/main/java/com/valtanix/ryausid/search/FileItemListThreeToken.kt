package com.valtanix.ryausid.search

import com.google.gson.reflect.TypeToken
import com.database.entity.PhotoGroup

//搜索一级数据格式化类型
class FileItemListThreeToken : TypeToken<List<PhotoGroup>>()
