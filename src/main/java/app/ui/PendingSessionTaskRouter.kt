package app.ui

import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import com.dradalin.api.session.SessionTaskKey
import com.dradalin.ui.auth.pendingSessionTaskDestination
import com.dradalin.ui.auth.shouldRouteToPendingSessionTask

/**
 * Pushes the destination of the pending session task onto [backStack] when one exists and
 * [shouldRouteToPendingSessionTask] reports that the current top of the back stack should give way
 * to it.
 */
internal class PendingSessionTaskRouter(
  private val backStack: NavBackStack<NavKey>,
  private val sessionTaskKey: SessionTaskKey?,
) {
  /**
   * Adds at most one entry per call, so calling it again may stack the same destination twice.
   */
  fun route() {
    // On an empty back stack this is null, and that null is still passed to the routing check.
    val currentDestination = backStack.lastOrNull()
    val taskDestination = pendingSessionTaskDestination(sessionTaskKey)
    // The && short-circuits, so the routing check runs only when a task destination exists.
    val shouldRoute = taskDestination != null && shouldRouteToPendingSessionTask(sessionTaskKey, currentDestination)
    // The null check is repeated so the compiler smart-casts taskDestination for add; the boolean
    // alone does not carry that.
    if (shouldRoute && taskDestination != null) {
      backStack.add(taskDestination)
    }
  }
}
