package com.dradalin.api.ui

import androidx.compose.ui.graphics.Color

/** Colors of the screens and controls; an unset one takes the default theme's. */
data class ClerkColors(
    val background: Color? = null,
    val foreground: Color? = null,
    val muted: Color? = null,
    val mutedForeground: Color? = null,
    val danger: Color? = null,
    val shadow: Color? = null,
)

/** How a host app restyles the screens and controls. */
public data class ClerkTheme(val colors: ClerkColors = ClerkColors())
