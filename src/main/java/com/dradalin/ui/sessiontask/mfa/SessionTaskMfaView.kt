/*
 * Drives a required multi-factor setup task as a small state machine held in composition: one
 * remembered step value picks which screen is shown, and each screen moves the flow forward or
 * back by passing a new step through a shared onStepChange callback. The flow usually starts at
 * method choice, goes through adding a factor or phone number and verifying it, and may end at
 * backup codes before returning to method choice. Completion does not depend on the step. It comes
 * from watching the session and firing onAuthComplete once forced MFA is no longer required.
 */
package com.dradalin.ui.sessiontask.mfa

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.dradalin.api.Clerk
import com.dradalin.api.session.requiresForcedMfa
import com.dradalin.ui.R
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.button.standard.ClerkButtonConfiguration
import com.dradalin.ui.core.button.standard.ClerkButtonDefaults
import com.dradalin.ui.core.dimens.screenTopPadding
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.signin.help.SignInGetHelpView
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.mfa.AddMfaCallbacks
import com.dradalin.ui.userprofile.mfa.UserProfileAddMfaView
import com.dradalin.ui.userprofile.mfa.ViewType
import com.dradalin.ui.userprofile.phone.UserProfileAddPhoneView
import com.dradalin.ui.userprofile.security.BackupCodesView
import com.dradalin.ui.userprofile.security.MfaType
import com.dradalin.ui.userprofile.security.toVerifyMode
import com.dradalin.ui.userprofile.verify.Mode
import com.dradalin.ui.userprofile.verify.UserProfileVerifyBottomSheetContent
import com.dradalin.ui.userprofile.verify.VerifyBottomSheetMode

import flow.MfaFlowStep

import kotlinx.collections.immutable.toImmutableList

@Composable
internal fun SessionTaskMfaView(modifier: Modifier = Modifier, onAuthComplete: () -> Unit) {
  // The lifecycle-aware collection stops observing while the host lifecycle is below its started
  // state, so completion is only noticed while the screen is active.
  val sessionState = Clerk.sessionFlow.collectAsStateWithLifecycle()
  // The step is held with remember, so it survives recomposition but not a configuration change,
  // where the flow restarts at method choice.
  val flowStep: MutableState<MfaFlowStep> = remember { mutableStateOf(FlowStep.ChooseMethod) }

  // Keyed on the flag so the check reruns only when it changes. For example, going from true to
  // false calls onAuthComplete once. A null session gives null, which is not false, so nothing
  // fires.
  LaunchedEffect(sessionState.value?.requiresForcedMfa) {
    // The task is finished once the session no longer requires forced MFA.
    if (sessionState.value?.requiresForcedMfa == false) onAuthComplete()
  }

  // The effect above is registered before this early return, so completion can still fire even
  // when no method is enabled and only the help view is shown.
  if (!Clerk.mfaPhoneCodeIsEnabled && !Clerk.mfaAuthenticatorAppIsEnabled) {
    SignInGetHelpView(modifier)
    return
  }

  ClerkMaterialTheme {
    // The background is painted before the caller's modifier is chained, so caller modifiers wrap
    // an already filled surface. The palette background must be non-null, or the double-bang
    // throws.
    SessionTaskMfaFlowContent(
      step = flowStep.value,
      modifier =
        Modifier.fillMaxSize()
          .background(ClerkMaterialTheme.colors.palette.background!!)
          .then(modifier),
      onStepChange = { flowStep.value = it },
    )
  }
}

@Composable
private fun SessionTaskMfaFlowContent(
  step: MfaFlowStep,
  modifier: Modifier = Modifier,
  onStepChange: (MfaFlowStep) -> Unit,
) {
  // Method choice is rendered directly through its own scaffold. Every other step is wrapped in
  // the shared container for insets and top spacing.
  when (step) {
    FlowStep.ChooseMethod -> ChooseMethodStep(modifier, onStepChange)
    is FlowStep.AddMfa ->
      SessionTaskMfaStepContainer(modifier) { AddMfaStep(step.viewType, onStepChange) }
    FlowStep.AddPhoneNumber ->
      SessionTaskMfaStepContainer(modifier) { AddPhoneNumberStep(onStepChange) }
    is FlowStep.Verify ->
      SessionTaskMfaStepContainer(modifier) { VerifyStep(step.mode, onStepChange) }
    is FlowStep.BackupCodes ->
      SessionTaskMfaStepContainer(modifier) { BackupCodesStep(step, onStepChange) }
  }
}

@Composable
private fun SessionTaskMfaStepContainer(
  modifier: Modifier = Modifier,
  content: @Composable () -> Unit,
) {
  // Status bar padding is applied first and the screen top padding is added below it, so step
  // content never sits under the system bar.
  Box(
    modifier = modifier.fillMaxSize().statusBarsPadding().padding(top = screenTopPadding),
    contentAlignment = Alignment.TopStart,
  ) {
    content()
  }
}

