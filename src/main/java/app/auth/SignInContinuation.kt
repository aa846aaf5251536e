package app.auth

import com.dradalin.api.auth.Auth

/**
 * Signs in via [auth] and returns the result.
 */
internal class SignInContinuation(private val auth: Auth) {
  /**
   * Suspends until sign-in finishes; exceptions from the call propagate unchanged.
   */
  suspend fun run() = auth.signIn(null)
}
