/*
 * Gives Gson the List<PhotoGroup> type that FileActionDialog needs to parse sizes.
 */
package com.alsatro.dskakl

import com.database.entity.PhotoGroup
import com.google.gson.reflect.TypeToken

class SizeListTypeToken : TypeToken<List<PhotoGroup>>()
