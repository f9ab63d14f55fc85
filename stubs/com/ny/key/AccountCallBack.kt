// Stands in for the key service SDK's callback (com.ny.key.AccountCallBack).
package com.ny.key

abstract class AccountCallBack {
    abstract fun baiduInfro(ak: String, sk: String)
    abstract fun error()
}
