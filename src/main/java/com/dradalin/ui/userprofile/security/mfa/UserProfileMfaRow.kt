/*
 * Renders one two-step verification entry as a row. It shows an icon and a title chosen by the
 * style, the phone number beneath the title for SMS, and then small pill-shaped badges. Colors,
 * shape and type come from ClerkMaterialTheme.
 */
package com.dradalin.ui.userprofile.security.mfa

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.dp4
import com.dradalin.ui.core.dimens.iconSize
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.theme.ClerkMaterialTheme

/** One second factor: its icon and name (the number for SMS), with Default / Primary / [label] badges. */
@Composable
internal fun UserProfileMfaRow(style: Style, isDefault: Boolean = false, label: String? = null, isPrimary: Boolean = false) {
    val palette = ClerkMaterialTheme.colors.palette
    // A when used as a value must cover every Style, so adding a Style means adding a branch here.
    val (icon, title) = when (style) {
        is Style.Sms -> R.drawable.ic_sms to stringResource(R.string.sms_code)
        Style.AuthenticatorApp -> R.drawable.ic_key to stringResource(R.string.authenticator_application)
        Style.BackupCodes -> R.drawable.ic_lock to stringResource(R.string.backup_codes)
    }
    // Badges keep a fixed order: Default, then Primary, then label. takeIf yields null when its
    // flag is false, and listOfNotNull drops nulls. For example, isDefault false, isPrimary true
    // and label "Backup" give two badges: Primary, then Backup.
    val badges = listOfNotNull(
        stringResource(R.string.default_text).takeIf { isDefault },
        stringResource(R.string.primary).takeIf { isPrimary },
        label,
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Decorative: the title beside it names the factor, so no content description is given.
        Icon(painterResource(icon), contentDescription = null, Modifier.size(iconSize), tint = palette.mutedForeground!!)
        Spacers.Horizontal.Spacer16()
        Column {
            Text(title, color = palette.foreground!!, style = ClerkMaterialTheme.typography.bodyLarge)
            if (style is Style.Sms) {
                Text(style.phoneNumber.phoneNumber, color = palette.mutedForeground, style = ClerkMaterialTheme.typography.bodyMedium)
            }
        }
        // Each badge gets a Spacer8 gap before it, so with no badges nothing follows the text
        // column.
        badges.forEach {
            Spacers.Horizontal.Spacer8()
            Text(
                it,
                Modifier.background(palette.muted!!, ClerkMaterialTheme.shape).padding(horizontal = dp4),
                style = ClerkMaterialTheme.typography.labelSmall,
            )
        }
    }
}
