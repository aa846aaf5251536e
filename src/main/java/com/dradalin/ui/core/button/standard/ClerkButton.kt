/*
 * Defines the library's standard button and its configuration. A caller picks a style and emphasis
 * through ClerkButtonDefaults and can add an icon with its own tint. ClerkButton then maps the
 * style to container and content colors from the current palette and draws a Material Button.
 * While loading, the button is disabled and shows a progress indicator in the content color in
 * place of the icon and text.
 */
package com.dradalin.ui.core.button.standard

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.dradalin.ui.core.dimens.borderWidth
import com.dradalin.ui.core.dimens.buttonHeight
import com.dradalin.ui.core.dimens.dp8
import com.dradalin.ui.core.dimens.iconSize
import com.dradalin.ui.core.dimens.progressIndicatorSize
import com.dradalin.ui.theme.ClerkMaterialTheme
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn

/**
 * Defaults to a Primary, High-emphasis button.
 */
internal data class ClerkButtonConfiguration(
    val style: ButtonStyle = ButtonStyle.Primary,
    val emphasis: Emphasis = Emphasis.High,
) {
    enum class ButtonStyle { Primary, Secondary, Negative }

    enum class Emphasis { High }
}

/**
 * The tint applies to the icon alone and does not follow the button's content color.
 */
internal data class ClerkButtonIcons(val tint: Color, @DrawableRes val iconRes: Int)

/**
 * Factories that mirror the constructors, so call sites can write
 * ClerkButtonDefaults.configuration(style = ...).
 */
internal object ClerkButtonDefaults {
    fun configuration(
        style: ClerkButtonConfiguration.ButtonStyle = ClerkButtonConfiguration.ButtonStyle.Primary,
        emphasis: ClerkButtonConfiguration.Emphasis = ClerkButtonConfiguration.Emphasis.High,
    ) = ClerkButtonConfiguration(style, emphasis)

    fun icons(tint: Color, @DrawableRes iconRes: Int) = ClerkButtonIcons(tint, iconRes)
}

/** The library's button: primary (filled), secondary (outlined) or negative (danger); a spinner while [isLoading]. */
@Composable
internal fun ClerkButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    configuration: ClerkButtonConfiguration = ClerkButtonDefaults.configuration(),
    icon: ClerkButtonIcons? = null,
) {
    val palette = ClerkMaterialTheme.colors.palette
    // Primary inverts the palette, with a foreground container and background text. Secondary
    // keeps a background container with foreground text, and Negative uses the danger color with
    // white text. The !! reads hold because ClerkMaterialTheme fills every palette entry from its
    // defaults.
    val (container, content) = when (configuration.style) {
        ClerkButtonConfiguration.ButtonStyle.Primary -> palette.foreground!! to palette.background!!
        ClerkButtonConfiguration.ButtonStyle.Secondary -> palette.background!! to palette.foreground!!
        ClerkButtonConfiguration.ButtonStyle.Negative -> palette.danger!! to Color.White
    }
    // enabled && !isLoading blocks repeat taps while loading, so a loading button takes the muted
    // disabled colors. The minimum height keeps every button at least 48.dp, and every style draws
    // the same thin border in the theme's computed border color.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = buttonHeight),
        enabled = enabled && !isLoading,
        shape = ClerkMaterialTheme.shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = container,
            contentColor = content,
            disabledContainerColor = palette.muted!!,
            disabledContentColor = palette.mutedForeground!!,
        ),
        border = BorderStroke(borderWidth, ClerkMaterialTheme.computedColors.border),
    ) {
        // The indicator takes the content color, white for Negative, and replaces both the icon
        // and the label.
        if (isLoading) {
            CircularProgressIndicator(Modifier.size(progressIndicatorSize), color = content)
        } else {
            // The 8.dp gap before the label exists only when an icon is given.
            icon?.let {
                Icon(painterResource(it.iconRes), contentDescription = null, Modifier.size(iconSize), tint = it.tint)
                Spacer(Modifier.width(dp8))
            }
            Text(text, style = ClerkMaterialTheme.typography.titleSmall)
        }
    }
}
