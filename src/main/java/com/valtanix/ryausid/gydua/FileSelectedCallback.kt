/*
 * Once image compression ends, asks TokenHelper for a token and hands the answer to
 * UploadImageCallback; start and error events do nothing.
 */
package com.valtanix.ryausid.gydua

import app.data.remote.token.TokenHelper
import java.io.File
import top.zibin.luban.OnCompressListener as FileSelectListener

class FileSelectedCallback(private val activity: PhotoIdentifyActivity) : FileSelectListener {
    override fun onStart() {}

    override fun onSuccess(file: File) {
        TokenHelper.requestToken(activity, null, UploadImageCallback(activity))
    }

    override fun onError(e: Throwable) {}
}
