package com.data.bean

/** EventBus message, e.g. "isLogin" after a login. */
class MessageEvent(val msg: String)
