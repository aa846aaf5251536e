/*
 * Previews ClerkTextField across combinations of value, label, placeholder, supporting text and a
 * leading search or trailing cross icon. The first preview shows them in the plain state inside a
 * LazyColumn. The second shows the same set with isSuccessful set, inside a regular Column. Both
 * use the same theme background, padding and spacing. Every onValueChange is a no-op, so each
 * field stays at the value given.
 */
package com.dradalin.ui.core.input

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.defaultPadding
import com.dradalin.ui.core.dimens.defaultSpacing
import com.dradalin.ui.theme.ClerkMaterialTheme
import androidx.compose.foundation.background

/**
 * Seven plain-state variants, one per item block. LazyColumn composes only the items that fit in
 * its visible height, so a short preview frame may leave the later items unrendered.
 */
@Preview
@Composable
private fun drawLazyColumnPreview() {
    // spacedBy puts defaultSpacing between items and, when the items are shorter than the list,
    // centres the group vertically.
    LazyColumn(
        modifier = Modifier.background(ClerkMaterialTheme.colors.background).padding(defaultPadding),
        verticalArrangement = Arrangement.spacedBy(defaultSpacing, Alignment.CenterVertically),
    ) {
        // cross right icon, with value
        item {
            // A value with a trailing cross. The next item differs only in having an empty value,
            // so together the pair isolates the effect of having no input.
            ClerkTextField(
                value = "Input",
                onValueChange = {},
                trailingIcon = R.drawable.ic_cross,
                label = "Label",
                supportingMessage = "Supporting text",
            )
        }

        // cross right icon, without value
        item {
            ClerkTextField(
                value = "",
                onValueChange = {},
                trailingIcon = R.drawable.ic_cross,
                label = "Label",
                supportingMessage = "Supporting text",
            )
        }

        // No icons, with placeholder
        item {
            // The placeholder is supplied alongside a non-empty value, so whether it shows depends
            // on how ClerkTextField treats a placeholder when text is present.
            ClerkTextField(
                value = "Input",
                onValueChange = {},
                label = "Label",
                placeholder = "Placeholder",
                supportingMessage = "Supporting text",
            )
        }

        // Search icon, without value
        item {
            // The only variant with a leading icon and no trailing one.
            ClerkTextField(
                value = "",
                onValueChange = {},
                leadingIcon = R.drawable.ic_search,
                label = "Label",
                supportingMessage = "Supporting text",
            )
        }

        // Default state
        item {
            // Passes every optional argument this preview uses. The next item repeats it with an
            // empty value.
            ClerkTextField(
                value = "Input",
                onValueChange = {},
                leadingIcon = R.drawable.ic_search,
                trailingIcon = R.drawable.ic_cross,
                label = "Label",
                supportingMessage = "Supporting text",
            )
        }

        // Both search and cross icons, no value
        item {
            ClerkTextField(
                value = "",
                onValueChange = {},
                leadingIcon = R.drawable.ic_search,
                trailingIcon = R.drawable.ic_cross,
                label = "Label",
                supportingMessage = "Supporting text",
            )
        }

        // No icons, no placeholder
        item {
            // Identical to the placeholder item except that the placeholder is omitted, so the two
            // differ in that argument alone.
            ClerkTextField(
                value = "Input",
                onValueChange = {},
                label = "Label",
                supportingMessage = "Supporting text",
            )
        }
    }
}

/**
 * Repeats the seven variants of the list preview in the same order, each with isSuccessful = true,
 * so the two previews can be compared one for one.
 */
@Preview
@Composable
private fun drawSuccessfulStatesPreview() {
    // A plain Column composes every field at once, unlike the lazy list above. Background, padding
    // and spacing match it, so only the isSuccessful flag differs.
    Column(
        modifier = Modifier.background(ClerkMaterialTheme.colors.background).padding(defaultPadding),
        verticalArrangement = Arrangement.spacedBy(defaultSpacing, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start,
    ) {
        // Cross right icon, with value
        ClerkTextField(
            value = "Input",
            onValueChange = {},
            trailingIcon = R.drawable.ic_cross,
            label = "Label",
            supportingMessage = "Supporting text",
            isSuccessful = true,
        )

        // Cross right icon, without value
        ClerkTextField(
            value = "",
            onValueChange = {},
            trailingIcon = R.drawable.ic_cross,
            label = "Label",
            supportingMessage = "Supporting text",
            isSuccessful = true,
        )

        // No icons, with placeholder
        ClerkTextField(
            value = "Input",
            onValueChange = {},
            label = "Label",
            placeholder = "Placeholder",
            supportingMessage = "Supporting text",
            isSuccessful = true,
        )

        // Search icon, without value
        ClerkTextField(
            value = "",
            onValueChange = {},
            leadingIcon = R.drawable.ic_search,
            label = "Label",
            supportingMessage = "Supporting text",
            isSuccessful = true,
        )

        // Search and cross icons, with value
        ClerkTextField(
            value = "Input",
            onValueChange = {},
            leadingIcon = R.drawable.ic_search,
            trailingIcon = R.drawable.ic_cross,
            label = "Label",
            supportingMessage = "Supporting text",
            isSuccessful = true,
        )

        // Search and cross icons, without value
        ClerkTextField(
            value = "",
            onValueChange = {},
            leadingIcon = R.drawable.ic_search,
            trailingIcon = R.drawable.ic_cross,
            label = "Label",
            supportingMessage = "Supporting text",
            isSuccessful = true,
        )

        // No icons, no placeholder
        ClerkTextField(
            value = "Input",
            onValueChange = {},
            label = "Label",
            supportingMessage = "Supporting text",
            isSuccessful = true,
        )
    }
}
