/*
 * Ends a suspended integrity-token request on success. It logs, takes the token string from the
 * StandardIntegrityToken and resumes the coroutine with it wrapped in ClerkResult.success.
 */
package app.ui

import com.dradalin.api.log.ClerkLog
import com.dradalin.api.network.serialization.ClerkResult
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityToken
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class IntegrityTokenSuccessHandler(
    private val continuation: CancellableContinuation<ClerkResult<String>>,
) : Function1<StandardIntegrityToken, kotlin.Unit> {
    override fun invoke(tokenResponse: StandardIntegrityToken) {
        ClerkLog.d("Integrity token retrieved successfully")
        val token = tokenResponse.token()
        // This and IntegrityTokenFailureListener resume the same continuation.
        continuation.resume(ClerkResult.success(token))
    }
}
