package com.dradalin.ui.userprofile.security.device

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State

/**
 * Side-effect handler that observes the [state] and forwards [DeviceViewModel.State.Error] messages
 * to [onError].
 */
@Composable
private fun ErrorStateEffect(
    onError: (String) -> Unit,
    state: State<DeviceViewModel.State>,
) {
    // Keyed on the current state, so onError runs once per distinct state value; an equal Error
    // repeated does not fire again.
    LaunchedEffect(state.value) {
        (state.value as? DeviceViewModel.State.Error)?.let { errState -> onError(errState.message!!) }
    }
}
