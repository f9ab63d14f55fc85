package com.valtanix.ryausid.search

import com.google.gson.reflect.TypeToken
import com.database.entity.PhotoGroup

//多级
class FileItemRenameTwoToken : TypeToken<List<PhotoGroup>>()
