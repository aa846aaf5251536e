/*
 * Renders the top app bar in three fixed setups, each inside a box painted with the theme
 * palette's background and aligned top-start. Every setup passes its own empty back callback, so
 * no tap navigates. A themed back-arrow icon and an empty composable sit alongside them.
 */
package com.dradalin.ui.core.appbar

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import app.auth.BackgroundModifiers
import app.auth.ForegroundColors

import com.dradalin.ui.R
import com.dradalin.ui.theme.ClerkMaterialTheme

/**
 * Each bar gets a separate empty function as its onBack handler.
 */
internal fun noOpBack() = Unit

internal fun noOpNavigate() = Unit

internal fun noOpAddEmail() = Unit

@Composable
internal fun emptyContent() {}

@Composable
internal fun backIconContent() {
  // The tint comes from the current palette's foreground color, so the arrow follows theme
  // changes.
  Icon(
    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
    contentDescription = stringResource(R.string.back),
    tint = ForegroundColors.foregroundColor(ClerkMaterialTheme.colors.palette),
  )
}

@Composable
internal fun navigationAppBarContent() {
  Box(
    modifier = BackgroundModifiers.backgroundModifier(ClerkMaterialTheme.colors.palette, Modifier),
    contentAlignment = Alignment.TopStart,
  ) {
    ClerkTopAppBar(
      onBack = ::noOpBack,
    )
  }
}

@Composable
internal fun appBarWithoutNavigationContent() {
  Box(
    modifier = BackgroundModifiers.backgroundModifier(ClerkMaterialTheme.colors.palette, Modifier),
    contentAlignment = Alignment.TopStart,
  ) {
    // Same wrapper as above, with the title turned off.
    ClerkTopAppBar(
      onBack = ::noOpNavigate,
      showTitle = false,
    )
  }
}

@Composable
internal fun addEmailAppBarContent() {
  Box(
    modifier = BackgroundModifiers.backgroundModifier(ClerkMaterialTheme.colors.palette, Modifier),
    contentAlignment = Alignment.TopStart,
  ) {
    // Navigation is hidden, and the title is a fixed string drawn in the palette's danger color.
    ClerkTopAppBar(
      onBack = ::noOpAddEmail,
      showNavigation = false,
      showTitle = true,
      title = "Add email address",
      titleColor = ClerkMaterialTheme.colors.palette.danger!!,
    )
  }
}
