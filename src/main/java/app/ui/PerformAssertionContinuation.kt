/*
 * Keeps two spilled values, the last result and a label for resuming
 * DeviceAttestationHelper.performAssertion. invokeSuspend stores the result and calls
 * performAssertion again.
 */
package app.ui

import com.dradalin.api.attestation.DeviceAttestationHelper

// Holds the suspended state of DeviceAttestationHelper.performAssertion.
class PerformAssertionContinuation(
    private val instance: DeviceAttestationHelper?,
) {
    var spilledFirst: Any? = null
    var spilledSecond: Any? = null
    var result: Any? = null
    var label: Int = 0

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sets only the sign bit; the lower label bits stay as they were.
        label = label or Int.MIN_VALUE
        return instance!!.performAssertion(null, null)
    }
}
