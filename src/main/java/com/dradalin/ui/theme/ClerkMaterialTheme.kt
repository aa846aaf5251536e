/*
 * Supplies the library theme. ClerkMaterialTheme(theme) merges a host's partial ClerkColors over
 * the colors already in scope, publishes the full palette through a composition local, and maps it
 * onto a Material light color scheme. Screens read colors, derived colors, typography and shape
 * through the ClerkMaterialTheme object. Because the default local already holds a full palette,
 * every merged entry is non-null, and the !! reads throughout the UI rely on that.
 */
package com.dradalin.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.dradalin.api.ui.ClerkColors
import com.dradalin.api.ui.ClerkTheme

/** The theme's colors, every one set. */
class ClerkThemeColors internal constructor(val palette: ClerkColors) {
    /**
     * Shortcut to the palette background, which the bar and scaffolds use as their container
     * color.
     */
    val background: Color get() = palette.background!!
}

/** Colors that the theme derives from the palette. */
class ClerkComputedColors internal constructor(palette: ClerkColors) {
    /**
     * Both values derive from foreground, so a custom foreground also tints dividers and borders.
     */
    val divider: Color = palette.foreground!!.copy(alpha = 0.08f)
    val border: Color = palette.foreground!!.copy(alpha = 0.12f)
}

/**
 * The fallback palette; every entry is set, which the merge below relies on.
 */
private val DefaultColors = ClerkColors(
    background = Color.White,
    foreground = Color(0xFF212126),
    muted = Color(0xFFF2F2F4),
    mutedForeground = Color(0xFF6C6E7A),
    danger = Color(0xFFD32F2F),
    shadow = Color.Black,
)

/**
 * A static local: providing a new value recomposes the whole subtree beneath it, rather than only
 * the readers.
 */
private val LocalClerkColors = staticCompositionLocalOf { ClerkThemeColors(DefaultColors) }

/** What the screens read of the current theme. */
object ClerkMaterialTheme {
    val colors: ClerkThemeColors
        @Composable get() = LocalClerkColors.current

    val computedColors: ClerkComputedColors
        @Composable get() = ClerkComputedColors(colors.palette)

    val typography: Typography
        @Composable get() = MaterialTheme.typography

    /**
     * 8.dp rounded corners, shared by buttons and text fields.
     */
    val shape: Shape = RoundedCornerShape(8.dp)
}

/** Applies [theme]'s colors over the current ones (the defaults outside any theme) to [content]. */
@Composable
fun ClerkMaterialTheme(theme: ClerkTheme? = null, content: @Composable () -> Unit) {
    // Nested themes stack: an inner call starts from the outer palette, so a host can override one
    // color, such as danger, and keep every other color the outer theme set.
    val base = LocalClerkColors.current.palette
    val custom = theme?.colors ?: ClerkColors()
    val palette = ClerkColors(
        background = custom.background ?: base.background,
        foreground = custom.foreground ?: base.foreground,
        muted = custom.muted ?: base.muted,
        mutedForeground = custom.mutedForeground ?: base.mutedForeground,
        danger = custom.danger ?: base.danger,
        shadow = custom.shadow ?: base.shadow,
    )
    // Only these scheme roles follow the palette; other Material roles keep lightColorScheme's
    // values.
    val scheme = lightColorScheme(
        primary = palette.foreground!!,
        onPrimary = palette.background!!,
        background = palette.background,
        surface = palette.background,
        onSurface = palette.foreground,
        onSurfaceVariant = palette.mutedForeground!!,
        error = palette.danger!!,
    )
    MaterialTheme(colorScheme = scheme) {
        // The merged palette is provided inside MaterialTheme, so Material components and
        // ClerkMaterialTheme readers see the same colors.
        CompositionLocalProvider(LocalClerkColors provides ClerkThemeColors(palette), content = content)
    }
}
