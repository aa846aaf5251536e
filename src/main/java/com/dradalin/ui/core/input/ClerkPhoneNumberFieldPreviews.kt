/*
 * Shows ClerkPhoneNumberField in four fixed states stacked in a column. These are empty, two
 * numbers with different country calling codes, and a short number paired with an error-style
 * supporting message. Every onValueChange is a no-op, so each field keeps the value passed here.
 */
package com.dradalin.ui.core.input

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.dradalin.ui.core.dimens.defaultPadding

@Preview
@Composable
private fun drawPhoneNumberFieldPreview() {
    // The background comes from the Material 3 color scheme, not from ClerkMaterialTheme.
    // defaultPadding is used both around the column and as the gap between fields.
    Column(
        modifier =
            Modifier.background(MaterialTheme.colorScheme.background)
                .fillMaxWidth()
                .padding(defaultPadding),
        verticalArrangement = Arrangement.spacedBy(defaultPadding),
        horizontalAlignment = Alignment.Start,
    ) {
        ClerkPhoneNumberField(value = "", onValueChange = {})

        // Phone number with `+1` country calling code
        ClerkPhoneNumberField(value = "+1 5551234567", onValueChange = {})

        // Phone number with `+44` country calling code
        ClerkPhoneNumberField(value = "+44 20 1234 5678", onValueChange = {})

        // The supporting message is passed in directly and nothing here checks the number, so the
        // message is shown whatever the value's format.
        ClerkPhoneNumberField(
            value = "+1 555",
            onValueChange = {},
            supportingMessage = "The value entered is in an invalid format. Please check and correct it.",
        )
    }
}
