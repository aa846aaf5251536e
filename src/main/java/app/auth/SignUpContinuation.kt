package app.auth

import com.dradalin.api.auth.Auth

/**
 * Signs up via [auth] and returns the result.
 */
internal class SignUpContinuation(private val auth: Auth) {
  /**
   * Suspends until sign-up finishes; exceptions from the call propagate unchanged.
   */
  suspend fun run() = auth.signUp(null)
}
