/*
 * Declares no members; it only keeps the ApiRepository it is given.
 */
package app.network.repository

class DataRepository(private val apiRepository: ApiRepository)
