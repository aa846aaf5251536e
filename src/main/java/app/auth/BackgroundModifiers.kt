package app.auth

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import com.dradalin.api.ui.ClerkColors

/** Paints the background color of [colors], which must be set, in [shape]. */
internal fun Modifier.backgroundModifier(colors: ClerkColors, shape: Shape): Modifier =
  this.background(colors.background!!, shape)
