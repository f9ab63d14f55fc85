/*
 * Orders items, cast to PhotoGroup, by ascending size; any other type throws ClassCastException.
 */
package com.valtanix.ryausid.search

import com.database.entity.PhotoGroup as FileItem

class SizeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as FileItem).size, (o2 as FileItem).size)
    }
}
