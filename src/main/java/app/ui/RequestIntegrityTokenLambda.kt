/*
 * Suspends until a prepared StandardIntegrityTokenProvider returns a token for a request whose
 * hash comes from the client id. Success goes through FunctionSuccessListener to
 * IntegrityTokenSuccessHandler, and failure goes to IntegrityTokenFailureListener. Both resume the
 * same continuation with a ClerkResult, so a failed task comes back as a value.
 */
package app.ui

import com.dradalin.api.attestation.DeviceAttestationHelper
import com.dradalin.api.log.ClerkLog
import com.dradalin.api.network.serialization.ClerkResult
import com.google.android.play.core.integrity.StandardIntegrityManager
import kotlinx.coroutines.suspendCancellableCoroutine

class RequestIntegrityTokenLambda(
    private val clientId: String,
    private val tokenProvider: StandardIntegrityManager.StandardIntegrityTokenProvider,
) {
    suspend fun invoke(): ClerkResult<String> {
        return suspendCancellableCoroutine { continuation ->
            val requestHash = DeviceAttestationHelper.getHashedClientId(clientId)
            // Logs only the first eight characters of the client id; take returns the whole id
            // when it is shorter.
            ClerkLog.d("Requesting integrity token for client: ${clientId.take(8)}...")

            tokenProvider
                .request(
                    StandardIntegrityManager.StandardIntegrityTokenRequest
                        .builder()
                        .setRequestHash(requestHash)
                        .build(),
                ).addOnSuccessListener(FunctionSuccessListener(IntegrityTokenSuccessHandler(continuation) as (Any?) -> Any?))
                .addOnFailureListener(IntegrityTokenFailureListener(continuation))

            // The handler does nothing, so cancellation leaves the token request running.
            continuation.invokeOnCancellation {
                // No cleanup on cancellation
            }
        }
    }
}
