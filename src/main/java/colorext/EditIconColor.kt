package colorext

import androidx.compose.ui.graphics.Color
import com.dradalin.api.ui.ClerkColors

/** The avatar's edit icon is drawn in the muted foreground color. */
internal val ClerkColors.editIconColor: Color
    get() = mutedForeground!!
