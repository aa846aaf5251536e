/*
 * Runs the code check that finishes setting up a second factor.
 * UserProfileVerifyBottomSheetContent first calls b, which sends a fresh code when the mode is a
 * phone. It then passes each six-character entry to UserProfileVerifyViewModel.verify, which moves
 * state through Loading to Verified or Error. When Verified arrives, the content resets the model
 * to Idle and hands the backup codes to onVerified.
 */
package com.dradalin.ui.userprofile.verify

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.userprofile.verify.ResetVerifyBottomSheetAction
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.flatMap
import com.dradalin.api.phonenumber.PhoneNumber
import com.dradalin.ui.R
import com.dradalin.ui.core.input.ClerkCodeInputField
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.security.toVerifyMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** What a person verifies to set up a second factor. */
sealed interface Mode {
    data class Phone(val phoneNumber: PhoneNumber) : Mode

    data object Totp : Mode
}

/** What the verify view checks a code against. */
sealed interface VerifyBottomSheetMode {
    data object Email : VerifyBottomSheetMode

    data class Phone(val phoneNumber: PhoneNumber) : VerifyBottomSheetMode

    data object Totp : VerifyBottomSheetMode
}

/**
 * Holds one verification at a time in state. verify and fail write it, and resetState returns it
 * to Idle.
 */
class UserProfileVerifyViewModel : ViewModel() {
    private val mutableState = MutableStateFlow<State>(State.Idle)
    val state = mutableState.asStateFlow()

    fun resetState() {
        mutableState.value = State.Idle
    }

    /** Checks [code]; a phone number is then reserved for two-step verification. */
    fun verify(mode: VerifyBottomSheetMode, code: String) {
        // Set before the coroutine starts, so a screen sees Loading at once.
        mutableState.value = State.Loading
        viewModelScope.launch {
            val result = when (mode) {
                is VerifyBottomSheetMode.Phone -> mode.phoneNumber.attemptVerification(code).flatMap { it.reserveForSecondFactor() }
                // With nobody signed in, no call is made and the result is a failure with this
                // message.
                VerifyBottomSheetMode.Totp -> Clerk.user?.verifyTotp(code) ?: ClerkResult.failure("Nobody is signed in")
                // The sheet accepts Email as a mode, but verifying it here always fails.
                VerifyBottomSheetMode.Email -> ClerkResult.failure("Email addresses are not a second factor")
            }
            mutableState.value = when (result) {
                is ClerkResult.Success -> State.Verified(result.value)
                is ClerkResult.Failure -> State.Error(result.message)
            }
        }
    }

    /**
     * Lets b report a failed code request through the same Error state the screen already shows.
     */
    internal fun fail(message: String) {
        mutableState.value = State.Error(message)
    }

    sealed interface State {
        data object Idle : State

        data object Loading : State

        data class Verified(val backupCodes: List<String>) : State

        data class Error(val message: String) : State
    }
}

/** (Re)starts the verification of [mode]: a phone number gets a new code. */
internal suspend fun b(mode: VerifyBottomSheetMode, viewModel: UserProfileVerifyViewModel) {
    // Only a phone needs a code sent; for Totp and Email this does nothing. A failure shows as
    // Error, and success leaves state unchanged.
    if (mode is VerifyBottomSheetMode.Phone) mode.phoneNumber.prepareVerification().onFailure { viewModel.fail(it.message) }
}

internal suspend fun b(mode: Mode, viewModel: UserProfileVerifyViewModel) = b(mode.toVerifyMode(), viewModel)

/** Asks for the code of [mode]; [onVerified] gets the backup codes that setting it up made. */
@Composable
internal fun UserProfileVerifyBottomSheetContent(
    mode: VerifyBottomSheetMode,
    onVerified: (List<String>?) -> Unit,
    onBack: () -> Unit,
    viewModel: UserProfileVerifyViewModel = viewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Keyed on mode, so a code goes out when the sheet first shows and again whenever mode
    // changes, not on every recomposition.
    LaunchedEffect(mode) { b(mode, viewModel) }
    // State returns to Idle before onVerified runs. With a view model kept across shows, the next
    // sheet therefore does not open already Verified and fire onVerified again.
    LaunchedEffect(state) { (state as? UserProfileVerifyViewModel.State.Verified)?.let { viewModel.resetState(); onVerified(it.backupCodes) } }
    ClerkThemedAuthScaffold(
        title = stringResource(if (mode is VerifyBottomSheetMode.Phone) R.string.verify_phone_number else R.string.verify_authenticator_app),
        subtitle = (mode as? VerifyBottomSheetMode.Phone)?.phoneNumber?.phoneNumber
            ?: stringResource(R.string.enter_the_verification_code_from_your_authenticator_application),
        onBackPressed = onBack,
    ) {
        // Verification starts only when the entry reaches exactly six characters. Typing 12345
        // does nothing; the sixth digit submits.
        ClerkCodeInputField(
            onValueChange = { if (it.length == 6) viewModel.verify(mode, it) },
            onInfoClick = { scope.launch { ResetVerifyBottomSheetAction(viewModel, mode)() } },
        )
        (state as? UserProfileVerifyViewModel.State.Error)?.let {
            Text(it.message, color = ClerkMaterialTheme.colors.palette.danger!!)
        }
    }
}
