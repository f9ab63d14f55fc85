package com.valtanix.ryausid.search

import com.google.gson.reflect.TypeToken
import com.database.entity.PhotoGroup

//搜索资源多级类型
class FileItemNestedTwoToken : TypeToken<List<PhotoGroup>>()
