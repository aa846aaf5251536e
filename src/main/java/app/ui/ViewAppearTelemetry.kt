package app.ui

import com.dradalin.telemetry.TelemetryCollector
import com.dradalin.telemetry.TelemetryEvents
import com.dradalin.telemetry.telemetryPayload

/**
 * Records a `viewDidAppear` telemetry event for `AuthView` through [collector], with the
 * presentation [mode] in its payload.
 */
internal class ViewAppearTelemetry(private val collector: TelemetryCollector, private val mode: String) {
  /**
   * Suspends until the collector accepts the event. Any exception from record reaches the caller.
   */
  suspend fun record() {
    // The mode string goes into the payload as given, without checks.
    val payload = telemetryPayload("mode" to mode)
    val event = TelemetryEvents.viewDidAppear("AuthView", payload)
    collector.record(event)
  }
}
