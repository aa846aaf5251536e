/*
 * Names the steps of the two-step setup flow as one sealed type, so a when over FlowStep must
 * handle each step. Steps that need data carry it, such as the view type, the verify mode, or
 * backup codes.
 */
package com.dradalin.ui.sessiontask.mfa

import com.dradalin.ui.userprofile.mfa.ViewType
import com.dradalin.ui.userprofile.security.MfaType
import com.dradalin.ui.userprofile.verify.VerifyBottomSheetMode
import flow.MfaFlowStep

/** The steps of the session task's two-step setup. */
internal sealed interface FlowStep : MfaFlowStep {
    data object ChooseMethod : FlowStep

    data object AddPhoneNumber : FlowStep

    data class AddMfa(val viewType: ViewType) : FlowStep

    data class Verify(val mode: VerifyBottomSheetMode) : FlowStep

    data class BackupCodes(val codes: List<String>, val mfaType: MfaType) : FlowStep
}
