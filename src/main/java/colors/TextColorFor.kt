package colors

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/** Text that stays readable on [background]: dark on light colors, white on dark ones. */
internal fun textColorFor(background: Color): Color =
    if (background.luminance() > 0.5f) Color(0xFF5E5F6E) else Color.White