@Composable
private fun ChooseMethodStep(modifier: Modifier = Modifier, onStepChange: (MfaFlowStep) -> Unit) {
  ClerkThemedAuthScaffold(
    title = stringResource(R.string.set_up_two_step_verification),
    modifier = modifier,
    subtitle =
      stringResource(
        R.string.choose_which_method_you_prefer_to_protect_your_account_with_an_extra_layer_of_security
      ),
    hasBackButton = false,
  ) {
    SessionTaskMfaMethodButtons(
      showSms = Clerk.mfaPhoneCodeIsEnabled,
      showAuthenticatorApp = Clerk.mfaAuthenticatorAppIsEnabled,
      onViewTypeSelected = { onStepChange(FlowStep.AddMfa(it)) },
    )
  }
}

@Composable
private fun SessionTaskMfaMethodButtons(
  showSms: Boolean,
  showAuthenticatorApp: Boolean,
  onViewTypeSelected: (ViewType) -> Unit,
) {
  // Each button is shown only when the matching MFA method is enabled. Both, either or neither may
  // appear.
  if (showSms) {
    SessionTaskMfaMethodButton(
      text = stringResource(R.string.sms_code),
      onClick = { onViewTypeSelected(ViewType.Sms) },
      iconRes = R.drawable.ic_phone,
    )
  }

  if (showAuthenticatorApp) {
    // This spacer is emitted whenever the authenticator button is shown, including when the SMS
    // button above it is hidden.
    Spacers.Vertical.Spacer12()
    SessionTaskMfaMethodButton(
      text = stringResource(R.string.authenticator_application),
      onClick = { onViewTypeSelected(ViewType.AuthenticatorApp) },
      iconRes = R.drawable.ic_key,
    )
  }
}

@Composable
private fun SessionTaskMfaMethodButton(text: String, onClick: () -> Unit, @DrawableRes iconRes: Int) {
  ClerkButton(
    text = text,
    onClick = onClick,
    modifier = Modifier.fillMaxWidth(),
    configuration =
      ClerkButtonDefaults.configuration(
        style = ClerkButtonConfiguration.ButtonStyle.Secondary,
        emphasis = ClerkButtonConfiguration.Emphasis.High,
      ),
    icon =
      ClerkButtonDefaults.icons(
        tint = ClerkMaterialTheme.colors.palette.mutedForeground!!,
        iconRes = iconRes,
      ),
  )
}

@Composable
private fun AddMfaStep(type: ViewType, onStepChange: (MfaFlowStep) -> Unit) {
  // Back and the SMS-code-sent callback both return to method choice, while onDone moves on to
  // adding a phone number. Backup codes from this view are always tagged as phone-code type.
  UserProfileAddMfaView(
    type = type,
    callbacks =
      AddMfaCallbacks(
        onBack = { onStepChange(FlowStep.ChooseMethod) },
        onBackupCodesReceived = { codes ->
          onStepChange(FlowStep.BackupCodes(codes, MfaType.PhoneCode))
        },
        onSmsCodeSent = { onStepChange(FlowStep.ChooseMethod) },
        onDone = { onStepChange(FlowStep.AddPhoneNumber) },
        onVerifyModeSelected = { onStepChange(FlowStep.Verify(it.toVerifyMode())) },
      ),
  )
}

@Composable
private fun AddPhoneNumberStep(onStepChange: (MfaFlowStep) -> Unit) {
  UserProfileAddPhoneView(
    onContinue = { mode: Mode.Phone -> onStepChange(FlowStep.Verify(mode.toVerifyMode())) },
    onBack = { onStepChange(FlowStep.ChooseMethod) },
  )
}

@Composable
private fun VerifyStep(mode: VerifyBottomSheetMode, onStepChange: (MfaFlowStep) -> Unit) {
  UserProfileVerifyBottomSheetContent(
    mode = mode,
    onVerified = { codes: List<String>? ->
      val mfaType =
        when (mode) {
          is VerifyBottomSheetMode.Email,
          is VerifyBottomSheetMode.Phone -> MfaType.PhoneCode

          VerifyBottomSheetMode.Totp -> MfaType.AuthenticatorApp
        }

      // Backup codes are only shown when verification produced some.
      onStepChange(
        if (!codes.isNullOrEmpty()) FlowStep.BackupCodes(codes, mfaType)
        else FlowStep.ChooseMethod)
    },
    onBack = { onStepChange(FlowStep.ChooseMethod) },
  )
}

@Composable
private fun BackupCodesStep(step: FlowStep.BackupCodes, onStepChange: (MfaFlowStep) -> Unit) {
  // The step's plain list is copied into an immutable list before being handed to the view.
  // Finishing returns to method choice, and the session watcher above decides when the task is
  // complete.
  BackupCodesView(
    codes = step.codes.toImmutableList(),
    type = step.mfaType,
    onDone = { onStepChange(FlowStep.ChooseMethod) },
  )
}
