package com.dradalin.ui.userprofile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import com.dradalin.api.user.User

/** The user that the profile screens show, as their host keeps it. */
class UserProfileState(user: User? = null) {
    /**
     * This is Compose state, so composables reading user redraw after updateUser, the only way to
     * change it.
     */
    var user: User? by mutableStateOf(user)
        private set

    fun updateUser(user: User) {
        this.user = user
    }
}

val LocalUserProfileState = staticCompositionLocalOf<UserProfileState?> { null }
