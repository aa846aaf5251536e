package app.auth

import com.dradalin.api.auth.Auth

/**
 * Signs up with an ID token via [Auth.signUpWithIdToken] and returns the result.
 */
internal class SignUpIdTokenContinuation(private val auth: Auth) {
  /**
   * All three arguments are always null; results and exceptions pass through.
   */
  suspend fun run() = auth.signUpWithIdToken(null, null, null)
}
