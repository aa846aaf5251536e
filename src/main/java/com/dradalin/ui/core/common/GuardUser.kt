package com.dradalin.ui.core.common

import com.dradalin.api.Clerk
import com.dradalin.api.user.User

/** Runs [whenUser] with the signed-in user, or [whenNull] when nobody is signed in. */
internal fun guardUser(whenNull: () -> Unit, whenUser: (User) -> Unit) {
    // Clerk.user is read once, so exactly one of the two callbacks runs.
    Clerk.user?.let(whenUser) ?: whenNull()
}
