package app.auth

import com.dradalin.api.auth.Auth

/**
 * Revokes a session via [auth] and returns the result.
 */
internal class RevokeSessionContinuation(private val auth: Auth) {
  /**
   * Suspends until revocation finishes; exceptions from the call propagate unchanged.
   */
  suspend fun run() = auth.revokeSession(null)
}
