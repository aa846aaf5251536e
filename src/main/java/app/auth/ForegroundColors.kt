package app.auth

import androidx.compose.ui.graphics.Color
import com.dradalin.api.ui.ClerkColors

/** The foreground color of [colors], which must be set. */
internal fun foregroundColor(colors: ClerkColors): Color = colors.foreground!!
