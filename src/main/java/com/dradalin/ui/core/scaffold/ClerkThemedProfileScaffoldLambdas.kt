package com.dradalin.ui.core.scaffold

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dradalin.ui.theme.ClerkMaterialTheme

/**
 * Renders an empty column content for the scaffold.
 */
private val emptyColumnContentLambda: @Composable ColumnScope.() -> Unit = {}

/**
 * Renders the profile scaffold titled "Security" on the muted theme color with empty content.
 */
internal val securityLambda: @Composable () -> Unit = {
    ClerkThemedProfileScaffold(
        title = "Security",
        containerColor = ClerkMaterialTheme.colors.palette.muted!!,
        content = emptyColumnContentLambda,
    )
}
