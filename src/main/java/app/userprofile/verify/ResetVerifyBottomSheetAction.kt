/*
 * Clears the verify view model's state, then calls b with the bottom-sheet mode and that same view
 * model, in that order.
 */
package app.userprofile.verify

import com.dradalin.ui.userprofile.verify.UserProfileVerifyViewModel
import com.dradalin.ui.userprofile.verify.VerifyBottomSheetMode
import com.dradalin.ui.userprofile.verify.b

class ResetVerifyBottomSheetAction(private val viewModel: UserProfileVerifyViewModel, private val mode: VerifyBottomSheetMode) {
    suspend operator fun invoke() {
        viewModel.resetState()
        b(mode, viewModel)
    }
}
