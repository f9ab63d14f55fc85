/*
 * Subclassing TypeToken keeps List<String> at runtime, so Gson can deserialize JSON string arrays.
 */
package com.valtanix.ryausid.search

import com.google.gson.reflect.TypeToken

class StringListTypeTokenB : TypeToken<List<String>>()
