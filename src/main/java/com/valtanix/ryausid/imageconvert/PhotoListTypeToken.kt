/*
 * Gson type token that keeps the generic List<PhotoGroup> type for deserialization.
 */
package com.valtanix.ryausid.imageconvert

import com.database.entity.PhotoGroup
import com.google.gson.reflect.TypeToken

class PhotoListTypeToken : TypeToken<List<PhotoGroup>>()
