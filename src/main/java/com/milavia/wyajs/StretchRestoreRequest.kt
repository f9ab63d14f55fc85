/*
 * Binds a token and body to one repository stretchRestore call; load passes its ApiResult back
 * without filtering out failures.
 */
package com.milavia.wyajs

import app.data.repository.PhotoRepository
import com.bvjkd.askdf.nvmdk.ApiResult
import java.util.HashMap

class StretchRestoreRequest(private val repository: PhotoRepository, private val accessToken: String, private val body: HashMap<String, String>) {

    suspend fun load(): ApiResult<*> {
        return repository.stretchRestore(accessToken, body)
    }

}
