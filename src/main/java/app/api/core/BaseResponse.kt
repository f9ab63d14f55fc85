package app.api.core

/** Envelope of the own backend and of picture translation. */
class BaseResponse<T>(val code: Int, val data: T?, val message: String?)
