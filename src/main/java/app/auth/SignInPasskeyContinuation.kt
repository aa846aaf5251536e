package app.auth

import com.dradalin.api.auth.Auth

/**
 * Signs in with a passkey via [Auth.signInWithPasskey] and returns the result.
 */
internal class SignInPasskeyContinuation(private val auth: Auth) {
  /**
   * Takes no arguments here; results and exceptions pass straight through unchanged.
   */
  suspend fun run() = auth.signInWithPasskey()
}
