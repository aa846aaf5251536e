/*
 * Keeps a spilled value, a MutableStateFlow, the last result and a label for resuming
 * AuthStartViewModel.handleSignInSuccess. invokeSuspend records the result and calls that method
 * again.
 */
package app.ui

import com.dradalin.ui.auth.AuthStartViewModel
import kotlinx.coroutines.flow.MutableStateFlow

// Holds the suspended state of AuthStartViewModel.handleSignInSuccess.
class HandleSignInSuccessContinuation(
    private val instance: AuthStartViewModel?,
) {
    var spilledFirst: Any? = null
    var stateFlow: MutableStateFlow<*>? = null
    var result: Any? = null
    var label: Int = 0

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sets only the sign bit and keeps the lower label bits.
        label = label or Int.MIN_VALUE
        return instance!!.handleSignInSuccess(null, false)
    }
}
