package app.util.core

import com.bvjkd.askdf.nvmdk.ApiResult

/** Runs one network call; an exception becomes [ApiResult.Error]. */
suspend fun <T> performNetworkOperation(block: suspend () -> ApiResult<T>): ApiResult<T> =
    try {
        block()
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
