package app.auth

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import com.dradalin.api.ui.ClerkColors

internal object BackgroundModifiers {
  /** Paints the background color of [colors], which must be set, after [modifier]. */
  fun backgroundModifier(colors: ClerkColors, modifier: Modifier): Modifier =
    modifier.background(colors.background!!)
}
