/*
 * Provides the library's text inputs on top of Material's OutlinedTextField: a general single-line
 * field, a phone-number field that only presets its label, and a code field that keeps its own
 * text and filters what is typed. Each optional label, placeholder, icon and supporting message
 * becomes a slot only when it is given.
 */
package com.dradalin.ui.core.input

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.dradalin.ui.R
import com.dradalin.ui.theme.ClerkMaterialTheme

/**
 * The supporting-message color when isSuccessful; otherwise the theme's mutedForeground is used.
 */
private val SuccessColor = Color(0xFF15803D)

/** A single-line outlined field; the supporting message turns green when [isSuccessful]. */
@Composable
internal fun ClerkTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    supportingMessage: String? = null,
    @DrawableRes leadingIcon: Int? = null,
    @DrawableRes trailingIcon: Int? = null,
    isSuccessful: Boolean = false,
) {
    val messageColor = if (isSuccessful) SuccessColor else ClerkMaterialTheme.colors.palette.mutedForeground!!
    // A null label, placeholder, icon or message becomes a null slot lambda rather than an empty
    // Text, so Material draws nothing there. fillMaxWidth is appended after the caller's modifier.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = label?.let { { Text(it) } },
        placeholder = placeholder?.let { { Text(it) } },
        leadingIcon = leadingIcon?.let { { Icon(painterResource(it), contentDescription = null) } },
        trailingIcon = trailingIcon?.let { { Icon(painterResource(it), contentDescription = null) } },
        supportingText = supportingMessage?.let { { Text(it, color = messageColor) } },
        singleLine = true,
        shape = ClerkMaterialTheme.shape,
    )
}

@Composable
internal fun ClerkPhoneNumberField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    supportingMessage: String? = null,
) {
    // Only the label differs from ClerkTextField; the typed value is passed through without
    // formatting or filtering.
    ClerkTextField(value, onValueChange, modifier, label = stringResource(R.string.phone_number), supportingMessage = supportingMessage)
}

/** A six-digit code; [onInfoClick] is for a person who got no code. */
@Composable
internal fun ClerkCodeInputField(onValueChange: (String) -> Unit, onInfoClick: () -> Unit, modifier: Modifier = Modifier) {
    // The code lives in remembered state here, so the field only ever shows the filtered value,
    // and the caller receives each accepted value through onValueChange.
    var code by remember { mutableStateOf("") }
    Column(modifier) {
        // Each edit keeps only digits, at most six of them, before storing and reporting; for
        // example, pasting "12-34 567" gives "123456".
        ClerkTextField(
            value = code,
            onValueChange = { typed ->
                code = typed.filter(Char::isDigit).take(6)
                onValueChange(code)
            },
            placeholder = "000000",
        )
        // The resend prompt only calls onInfoClick and starts no resend itself.
        TextButton(onClick = onInfoClick) { Text(stringResource(R.string.didn_t_receive_a_code_resend)) }
    }
}
