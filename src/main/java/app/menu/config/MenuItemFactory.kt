/*
 * Registers the repositories as lazily created Koin singletons. Each get() resolves a constructor
 * argument by type from the same container, so the order of declarations does not matter.
 */
package app.menu.config

import app.network.repository.DataRepository
import app.network.repository.ApiRepository
import app.data.repository.FeedbackRepository
import app.data.repository.InstallAppRepository
import app.data.repository.PhotoDatabase
import app.data.repository.PhotoRepository
import app.login.repo.LoginRepository
import data.source.repository.MainRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * One instance of each repository per container.
 */
val menuItemFactory = module {
    single { DataRepository(get<ApiRepository>()) }
    single { ApiRepository() }
    // androidContext() works only if the Koin start-up supplied an Android context.
    single { PhotoDatabase(androidContext()) }
    // Both arguments are resolved by their parameter types.
    single { PhotoRepository(get(), get()) }
    single { LoginRepository(get()) }
    single { FeedbackRepository(get()) }
    single { InstallAppRepository() }
    single { MainRepository() }
}
