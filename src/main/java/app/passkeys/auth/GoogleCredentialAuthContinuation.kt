/*
 * Wraps one suspending service call, passing null for all four arguments, behind invoke().
 */
package app.passkeys.auth

import com.dradalin.api.passkeys.GoogleCredentialAuthenticationService

class GoogleCredentialAuthContinuation(private val service: GoogleCredentialAuthenticationService) {
    suspend operator fun invoke() = service.a(null, null, null, null)
}
