/*
 * Tracks the outcome of linking the device's Google credential to the signed-in user. The screen
 * calls handleGoogleOneTap from its own coroutine and reads the result from state, which starts at
 * Idle and ends each call at Connected or Error.
 */
package com.dradalin.ui.userprofile.connectedaccount

import androidx.lifecycle.ViewModel
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.flatMap
import com.dradalin.api.passkeys.GoogleCredentialAuthenticationService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Connects another sign-in account, here the device's Google account, to the signed-in user. */
internal class AddConnectedAccountViewModel : ViewModel() {
    sealed interface State {
        data object Idle : State

        data object Connected : State

        data class Error(val message: String) : State
    }

    private val mutableState = MutableStateFlow<State>(State.Idle)
    val state = mutableState.asStateFlow()

    suspend fun handleGoogleOneTap() {
        // With nobody signed in, the call ends here as an Error and no credential is requested.
        val user = Clerk.user ?: return run { mutableState.value = State.Error("Nobody is signed in") }
        // The credential's ID token reaches connectGoogleAccount through flatMap, and a failure of
        // either step becomes an Error carrying that step's message.
        mutableState.value = when (val result = GoogleCredentialAuthenticationService.a(false).flatMap { user.connectGoogleAccount(it.idToken) }) {
            is ClerkResult.Success -> State.Connected
            is ClerkResult.Failure -> State.Error(result.message)
        }
    }
}
