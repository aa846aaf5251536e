/*
 * Clears the verify view model's state, then calls b with a Mode rather than a
 * VerifyBottomSheetMode.
 */
package app.userprofile.verify

import com.dradalin.ui.userprofile.verify.Mode
import com.dradalin.ui.userprofile.verify.UserProfileVerifyViewModel
import com.dradalin.ui.userprofile.verify.b

class ResetVerifyViewAction(private val viewModel: UserProfileVerifyViewModel, private val mode: Mode) {
    suspend operator fun invoke() {
        viewModel.resetState()
        b(mode, viewModel)
    }
}
