package com.dradalin.api.session

import com.dradalin.api.Clerk
import com.dradalin.api.network.listOf
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.stringOrNull
import com.dradalin.api.user.User
import org.json.JSONObject

/** A signed-in session; [user] is set for the sessions of this device's client. */
data class Session(
    val id: String,
    val status: String,
    val lastActiveAt: Long,
    val latestActivity: SessionActivity?,
    val tasks: List<SessionTaskKey>,
    val user: User?,
) {
    /** Ends this session, on this device or any other. */
    suspend fun end(): ClerkResult<Session> = Clerk.auth.revokeSession(id)

    internal companion object {
        // Task keys that SessionTaskKey does not know are dropped, so an unknown task never fails
        // parsing and never counts toward requiresForcedMfa.
        fun from(json: JSONObject): Session = Session(
            id = json.getString("id"),
            status = json.optString("status"),
            lastActiveAt = json.optLong("last_active_at"),
            latestActivity = json.optJSONObject("latest_activity")?.let(SessionActivity::from),
            tasks = json.listOf("tasks") { it.optString("key") }.mapNotNull { key ->
                SessionTaskKey.entries.find { it.key == key }
            },
            user = json.optJSONObject("user")?.let(User::from),
        )
    }
}

/** Where and on what a session was last used. */
data class SessionActivity(
    val deviceType: String?,
    val browserName: String?,
    val city: String?,
    val country: String?,
    val isMobile: Boolean,
) {
    internal companion object {
        /**
         * Missing or null fields stay null; is_mobile reads false when absent.
         */
        fun from(json: JSONObject) = SessionActivity(
            deviceType = json.stringOrNull("device_type"),
            browserName = json.stringOrNull("browser_name"),
            city = json.stringOrNull("city"),
            country = json.stringOrNull("country"),
            isMobile = json.optBoolean("is_mobile"),
        )
    }
}

/** A task that a session must finish before it is fully signed in. */
enum class SessionTaskKey(val key: String) {
    /**
     * The key must equal the service's task key exactly; it is matched by string.
     */
    SETUP_MFA("setup-mfa"),
}

/** True when [session] belongs to this device's client. */
fun isThisDevice(session: Session): Boolean = Clerk.clientSessions.any { it.id == session.id }

/** The instance requires two-step verification and this session's user has not set it up yet. */
val Session.requiresForcedMfa: Boolean
    get() = SessionTaskKey.SETUP_MFA in tasks
