package com.ufsdf.sjdkzx

import android.app.Application
import android.content.Context

class USHSJJBG : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        lateinit var context: Context
    }
}
