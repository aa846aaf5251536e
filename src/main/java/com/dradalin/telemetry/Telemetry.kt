/*
 * Models a telemetry event as a name plus a key-value payload and posts it to the service; callers
 * build the payload with telemetryPayload and wrap it with a TelemetryEvents factory.
 */
package com.dradalin.telemetry

import com.dradalin.api.network.ClerkApi
import com.dradalin.api.network.jsonOf
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.map
import org.json.JSONObject

data class TelemetryEvent(val name: String, val payload: Map<String, Any?>)

object TelemetryEvents {
    /**
     * The view pair is added last, so it replaces any view key already in payload; for example,
     * payload view=a with view b sends b.
     */
    fun viewDidAppear(view: String, payload: Map<String, Any?>) = TelemetryEvent("viewDidAppear", payload + ("view" to view))
}

fun telemetryPayload(vararg pairs: Pair<String, *>): Map<String, Any?> = mapOf(*pairs)

/** Sends telemetry events to the sign-in service. */
class TelemetryCollector {
    // The response body is dropped, so success carries Unit.
    suspend fun record(event: TelemetryEvent): ClerkResult<Unit> =
        ClerkApi.request("POST", "/v1/telemetry", jsonOf("event" to event.name, "payload" to JSONObject(event.payload))).map {}
}
