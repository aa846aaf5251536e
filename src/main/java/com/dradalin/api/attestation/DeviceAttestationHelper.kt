package com.dradalin.api.attestation

import android.content.Context
import android.util.Base64
import app.ui.PrepareIntegrityTokenLambda
import app.ui.RequestIntegrityTokenLambda
import com.dradalin.api.Clerk
import com.dradalin.api.network.ClerkApi
import com.dradalin.api.network.jsonOf
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.flatMap
import com.dradalin.api.network.serialization.map
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenProvider
import java.security.MessageDigest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Proves to the service that the app runs on a genuine device: a Play Integrity token bound to
 * this client's hashed id, which the service verifies. A null context is the application's, a
 * null project number the instance's, a null client id this client's.
 */
class DeviceAttestationHelper {
    /**
     * Held by a() so that two attestations never prepare a provider or request tokens at the same
     * time.
     */
    private val mutex = Mutex()
    private var provider: StandardIntegrityTokenProvider? = null

    /** Throws IllegalStateException when Play can't prepare the provider. */
    suspend fun prepareIntegrityTokenProvider(context: Context?, cloudProjectNumber: Long?): StandardIntegrityTokenProvider {
        val manager = Clerk.integrityManager ?: IntegrityManagerFactory.createStandard(context ?: Clerk.applicationContext)
        // The provider is kept so later assertions reuse it; a null project number takes the
        // instance's.
        return PrepareIntegrityTokenLambda(manager, cloudProjectNumber ?: Clerk.cloudProjectNumber).invoke().also { provider = it }
    }

    /** Prepares the provider ahead of the first assertion. */
    suspend fun warmUpProvider(context: Context?, cloudProjectNumber: Long?) {
        // Prepares only once: a kept provider is reused even when the context or project number
        // differ.
        if (provider == null) prepareIntegrityTokenProvider(context, cloudProjectNumber)
    }

    /** Requests a token bound to [clientId] and has the service verify it. */
    suspend fun performAssertion(context: Context?, clientId: String?): ClerkResult<Unit> {
        // The argument wins over this client's id; with neither, no token is requested.
        val id = clientId ?: Clerk.clientId ?: return ClerkResult.failure("No client: initialize Clerk first")
        val tokenProvider = provider ?: prepareIntegrityTokenProvider(context, null)
        return RequestIntegrityTokenLambda(id, tokenProvider).invoke().flatMap { token ->
            ClerkApi.request("POST", "/v1/client/verify_integrity", jsonOf("token" to token)).map {}
        }
    }

    /**
     * Warming up first lets performAssertion find the provider already prepared.
     */
    suspend fun attestDevice(context: Context?): ClerkResult<Unit> {
        warmUpProvider(context, null)
        return performAssertion(context, null)
    }

    /** [attestDevice], one attestation at a time. */
    suspend fun a(context: Context?): ClerkResult<Unit> = mutex.withLock { attestDevice(context) }

    companion object {
        /**
         * SHA-256 of the id's bytes, Base64 URL-safe without padding or line breaks: the 32-byte
         * digest gives 43 characters.
         */
        fun getHashedClientId(clientId: String): String = Base64.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(clientId.toByteArray()), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
}
