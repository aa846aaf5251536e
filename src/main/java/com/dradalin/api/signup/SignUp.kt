/*
 * Starts sign-ups with a POST to the sign-ups path and parses the answer. create maps CreateParams
 * to snake_case fields, and start also takes the fields that Auth passes for tickets and ID
 * tokens. jsonOf leaves out null values, so unset fields are not sent.
 */
package com.dradalin.api.signup

import com.dradalin.api.network.ClerkApi
import com.dradalin.api.network.jsonOf
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.map
import com.dradalin.api.network.stringOrNull
import org.json.JSONObject

/** A sign-up attempt; once [Status.COMPLETE] the new user is signed in. */
data class SignUp(
    val id: String,
    val status: Status,
    val emailAddress: String?,
    val createdSessionId: String?,
) {
    /**
     * from uppercases the service's status, so "missing_requirements" becomes
     * MISSING_REQUIREMENTS; any other value makes valueOf throw IllegalArgumentException.
     */
    enum class Status { MISSING_REQUIREMENTS, COMPLETE }

    /**
     * Every field is optional, and a null one is left out of the request body.
     */
    data class CreateParams(
        val emailAddress: String? = null,
        val password: String? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        val username: String? = null,
    )

    companion object {
        suspend fun create(params: CreateParams): ClerkResult<SignUp> =
            start(
                "email_address" to params.emailAddress,
                "password" to params.password,
                "first_name" to params.firstName,
                "last_name" to params.lastName,
                "username" to params.username,
            )

        internal suspend fun start(vararg fields: Pair<String, Any?>): ClerkResult<SignUp> =
            ClerkApi.request("POST", "/v1/client/sign_ups", jsonOf(*fields)).map(::from)

        /**
         * A missing id makes getString throw JSONException.
         */
        internal fun from(json: JSONObject) = SignUp(
            id = json.getString("id"),
            status = Status.valueOf(json.getString("status").uppercase()),
            emailAddress = json.stringOrNull("email_address"),
            createdSessionId = json.stringOrNull("created_session_id"),
        )
    }
}
