/*
 * Runs Google-credential sign-in through the service with both arguments null, suspending until it
 * returns.
 */
package app.passkeys.auth

import com.dradalin.api.passkeys.GoogleCredentialAuthenticationService

class SignInWithGoogleCredentialContinuation(
    private val service: GoogleCredentialAuthenticationService
) {
    suspend operator fun invoke() = service.signInWithGoogleCredential(null, null)
}
