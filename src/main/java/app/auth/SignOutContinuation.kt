package app.auth

import com.dradalin.api.auth.Auth

/**
 * Signs out via [auth] and returns the result.
 */
internal class SignOutContinuation(private val auth: Auth) {
  /**
   * Suspends until sign-out finishes; exceptions from the call propagate unchanged.
   */
  suspend fun run() = auth.signOut(null)
}
