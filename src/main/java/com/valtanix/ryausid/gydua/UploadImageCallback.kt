/*
 * Receives the token from TokenHelper and reads the file at the first path of the activity's
 * result photo. It Base64-encodes those bytes and puts them under the "image" key. The content
 * type then picks which view model recognizer gets the token and that map.
 */
package com.valtanix.ryausid.gydua

import android.util.Base64
import common.util.core.FileUtils
import app.data.remote.token.TokenHelper
import java.util.HashMap

class UploadImageCallback(private val activity: PhotoIdentifyActivity) : TokenHelper.StringCallback {
    override fun onResult(result: String?) {
        try {
            // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the parameter
            // value.
            val base64Str = String(
                Base64.encode(
                    FileUtils.readFileBytes(
                        PhotoIdentifyActivity.getResultPhotoFor(activity)!!.paths!![0]
                    ), Base64.NO_WRAP
                ), Charsets.UTF_8
            )

            val paramMap = HashMap<String?, String?>()
            paramMap.put("image", base64Str)

            // A null or empty token skips recognition and closes the loading dialog; the rest stays as
            // it is.
            if (!result.isNullOrEmpty()) {
                // Only types 3, 7, 8, 9 and 10 have a recognizer; for example, type 8 calls
                // recognizeType8(result, paramMap), while type 4 closes the dialogs.
                when (PhotoIdentifyActivity.getContentType(activity)) {
                    3 -> (activity
                        .viewModel).recognizeType3(result, paramMap)

                    7 -> (activity
                        .viewModel).recognizeType7(result, paramMap)

                    8 -> (activity
                        .viewModel).recognizeType8(result, paramMap)

                    9 -> (activity
                        .viewModel).recognizeType9(result, paramMap)

                    10 -> (activity
                        .viewModel).recognizeType10(result, paramMap)

                    else -> PhotoIdentifyActivity.dismissDialogs(activity)
                }
            } else PhotoIdentifyActivity.dismissDialogs(activity)
        } catch (e: Exception) {
            // A null result photo, an empty path list or a failed read ends up here. This branch
            // closes only the loading dialog, not all dialogs.
            e.printStackTrace()
            run {
                val loadingDialog = PhotoIdentifyActivity.getLoadingDialog(activity)
                if (loadingDialog != null) {
                    loadingDialog.dismiss()
                }
            }
        }
    }
}
