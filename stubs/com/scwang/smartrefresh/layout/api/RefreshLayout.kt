// Stands in for SmartRefreshLayout 1.x's RefreshLayout interface (com.scwang.smartrefresh.layout.api): the members the app calls.
package com.scwang.smartrefresh.layout.api

import com.scwang.smartrefresh.layout.listener.OnRefreshListener

interface RefreshLayout {
    fun setEnableLoadMore(enabled: Boolean): RefreshLayout

    fun setOnRefreshListener(listener: OnRefreshListener?): RefreshLayout

    fun finishRefresh(): RefreshLayout
}
