package com.valtanix.ryausid.imageconvert

import com.database.entity.PhotoGroup
import com.google.gson.reflect.TypeToken

/**
 * Gson type token for a list of [PhotoGroup]
 */
class PhotoListTypeTokenAlt : TypeToken<List<PhotoGroup>>()
