/*
 * Renders a static help screen: a title and a muted explanatory paragraph inside the screen
 * padding. It wraps itself in ClerkMaterialTheme with no theme, so it inherits the surrounding
 * colors, or the defaults when outside any theme.
 */
package com.dradalin.ui.signin.help

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.screenPadding
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.theme.ClerkMaterialTheme

/** Where a person who can't sign in gets help. */
@Composable
internal fun SignInGetHelpView(modifier: Modifier = Modifier) {
    ClerkMaterialTheme {
        Column(modifier.padding(screenPadding)) {
            Text(stringResource(R.string.get_help), style = ClerkMaterialTheme.typography.titleLarge)
            Spacers.Vertical.Spacer8()
            Text(
                stringResource(R.string.if_you_have_trouble_signing_into_your_account),
                color = ClerkMaterialTheme.colors.palette.mutedForeground!!,
            )
        }
    }
}
