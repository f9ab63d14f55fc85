/*
 * Handles a click on the add-pictures control of PhotoEditActivity: inside the block handed to
 * loadInterstitialAd, it opens CardCameraActivity for request code 600, or shows a toast once the
 * path list already holds 20 pictures.
 */
package com.valtanix.ryausid.imageconvert

import android.content.Intent
import com.valtanix.ryausid.gydua.CardCameraActivity
import app.util.media.loadInterstitialAd
import app.ui.widget.Callbacks as ClickUtil
import app.common.util.ToastUtil

class PhotoEditCallback(private val photoEdit: PhotoEditActivity) : ClickUtil.Callback {
    override fun onClick() {
        loadInterstitialAd(photoEdit) {
            // Both `!!` calls throw if photos or its paths list is null.
            val photos = photoEdit.photos!!
            val photolist = photos.paths!!
            // at most 20 pictures can be added
            if (photolist.size < 20) {
                val intent =
                    Intent(photoEdit, CardCameraActivity::class.java)
                // isSelectorqNumber is the room left: with 17 paths it is 3.
                intent.putExtra("contentType", photoEdit.contentType).putExtra("isagin", 2)
                    .putExtra("isSelectorqNumber", 20 - photoEdit.photos!!.paths!!.size)
                    .putExtra("cardType", photoEdit.documentType)
                photoEdit.startActivityForResult(intent, 600)
            } else {
                ToastUtil.show("当前已有20张图片，不可继续添加")
            }
        }
    }
}
