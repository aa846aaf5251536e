package app.accounts

import com.dradalin.ui.userprofile.connectedaccount.AddConnectedAccountViewModel

/**
 * Runs the Google One Tap handling of [model] and returns its result.
 */
internal class GoogleOneTapContinuation(private val model: AddConnectedAccountViewModel) {
  /**
   * Suspends until the model finishes; its exceptions reach the caller unchanged.
   */
  suspend fun run() = model.handleGoogleOneTap()
}
