/*
 * Ends one given session and reports the result as state: Loading right away, then Success or
 * Error once the session's end call finishes on the IO dispatcher. Each call launches its own
 * request, so the request that finishes last sets the final state.
 */
package com.dradalin.ui.userprofile.security.device

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalin.api.session.Session
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class DeviceViewModel : ViewModel() {
    private val mutableState = MutableStateFlow<State>(State.Idle)

    val state: StateFlow<State> = mutableState.asStateFlow()

    fun signOut(session: Session) {
        mutableState.value = State.Loading
        viewModelScope.launch(Dispatchers.IO) {
            session
                .end()
                .onSuccess {
                    mutableState.value = State.Success
                }.onFailure { error ->
                    mutableState.value = State.Error(error.message ?: "Something went wrong")
                }
        }
    }

    internal sealed interface State {
        data object Idle : State

        data object Loading : State

        data object Success : State

        data class Error(
            val message: String?,
        ) : State
    }
}
