package com.valtanix.ryausid.search

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the List<String> type argument at runtime, so Gson can deserialize a JSON
 * string list.
 */
class StringListTypeToken : TypeToken<List<String>>()
