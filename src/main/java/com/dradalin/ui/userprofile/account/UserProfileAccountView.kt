/*
 * Builds the account screen of the user profile. The public entry reads the current user's image
 * URL, full name and username from Clerk and hands them to a private implementation, which draws a
 * themed scaffold. The scaffold body holds an avatar header followed by the profile section rows.
 * Its footer holds the account section rows, where sign-out is carried out through the view model.
 * Both row sections pass the caller's custom rows to buildRenderedRows together with a section tag
 * and that section's built-in rows. Clicks on built-in profile rows go out as UserProfileAction
 * values through onClick, and clicks on custom rows go out as the row's id through
 * onCustomRowClick.
 */
package com.dradalin.ui.userprofile.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dradalin.api.Clerk
import com.dradalin.api.user.fullName
import com.dradalin.ui.R
import com.dradalin.ui.core.avatar.AvatarSize
import com.dradalin.ui.core.avatar.AvatarType
import com.dradalin.ui.core.avatar.AvatarView
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.button.standard.ClerkButtonConfiguration
import com.dradalin.ui.core.button.standard.ClerkButtonDefaults
import com.dradalin.ui.core.dimens.dividerThickness
import com.dradalin.ui.core.dimens.scaffoldPadding
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.core.scaffold.ClerkThemedProfileScaffold
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.custom.CustomRowView
import com.dradalin.ui.userprofile.custom.UserProfileCustomRow
import com.dradalin.ui.userprofile.custom.UserProfileListRow
import com.dradalin.ui.userprofile.custom.UserProfileRow
import com.dradalin.ui.userprofile.custom.UserProfileSection
import com.dradalin.ui.userprofile.custom.buildRenderedRows
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import app.auth.ForegroundColors

/**
 * Displays the user profile account view using the current user from the global [Clerk]
 * instance.
 *
 * It extracts the user's image, full name and username internally. Custom rows follow the
 * configured ordering and placement metadata.
 *
 * @param onClick Callback triggered when a built-in profile action row is clicked.
 * @param onBackPressed Callback triggered when the back action is invoked.
 * @param onClickEdit Callback triggered when the edit action is clicked.
 * @param modifier [Modifier] applied to the root scaffold container.
 * @param list Custom rows placed into the profile and account sections.
 * @param onCustomRowClick Callback triggered when a custom row is clicked.
 */
@Suppress("RestrictedApi")
@Composable
public fun UserProfileAccountView(
    onClick: (UserProfileAction) -> Unit,
    onBackPressed: () -> Unit,
    onClickEdit: () -> Unit,
    modifier: Modifier = Modifier,
    list: ImmutableList<UserProfileCustomRow> = persistentListOf(),
    onCustomRowClick: (String) -> Unit = {},
) {
    // Clerk.user is read once per field, and when it is null all three values become null, so the
    // header shows the avatar with a null URL and no name or username text.
    val imageUrl = Clerk.user?.imageUrl
    val fullName = Clerk.user?.fullName()
    val username = Clerk.user?.username

    // No model is passed here, so the implementation's default obtains UserProfileAccountViewModel
    // through viewModel(), which returns the instance held by the nearest ViewModelStoreOwner.
    UserProfileAccountViewImpl(
        fullName = fullName,
        username = username,
        onClick = onClick,
        onBackPressed = onBackPressed,
        onClickEdit = onClickEdit,
        modifier = modifier,
        imageUrl = imageUrl,
        list = list,
        onCustomRowClick = onCustomRowClick,
    )
}

/**
 * Takes the user fields as plain parameters rather than reading Clerk itself, so everything it
 * draws depends only on its arguments and the view model.
 */
