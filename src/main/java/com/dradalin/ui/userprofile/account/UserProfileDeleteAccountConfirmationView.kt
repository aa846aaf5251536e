/*
 * Renders an account-deletion confirmation screen. The delete button enables only after the user
 * types DELETE, and pressing it calls the view model's deleteAccount. The screen then follows the
 * view model's delete state. Loading puts the button in its loading state, Success hands the
 * returned user to the shared profile state, and Error passes the message to onError. Each handled
 * outcome, and leaving the screen, writes Idle back into the view model's state.
 */
package com.dradalin.ui.userprofile.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dradalin.ui.R
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.button.standard.ClerkButtonConfiguration
import com.dradalin.ui.core.button.standard.ClerkButtonDefaults
import com.dradalin.ui.core.dimens.dividerThickness
import com.dradalin.ui.core.dimens.screenPadding
import com.dradalin.ui.core.input.ClerkTextField
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.LocalUserProfileState
import app.auth.BackgroundModifiers

@Composable
internal fun UserProfileDeleteAccountConfirmationView(
    onError: (String) -> Unit,
    modifier: Modifier = Modifier,
    model: UserProfileAccountViewModel = viewModel(),
    onClose: () -> Unit,
) {
    val userProfileState = LocalUserProfileState.current
    // Collection is tied to the lifecycle, so state changes are only collected, and only trigger
    // recomposition, while the screen is at least started.
    val deleteAccountState by model.deleteAccountStateFlow.collectAsStateWithLifecycle()
    // The typed text is remembered only in composition, not in the view model, so it starts empty
    // again each time this screen is composed afresh.
    var confirmationText by remember { mutableStateOf("") }

    // Keyed on the state value, so the block restarts whenever a different state arrives; Idle,
    // Loading and Error need no work here.
    LaunchedEffect(deleteAccountState) {
        when (val state = deleteAccountState) {
            is UserProfileAccountViewModel.DeleteAccountState.Success -> {
                // Going back to Idle first means a later Success arrives as a new key and is
                // handled again instead of being seen as unchanged.
                model.mutableDeleteAccountState.value = UserProfileAccountViewModel.DeleteAccountState.Idle
                // When no profile state is provided, the local is null and the user update is
                // skipped.
                userProfileState?.updateUser(state.user)
            }
            is UserProfileAccountViewModel.DeleteAccountState.Idle -> Unit
            is UserProfileAccountViewModel.DeleteAccountState.Loading -> Unit
            else -> Unit
        }
    }

    // Error gets its own effect, which only exists while the state is Error. The explicit cast
    // below is needed because a delegated property cannot be smart-cast.
    if (deleteAccountState is UserProfileAccountViewModel.DeleteAccountState.Error) {
        LaunchedEffect(deleteAccountState) {
            val state = deleteAccountState as UserProfileAccountViewModel.DeleteAccountState.Error
            onError(state.message)
            model.mutableDeleteAccountState.value = UserProfileAccountViewModel.DeleteAccountState.Idle
        }
    }

    // A Unit key makes this run once per entry into composition. onDispose clears any leftover
    // state when the screen leaves, so the next visit starts from Idle.
    DisposableEffect(Unit) {
        onDispose {
            model.mutableDeleteAccountState.value = UserProfileAccountViewModel.DeleteAccountState.Idle // Reset state
        }
    }

    ClerkMaterialTheme {
        Column(
            BackgroundModifiers.backgroundModifier(ClerkMaterialTheme.colors.palette, Modifier.fillMaxWidth())
                .then(modifier)
        ) {
            TopBar(onClose)
            HorizontalDivider(
                color = ClerkMaterialTheme.computedColors.border,
                thickness = dividerThickness,
            )
            Text(
                text = stringResource(R.string.are_you_sure_you_want_to_delete_your_account),
                modifier = Modifier.padding(horizontal = screenPadding).padding(top = screenPadding),
                color = ClerkMaterialTheme.colors.palette.danger!!,
                style = ClerkMaterialTheme.typography.bodyLarge,
            )
            Spacers.Vertical.Spacer12()

            ClerkTextField(
                value = confirmationText,
                onValueChange = { confirmationText = it },
                modifier = Modifier.padding(horizontal = screenPadding),
                placeholder = stringResource(R.string.type_delete_to_continue),
            )
            Spacers.Vertical.Spacer24()
            ClerkButton(
                text = stringResource(id = R.string.delete_account),
                onClick = { model.deleteAccount() },
                modifier = Modifier.fillMaxWidth().padding(horizontal = screenPadding),
                enabled = confirmationText == "DELETE",
                isLoading = deleteAccountState is UserProfileAccountViewModel.DeleteAccountState.Loading,
                configuration =
                    ClerkButtonDefaults.configuration(
                        style = ClerkButtonConfiguration.ButtonStyle.Negative
                    ),
            )
            Spacers.Vertical.Spacer24()
        }
    }
}

@Composable
private fun TopBar(onClose: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This icon button has no content and a no-op click. It takes space on the left opposite
        // the close button, and the two weighted spacers split the remaining width evenly around
        // the title.
        IconButton(onClick = {}) {}
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = stringResource(R.string.delete_account),
            style =
                ClerkMaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.SemiBold
                ),
        )
        Spacer(modifier = Modifier.weight(1f))
        IconButton(onClick = onClose) { Text(stringResource(R.string.close), style = ClerkMaterialTheme.typography.labelSmall) }
    }
}
