/*
 * Keeps spilled values, a ClerkResult, a Boolean, the last result and a label for resuming
 * AuthStartViewModel.a(SignIn, Boolean). invokeSuspend stores the result and calls that overload
 * again.
 */
package app.ui

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.signin.SignIn
import com.dradalin.ui.auth.AuthStartViewModel

// Holds the suspended state of AuthStartViewModel.a(SignIn, Boolean).
class AuthStartSignInContinuation(
    private val instance: AuthStartViewModel?,
) {
    var spilledFirst: Any? = null
    var clerkResult: ClerkResult<*>? = null
    var spilledThird: Any? = null
    var spilledFourth: Any? = null
    var spilledFlag: Boolean = false
    var result: Any? = null
    var label: Int = 0

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        // The SignIn cast selects this overload instead of the String one.
        return instance!!.a(null as SignIn?, false)
    }
}
