/*
 * Collects a phone number in a field and, on Continue, passes it to PhoneNumber.create in a
 * coroutine bound to this composition. Success hands the new number to onContinue wrapped as
 * Mode.Phone. Failure shows its message under the field.
 */
package com.dradalin.ui.userprofile.phone

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dradalin.api.phonenumber.PhoneNumber
import com.dradalin.ui.R
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.input.ClerkPhoneNumberField
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.userprofile.verify.Mode
import kotlinx.coroutines.launch

/** Adds a phone number to the user; [onContinue] then verifies it. */
@Composable
internal fun UserProfileAddPhoneView(onContinue: (Mode.Phone) -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The raw text as typed. It goes unchanged to PhoneNumber.create, and the view does no
    // checking of its own.
    var number by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    ClerkThemedAuthScaffold(
        title = stringResource(R.string.add_phone_number),
        subtitle = stringResource(R.string.enter_the_phone_number_you_d_like_to_use),
        onBackPressed = onBack,
    ) {
        // The error is the field's supporting message, so it appears under the input rather than
        // as separate text.
        ClerkPhoneNumberField(number, { number = it }, supportingMessage = error)
        Spacers.Vertical.Spacer24()
        ClerkButton(stringResource(R.string.continue_text), {
            scope.launch {
                PhoneNumber.create(number).onSuccess { onContinue(Mode.Phone(it)) }.onFailure { error = it.message }
            }
        }, Modifier.fillMaxWidth())
    }
}
