package app.api.core

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit service. Every base URL and endpoint the app calls (own backend and image
 * services) comes from ONE setting: the JVM system property `ddsmt.server`, e.g.
 * "http://127.0.0.1:PORT/". The start command and the tests point it at the stub server.
 */
class ApiClient(val type: Int) {

    /**
     * A new Retrofit instance is built on each call. Retrofit's builder throws if the base URL
     * does not end in "/".
     */
    fun createService(): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    companion object {
        const val SERVER = "ddsmt.server"

        // The property is read on every call, so it must be set before any service is built. If it
        // is missing this throws IllegalStateException.
        fun baseUrl(): String = System.getProperty(SERVER) ?: error("system property $SERVER is not set")
    }
}
