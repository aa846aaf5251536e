package app.auth

import android.net.Uri
import com.dradalin.api.sso.SSOService

/**
 * Completes a redirect-based SSO flow by handing the inbound callback [uri] to [SSOService].
 */
internal class SsoRedirectCompletion(private val uri: Uri) {
  /**
   * The same uri is handed over on every call to run.
   */
  suspend fun run() = SSOService.completeAuthenticateWithRedirect(uri)
}
