package com.valvono.photo.identify

import com.tfhjd.aslzkx.Photo
import com.valtanix.ryausid.gydua.PhotoIdentifyActivity

/** One finished page of a watermark run: [position] counts the pages done so far, from 0. */
class PhotoCompressCallback(val loadAction: LoadAction, val position: Int) {
    /** The page [index] of [photo] handled for [activity]. */
    class LoadAction(val activity: PhotoIdentifyActivity, val index: Int, val photo: Photo)
}
