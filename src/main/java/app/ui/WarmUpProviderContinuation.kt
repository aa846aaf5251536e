/*
 * Keeps two spilled values, the last result and a label for resuming
 * DeviceAttestationHelper.warmUpProvider. invokeSuspend records the result and calls
 * warmUpProvider again.
 */
package app.ui

import com.dradalin.api.attestation.DeviceAttestationHelper

// Holds the suspended state of DeviceAttestationHelper.warmUpProvider.
class WarmUpProviderContinuation(
    private val instance: DeviceAttestationHelper?,
) {
    var spilledFirst: Any? = null
    var spilledSecond: Any? = null
    var result: Any? = null
    var label: Int = 0

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sets only the sign bit and leaves the lower bits of label unchanged.
        label = label or Int.MIN_VALUE
        return instance!!.warmUpProvider(null, null)
    }
}
