/*
 * Orders items by ascending updateTime, casting each to PhotoGroup; any other type throws
 * ClassCastException.
 */
package com.valtanix.ryausid.search

import com.database.entity.PhotoGroup as FileItem

//按时间排序
class FolderFirstComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as FileItem).updateTime, (o2 as FileItem).updateTime)
    }
}
