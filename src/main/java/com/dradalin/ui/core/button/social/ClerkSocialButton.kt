/*
 * Renders a sign-in button for one OAuth provider, whose layout, colors and icon depend on the
 * space it gets and its pressed state. Both public overloads make an interaction source and
 * collect its pressed state, then pass both into ClerkSocialButtonImpl. That function picks a
 * condensed fixed-width button or a full-width elevated one from the width its parent allows.
 * SocialButtonContent then picks icon-only or icon-with-label content from the width left inside
 * the button. SocialButtonIcon loads the provider's remote logo with Coil; when the logo is
 * absent, loading or fails, it falls back to a bundled Google drawable or to the provider name as
 * text.
 */
package com.dradalin.ui.core.button.social

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.dradalin.api.sso.OAuthProvider
import com.dradalin.api.sso.getLogoUrl
import com.dradalin.api.sso.getProviderName
import com.dradalin.api.ui.ClerkTheme
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.borderWidth
import com.dradalin.ui.core.dimens.buttonDefaultElevation
import com.dradalin.ui.core.dimens.buttonHeight
import com.dradalin.ui.core.dimens.horizontalSpacing
import com.dradalin.ui.core.dimens.iconSize
import com.dradalin.ui.core.dimens.verticalSpacing
import com.dradalin.ui.core.extensions.withDarkVariant
import com.dradalin.ui.theme.ClerkMaterialTheme
import app.auth.ForegroundColors

/**
 * Displays a branded social authentication button for a specific OAuth provider.
 *
 * The button automatically selects the appropriate icon, label, and styling based on available
 * space and adjusts accessibility labeling for assistive technologies.
 *
 * @param provider The OAuth provider to render (Google, Apple, etc.).
 * @param modifier Layout modifier applied to the button.
 * @param enabled When `false`, displays the button in a disabled state and ignores taps.
 * @param compact When `true`, forces a condensed icon-only layout.
 * @param onClick Callback invoked with [provider] when the user taps the button.
 */
@Composable
public fun ClerkSocialButton(
    provider: OAuthProvider,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    compact: Boolean = false,
    onClick: (OAuthProvider) -> Unit = ::noOpProviderAction,
    theme: ClerkTheme? = null,
    fillWidth: Boolean = false,
) {
    // Remembered so the same source survives recomposition; it is also handed to Button, so the
    // presses Button records are what isPressed reads.
    val interactionSource = remember { MutableInteractionSource() }
    // Delegated state: this composable recomposes when a press starts or ends, and getButtonColors
    // then swaps the container color to the muted palette color.
    val isPressed by interactionSource.collectIsPressedAsState()

    ClerkSocialButtonImpl(
        provider = provider,
        enabled = enabled,
        isPressed = isPressed,
        interactionSource = interactionSource,
        modifier = modifier,
        compact = compact,
        fillWidth = fillWidth,
        onClick = onClick,
        theme = theme,
    )
}

/**
 * Social button variant whose pressed appearance can be forced on through [isPressed].
 */
@Composable
public fun ClerkSocialButton(
    provider: OAuthProvider,
    isPressed: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: (OAuthProvider) -> Unit = ::noOpProviderSelect,
    theme: ClerkTheme? = null,
) {
    // This overload always passes compact = false and fillWidth = false, so it only goes condensed
    // when the parent gives it 180dp or less.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()

    // The external flag is ORed with the real press state: passing true forces the pressed colors
    // with no touch, while passing false still lets real presses show.
    ClerkSocialButtonImpl(
        provider = provider,
        enabled = enabled,
        isPressed = pressed || isPressed,
        interactionSource = interactionSource,
        modifier = modifier,
        compact = false,
        fillWidth = false,
        onClick = onClick,
        theme = theme,
    )
}

/**
 * Chooses between the condensed and full layouts, and takes the caller's pressed state rather than
 * reading interactionSource itself.
 */
