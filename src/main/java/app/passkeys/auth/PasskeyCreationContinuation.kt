/*
 * Exposes passkey creation as a suspending invoke() that returns the service's result.
 */
package app.passkeys.auth

import com.dradalin.api.passkeys.PasskeyCreationService

class PasskeyCreationContinuation(private val passkeyService: PasskeyCreationService) {
    suspend operator fun invoke() = passkeyService.createPasskey()
}
