/*
 * Shows the stored message in the snackbar host when invoked; a null message shows nothing and
 * returns at once.
 */
package app.passkeys.auth

import androidx.compose.material3.SnackbarHostState

class ShowSnackbarAction(private val snackbarHostState: SnackbarHostState, private val message: String?) {
    suspend operator fun invoke() {
        message?.let { snackbarHostState.showSnackbar(it) }
    }
}
