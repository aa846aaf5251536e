/*
 * Keeps three spilled values, the last result and a label for resuming
 * DeviceAttestationHelper.prepareIntegrityTokenProvider. invokeSuspend stores the result and calls
 * that method again.
 */
package app.ui

import com.dradalin.api.attestation.DeviceAttestationHelper

// Holds the suspended state of DeviceAttestationHelper.prepareIntegrityTokenProvider.
class PrepareTokenProviderContinuation(
    private val instance: DeviceAttestationHelper?,
) {
    var spilledFirst: Any? = null
    var spilledSecond: Any? = null
    var spilledThird: Any? = null
    var result: Any? = null
    var label: Int = 0

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sets only the sign bit, so label 2 becomes Int.MIN_VALUE or 2.
        label = label or Int.MIN_VALUE
        return instance!!.prepareIntegrityTokenProvider(null, null)
    }
}
