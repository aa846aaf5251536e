package com.dradalin.api.signin

import com.dradalin.api.network.ClerkApi
import com.dradalin.api.sso.OAuthResult
import com.dradalin.api.network.jsonOf
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.map
import com.dradalin.api.passkeys.GoogleCredentialAuthenticationService
import com.dradalin.api.network.stringOrNull
import org.json.JSONObject

/** A sign-in attempt on the service; once [Status.COMPLETE] its session is the active one. */
data class SignIn(
    val id: String,
    val status: Status,
    val identifier: String?,
    val createdSessionId: String?,
) {
    enum class Status { NEEDS_FIRST_FACTOR, COMPLETE }

    /** An email address or username, with the password when it is known up front. */
    data class CreateParams(val identifier: String, val password: String? = null)

    /** Finishes a sign-in that still needs its password. */
    suspend fun attemptFirstFactor(password: String): ClerkResult<SignIn> =
        ClerkApi.request("POST", "/v1/client/sign_ins/$id/attempt_first_factor", jsonOf("password" to password))
            .map(::from)

    companion object {
        /**
         * A null password is left out of the body, so the sign-in stays at NEEDS_FIRST_FACTOR for
         * attemptFirstFactor.
         */
        suspend fun create(params: CreateParams): ClerkResult<SignIn> =
            start("identifier" to params.identifier, "password" to params.password)

        /** Signs in, or up, with the ID token of the device's Google account. */
        suspend fun authenticateWithGoogleOneTap(filterByAuthorizedAccounts: Boolean): ClerkResult<OAuthResult> =
            GoogleCredentialAuthenticationService.signInWithGoogleCredential(null, filterByAuthorizedAccounts)

        /**
         * Null fields are dropped by jsonOf, so optional parts of a strategy can be passed as
         * null.
         */
        internal suspend fun start(vararg fields: Pair<String, Any?>): ClerkResult<SignIn> =
            ClerkApi.request("POST", "/v1/client/sign_ins", jsonOf(*fields)).map(::from)

        internal fun from(json: JSONObject) = SignIn(
            id = json.getString("id"),
            status = Status.valueOf(json.getString("status").uppercase()),
            identifier = json.stringOrNull("identifier"),
            createdSessionId = json.stringOrNull("created_session_id"),
        )
    }
}
