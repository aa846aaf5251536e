/*
 * Keeps two spilled values, a result and a label for resuming
 * DeviceAttestationHelper.attestDevice. invokeSuspend stores the result and calls attestDevice
 * again on the held helper.
 */
package app.ui

import com.dradalin.api.attestation.DeviceAttestationHelper

// Holds the suspended state of DeviceAttestationHelper.attestDevice.
class AttestDeviceContinuation(
    private val instance: DeviceAttestationHelper?,
) {
    var spilledFirst: Any? = null
    var spilledSecond: Any? = null
    var result: Any? = null
    var label: Int = 0

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sets only the sign bit, so label 1 becomes Int.MIN_VALUE or 1.
        label = label or Int.MIN_VALUE
        return instance!!.attestDevice(null)
    }
}