@Suppress("RestrictedApi")
@Composable
private fun UserProfileAccountViewImpl(
    fullName: String?,
    username: String?,
    onClick: (UserProfileAction) -> Unit,
    onBackPressed: () -> Unit,
    onClickEdit: () -> Unit,
    modifier: Modifier = Modifier,
    imageUrl: String? = null,
    model: UserProfileAccountViewModel = viewModel<UserProfileAccountViewModel>(),
    list: ImmutableList<UserProfileCustomRow> = persistentListOf(),
    onCustomRowClick: (String) -> Unit = {},
) {
    // Wrapping everything in ClerkMaterialTheme makes the ClerkMaterialTheme.colors,
    // computedColors and typography reads in the children below resolve inside this theme.
    ClerkMaterialTheme {
        ClerkThemedProfileScaffold(
            modifier = modifier,
            hasBackButton = true,
            title = stringResource(R.string.account),
            onBackPressed = onBackPressed,
            horizontalPadding = scaffoldPadding,
            containerColor = ClerkMaterialTheme.colors.palette.muted!!,
            footer = {
                AccountSectionRows(model = model, list = list, onCustomRowClick = onCustomRowClick)
            },
        ) {
            Spacers.Vertical.Spacer32()

            AvatarHeaderView(
                fullName = fullName,
                username = username,
                imageUrl = imageUrl,
                onClickEdit = onClickEdit,
            )

            // Standard profile rows section
            ProfileSectionRows(onClick = onClick, list = list, onCustomRowClick = onCustomRowClick)
        }
    }
}

/**
 * Renders the avatar header in profile scaffold content. In view mode the name, username and an
 * edit button are shown below the avatar.
 */
@Suppress("RestrictedApi")
@Composable
private fun AvatarHeaderView(
    fullName: String?,
    username: String?,
    imageUrl: String?,
    mode: AvatarMode = AvatarMode.VIEW,
    onClickEdit: () -> Unit,
) {
    // Blank values count as absent: a name of only spaces becomes null, so it is not shown and the
    // username case is tried instead.
    val fullNameOrNull = fullName?.takeIf { it.isNotBlank() }
    val usernameOrNull = username?.takeIf { it.isNotBlank() }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AvatarView(
            imageUrl = imageUrl,
            size = AvatarSize.X_LARGE,
            shape = CircleShape,
            type = AvatarType.USER,
        )
        Spacers.Vertical.Spacer12()
        // The only call in this file passes no mode, so it stays at VIEW and this branch runs; any
        // other mode skips the name, username and edit button, leaving only the avatar, spacing
        // and divider.
        if (mode == AvatarMode.VIEW) {
            // Worked cases: with a full name "Full Name" and username "user1", the title shows
            // "Full Name" and a muted "user1" line sits below it. With no full name and "user1",
            // "user1" alone takes the title style. With both absent, no text is drawn and the edit
            // button follows the avatar directly.
            when {
                fullNameOrNull != null -> {
                    Text(
                        text = fullNameOrNull,
                        color = ForegroundColors.foregroundColor(ClerkMaterialTheme.colors.palette),
                        style = ClerkMaterialTheme.typography.titleLarge.withMediumWeight(),
                    )
                    // The username appears as a secondary line only when a full name is present;
                    // otherwise the next branch promotes it to the title.
                    usernameOrNull?.let {
                        Spacers.Vertical.Spacer4()
                        Text(
                            text = it,
                            color = ClerkMaterialTheme.colors.palette.mutedForeground!!,
                            style = ClerkMaterialTheme.typography.bodyMedium,
                        )
                    }
                }

                usernameOrNull != null -> {
                    Text(
                        text = usernameOrNull,
                        color = ForegroundColors.foregroundColor(ClerkMaterialTheme.colors.palette),
                        style = ClerkMaterialTheme.typography.titleLarge.withMediumWeight(),
                    )
                }
            }

            Spacers.Vertical.Spacer8()
            // In VIEW mode the edit button is shown whether or not any name text was drawn, and it
            // is at least 120dp wide.
            ClerkButton(
                stringResource(R.string.edit_profile),
                onClickEdit,
                Modifier.defaultMinSize(minWidth = 120.dp),
                true,
                configuration =
                    ClerkButtonDefaults.configuration(
                        ClerkButtonConfiguration.ButtonStyle.Secondary,
                        ClerkButtonConfiguration.Emphasis.High,
                    ),
            )
        }

        // This divider closes the header, so the first profile row below it sits between two
        // dividers.
        Spacers.Vertical.Spacer32()
        HorizontalDivider(
            thickness = dividerThickness,
            color = ClerkMaterialTheme.computedColors.divider,
        )
    }
}

