package mfaitem

import com.dradalin.ui.userprofile.security.mfa.Style

/** One row of the two-step verification section. */
internal data class UserProfileMfaItem(val style: Style, val isPrimary: Boolean)
