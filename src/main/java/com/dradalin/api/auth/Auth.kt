package com.dradalin.api.auth

import com.dradalin.api.Clerk
import com.dradalin.api.network.ClerkApi
import com.dradalin.api.network.jsonOf
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.map
import com.dradalin.api.session.Session
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp

/** Signing in, signing up and the sessions of this device. Reached through [Clerk.auth]. */
class Auth internal constructor() {
    suspend fun signUp(params: SignUp.CreateParams?): ClerkResult<SignUp> =
        if (params == null) ClerkResult.failure("Sign-up parameters are required") else SignUp.create(params)

    /** Starts a sign-in with an identifier; it completes at once when the password is given too. */
    suspend fun signIn(params: SignIn.CreateParams?): ClerkResult<SignIn> =
        if (params == null) ClerkResult.failure("An identifier is required to sign in") else SignIn.create(params)

    suspend fun signInWithPassword(params: SignIn.CreateParams?): ClerkResult<SignIn> =
        if (params?.password == null) {
            ClerkResult.failure("An identifier and a password are required to sign in")
        } else {
            SignIn.create(params)
        }

    /** Signs out of [sessionId], or of every session of this device when it is null. */
    suspend fun signOut(sessionId: String? = null): ClerkResult<Unit> =
        if (sessionId == null) {
            ClerkApi.request("DELETE", "/v1/client/sessions").map {}
        } else {
            ClerkApi.request("POST", "/v1/client/sessions/$sessionId/remove").map {}
        }

    /** Makes [sessionId] (by default the current session) the active one. */
    suspend fun setActive(sessionId: String?, organizationId: String?): ClerkResult<Session> =
        withSession(sessionId) { id ->
            ClerkApi.request("POST", "/v1/client/sessions/$id/touch", jsonOf("active_organization_id" to organizationId))
                .map(Session::from)
        }

    /** A token for [sessionId] (by default the current session) that the service can verify. */
    suspend fun getToken(sessionId: String?): ClerkResult<String> =
        withSession(sessionId) { id ->
            ClerkApi.request("POST", "/v1/client/sessions/$id/tokens").map { it.getString("jwt") }
        }

    /** Ends [sessionId] (by default the current session) of the signed-in user, on whatever device. */
    suspend fun revokeSession(sessionId: String?): ClerkResult<Session> =
        withSession(sessionId) { id -> ClerkApi.request("POST", "/v1/me/sessions/$id/revoke").map(Session::from) }

    private inline fun <T> withSession(sessionId: String?, call: (String) -> ClerkResult<T>): ClerkResult<T> {
        val id = sessionId ?: Clerk.session?.id ?: return ClerkResult.failure("No session: sign in first")
        return call(id)
    }
}
