/*
 * Handles a failed integrity-provider preparation. It logs the project number with the exception
 * and resumes the waiting coroutine with a failure, so the suspended caller throws instead of
 * receiving a value.
 */
package app.ui

import com.dradalin.api.log.ClerkLog
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.play.core.integrity.StandardIntegrityManager
import kotlin.Result
import kotlinx.coroutines.CancellableContinuation

class PrepareIntegrityTokenFailureListener(
    private val cloudProjectNumber: Long?,
    private val continuation: CancellableContinuation<StandardIntegrityManager.StandardIntegrityTokenProvider>,
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        ClerkLog.e("Failed to prepare integrity token for project $cloudProjectNumber: $exception")
        // Keeps the original exception as the cause. The token-request failure listener returns a
        // ClerkResult instead of throwing.
        continuation.resumeWith(
            Result.failure(
                IllegalStateException("Failed to prepare integrity token", exception),
            ),
        )
    }
}
