package com.milavia.wyajs

import com.database.entity.PhotoGroup

/**
 * 1.功能：保存文件
 */
suspend fun RecognitionViewModel.InsertFileSaveCoroutine(keyEvent : String, photoDaoBean : PhotoGroup){
    // These three keys publish the insert result to saveLiveData; every other key is echoed on
    // result instead.
    if (keyEvent == "save_id_insert" || keyEvent == "complate_insert_flod" || keyEvent == "save_tensile_insert"){
        saveLiveData.value = repository.insert(photoDaoBean)
    }else{
        // The insert result is discarded here; only the key signals completion.
        repository.insert(photoDaoBean)
        result.value = keyEvent
    }
}
