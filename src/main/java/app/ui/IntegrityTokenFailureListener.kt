/*
 * Ends a suspended integrity-token request on failure. It logs the exception and resumes the
 * waiting coroutine with an unknown-failure ClerkResult, so the caller gets the error as a value
 * and nothing is thrown.
 */
package app.ui

import com.dradalin.api.log.ClerkLog
import com.dradalin.api.network.serialization.ClerkResult
import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class IntegrityTokenFailureListener(
    private val continuation: CancellableContinuation<ClerkResult<String>>,
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        ClerkLog.e("Failed to get integrity token: $exception")
        // The message is put into a new exception, which does not keep the original as its cause.
        continuation.resume(
            ClerkResult.unknownFailure<String>(
                IllegalStateException("Failed to get integrity token: $exception"),
            ),
        )
    }
}
