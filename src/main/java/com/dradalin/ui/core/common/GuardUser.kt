package com.dradalin.ui.core.common

import com.dradalin.api.Clerk
import com.dradalin.api.user.User

/** Runs [users] with the signed-in user, or [whenNull] when nobody is signed in. */
internal fun guardUser(whenNull: () -> Unit, users: (User) -> Unit) {
    Clerk.user?.let(users) ?: whenNull()
}
