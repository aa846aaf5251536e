package app.auth

import com.dradalin.api.auth.Auth

/**
 * Signs up with enterprise SSO via [Auth.signUpWithEnterpriseSso] and returns the result.
 */
internal class SignUpEnterpriseSsoContinuation(private val auth: Auth) {
  /**
   * The argument is always null; results and exceptions pass straight through.
   */
  suspend fun run() = auth.signUpWithEnterpriseSso(null)
}
