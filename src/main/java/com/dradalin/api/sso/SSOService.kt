package com.dradalin.api.sso

import android.content.Intent
import android.net.Uri
import com.dradalin.api.Clerk
import com.dradalin.api.network.ClerkApi
import com.dradalin.api.network.jsonOf
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.flatMap
import com.dradalin.api.network.serialization.map
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject

/** What a redirect or Google sign-in ended in: a sign-in, or a sign-up for a new account. */
data class OAuthResult(val signIn: SignIn? = null, val signUp: SignUp? = null)

/**
 * Redirect sign-in (OAuth, enterprise SSO): opens the provider's authorize URL in the browser and
 * waits until the app hands the callback to [completeAuthenticateWithRedirect].
 */
object SSOService {
    /**
     * At most one redirect sign-in waits at a time. A new one fails the one it replaces, so the
     * earlier caller returns instead of waiting forever.
     */
    private var pending: CompletableDeferred<ClerkResult<OAuthResult>>? = null

    internal suspend fun authenticateWithRedirect(path: String, params: JSONObject): ClerkResult<OAuthResult> {
        // The callback URI is built from the app's package name. It is the URI the app hands back
        // to [completeAuthenticateWithRedirect].
        params.put("redirect_url", "${Clerk.applicationContext.packageName}://sso-callback")
        // When the request fails, no waiter is set up and no browser opens.
        return ClerkApi.request("POST", path, params).flatMap { started ->
            pending?.complete(ClerkResult.failure("Another sign-in took this one's place"))
            val waiting = CompletableDeferred<ClerkResult<OAuthResult>>().also { pending = it }
            val url = Uri.parse(started.getString("external_verification_redirect_url"))
            // An application context has no task of its own, so Android needs NEW_TASK to start an
            // activity from it.
            Clerk.applicationContext.startActivity(Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            waiting.await()
        }
    }

    /** Completes the waiting redirect sign-in or sign-up with the callback [uri] that the browser opened. */
    suspend fun completeAuthenticateWithRedirect(uri: Uri): ClerkResult<OAuthResult> {
        val nonce = uri.getQueryParameter("rotating_token_nonce")
        val result = if (nonce == null) {
            ClerkResult.failure("The callback has no token")
        } else {
            ClerkApi.request("POST", "/v1/client/sso_callback", jsonOf("rotating_token_nonce" to nonce)).map { json ->
                OAuthResult(json.optJSONObject("sign_in")?.let(SignIn::from), json.optJSONObject("sign_up")?.let(SignUp::from))
            }
        }
        // A callback without a nonce still completes the waiter, with that failure, so the waiting
        // redirect call returns.
        pending?.complete(result)
        pending = null
        return result
    }
}
