package com.dradalin.ui.core.scaffold

import androidx.compose.runtime.Composable
import com.dradalin.ui.core.input.ClerkTextField

/**
 * Renders an empty text field that ignores input.
 */
internal val clerkTextFieldLambda: @Composable () -> Unit = {
    ClerkTextField(value = "", onValueChange = {})
}
