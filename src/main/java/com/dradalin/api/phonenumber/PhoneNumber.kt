package com.dradalin.api.phonenumber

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
    internal companion object {
        fun from(json: JSONObject) = PhoneNumber(
            id = json.getString("id"),
            phoneNumber = json.stringOrNull("phone_number").orEmpty(),
            verified = json.optBoolean("verified"),
            reservedForSecondFactor = json.optBoolean("reserved_for_second_factor"),
            defaultSecondFactor = json.optBoolean("default_second_factor"),
            createdAt = json.optLong("created_at"),
        )
    }
}
