package com.dradalin.ui.userprofile.security.mfa

import com.dradalin.api.phonenumber.PhoneNumber

/** MFA style used to render an MFA row. */
internal sealed interface Style {
    data object AuthenticatorApp : Style

    data object BackupCodes : Style

    /**
     * Only the SMS style carries per-row data, its phone number.
     */
    data class Sms(val phoneNumber: PhoneNumber) : Style
}
