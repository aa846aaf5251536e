package stubs

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.integrity.StandardIntegrityManager
import com.google.android.play.core.integrity.StandardIntegrityManager.PrepareIntegrityTokenRequest
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityToken
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenProvider

/**
 * Stand-in for Play Integrity, which needs Google Play: its tokens carry the request hash, signed
 * by the service stand-in as Google would sign a verdict. [failure] makes every Play task fail.
 */
class PlayIntegrityStub(private val service: SignInServiceStub) : StandardIntegrityManager {
    var failure: Exception? = null

    private fun <T> task(result: () -> T): Task<T> = failure?.let { Tasks.forException(it) } ?: Tasks.forResult(result())

    override fun prepareIntegrityToken(request: PrepareIntegrityTokenRequest): Task<StandardIntegrityTokenProvider> = task {
        StandardIntegrityTokenProvider { tokenRequest ->
            task {
                val token = service.issueIntegrityToken(tokenRequest.requestHash().orEmpty())
                object : StandardIntegrityToken() {
                    override fun token() = token

                    // This throws here, whereas Play Integrity's showDialog shows a remediation
                    // dialog.
                    override fun showDialog(activity: android.app.Activity, code: Int): Task<Int> = throw UnsupportedOperationException()
                }
            }
        }
    }
}
