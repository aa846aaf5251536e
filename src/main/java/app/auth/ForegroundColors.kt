package app.auth

import androidx.compose.ui.graphics.Color
import com.dradalin.api.ui.ClerkColors

internal object ForegroundColors {
  /** The foreground color of [colors], which must be set. */
  fun foregroundColor(colors: ClerkColors): Color = colors.foreground!!
}
