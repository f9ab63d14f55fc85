/*
 * Holds the same List<PhotoGroup> generic type at runtime as a Gson deserialization target.
 */
package com.valtanix.ryausid.search

import com.database.entity.PhotoGroup
import com.google.gson.reflect.TypeToken

class ItemListTypeTokenB : TypeToken<List<PhotoGroup>>()
