package com.dradalin.api.log

import android.util.Log

/** The api's log, under one tag. */
object ClerkLog {
    /**
     * One tag lets logcat show all of the api's messages together.
     */
    private const val TAG = "Clerk"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
