/*
 * Signs out, then hides the sheet; hide() suspends until the sheet is hidden, so onHidden runs
 * last.
 */
package app.passkeys.auth

import androidx.compose.material3.SheetState

import com.dradalin.api.Clerk

class SignOutAndHideSheetAction(
    private val sheetState: SheetState,
    private val onHidden: () -> Unit,
) {
    suspend operator fun invoke() {
        Clerk.auth.signOut()
        sheetState.hide()
        onHidden()
    }
}