@Composable
internal fun ClerkSocialButtonImpl(
    provider: OAuthProvider,
    enabled: Boolean,
    isPressed: Boolean,
    interactionSource: MutableInteractionSource,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    fillWidth: Boolean = false,
    onClick: (OAuthProvider) -> Unit = ::noOpProviderClick,
    theme: ClerkTheme? = null,
) {
    ClerkMaterialTheme(theme) {
        BoxWithConstraints {
            // Measured from the constraints the parent gives: a 160dp slot is narrow and a 200dp
            // slot is not. Exactly 180dp counts as narrow, matching the strict > 180 check in
            // SocialButtonContent.
            val isNarrow = maxWidth <= 180.dp
            if (compact || isNarrow) {
                // In this branch the caller's modifier goes on the wrapping Box, not the Button.
                // The Button's own width comes from fillWidth: either the full width or a fixed
                // 120dp.
                Box(
                    modifier = modifier,
                    contentAlignment = Alignment.Center,
                ) {
                    val shape = ClerkMaterialTheme.shape
                    val colors = getButtonColors(isPressed)
                    // The `!!` throws if the theme palette has no shadow color; the full branch
                    // and getButtonColors likewise require shadow, muted and background to be set.
                    val borderStroke = BorderStroke(
                        borderWidth,
                        ClerkMaterialTheme.colors.palette.shadow!!.copy(alpha = 0.08f),
                    )

                    // No elevation argument is given here, so this button keeps Material3's
                    // default elevation instead of buttonDefaultElevation.
                    Button(
                        onClick = { onClick(provider) },
                        modifier = (if (fillWidth) Modifier.fillMaxWidth() else Modifier.width(120.dp))
                            .height(buttonHeight)
                            .defaultMinSize(minWidth = 100.dp),
                        enabled = enabled,
                        shape = shape,
                        colors = colors,
                        border = borderStroke,
                        contentPadding = ButtonDefaults.ContentPadding,
                        interactionSource = interactionSource,
                    ) {
                        // compact = true forces icon-only content without a second width check.
                        SocialButtonContent(
                            provider = provider,
                            enabled = enabled,
                            compact = true,
                        )
                    }
                }
            } else {
                val shape = ClerkMaterialTheme.shape
                // Only the resting elevation is overridden; the pressed, focused and disabled
                // elevations keep Material3 defaults.
                val elevation = ButtonDefaults.buttonElevation(
                    defaultElevation = buttonDefaultElevation,
                )
                val colors = getButtonColors(isPressed)
                val borderStroke = BorderStroke(
                    borderWidth,
                    ClerkMaterialTheme.colors.palette.shadow!!.copy(alpha = 0.08f),
                )

                // The caller's modifier comes first, and fillMaxWidth, height and the minimum
                // width are applied after it.
                Button(
                    onClick = { onClick(provider) },
                    modifier = modifier
                        .fillMaxWidth()
                        .height(buttonHeight)
                        .defaultMinSize(minWidth = 100.dp),
                    enabled = enabled,
                    shape = shape,
                    colors = colors,
                    elevation = elevation,
                    border = borderStroke,
                    contentPadding = ButtonDefaults.ContentPadding,
                    interactionSource = interactionSource,
                ) {
                    // With compact = false the content measures its own width again, inside the
                    // button's content padding. With Material3's default 24dp padding on each
                    // side, a 200dp button leaves 152dp, so the label appears only once the button
                    // is wider than 228dp.
                    SocialButtonContent(
                        provider = provider,
                        enabled = enabled,
                        compact = false,
                    )
                }
            }
        }
    }
}

/**
 * Pressed buttons use the muted palette color and all others the background color. When disabled,
 * the container stays the background color and the foreground drops to half alpha.
 */
@Composable
private fun getButtonColors(isPressed: Boolean) = ButtonDefaults.buttonColors(
    containerColor = if (isPressed) ClerkMaterialTheme.colors.palette.muted!! else ClerkMaterialTheme.colors.palette.background!!,
    contentColor = ForegroundColors.foregroundColor(ClerkMaterialTheme.colors.palette),
    disabledContainerColor = ClerkMaterialTheme.colors.palette.background!!,
    disabledContentColor = ForegroundColors.foregroundColor(ClerkMaterialTheme.colors.palette).copy(
        alpha = 0.5f,
    ),
)

@Composable
private fun SocialButtonContent(
    provider: OAuthProvider,
    enabled: Boolean,
    compact: Boolean,
) {
    // Compact callers skip the measurement so the condensed layout never shows the label.
    if (compact) {
        SocialButtonIconOnly(provider, enabled)
    } else {
        BoxWithConstraints {
            // The label is shown only with more than 180dp of content width; otherwise the icon is
            // shown alone, with its label as the content description.
            val showText = maxWidth > 180.dp
            if (showText) {
                SocialButtonWithText(provider, enabled)
            } else {
                SocialButtonIconOnly(provider, enabled)
            }
        }
    }
}

