package app.auth

import com.dradalin.api.auth.Auth

/**
 * Signs in with enterprise SSO via [Auth.signInWithEnterpriseSso] and returns the result.
 */
internal class SignInEnterpriseSsoContinuation(private val auth: Auth) {
  /**
   * The argument is always null; results and exceptions pass straight through.
   */
  suspend fun run() = auth.signInWithEnterpriseSso(null)
}
