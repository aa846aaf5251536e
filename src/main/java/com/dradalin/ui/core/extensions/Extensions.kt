package com.dradalin.ui.core.extensions

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * Keeps everything of the style but its weight.
 */
internal fun TextStyle.withMediumWeight(): TextStyle = copy(fontWeight = FontWeight.Medium)

/** The dark-theme variant of an image URL: `logo.png` becomes `logo-dark.png`. */
internal fun String.withDarkVariant(isDark: Boolean): String =
    if (isDark) "${substringBeforeLast('.')}-dark.${substringAfterLast('.')}" else this
