package app.util.core

import com.bvjkd.askdf.nvmdk.ApiResult

/** Runs one network call; an exception becomes [ApiResult.Error]. Inline, so the call may `return` its result. */
suspend inline fun <T> performNetworkOperation(block: () -> ApiResult<T>): ApiResult<T> =
    try {
        block()
    } catch (e: Exception) {
        // Only Exception is caught; an Error such as OutOfMemoryError still propagates.
        ApiResult.Error(e)
    }
