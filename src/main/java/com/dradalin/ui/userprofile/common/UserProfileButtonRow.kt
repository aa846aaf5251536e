/*
 * Draws a text button whose label uses the theme's foreground color and which calls onClick when
 * tapped.
 */
package com.dradalin.ui.userprofile.common

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.dradalin.ui.theme.ClerkMaterialTheme

@Composable
internal fun UserProfileButtonRow(text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(text, color = ClerkMaterialTheme.colors.palette.foreground!!) }
}
