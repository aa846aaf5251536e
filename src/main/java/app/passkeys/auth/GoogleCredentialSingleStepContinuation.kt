/*
 * Wraps one suspending service call, passing a single null argument, behind invoke().
 */
package app.passkeys.auth

import com.dradalin.api.passkeys.GoogleCredentialAuthenticationService

class GoogleCredentialSingleStepContinuation(
    private val service: GoogleCredentialAuthenticationService
) {
    suspend operator fun invoke() = service.a(null)
}
