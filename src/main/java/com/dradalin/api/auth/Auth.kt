package com.dradalin.api.auth

import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import com.dradalin.api.Clerk
import com.dradalin.api.network.ClerkApi
import com.dradalin.api.network.jsonOf
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.flatMap
import com.dradalin.api.network.serialization.map
import com.dradalin.api.passkeys.getCredential
import com.dradalin.api.session.Session
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp
import com.dradalin.api.sso.OAuthProvider
import com.dradalin.api.sso.OAuthResult
import com.dradalin.api.sso.SSOService

/** Signing in, signing up and the sessions of this device. Reached through [Clerk.auth]. */
class Auth internal constructor() {
    /**
     * A null params answers a Failure; fields left null in params are not sent.
     */
    suspend fun signUp(params: SignUp.CreateParams?): ClerkResult<SignUp> =
        required(params, "Sign-up parameters are required") { SignUp.create(it) }

    /** Starts a sign-in with an identifier; it completes at once when the password is given too. */
    suspend fun signIn(params: SignIn.CreateParams?): ClerkResult<SignIn> =
        required(params, "An identifier is required to sign in") { SignIn.create(it) }

    suspend fun signInWithPassword(params: SignIn.CreateParams?): ClerkResult<SignIn> =
        required(params?.takeIf { it.password != null }, "An identifier and a password are required to sign in") {
            SignIn.create(it)
        }

    /** Signs in through [provider]'s page in the browser; see [SSOService]. */
    suspend fun signInWithOAuth(provider: OAuthProvider?): ClerkResult<OAuthResult> =
        required(provider, "An OAuth provider is required") {
            // Sign-in and sign-up share the redirect flow; only the endpoint differs.
            SSOService.authenticateWithRedirect("/v1/client/sign_ins", jsonOf("strategy" to it.strategy))
        }

    suspend fun signUpWithOAuth(provider: OAuthProvider?): ClerkResult<OAuthResult> =
        required(provider, "An OAuth provider is required") {
            SSOService.authenticateWithRedirect("/v1/client/sign_ups", jsonOf("strategy" to it.strategy))
        }

    /** Signs in through the identity provider of [emailAddress]'s organization. */
    suspend fun signInWithEnterpriseSso(emailAddress: String?): ClerkResult<OAuthResult> =
        required(emailAddress, "An email address is required for enterprise SSO") {
            // The sign-in sends the address as "identifier", the sign-up below as "email_address".
            SSOService.authenticateWithRedirect("/v1/client/sign_ins", jsonOf("strategy" to "enterprise_sso", "identifier" to it))
        }

    suspend fun signUpWithEnterpriseSso(emailAddress: String?): ClerkResult<OAuthResult> =
        required(emailAddress, "An email address is required for enterprise SSO") {
            SSOService.authenticateWithRedirect("/v1/client/sign_ups", jsonOf("strategy" to "enterprise_sso", "email_address" to it))
        }

    /** Signs in with a Google ID token. */
    suspend fun signInWithIdToken(token: String?): ClerkResult<SignIn> =
        required(token, "An ID token is required") { SignIn.start("strategy" to "google_one_tap", "token" to it) }

    suspend fun signUpWithIdToken(token: String?, firstName: String?, lastName: String?): ClerkResult<SignUp> =
        required(token, "An ID token is required") {
            // Null names are left out of the body by jsonOf, so the token alone is enough.
            SignUp.start("strategy" to "google_one_tap", "token" to it, "first_name" to firstName, "last_name" to lastName)
        }

    /** Signs in with a one-time ticket that the service issued. */
    suspend fun signInWithTicket(ticket: String?): ClerkResult<SignIn> =
        required(ticket, "A ticket is required") { SignIn.start("strategy" to "ticket", "ticket" to it) }

    /** Signs up with an invitation ticket that the service issued. */
    suspend fun signUpWithTicket(ticket: String?): ClerkResult<SignUp> =
        required(ticket, "A ticket is required") { SignUp.start("strategy" to "ticket", "ticket" to it) }

    /** Signs in with a passkey of the device's credential provider. */
    suspend fun signInWithPasskey(): ClerkResult<SignIn> =
        ClerkApi.request("POST", "/v1/client/sign_ins", jsonOf("strategy" to "passkey")).flatMap { started ->
            val options = started.getJSONObject("first_factor_verification").getString("nonce")
            // The first call's nonce is passed as the option's request JSON; the credential's
            // response then completes the same sign-in by its id.
            getCredential(GetPublicKeyCredentialOption(options)).flatMap { credential ->
                ClerkApi.request(
                    "POST",
                    "/v1/client/sign_ins/${started.getString("id")}/attempt_first_factor",
                    jsonOf("public_key_credential" to (credential as PublicKeyCredential).authenticationResponseJson),
                )
            }
        }.map(SignIn::from)

    /** Signs out of [sessionId], or of every session of this device when it is null. */
    suspend fun signOut(sessionId: String? = null): ClerkResult<Unit> =
        if (sessionId == null) {
            // With no id every session of this device ends; otherwise only the named one is
            // removed.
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

    /**
     * An explicit id wins over the current session's; with neither, the call fails without a
     * request.
     */
    private inline fun <T> withSession(sessionId: String?, call: (String) -> ClerkResult<T>): ClerkResult<T> =
        required(sessionId ?: Clerk.session?.id, "No session: sign in first", call)

    /**
     * Every entry point checks its argument here: a null answers a Failure with [missing] and
     * sends no request.
     */
    private inline fun <A, T> required(argument: A?, missing: String, call: (A) -> ClerkResult<T>): ClerkResult<T> =
        if (argument == null) ClerkResult.failure(missing) else call(argument)
}
