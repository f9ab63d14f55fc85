package com.valtanix.ryausid.gydua

import androidx.lifecycle.Observer

/** When the document save ("save_insert") is done: closes the loading dialog and returns 999. */
class SaveCompleteObserver(private val listener: PhotoActionListener) : Observer<String> {
    override fun onChanged(t: String?) {
        // Any other value from the same LiveData is ignored.
        if (t != "save_insert") return
        listener.activity.loadingDialog?.dismiss()
        // Result code 999 tells the caller that the document was saved.
        listener.activity.setResult(999)
        listener.activity.finish()
    }
}
