/*
 * Orders items, cast to PhotoGroup, by their titles after normalizeString, in ascending order; any
 * other type throws ClassCastException.
 */
package com.valtanix.ryausid.search

import com.database.entity.PhotoGroup as FileItem
import app.util.media.normalizeString

class NameComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as FileItem).title.normalizeString(), (o2 as FileItem).title.normalizeString())
    }
}
