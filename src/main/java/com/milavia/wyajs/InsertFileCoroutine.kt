package com.milavia.wyajs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.db.bean.PhotoGroup

/**
 * 1.功能：插入图片
 */
fun RecognitionViewModel.InsertFileCoroutine(keyEvent : String, photoDaoBean : PhotoGroup){
    // Fresh LiveData instances are created on each call, so observers attached earlier stop
    // receiving events and must re-observe.
    keyEventLiveData = MutableLiveData()
    resultLiveData = MutableLiveData()
    viewModelScope.launch {
        InsertFileSaveCoroutine(keyEvent,photoDaoBean)
    }
}
