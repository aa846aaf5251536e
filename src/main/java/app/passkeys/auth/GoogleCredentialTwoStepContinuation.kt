/*
 * Wraps one suspending service call, passing two null arguments, behind invoke().
 */
package app.passkeys.auth

import com.dradalin.api.passkeys.GoogleCredentialAuthenticationService

class GoogleCredentialTwoStepContinuation(
    private val service: GoogleCredentialAuthenticationService
) {
    suspend operator fun invoke() = service.a(null, null)
}
