package app.auth

import com.dradalin.api.auth.Auth

/**
 * Sets the active session via [Auth.setActive] and returns the result.
 */
internal class SetActiveContinuation(private val auth: Auth) {
  /**
   * Both arguments are always null; results and exceptions pass straight through.
   */
  suspend fun run() = auth.setActive(null, null)
}
