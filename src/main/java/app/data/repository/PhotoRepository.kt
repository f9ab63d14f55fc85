/*
 * Gives callers one entry point for the saved documents and the recognition calls. Each database
 * method wraps the blocking PhotoDatabase call in withContext(Dispatchers.IO), so it suspends the
 * caller and returns the helper's result unchanged. The recognition and translation methods pass
 * their token and body on to ApiRepository and return what it returns.
 */
package app.data.repository

import app.network.repository.ApiRepository
import com.database.entity.PhotoGroup
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody

/** Saved documents (DB) and the recognition services (ApiRepository); every call is main-safe. */
class PhotoRepository(private val apiRepository: ApiRepository, private val database: PhotoDatabase) {

    /**
     * The row id of the stored row, or -1 when SQLite rejects the insert.
     */
    suspend fun insert(g: PhotoGroup): Long = withContext(Dispatchers.IO) { database.insert(g) }

    /**
     * The number of rows changed; 0 when the id matches no row.
     */
    suspend fun update(g: PhotoGroup) = withContext(Dispatchers.IO) { database.update(g) }

    suspend fun delete(g: PhotoGroup) = withContext(Dispatchers.IO) { database.delete(g) }

    suspend fun queryAll(): List<PhotoGroup> = withContext(Dispatchers.IO) { database.queryAll() }

    suspend fun query(id: Long): PhotoGroup? = withContext(Dispatchers.IO) { database.query(id) }

    suspend fun redWine(token: String, body: HashMap<String, String>) = apiRepository.redWine(token, body)

    suspend fun carIdenty(token: String, body: HashMap<String, String>) = apiRepository.carIdenty(token, body)

    suspend fun carQuality(token: String, body: HashMap<String, String>) = apiRepository.carQuality(token, body)

    suspend fun locationIdenty(token: String, body: HashMap<String, String>) = apiRepository.locationIdenty(token, body)

    suspend fun sealIdenty(token: String, body: HashMap<String, String>) = apiRepository.sealIdenty(token, body)

    suspend fun businessLicense(token: String, body: HashMap<String, String>) = apiRepository.businessLicense(token, body)

    suspend fun card(token: String, body: HashMap<String, String>) = apiRepository.card(token, body)

    suspend fun stretchRestore(token: String, body: HashMap<String, String>) = apiRepository.stretchRestore(token, body)

    /**
     * Translation sends multipart parts and a picture part instead of a form map.
     */
    suspend fun translate(token: String, parts: HashMap<String, RequestBody>, part: MultipartBody.Part) =
        apiRepository.getTranslation(token, parts, part)
}
