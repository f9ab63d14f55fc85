/*
 * Subclassing TypeToken keeps List<PhotoGroup> past erasure, so Gson can deserialize JSON arrays
 * into it.
 */
package com.valtanix.ryausid.search

import com.database.entity.PhotoGroup
import com.google.gson.reflect.TypeToken

class ItemListTypeToken : TypeToken<List<PhotoGroup>>()