/**
 * Renders a column of profile action rows, each followed by a divider.
 */
@Suppress("RestrictedApi")
@Composable
private fun ProfileSectionRows(
    onClick: (UserProfileAction) -> Unit,
    list: ImmutableList<UserProfileCustomRow>,
    onCustomRowClick: (String) -> Unit,
) {
    // The profile section's defaults are ManageAccount then Security; buildRenderedRows also gets
    // this section's tag and the full custom list, and its result is read as UserProfileListRow
    // entries that are either BuiltIn or Custom.
    buildRenderedRows(
        listOf(UserProfileRow.ManageAccount, UserProfileRow.Security),
        UserProfileSection.Profile,
        list,
    ).let {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Every entry, built-in or custom, gets its own trailing divider.
            it.forEach { row ->
                when (row) {
                    is UserProfileListRow.BuiltIn -> {
                        // Each built-in profile row maps to its own UserProfileAction, so the
                        // caller tells Manage account and Security apart by the action it
                        // receives.
                        when (row.row) {
                            UserProfileRow.ManageAccount ->
                                UserProfileIconActionRow(
                                    iconRes = R.drawable.ic_user,
                                    text = stringResource(R.string.manage_account),
                                    onClick = { onClick(UserProfileAction.Profile) },
                                )

                            UserProfileRow.Security ->
                                UserProfileIconActionRow(
                                    iconRes = R.drawable.ic_lock,
                                    text = stringResource(R.string.security),
                                    onClick = { onClick(UserProfileAction.Security) },
                                )

                            // SignOut has no rendering in this section; if buildRenderedRows ever
                            // returned it here, only its trailing divider would appear.
                            UserProfileRow.SignOut -> Unit
                        }
                    }

                    is UserProfileListRow.Custom -> {
                        // Custom rows report only their id, leaving the caller to decide what a
                        // click does.
                        CustomRowView(
                            row = row.row,
                            onClick = { onCustomRowClick(row.row.id) },
                        )
                    }
                }

                HorizontalDivider(
                    thickness = dividerThickness,
                    color = ClerkMaterialTheme.computedColors.divider,
                )
            }
        }
    }
}

/**
 * Renders the account section rows (sign out and custom rows), separated by dividers.
 */
@Composable
private fun AccountSectionRows(
    model: UserProfileAccountViewModel,
    list: ImmutableList<UserProfileCustomRow>,
    onCustomRowClick: (String) -> Unit,
) {
    // In the account section each divider comes before its row, and the final divider after the
    // loop closes the list, so n rows draw n+1 dividers; with no rows a single divider still
    // appears.
    buildRenderedRows(
        listOf(UserProfileRow.SignOut),
        UserProfileSection.Account,
        list,
    ).forEach { row ->
        HorizontalDivider(
            thickness = dividerThickness,
            color = ClerkMaterialTheme.computedColors.divider,
        )
        // The built-in row is not inspected further, so any BuiltIn entry renders as sign-out,
        // matching the single built-in row passed in above.
        when (row) {
            is UserProfileListRow.BuiltIn -> {
                // Sign-out goes to model.signOut() directly, so the caller's onClick never
                // receives a sign-out action.
                UserProfileIconActionRow(
                    iconRes = R.drawable.ic_sign,
                    text = stringResource(R.string.log_out),
                    color = ClerkMaterialTheme.colors.palette.background!!,
                    onClick = { model.signOut() },
                )
            }

            is UserProfileListRow.Custom -> {
                CustomRowView(
                    row = row.row,
                    onClick = { onCustomRowClick(row.row.id) },
                )
            }
        }
    }
    // This closing divider runs after the loop, so the last row is also bounded below.
    HorizontalDivider(
        thickness = dividerThickness,
        color = ClerkMaterialTheme.computedColors.divider,
    )
}
