package com.milavia.wyajs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.bean.data.PhotoDaoBean
import kotlinx.coroutines.launch

fun RecognitionViewModel.updateFileCoroutine(
    photoDaoBean: PhotoDaoBean,
    keyEvent: String
) {
    // A fresh LiveData per call, so observers attached after this call see only this update's
    // result, not an earlier one.
    updateFileLiveData = MutableLiveData()
    viewModelScope.launch {
        updateFileContinuation(photoDaoBean, keyEvent)
    }
}
