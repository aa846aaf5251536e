/*
 * Suspends until Play Integrity has prepared a StandardIntegrityTokenProvider for the given cloud
 * project. It turns the Task callbacks into a coroutine result: success resumes with the provider,
 * and failure goes through PrepareIntegrityTokenFailureListener, which makes the caller throw.
 */
package app.ui

import com.dradalin.api.log.ClerkLog
import com.google.android.play.core.integrity.StandardIntegrityManager
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class PrepareIntegrityTokenLambda(
    private val integrityManager: StandardIntegrityManager,
    private val cloudProjectNumber: Long?,
) {
    suspend fun invoke(): StandardIntegrityManager.StandardIntegrityTokenProvider {
        return suspendCancellableCoroutine { continuation ->
            val prepareRequest =
                StandardIntegrityManager.PrepareIntegrityTokenRequest
                    .builder()
                    .setCloudProjectNumber(cloudProjectNumber!!)
                    .build()

            integrityManager
                .prepareIntegrityToken(prepareRequest)
                .addOnSuccessListener {
                    ClerkLog.d("Successfully prepared integrity token provider for project: $cloudProjectNumber")
                    // The provider from the task is returned directly as invoke's result.
                    continuation.resume(it)
                }.addOnFailureListener(PrepareIntegrityTokenFailureListener(cloudProjectNumber, continuation))

            // The handler does nothing, so cancelling the coroutine does not stop the prepare
            // task.
            continuation.invokeOnCancellation {
                // No cleanup on cancellation
            }
        }
    }
}