@Composable
private fun SocialButtonWithText(provider: OAuthProvider, enabled: Boolean) {
    // Transparent background so the Button's container color shows through; the spacing centres
    // the icon and label as a group.
    Row(
        modifier = Modifier
            .background(Color.Transparent)
            .padding(horizontal = horizontalSpacing, vertical = verticalSpacing),
        horizontalArrangement = Arrangement.spacedBy(horizontalSpacing, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Null description because the Text beside it already gives the same label, so a screen
        // reader does not read it twice.
        SocialButtonIcon(provider, enabled, contentDescription = null)
        Text(
            text = stringResource(
                id = R.string.sign_in_with,
                getProviderName(provider),
            ),
            style = ClerkMaterialTheme.typography.titleMedium,
        )
    }
}

@Composable
private fun SocialButtonIconOnly(provider: OAuthProvider, enabled: Boolean) {
    // With no visible text, the sign_in_with string built from the provider name becomes the
    // accessibility label, so the icon-only button still tells screen readers which provider it
    // is.
    val contentDescription =
        stringResource(
            id = R.string.sign_in_with,
            getProviderName(provider),
        )
    SocialButtonIcon(provider, enabled, contentDescription)
}

@Composable
private fun SocialButtonIcon(
    provider: OAuthProvider,
    enabled: Boolean,
    contentDescription: String?,
) {
    // Half alpha when disabled; this is applied to the remote logo, the bundled icon and the
    // name-text fallback alike.
    val alpha = if (enabled) 1f else 0.5f
    val isGoogle = provider == OAuthProvider.GOOGLE
    // A blank URL is treated like no URL, so the code goes straight to the local fallback instead
    // of requesting an empty model.
    val logoUrl = getLogoUrl(provider)?.takeIf { it.isNotBlank() }
    // The choice follows the system dark theme, so a theme change recomposes with a different URL.
    val resolvedUrl = logoUrl?.withDarkVariant(isSystemInDarkTheme())
    // Loaded only for Google, so other providers never load a drawable; that is why the
    // requireNotNull below always finds it in the Google branch.
    val localIconPainter = if (isGoogle) painterResource(R.drawable.ic_google) else null

    // Local fallback: bundled Google icon, otherwise the provider name as text.
    @Suppress("ComposableNaming")
    val renderIcon = @Composable {
        // Google gets its bundled image. Every other provider gets its name in small muted text,
        // cut to one line with an ellipsis.
        if (isGoogle) {
            Image(
                painter = requireNotNull(localIconPainter),
                contentDescription = contentDescription,
                modifier = Modifier.size(iconSize),
                alpha = alpha,
            )
        } else {
            Text(
                text = getProviderName(provider),
                style = ClerkMaterialTheme.typography.labelSmall,
                color = ClerkMaterialTheme.colors.palette.mutedForeground!!.copy(alpha = alpha),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }

    // Without a usable URL no network load is attempted.
    if (resolvedUrl == null) {
        renderIcon()
    } else {
        // While loading, only Google shows its bundled icon and other providers show nothing. On
        // error, both fall back to renderIcon.
        SubcomposeAsyncImage(
            model = resolvedUrl,
            contentDescription = contentDescription,
            modifier = Modifier.size(iconSize),
            loading = {
                if (localIconPainter != null) {
                    Image(
                        painter = localIconPainter,
                        contentDescription = contentDescription,
                        modifier = Modifier.size(iconSize),
                        alpha = alpha,
                    )
                }
            },
            error = {
                renderIcon()
            },
            alpha = alpha,
        )
    }
}

/**
 * Same-bodied no-op defaults, one per entry point, so an unset onClick does nothing when the
 * button is tapped.
 */
private fun noOpProviderClick(@Suppress("UNUSED_PARAMETER") provider: OAuthProvider) = Unit
private fun noOpProviderAction(@Suppress("UNUSED_PARAMETER") provider: OAuthProvider) = Unit
private fun noOpProviderSelect(@Suppress("UNUSED_PARAMETER") provider: OAuthProvider) = Unit
