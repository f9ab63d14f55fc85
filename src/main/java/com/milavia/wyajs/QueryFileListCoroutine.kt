/*
 * Loads all photo groups from the repository in viewModelScope and stores them in photoGroups.
 */
package com.milavia.wyajs

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun RecognitionViewModel.queryFileListCoroutine(){
    viewModelScope.launch {
        photoGroups.value = repository.queryAll()
    }
}
