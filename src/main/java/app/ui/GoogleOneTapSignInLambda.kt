/*
 * Runs Google One Tap sign-in and reports the outcome to the view model on the main dispatcher.
 * Success passes the OAuthResult and failure passes the failure result itself.
 */
package app.ui

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.signin.SignIn
import com.dradalin.api.sso.OAuthResult
import com.dradalin.ui.auth.AuthStartViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GoogleOneTapSignInLambda(
    private val authorizedOnly: Boolean,
    private val model: AuthStartViewModel,
) {
    suspend fun invoke() {
        // authorizedOnly is passed straight through to the sign-in call.
        val result = SignIn.authenticateWithGoogleOneTap(authorizedOnly)
        if (result is ClerkResult.Success<OAuthResult>) {
            val oauthResult = result.value
            // invoke suspends until this callback has finished on Dispatchers.Main.
            withContext(Dispatchers.Main) { model.onGoogleOneTapSuccess(oauthResult) }
        }
        if (result is ClerkResult.Failure<*>) {
            withContext(Dispatchers.Main) { model.onGoogleOneTapFailure(result) }
        }
    }
}
