package app.auth

import com.dradalin.api.auth.Auth

/**
 * Signs in with an ID token via [Auth.signInWithIdToken] and returns the result.
 */
internal class SignInIdTokenContinuation(private val auth: Auth) {
  /**
   * The argument is always null; results and exceptions pass straight through.
   */
  suspend fun run() = auth.signInWithIdToken(null)
}
