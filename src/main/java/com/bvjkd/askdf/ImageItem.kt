package com.bvjkd.askdf

/** One page or gallery picture in a selectable grid. */
class ImageItem {
    var path: String? = null
    var isChoose: Boolean = false
    var isShowChoose: Boolean = false
}
