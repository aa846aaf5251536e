/*
 * Holds the avatar UI's composable lambdas as fields of one object, so each lambda instance is
 * created once and reused instead of being rebuilt on every recomposition. The public fields are
 * thin wrappers. Each one calls a private field that does the drawing and reads strings, icons and
 * colors from resources and ClerkMaterialTheme at composition time. The loading and error fields
 * are typed as extensions on Coil's SubcomposeAsyncImageScope and take the matching
 * AsyncImagePainter state.
 */
package com.dradalin.ui.core.avatar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import colorext.editIconColor
import app.auth.BackgroundModifiers
import app.auth.ForegroundColors
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageScope
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.avatarPadding
import com.dradalin.ui.core.dimens.progressIndicatorSize
import com.dradalin.ui.theme.ClerkMaterialTheme

internal object ComposableSingletons {
  /**
   * The wrappers call the private fields inside their bodies rather than being assigned them
   * directly. Object properties initialize top to bottom, so a direct reference here would capture
   * the later fields while they are still null.
   */
  val lambdaLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
    @Composable
    { loadingContent(it) }

  val lambdaEditIcon: @Composable () -> Unit = @Composable { editIconButton() }

  val lambdaTakePhoto: @Composable () -> Unit = @Composable { takePhotoText() }

  val lambdaChoosePhoto: @Composable () -> Unit = @Composable { choosePhotoText() }

  val lambdaRemovePhoto: @Composable () -> Unit = @Composable { removePhotoText() }

  val lambdaError: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
    @Composable
    { errorContent(it) }

  val lambdaAvatarPreview: @Composable () -> Unit = @Composable { avatarPreview() }

  private val loadingContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
    @Composable {
      // The Loading state argument is ignored; only a fixed-size spinner is shown.
      CircularProgressIndicator(modifier = Modifier.size(progressIndicatorSize))
    }

  private val removePhotoText: @Composable () -> Unit =
    @Composable {
      Text(
        text = stringResource(R.string.remove_photo),
        color = ClerkMaterialTheme.colors.palette.danger!!,
        style = ClerkMaterialTheme.typography.bodyLarge,
      )
    }

  private val takePhotoText: @Composable () -> Unit =
    @Composable {
      Text(
        text = stringResource(R.string.take_a_photo),
        style = ClerkMaterialTheme.typography.bodyLarge,
      )
    }

  private val editIconButton: @Composable () -> Unit =
    @Composable {
      Box(contentAlignment = Alignment.Center) {
        Icon(
          painter = painterResource(R.drawable.ic_edit),
          contentDescription = stringResource(R.string.edit_avatar),
          tint = ClerkMaterialTheme.colors.palette.editIconColor,
        )
      }
    }

  private val choosePhotoText: @Composable () -> Unit =
    @Composable {
      Text(
        text = stringResource(R.string.choose_photo),
        style = ClerkMaterialTheme.typography.bodyLarge,
      )
    }

  private val errorContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
    @Composable {
      Icon(
        painter = painterResource(R.drawable.ic_organization),
        contentDescription = null,
        tint = ForegroundColors.foregroundColor(ClerkMaterialTheme.colors.palette),
      )
    }

  private val avatarPreview: @Composable () -> Unit =
    @Composable {
      Box(
        modifier = BackgroundModifiers.backgroundModifier(ClerkMaterialTheme.colors.palette, Modifier).padding(avatarPadding),
        contentAlignment = Alignment.TopStart,
      ) {
        AvatarView(
          null,
          size = AvatarSize.X_LARGE,
          shape = CircleShape,
          type = AvatarType.USER,
          showBorder = true,
        )
      }
    }
}
