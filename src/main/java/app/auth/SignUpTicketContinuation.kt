package app.auth

import com.dradalin.api.auth.Auth

/**
 * Signs up with a ticket via [Auth.signUpWithTicket] and returns the result.
 */
internal class SignUpTicketContinuation(private val auth: Auth) {
  /**
   * The argument is always null; results and exceptions pass straight through.
   */
  suspend fun run() = auth.signUpWithTicket(null)
}
