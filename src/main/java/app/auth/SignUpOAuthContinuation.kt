package app.auth

import com.dradalin.api.auth.Auth

/**
 * Signs up with OAuth via [Auth.signUpWithOAuth] and returns the result.
 */
internal class SignUpOAuthContinuation(private val auth: Auth) {
  /**
   * The argument is always null; results and exceptions pass straight through.
   */
  suspend fun run() = auth.signUpWithOAuth(null)
}
