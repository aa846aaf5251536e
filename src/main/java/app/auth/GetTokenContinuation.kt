package app.auth

import com.dradalin.api.auth.Auth

/**
 * Fetches a session token via [auth] and returns the result.
 */
internal class GetTokenContinuation(private val auth: Auth) {
  /**
   * Each call requests again; nothing is cached here. Exceptions propagate unchanged.
   */
  suspend fun run() = auth.getToken(null)
}
