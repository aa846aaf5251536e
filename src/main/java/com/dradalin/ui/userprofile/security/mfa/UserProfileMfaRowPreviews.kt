/*
 * Renders one themed preview that stacks an MFA row for each of the three Style cases, so they can
 * be compared together.
 */
package com.dradalin.ui.userprofile.security.mfa

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import com.dradalin.api.phonenumber.PhoneNumber
import com.dradalin.ui.theme.ClerkMaterialTheme

/** Preview showing one MFA row for each [Style]. */
@Preview
@Composable
private fun buildThemedPreview() {
    ClerkMaterialTheme {
        Column {
            // Only this row sets isDefault to true.
            UserProfileMfaRow(style = Style.AuthenticatorApp, isDefault = true)
            // Only the SMS row passes a label.
            UserProfileMfaRow(
                style = Style.Sms(PhoneNumber("1", "+15555550100")),
                label = "Primary",
            )
            UserProfileMfaRow(style = Style.BackupCodes)
        }
    }
}
