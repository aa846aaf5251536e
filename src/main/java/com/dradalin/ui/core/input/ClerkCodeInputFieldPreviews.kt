/*
 * Shows ClerkCodeInputField on the theme background, pinned to the top-left corner below top
 * padding. The callbacks do nothing, so the preview never changes state.
 */
package com.dradalin.ui.core.input

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.dradalin.ui.core.dimens.defaultPadding
import com.dradalin.ui.theme.ClerkMaterialTheme
import androidx.compose.foundation.background

@Preview
@Composable
private fun drawCodeInputFieldPreview() {
    Box(
        modifier =
            Modifier.background(ClerkMaterialTheme.colors.background).padding(top = defaultPadding),
        contentAlignment = Alignment.TopStart,
    ) {
        // No value argument is passed, so the field's own default applies.
        ClerkCodeInputField(onValueChange = {}, onInfoClick = {})
    }
}
