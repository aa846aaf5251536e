/*
 * Shows an avatar as an image that Coil loads asynchronously through SubcomposeAsyncImage, sized
 * by AvatarSize and clipped to the caller's shape, with fixed composables in the loading and error
 * slots.
 */
package com.dradalin.ui.core.avatar

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.runtime.Composable
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.borderWidth
import com.dradalin.ui.theme.ClerkMaterialTheme

/**
 * 96.dp is the only size, applied as both width and height.
 */
internal enum class AvatarSize(val size: Dp) { X_LARGE(96.dp) }

internal enum class AvatarType { USER }

/** The image at [imageUrl], with a spinner while it loads and a placeholder icon when there is none. */
@Composable
internal fun AvatarView(imageUrl: String?, size: AvatarSize, shape: Shape, type: AvatarType, showBorder: Boolean = false) {
    // The border uses the same shape as the clip so it follows the clipped outline. Without
    // showBorder, an empty Modifier leaves the chain unchanged.
    val border = if (showBorder) Modifier.border(borderWidth, ClerkMaterialTheme.computedColors.border, shape) else Modifier
    SubcomposeAsyncImage(
        model = imageUrl,
        contentDescription = stringResource(R.string.user_avatar),
        modifier = Modifier.size(size.size).clip(shape).then(border),
        loading = ComposableSingletons.lambdaLoading,
        error = ComposableSingletons.lambdaError,
    )
}
