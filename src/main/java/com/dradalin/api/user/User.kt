package com.dradalin.api.user

import com.dradalin.api.network.ClerkApi
import com.dradalin.api.network.jsonOf
import com.dradalin.api.network.listOf
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.map
import com.dradalin.api.network.stringOrNull
import com.dradalin.api.phonenumber.PhoneNumber
import com.dradalin.api.session.Session
import org.json.JSONObject

/** The signed-in user, with their phone numbers, two-step flags and sessions on every device. */
data class User(
    val id: String,
    val firstName: String?,
    val lastName: String?,
    val username: String?,
    val emailAddress: String?,
    val imageUrl: String?,
    val phoneNumbers: List<PhoneNumber>,
    val totpEnabled: Boolean,
    val backupCodeEnabled: Boolean,
    val sessions: List<Session>,
) {
    /** Deletes this user, the signed-in one, on the service; their sessions end. */
    suspend fun delete(): ClerkResult<User> = ClerkApi.request("DELETE", "/v1/me").map(::from)

    /** Connects the Google account of [idToken] to this user. */
    suspend fun connectGoogleAccount(idToken: String): ClerkResult<User> =
        ClerkApi.request("POST", "/v1/me/external_accounts", jsonOf("strategy" to "google_one_tap", "token" to idToken)).map(::from)

    /** Starts authenticator-app (TOTP) setup; answers the secret to enter in the app. */
    suspend fun createTotp(): ClerkResult<String> = ClerkApi.request("POST", "/v1/me/totp").map { it.getString("secret") }

    /** Finishes TOTP setup with a code from the app; answers the backup codes made for the user, if any were. */
    suspend fun verifyTotp(code: String): ClerkResult<List<String>> =
        ClerkApi.request("POST", "/v1/me/totp/attempt_verification", jsonOf("code" to code)).map { it.listOf("backup_codes") }

    /**
     * This is internal, so code outside the module gets a User only from this library's calls and
     * cannot parse one itself.
     */
    internal companion object {
        /**
         * JSON without "id" makes getString throw. A missing two-step flag reads as false through
         * optBoolean.
         */
        fun from(json: JSONObject): User = User(
            id = json.getString("id"),
            firstName = json.stringOrNull("first_name"),
            lastName = json.stringOrNull("last_name"),
            username = json.stringOrNull("username"),
            emailAddress = json.stringOrNull("email_address"),
            imageUrl = json.stringOrNull("image_url"),
            phoneNumbers = json.listOf("phone_numbers", PhoneNumber::from),
            totpEnabled = json.optBoolean("totp_enabled"),
            backupCodeEnabled = json.optBoolean("backup_code_enabled"),
            sessions = json.listOf("sessions", Session::from),
        )
    }
}

/** First and last name joined, or null when the user has neither. */
fun User.fullName(): String? = listOfNotNull(firstName, lastName).joinToString(" ").ifBlank { null }
