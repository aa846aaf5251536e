package app.auth

import com.dradalin.api.auth.Auth

/** Signs in with a password via [Auth.signInWithPassword] and returns the result. */
internal class SignInPasswordContinuation(private val auth: Auth) {
  /**
   * The argument is always null; results and exceptions pass straight through.
   */
  suspend fun run() = auth.signInWithPassword(null)
}
