/*
 * Runs the suspend save inside viewModelScope, so the caller returns immediately and the work is
 * cancelled along with the view model.
 */
package com.milavia.wyajs

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.database.entity.PhotoGroup

/**
 * 1.功能：插入图片
 */
fun RecognitionViewModel.InsertFileCoroutine(keyEvent : String, photoDaoBean : PhotoGroup){
    viewModelScope.launch {
        InsertFileSaveCoroutine(keyEvent,photoDaoBean)
    }
}
