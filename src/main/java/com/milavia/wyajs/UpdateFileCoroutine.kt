/*
 * Runs updateFileContinuation in viewModelScope, so the update is cancelled when the view model is
 * cleared.
 */
package com.milavia.wyajs

import androidx.lifecycle.viewModelScope
import com.database.entity.PhotoGroup as PhotoDaoBean
import kotlinx.coroutines.launch

fun RecognitionViewModel.updateFileCoroutine(
    photoDaoBean: PhotoDaoBean,
    keyEvent: String
) {
    viewModelScope.launch {
        updateFileContinuation(photoDaoBean, keyEvent)
    }
}
