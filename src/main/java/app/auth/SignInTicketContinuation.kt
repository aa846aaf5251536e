package app.auth

import com.dradalin.api.auth.Auth

/**
 * Signs in with a ticket via [Auth.signInWithTicket] and returns the result.
 */
internal class SignInTicketContinuation(private val auth: Auth) {
  /**
   * The argument is always null; results and exceptions pass straight through.
   */
  suspend fun run() = auth.signInWithTicket(null)
}
