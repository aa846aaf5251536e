package com.dradalin.api.phonenumber

import com.dradalin.api.network.ClerkApi
import com.dradalin.api.network.jsonOf
import com.dradalin.api.network.listOf
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.map
import com.dradalin.api.network.stringOrNull
import org.json.JSONObject

/** A phone number of the signed-in user and its two-step verification flags. */
data class PhoneNumber(
    val id: String,
    val phoneNumber: String,
    val verified: Boolean = false,
    val reservedForSecondFactor: Boolean = false,
    val defaultSecondFactor: Boolean = false,
    val createdAt: Long = 0,
) {
    /** Sends a verification code to this number by SMS. */
    suspend fun prepareVerification(): ClerkResult<PhoneNumber> = call("prepare_verification")

    /**
     * The code is the one sent by prepareVerification.
     */
    suspend fun attemptVerification(code: String): ClerkResult<PhoneNumber> = call("attempt_verification", jsonOf("code" to code))

    /** Makes this verified number a second factor; answers the backup codes made for the user, if any were. */
    suspend fun reserveForSecondFactor(): ClerkResult<List<String>> =
        ClerkApi.request("POST", "/v1/me/phone_numbers/$id/reserve").map { json -> json.listOf("backup_codes") }

    /**
     * Both verification steps answer the number as updated by the service.
     */
    private suspend fun call(action: String, body: JSONObject? = null) =
        ClerkApi.request("POST", "/v1/me/phone_numbers/$id/$action", body).map(::from)

    companion object {
        /** Adds [phoneNumber] to the signed-in user, unverified. */
        suspend fun create(phoneNumber: String): ClerkResult<PhoneNumber> =
            ClerkApi.request("POST", "/v1/me/phone_numbers", jsonOf("phone_number" to phoneNumber)).map(::from)

        // Absent flags read false and an absent created_at reads 0; a missing or null phone_number
        // gives an empty number.
        internal fun from(json: JSONObject) = PhoneNumber(
            id = json.getString("id"),
            phoneNumber = json.stringOrNull("phone_number").orEmpty(),
            verified = json.optBoolean("verified"),
            reservedForSecondFactor = json.optBoolean("reserved_for_second_factor"),
            defaultSecondFactor = json.optBoolean("default_second_factor"),
            createdAt = json.optLong("created_at"),
        )
    }
}
