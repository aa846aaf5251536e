/*
 * Shared spacing, size and thickness constants for the UI. The named values alias steps of the dp
 * scale, so changing one step changes every alias built on it; for example, screenPadding and
 * sectionTopPadding both follow dp24.
 */
package com.dradalin.ui.core.dimens

import androidx.compose.ui.unit.dp

internal val dp4 = 4.dp
internal val dp8 = 8.dp
internal val dp12 = 12.dp
internal val dp16 = 16.dp
internal val dp20 = 20.dp
internal val dp24 = 24.dp
internal val dp32 = 32.dp
internal val dividerThickness = 1.dp
internal val scaffoldPadding = dp16
internal val screenPadding = dp24
internal val screenTopPadding = dp32
internal val sectionHorizontalPadding = dp24
internal val sectionTopPadding = dp24
internal val avatarPadding = dp16
internal val progressIndicatorSize = dp24
internal val defaultPadding = dp16
internal val defaultSpacing = dp8
internal val borderWidth = 1.dp
internal val buttonDefaultElevation = 1.dp
internal val buttonHeight = 48.dp
internal val horizontalSpacing = dp8
internal val verticalSpacing = dp4
internal val iconSize = dp20
