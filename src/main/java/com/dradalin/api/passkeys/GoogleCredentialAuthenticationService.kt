package com.dradalin.api.passkeys

import android.content.Context
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.flatMap
import com.dradalin.api.network.serialization.map
import com.dradalin.api.sso.OAuthResult
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

/**
 * Signing in with the Google account of the device, in steps: get its ID token credential from
 * the device's credential provider, then sign in with it, or sign up when it has no account yet.
 * A null context is the application's, a null client id the instance's.
 */
object GoogleCredentialAuthenticationService {
    suspend fun a(
        context: Context?,
        filterByAuthorizedAccounts: Boolean?,
        serverClientId: String?,
        nonce: String?,
    ): ClerkResult<GoogleIdTokenCredential> {
        // Only an explicit true limits the choice to accounts already authorized; null counts as
        // false. A null server client id takes the instance's.
        val option = GetGoogleIdOption.Builder().setFilterByAuthorizedAccounts(filterByAuthorizedAccounts == true)
            .setServerClientId(serverClientId ?: Clerk.googleClientId.orEmpty()).setNonce(nonce).build()
        // The credential's data bundle is read as a Google ID token credential.
        return getCredential(option, context).map { GoogleIdTokenCredential.createFrom(it.data) }
    }

    suspend fun a(context: Context?, filterByAuthorizedAccounts: Boolean?) = a(context, filterByAuthorizedAccounts, null, null)

    suspend fun a(filterByAuthorizedAccounts: Boolean?) = a(null, filterByAuthorizedAccounts)

    /** Signs in, or up, with [credential], by default a new one of the device's Google account. */
    suspend fun signInWithGoogleCredential(
        credential: GoogleIdTokenCredential?,
        filterByAuthorizedAccounts: Boolean?,
    ): ClerkResult<OAuthResult> =
        (credential?.let { ClerkResult.success(it) } ?: a(filterByAuthorizedAccounts)).flatMap {
            // Any sign-in failure, not only an unknown account, falls through to a sign-up with
            // the same token and the account's given and family names.
            val signIn = Clerk.auth.signInWithIdToken(it.idToken)
            if (signIn is ClerkResult.Success) {
                ClerkResult.success(OAuthResult(signIn = signIn.value))
            } else {
                Clerk.auth.signUpWithIdToken(it.idToken, it.givenName, it.familyName).map { signUp -> OAuthResult(signUp = signUp) }
            }
        }
}
