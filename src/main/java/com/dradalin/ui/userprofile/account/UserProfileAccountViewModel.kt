/*
 * Holds the account screen's building blocks: an icon row for action entries, and a view model
 * that signs out and deletes the signed-in account. Deletion is tracked as a state flow. It moves
 * from Idle to Loading, then to Success with the user the service returned, or to Error with its
 * message. Sign-out updates no state here.
 */
package com.dradalin.ui.userprofile.account

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.user.User
import com.dradalin.ui.core.dimens.dp16
import com.dradalin.ui.core.dimens.iconSize
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.theme.ClerkMaterialTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** What a built-in row of the account screen asks the host to open. */
public enum class UserProfileAction { Profile, Security }

internal enum class AvatarMode { VIEW }

/** A clickable row with an icon and [text]; [color] fills the row. */
@Composable
internal fun UserProfileIconActionRow(
    @DrawableRes iconRes: Int,
    text: String,
    color: Color = Color.Transparent,
    onClick: () -> Unit,
) {
    // The background comes before clickable, so the color fills the row under the ripple. The
    // padding comes last, so the 16.dp padding is inside the touch area.
    Row(
        Modifier.fillMaxWidth().background(color).clickable(onClick = onClick).padding(dp16),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, with no content description, and is tinted mutedForeground; the
        // label uses foreground and bodyLarge.
        Icon(painterResource(iconRes), contentDescription = null, Modifier.size(iconSize), tint = ClerkMaterialTheme.colors.palette.mutedForeground!!)
        Spacers.Horizontal.Spacer16()
        Text(text, color = ClerkMaterialTheme.colors.palette.foreground!!, style = ClerkMaterialTheme.typography.bodyLarge)
    }
}

internal class UserProfileAccountViewModel : ViewModel() {
    val mutableDeleteAccountState = MutableStateFlow<DeleteAccountState>(DeleteAccountState.Idle)
    val deleteAccountStateFlow: StateFlow<DeleteAccountState> = mutableDeleteAccountState.asStateFlow()

    /**
     * Runs in viewModelScope, and the result is not read, so sign-out changes no state here.
     */
    fun signOut() {
        viewModelScope.launch { Clerk.auth.signOut() }
    }

    /** Deletes the signed-in user on the service. */
    fun deleteAccount() {
        // Loading is set before launching, so the UI reacts at once.
        mutableDeleteAccountState.value = DeleteAccountState.Loading
        viewModelScope.launch {
            // With nobody signed in, a failure takes the place of the call, so the flow still ends
            // in Error and does not stay in Loading.
            mutableDeleteAccountState.value =
                when (val result = Clerk.user?.delete() ?: ClerkResult.failure("Nobody is signed in")) {
                    is ClerkResult.Success -> DeleteAccountState.Success(result.value)
                    is ClerkResult.Failure -> DeleteAccountState.Error(result.message)
                }
        }
    }

    sealed interface DeleteAccountState {
        data object Idle : DeleteAccountState

        data object Loading : DeleteAccountState

        /**
         * Carries the user that the service returned for the deletion.
         */
        data class Success(val user: User) : DeleteAccountState

        data class Error(val message: String) : DeleteAccountState
    }
}
