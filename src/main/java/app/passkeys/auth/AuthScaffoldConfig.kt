/*
 * Bundles the texts, an optional identifier with its click handler, and the spacing after it.
 */
package app.passkeys.auth

import androidx.compose.ui.unit.Dp

data class AuthScaffoldConfig(
    val title: String,
    val subtitle: String?,
    val identifier: String?,
    val onClickIdentifier: () -> Unit,
    val spacingAfterIdentifier: Dp,
)
