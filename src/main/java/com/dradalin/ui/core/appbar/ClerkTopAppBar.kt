/*
 * Wraps Material's TopAppBar in the library theme: the title uses the theme's foreground and
 * titleMedium, and the bar's container takes the theme background, whose entries the theme merge
 * always fills, so the !! default holds.
 */
package com.dradalin.ui.core.appbar

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.dradalin.ui.theme.ClerkMaterialTheme

/** A top bar with a back button when [showNavigation] and [title] when [showTitle]. */
@Composable
internal fun ClerkTopAppBar(
    onBack: () -> Unit,
    showNavigation: Boolean = true,
    showTitle: Boolean = true,
    title: String = "",
    titleColor: Color = ClerkMaterialTheme.colors.palette.foreground!!,
) {
    // With showNavigation false, the navigation slot renders emptyContent instead of the back
    // button. A hidden title leaves the title slot empty.
    TopAppBar(
        title = { if (showTitle) Text(title, color = titleColor, style = ClerkMaterialTheme.typography.titleMedium) },
        navigationIcon = { if (showNavigation) IconButton(onClick = onBack) { backIconContent() } else emptyContent() },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = ClerkMaterialTheme.colors.background),
    )
}
