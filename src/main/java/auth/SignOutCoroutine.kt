package auth

import com.dradalin.api.Clerk

/**
 * Signs out the currently active user.
 *
 * This is a suspending function that should be called from a coroutine.
 */
suspend fun signOutCoroutine() {
    // Failures from signOut are not caught here; they reach the caller.
    Clerk.auth.signOut()
}
