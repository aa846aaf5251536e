/*
 * Serves CredentialManager calls from memory and reports each result or error through the given
 * executor. Registrations keep a P-256 key pair under a new credential id with its rpId,
 * assertions sign with the first stored key for the requested rpId, and Google ID requests get
 * tokens from the SignInServiceStub passed in.
 */
package stubs

import android.app.PendingIntent
import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PrepareGetCredentialResponse
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.UUID
import java.util.concurrent.Executor
import org.json.JSONObject
import stubs.SignInServiceStub.Companion.decode
import stubs.SignInServiceStub.Companion.encode
import stubs.SignInServiceStub.Companion.sha256

/**
 * Stand-in for the device's credential provider (androidx.credentials' [CredentialManager]), which
 * needs Google Play services: it keeps passkeys as real P-256 key pairs and answers WebAuthn
 * registrations and assertions with them, and answers Google ID requests for [googleAccount] with
 * an ID token of the service stand-in, its identity provider. [refuse] plays a person who cancels.
 */
class DeviceCredentialsStub(private val service: SignInServiceStub) : CredentialManager {
    private class Passkey(val rpId: String, val keys: KeyPair)

    private val passkeys = mutableMapOf<String, Passkey>()
    var refuse = false
    var googleAccount: String? = null
    private val authorized = mutableSetOf<String>()

    /**
     * No selector or confirmation is shown and cancellationSignal is ignored here, whereas the
     * real manager shows its own UI and honours cancellation.
     */
    override fun createCredentialAsync(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        // The real manager also stores passwords (CreatePasswordRequest); this stub rejects every
        // request that is not a passkey.
        if (request !is CreatePublicKeyCredentialRequest) {
            return executor.execute { callback.onError(CreateCredentialUnsupportedException("Only passkeys")) }
        }
        val options = JSONObject(request.requestJson)
        val id = encode(UUID.randomUUID().toString().toByteArray())
        val keys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        passkeys[id] = Passkey(options.getJSONObject("rp").getString("id"), keys)
        // The registration response carries no attestationObject, which a real WebAuthn
        // registration response always includes.
        val response = JSONObject().put("clientDataJSON", clientData("webauthn.create", options))
            .put("publicKey", encode(keys.public.encoded)).put("publicKeyAlgorithm", -7)
        val json = JSONObject().put("id", id).put("rawId", id).put("type", "public-key").put("response", response)
        executor.execute { callback.onResult(CreatePublicKeyCredentialResponse(json.toString())) }
    }

    override fun getCredentialAsync(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val answer: Result<GetCredentialResponse> = runCatching {
            if (refuse) throw GetCredentialCancellationException("The person cancelled")
            request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()?.let { google ->
                val account = googleAccount?.takeIf { !google.filterByAuthorizedAccounts || it in authorized }
                    ?: throw NoCredentialException("No Google account for this app on the device")
                authorized += account
                return@runCatching GetCredentialResponse(GoogleIdTokenCredential.Builder().setId(account).setIdToken(service.issueIdToken(account)).build())
            }
            val option = request.credentialOptions.filterIsInstance<GetPublicKeyCredentialOption>().firstOrNull()
                ?: throw NoCredentialException("No credentials of the requested type")
            val options = JSONObject(option.requestJson)
            val (id, passkey) = passkeys.entries.firstOrNull { it.value.rpId == options.getString("rpId") }
                ?: throw NoCredentialException("No passkey for ${options.getString("rpId")}")
            val clientData = clientData("webauthn.get", options)
            val authenticatorData = sha256(passkey.rpId.toByteArray()) + byteArrayOf(5, 0, 0, 0, 1)
            val signature = Signature.getInstance("SHA256withECDSA").apply {
                initSign(passkey.keys.private)
                update(authenticatorData + sha256(decode(clientData)))
            }.sign()
            val response = JSONObject().put("clientDataJSON", clientData).put("authenticatorData", encode(authenticatorData))
                .put("signature", encode(signature))
            val json = JSONObject().put("id", id).put("rawId", id).put("type", "public-key").put("response", response)
            GetCredentialResponse(PublicKeyCredential(json.toString()))
        }
        executor.execute {
            answer.fold(callback::onResult) { callback.onError(it as? GetCredentialException ?: NoCredentialException(it.message)) }
        }
    }

    private fun clientData(type: String, options: JSONObject) = encode(
        JSONObject().put("type", type).put("challenge", options.getString("challenge"))
            .put("origin", "android:apk-key-hash:stub").toString().toByteArray(),
    )

    override fun getCredentialAsync(
        context: Context,
        pendingGetCredentialHandle: PrepareGetCredentialResponse.PendingGetCredentialHandle,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) = throw UnsupportedOperationException()

    override fun prepareGetCredentialAsync(
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<PrepareGetCredentialResponse, GetCredentialException>,
    ) = throw UnsupportedOperationException()

    /**
     * This stub throws where the real manager clears provider state and reports the outcome
     * through the callback.
     */
    override fun clearCredentialStateAsync(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = throw UnsupportedOperationException()

    override fun createSettingsPendingIntent(): PendingIntent = throw UnsupportedOperationException()
}
