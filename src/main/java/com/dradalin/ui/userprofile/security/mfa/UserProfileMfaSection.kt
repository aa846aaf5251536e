/*
 * Builds the two-step verification section of the user profile. The public composable reads the
 * current user from Clerk's flow, turns their second-factor phone numbers, authenticator app and
 * backup codes into an immutable list of items, and passes it to a private layout composable. That
 * layout only renders: an uppercase heading, one row per item, and a button that calls onAdd.
 */
package com.dradalin.ui.userprofile.security.mfa

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import colors.textColorFor

import androidx.compose.foundation.background

import mfaitem.UserProfileMfaItem

import com.dradalin.api.Clerk
import com.dradalin.api.phonenumber.PhoneNumber
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.sectionHorizontalPadding
import com.dradalin.ui.core.dimens.sectionTopPadding
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.common.UserProfileButtonRow

import java.util.Locale

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

@Composable
internal fun UserProfileMfaSection(modifier: Modifier = Modifier, onAdd: () -> Unit) {
  // Collecting with lifecycle awareness recomposes the section whenever the user changes; a null
  // user yields no phone numbers.
  val user by Clerk.userFlow.collectAsStateWithLifecycle()
  // Default second factor first, then by creation time.
  val phoneNumbers =
    (user?.phoneNumbers ?: emptyList())
      .filter { it.reservedForSecondFactor }
      .sortedWith(
        compareByDescending<PhoneNumber> { it.defaultSecondFactor }.thenBy { it.createdAt }
      )
  val mfaItems = buildList {
    // An SMS row is primary only if its number is the default second factor and TOTP is explicitly
    // false, so a null Clerk.user leaves every SMS row non-primary.
    if (Clerk.mfaPhoneCodeIsEnabled) {
      addAll(
        phoneNumbers.map { phoneNumber ->
          UserProfileMfaItem(
            style = Style.Sms(phoneNumber),
            isPrimary = phoneNumber.defaultSecondFactor &&
              Clerk.user?.totpEnabled == false,
          )
        }
      )
    }
    // When TOTP is on, the authenticator app row claims the primary flag, which the SMS check
    // above then withholds.
    if (Clerk.user?.totpEnabled == true) {
      add(
        UserProfileMfaItem(
          style = Style.AuthenticatorApp,
          isPrimary = true,
        )
      )
    }
    // Backup codes need both the instance setting and the user's own flag, and are never marked
    // primary.
    if (
      Clerk.mfaBackupCodeIsEnabled == true &&
        Clerk.user?.backupCodeEnabled == true
    ) {
      add(
        UserProfileMfaItem(
          style = Style.BackupCodes,
          isPrimary = false,
        )
      )
    }
  }.toImmutableList()

  UserProfileMfaSectionImpl(
    items = mfaItems,
    modifier = modifier,
    onAdd = onAdd,
  )
}

@Composable
private fun UserProfileMfaSectionImpl(
  items: ImmutableList<UserProfileMfaItem>,
  modifier: Modifier = Modifier,
  onAdd: () -> Unit,
) {
  ClerkMaterialTheme {
    Column(
      modifier =
        Modifier.fillMaxWidth()
          .background(ClerkMaterialTheme.colors.background)
          .padding(top = sectionTopPadding)
          .then(modifier),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      Text(
        text = stringResource(R.string.two_step_verification).uppercase(Locale.ROOT),
        modifier = Modifier.padding(horizontal = sectionHorizontalPadding),
        color = textColorFor(ClerkMaterialTheme.colors.background),
        style = ClerkMaterialTheme.typography.bodySmall.withMediumWeight(),
      )

      // Without items, the heading sits directly above the add button with no gap.
      if (items.isNotEmpty()) {
        Spacers.Vertical.Spacer24()
      }

      Column(
        modifier = Modifier.fillMaxWidth().padding(start = sectionHorizontalPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        items.forEachIndexed { index, item ->
          UserProfileMfaRow(
            style = item.style,
            isPrimary = item.isPrimary,
          )
          // Spacers go only between rows, so three items give two spacers, after indices 0 and 1.
          if (index < items.lastIndex) {
            Spacers.Vertical.Spacer16()
          }
        }
      }
      UserProfileButtonRow(
        text = stringResource(R.string.add_two_step_verification),
        onClick = onAdd,
      )
    }
  }
}
