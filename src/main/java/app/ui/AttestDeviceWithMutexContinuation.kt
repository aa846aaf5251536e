/*
 * Keeps a Context, a Mutex, the last result and a label for resuming DeviceAttestationHelper.a.
 * invokeSuspend stores the result, sets the label's sign bit and calls a again.
 */
package app.ui

import android.content.Context
import com.dradalin.api.attestation.DeviceAttestationHelper
import kotlinx.coroutines.sync.Mutex

// Holds the suspended state of DeviceAttestationHelper.a.
class AttestDeviceWithMutexContinuation(
    private val instance: DeviceAttestationHelper?,
) {
    var context: Context? = null
    var mutex: Mutex? = null
    var result: Any? = null
    var label: Int = 0

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        // A null instance makes !! throw NullPointerException.
        return instance!!.a(null)
    }
}
