package com.bvjkd.askdf

/** Login and token answer of the own backend: `data {token}`. */
data class LoginInfo(val token: String)
