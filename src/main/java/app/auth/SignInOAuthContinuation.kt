package app.auth

import com.dradalin.api.auth.Auth

/**
 * Signs in with OAuth via [Auth.signInWithOAuth] and returns the result.
 */
internal class SignInOAuthContinuation(private val auth: Auth) {
  /**
   * The argument is always null; results and exceptions pass straight through.
   */
  suspend fun run() = auth.signInWithOAuth(null)
}
