/*
 * Sends one blocking HTTP request per call on the IO dispatcher and turns the JSON answer into a
 * ClerkResult. Any client object in the answer reaches Clerk.updateClient before the result is
 * built, on error answers too. The helpers below read optional fields and build bodies that leave
 * out null values.
 */
package com.dradalin.api.network

import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Calls the sign-in service at [Clerk]'s base URL. Every answer is JSON: `response` holds the
 * value, `client` the device's client (its sessions), which updates Clerk's state, and `message`
 * says what failed.
 */
internal object ClerkApi {
    suspend fun request(method: String, path: String, body: JSONObject? = null): ClerkResult<JSONObject> =
        withContext(Dispatchers.IO) {
            try {
                val connection = URL(Clerk.baseUrl + path).openConnection() as HttpURLConnection
                connection.requestMethod = method
                Clerk.clientId?.let { connection.setRequestProperty("Authorization", it) }
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    // The body must be written before responseCode is read, because reading it
                    // sends the request.
                    connection.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                // Any status below 400, redirects included, counts as success.
                val ok = connection.responseCode < 400
                val stream = if (ok) connection.inputStream else connection.errorStream
                val json = JSONObject(stream.bufferedReader().use { it.readText() })
                json.optJSONObject("client")?.let(Clerk::updateClient)
                if (ok) {
                    ClerkResult.success(json.optJSONObject("response") ?: JSONObject())
                } else {
                    // Without a message field, a 404 answer gives "Request failed (404)".
                    ClerkResult.failure(json.optString("message", "Request failed (${connection.responseCode})"))
                }
            } catch (e: Exception) {
                // A bad URL, an I/O error or a body that is not JSON ends here as a failure that
                // carries its cause.
                ClerkResult.unknownFailure(e)
            }
        }
}

/**
 * isNull is true both for a missing key and for a JSON null.
 */
internal fun JSONObject.stringOrNull(name: String): String? = if (isNull(name)) null else optString(name)

internal fun <T> JSONObject.listOf(name: String, item: (JSONObject) -> T): List<T> {
    // A missing field, or one that is not an array, gives an empty list.
    val array = optJSONArray(name) ?: return emptyList()
    return (0 until array.length()).map { item(array.getJSONObject(it)) }
}

internal fun JSONObject.listOf(name: String): List<String> {
    val array = optJSONArray(name) ?: return emptyList()
    return (0 until array.length()).map { array.getString(it) }
}

/** A JSON object of the pairs whose value is set. */
internal fun jsonOf(vararg pairs: Pair<String, Any?>): JSONObject =
    JSONObject().apply { pairs.forEach { (name, value) -> if (value != null) put(name, value) } }
