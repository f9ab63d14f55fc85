package app.menu.config

import app.network.repository.DataRepository
import app.network.repository.ApiRepository
import org.koin.dsl.module

/**
 * Single DataRepository per container; ApiRepository must be declared in another loaded module, or
 * resolution fails.
 */
val menuItemFactory = module {
    single { DataRepository(get<ApiRepository>()) }
}
