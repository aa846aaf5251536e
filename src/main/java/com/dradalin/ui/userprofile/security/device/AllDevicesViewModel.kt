/*
 * Loads the signed-in user's sessions for a device list and publishes the outcome through a
 * read-only state flow. Loading runs once at construction and can be rerun by calling allSessions.
 * With no user the state becomes an error; otherwise the sessions are sorted off the main thread
 * and emitted as success.
 */
package com.dradalin.ui.userprofile.security.device

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalin.api.session.Session
import com.dradalin.api.session.isThisDevice
import com.dradalin.api.user.User
import com.dradalin.ui.core.common.guardUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class AllDevicesViewModel : ViewModel() {
    private val mutableState = MutableStateFlow<State>(State.Idle)

    val state: StateFlow<State> = mutableState.asStateFlow()

    init {
        allSessions()
    }

    fun allSessions() {
        guardUser(
            whenNull = {
                mutableState.value = State.Error("User does not exist")
            },
            whenUser = ::fetchSessions,
        )
    }

    private fun fetchSessions(user: User) {
        // Runs on the IO dispatcher; a state flow's value can be set from any thread, so no switch
        // back is needed.
        viewModelScope.launch(Dispatchers.IO) {
            val newList = user.sessions.sortedForDisplay()
            mutableState.value = State.Success(newList)
        }
    }

    // Keeps only sessions with activity; the current device comes first, then most recently active.
    private fun List<Session>.sortedForDisplay(): List<Session> = filter { it.latestActivity != null }.sortedWith(::compareSessions)

    private fun compareSessions(
        left: Session,
        right: Session,
    ): Int {
        // A session on this device sorts before every other. When both or neither are this device,
        // recency decides. Example: with lastActiveAt 5 on the left and 9 on the right, comparing
        // right to left gives a positive result, so the 9 session comes first.
        if (isThisDevice(left) && !isThisDevice(right)) {
            return -1
        }
        if (!isThisDevice(left) && isThisDevice(right)) {
            return 1
        }
        return right.lastActiveAt.compareTo(left.lastActiveAt)
    }

    internal sealed interface State {
        data object Idle : State

        data object Loading : State

        data class Error(
            val message: String,
        ) : State

        data class Success(
            val devices: List<Session>,
        ) : State
    }
}
