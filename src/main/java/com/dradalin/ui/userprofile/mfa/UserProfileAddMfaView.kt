/*
 * Lets a signed-in user choose how to add a second factor and passes every next step to the caller
 * through AddMfaCallbacks. The SMS branch lists the user's unreserved phone numbers, read live
 * from Clerk.userFlow, and reserves or verifies the chosen number in a coroutine tied to the
 * composition. The authenticator branch requests a TOTP secret once and shows it. Both branches
 * write failures to a single error text at the bottom of the scaffold.
 */
package com.dradalin.ui.userprofile.mfa

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dradalin.api.Clerk
import com.dradalin.ui.R
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.button.standard.ClerkButtonConfiguration
import com.dradalin.ui.core.button.standard.ClerkButtonDefaults
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.verify.Mode
import kotlinx.coroutines.launch

internal enum class ViewType { Sms, AuthenticatorApp }

/**
 * Navigation hooks. The view does not navigate on its own, so every exit, including the
 * backup-code list and the verify step, goes through one of these.
 */
internal data class AddMfaCallbacks(
    val onBack: () -> Unit,
    val onBackupCodesReceived: (List<String>) -> Unit,
    val onSmsCodeSent: () -> Unit,
    val onDone: () -> Unit,
    val onVerifyModeSelected: (Mode) -> Unit,
)

/**
 * Adds a second factor. SMS: a verified number of the user is reserved at once (backup codes
 * when that made some, else [AddMfaCallbacks.onSmsCodeSent]), an unverified one is verified
 * first, or a new number is added ([AddMfaCallbacks.onDone]). Authenticator app: shows the new
 * secret, then verifies a code.
 */
@Composable
internal fun UserProfileAddMfaView(type: ViewType, callbacks: AddMfaCallbacks) {
    /**
     * Coroutines launched here are cancelled when the view leaves composition, so a pending
     * reserve call is cancelled along with the screen.
     */
    val scope = rememberCoroutineScope()
    var error by remember { mutableStateOf<String?>(null) }
    val secondary = ClerkButtonDefaults.configuration(ClerkButtonConfiguration.ButtonStyle.Secondary)
    ClerkThemedAuthScaffold(
        title = stringResource(if (type == ViewType.Sms) R.string.add_sms_code_verification else R.string.add_authenticator_application),
        onBackPressed = callbacks.onBack,
    ) {
        when (type) {
            ViewType.Sms -> {
                val user by Clerk.userFlow.collectAsStateWithLifecycle()
                // A number already reserved for two-step verification is not offered again. With
                // no user the list is empty, and only the add-number button remains.
                user?.phoneNumbers.orEmpty().filterNot { it.reservedForSecondFactor }.forEach { phone ->
                    val select = {
                        scope.launch {
                            // An unverified number is not reserved here. It goes to the verify
                            // step as Mode.Phone, and nothing else runs.
                            if (!phone.verified) return@launch callbacks.onVerifyModeSelected(Mode.Phone(phone))
                            // Success carries the backup codes. A failure's message replaces any
                            // earlier error text.
                            phone.reserveForSecondFactor()
                                .onSuccess { if (it.isEmpty()) callbacks.onSmsCodeSent() else callbacks.onBackupCodesReceived(it) }
                                .onFailure { error = it.message }
                        }
                    }
                    ClerkButton(phone.phoneNumber, { select() }, Modifier.fillMaxWidth(), configuration = secondary)
                    Spacers.Vertical.Spacer8()
                }
                ClerkButton(stringResource(R.string.add_phone_number), callbacks.onDone, Modifier.fillMaxWidth())
            }
            ViewType.AuthenticatorApp -> {
                var secret by remember { mutableStateOf<String?>(null) }
                // Keyed on Unit, so the secret is requested once each time the view enters
                // composition. With nobody signed in, the chain is null: neither secret nor error
                // is set, and the branch stays blank.
                LaunchedEffect(Unit) { Clerk.user?.createTotp()?.onSuccess { secret = it }?.onFailure { error = it.message } }
                secret?.let {
                    Text(stringResource(R.string.alternatively_if_your_authenticator_supports_totp))
                    // Selectable so the user can copy the secret into an authenticator by hand.
                    SelectionContainer { Text(it, style = ClerkMaterialTheme.typography.titleMedium) }
                    Spacers.Vertical.Spacer24()
                    // The first code is verified by the caller, which receives Mode.Totp.
                    ClerkButton(stringResource(R.string.continue_text), { callbacks.onVerifyModeSelected(Mode.Totp) }, Modifier.fillMaxWidth())
                }
            }
        }
        // Sits below either branch, so an SMS reserve failure and a TOTP creation failure share
        // this one line.
        error?.let { Text(it, color = ClerkMaterialTheme.colors.palette.danger!!) }
    }
}
