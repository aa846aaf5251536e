/*
 * Provides the two page layouts. The profile scaffold is built on Material Scaffold with a titled
 * top bar. The sign-in scaffold is a plain scrolling column with an optional bar that has only a
 * back button. Both scroll their whole body vertically, so content must not hold another vertical
 * scroller of unbounded height.
 */
package com.dradalin.ui.core.scaffold

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import app.passkeys.auth.AuthScaffoldConfig
import com.dradalin.ui.core.appbar.ClerkTopAppBar
import com.dradalin.ui.core.dimens.dp24
import com.dradalin.ui.core.dimens.scaffoldPadding
import com.dradalin.ui.core.dimens.screenPadding
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.theme.ClerkMaterialTheme

/** A profile screen: top bar with [title], scrolling [content], then [footer] across the full width. */
@Composable
internal fun ClerkThemedProfileScaffold(
    title: String,
    modifier: Modifier = Modifier,
    hasBackButton: Boolean = true,
    onBackPressed: () -> Unit = {},
    horizontalPadding: Dp = scaffoldPadding,
    containerColor: Color = ClerkMaterialTheme.colors.background,
    footer: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    // The Scaffold's inner padding is applied before the scroll, so the scrolling column starts
    // below the top bar.
    Scaffold(
        modifier = modifier,
        topBar = { ClerkTopAppBar(onBack = onBackPressed, showNavigation = hasBackButton, title = title) },
        containerColor = containerColor,
    ) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            // Only content gets horizontalPadding; footer follows it without that padding, so it
            // can span the full width.
            Column(Modifier.fillMaxWidth().padding(horizontal = horizontalPadding), content = content)
            footer()
        }
    }
}

/** A sign-in step: [title], [subtitle], then [content], scrolling when it is taller than the screen. */
@Composable
internal fun ClerkThemedAuthScaffold(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    hasBackButton: Boolean = true,
    onBackPressed: () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    // No identifier is shown and its click does nothing, so spacingAfterIdentifier only spaces the
    // header from the content, by 24.dp.
    val config = AuthScaffoldConfig(title, subtitle, identifier = null, onClickIdentifier = {}, spacingAfterIdentifier = dp24)
    // The padding comes after verticalScroll, so it pads the scrolled content, and the back bar
    // scrolls away with the page.
    Column(modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = screenPadding)) {
        // Without a back button there is no bar at all and the title sits at the top; the bar
        // never shows a title here.
        if (hasBackButton) ClerkTopAppBar(onBack = onBackPressed, showTitle = false)
        Text(config.title, style = ClerkMaterialTheme.typography.titleLarge.withMediumWeight())
        // The 8.dp gap is drawn only when there is a subtitle.
        config.subtitle?.let {
            Spacers.Vertical.Spacer8()
            Text(it, color = ClerkMaterialTheme.colors.palette.mutedForeground!!, style = ClerkMaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(config.spacingAfterIdentifier))
        content()
    }
}
