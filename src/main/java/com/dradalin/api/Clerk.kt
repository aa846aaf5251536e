/*
 * Keeps one process-wide sign-in state, and initialize must come first. It sets applicationContext
 * and baseUrl, then fetches the environment settings and the client. Every ClerkApi answer that
 * carries a client object goes through updateClient, which replaces clientSessions and publishes
 * the active session and its user on the two state flows.
 */
package com.dradalin.api

import android.content.Context
import androidx.credentials.CredentialManager
import com.google.android.play.core.integrity.StandardIntegrityManager
import com.dradalin.api.auth.Auth
import com.dradalin.api.network.ClerkApi
import com.dradalin.api.network.listOf
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.flatMap
import com.dradalin.api.network.serialization.map
import com.dradalin.api.network.stringOrNull
import com.dradalin.api.session.Session
import com.dradalin.api.user.User
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/** The signed-in state of this device and the instance's settings, kept from the sign-in service. */
object Clerk {
    /**
     * Empty until initialize, so an earlier request has no host and ends as a failure.
     */
    internal var baseUrl = ""
    /**
     * Sent as the Authorization header when set.
     */
    internal var clientId: String? = null
    internal var clientSessions: List<Session> = emptyList()

    /**
     * Reading it before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var applicationContext: Context
        private set

    private val mutableSession = MutableStateFlow<Session?>(null)
    private val mutableUser = MutableStateFlow<User?>(null)

    /** The active session of this device. */
    val sessionFlow: StateFlow<Session?> = mutableSession.asStateFlow()
    val userFlow: StateFlow<User?> = mutableUser.asStateFlow()
    val session: Session? get() = sessionFlow.value
    val user: User? get() = userFlow.value

    val auth = Auth()

    /** The device's credential provider (passkeys, Google accounts); null takes the system's. */
    var credentialManager: CredentialManager? = null

    /**
     * When no manager is set, each read creates a new one from applicationContext.
     */
    internal val credentials: CredentialManager
        get() = credentialManager ?: CredentialManager.create(applicationContext)

    /** Play Integrity, for device attestation; null takes Play's. */
    var integrityManager: StandardIntegrityManager? = null

    var mfaPhoneCodeIsEnabled = false
        private set
    var mfaAuthenticatorAppIsEnabled = false
        private set
    var mfaBackupCodeIsEnabled: Boolean? = null
        private set
    internal var googleClientId: String? = null
    internal var cloudProjectNumber: Long? = null

    /**
     * The start-up call: points the api at the sign-in service at [baseUrl], then loads the
     * instance's settings and this device's sessions.
     */
    suspend fun initialize(context: Context, baseUrl: String): ClerkResult<Unit> {
        applicationContext = context.applicationContext
        // Trailing slashes are dropped so that paths starting with "/" join cleanly: "host/"
        // becomes "host".
        this.baseUrl = baseUrl.trimEnd('/')
        // Cleared so that the environment request goes out without an earlier client's header.
        clientId = null
        return ClerkApi.request("GET", "/v1/environment").flatMap { environment ->
            val mfa = environment.getJSONObject("mfa")
            mfaPhoneCodeIsEnabled = mfa.optBoolean("phone_code")
            mfaAuthenticatorAppIsEnabled = mfa.optBoolean("totp")
            mfaBackupCodeIsEnabled = mfa.optBoolean("backup_code")
            googleClientId = environment.stringOrNull("google_client_id")
            // optLong gives 0 for a missing number, and 0 is kept as null.
            cloudProjectNumber = environment.optLong("cloud_project_number").takeIf { it != 0L }
            ClerkApi.request("GET", "/v1/client").map {}
        }
    }

    internal fun updateClient(client: JSONObject) {
        clientId = client.getString("id")
        clientSessions = client.listOf("sessions", Session::from)
        // The active session is the listed one whose id matches last_active_session_id. When that
        // id is null or not listed, both session and user become null.
        val active = clientSessions.find { it.id == client.stringOrNull("last_active_session_id") }
        mutableSession.value = active
        mutableUser.value = active?.user
    }
}
