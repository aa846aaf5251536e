/*
 * Shows the backup codes that a newly set-up second factor produced. It also maps the setup Mode
 * onto the mode the verify view checks against. The screen has no back button, so onDone is its
 * only exit.
 */
package com.dradalin.ui.userprofile.security

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dradalin.ui.R
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.verify.Mode
import com.dradalin.ui.userprofile.verify.VerifyBottomSheetMode
import kotlinx.collections.immutable.ImmutableList

/** The second factor that was set up. */
internal enum class MfaType { PhoneCode, AuthenticatorApp }

/**
 * Phone keeps its number, and Totp maps straight across. No Mode ever yields
 * VerifyBottomSheetMode.Email.
 */
internal fun Mode.toVerifyMode(): VerifyBottomSheetMode =
    when (this) {
        is Mode.Phone -> VerifyBottomSheetMode.Phone(phoneNumber)
        Mode.Totp -> VerifyBottomSheetMode.Totp
    }

/** Shows the backup codes made when the [type] second factor was set up. */
@Composable
internal fun BackupCodesView(codes: ImmutableList<String>, type: MfaType, onDone: () -> Unit) {
    // The subtitle joins the factor's name and the enabled notice with a colon and a space; type
    // picks the name.
    ClerkThemedAuthScaffold(
        title = stringResource(R.string.backup_codes),
        subtitle = stringResource(if (type == MfaType.PhoneCode) R.string.sms_code else R.string.authenticator_application) +
            ": " + stringResource(R.string.two_step_verification_is_now_enabled),
        hasBackButton = false,
    ) {
        // One Text per code, in the order given.
        codes.forEach { Text(it, color = ClerkMaterialTheme.colors.palette.foreground!!, style = ClerkMaterialTheme.typography.bodyLarge) }
        Spacers.Vertical.Spacer24()
        ClerkButton(stringResource(R.string.done), onDone, Modifier.fillMaxWidth())
    }
}
