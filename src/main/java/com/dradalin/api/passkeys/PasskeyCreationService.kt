/*
 * Registers a passkey in three steps. The service creates a pending passkey with an id and a
 * nonce, and the credential provider makes a credential from that nonce, used as the request JSON.
 * The credential's registration JSON then goes to attempt_verification. A failure at any step ends
 * the chain; on success the call answers the verified passkey's id. The two helpers turn
 * Credential Manager exceptions into failures.
 */
package com.dradalin.api.passkeys

import android.content.Context
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.Credential
import androidx.credentials.CredentialOption
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import com.dradalin.api.Clerk
import com.dradalin.api.network.ClerkApi
import com.dradalin.api.network.jsonOf
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.flatMap
import com.dradalin.api.network.serialization.map

/** Registers a passkey of the device's credential provider for the signed-in user. */
object PasskeyCreationService {
    /** Answers the new passkey's id. */
    suspend fun createPasskey(): ClerkResult<String> =
        ClerkApi.request("POST", "/v1/me/passkeys").flatMap { created ->
            createCredential(CreatePublicKeyCredentialRequest(created.getString("nonce"))).flatMap { response ->
                val json = (response as CreatePublicKeyCredentialResponse).registrationResponseJson
                // The path uses the id from the service's first answer.
                ClerkApi.request(
                    "POST",
                    "/v1/me/passkeys/${created.getString("id")}/attempt_verification",
                    jsonOf("public_key_credential" to json),
                )
            }
        }.map { it.getString("id") }
}

/**
 * Only GetCredentialException becomes a failure; other exceptions propagate.
 */
internal suspend fun getCredential(option: CredentialOption, context: Context? = null): ClerkResult<Credential> =
    try {
        val request = GetCredentialRequest(listOf(option))
        ClerkResult.success(Clerk.credentials.getCredential(context ?: Clerk.applicationContext, request).credential)
    } catch (e: GetCredentialException) {
        // A null message falls back to the exception's type string.
        ClerkResult.failure(e.message ?: e.type)
    }

private suspend fun createCredential(request: CreatePublicKeyCredentialRequest): ClerkResult<CreateCredentialResponse> =
    try {
        // Always uses the application context.
        ClerkResult.success(Clerk.credentials.createCredential(Clerk.applicationContext, request))
    } catch (e: CreateCredentialException) {
        ClerkResult.failure(e.message ?: e.type)
    }
