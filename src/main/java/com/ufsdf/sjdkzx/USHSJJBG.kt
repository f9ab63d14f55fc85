package com.ufsdf.sjdkzx

import android.app.Application
import android.content.Context
import app.menu.config.menuConfigurator
import app.menu.config.menuItemFactory
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class USHSJJBG : Application() {
    override fun onCreate() {
        super.onCreate()
        // context is set first so code run during Koin startup can already use it.
        context = this
        // Robolectric makes a new Application per test in the same JVM: drop an earlier container.
        stopKoin()
        startKoin {
            androidContext(this@USHSJJBG)
            modules(menuConfigurator, menuItemFactory)
        }
    }

    companion object {
        /**
         * Reading this before onCreate has run throws, because it is lateinit.
         */
        lateinit var context: Context
    }
}
