/*
 * Keeps two spilled values, a Boolean, the last result and a label for resuming
 * AuthStartViewModel.a(String, Boolean). invokeSuspend records the result and re-enters that
 * overload.
 */
package app.ui

import com.dradalin.ui.auth.AuthStartViewModel

// Holds the suspended state of AuthStartViewModel.a(String, Boolean).
class AuthStartContinuation(
    private val instance: AuthStartViewModel?,
) {
    var spilledFirst: Any? = null
    var spilledSecond: Any? = null
    var spilledFlag: Boolean = false
    var result: Any? = null
    var label: Int = 0

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        // The String cast picks this overload over a(SignIn, Boolean).
        return instance!!.a(null as String?, false)
    }
}
