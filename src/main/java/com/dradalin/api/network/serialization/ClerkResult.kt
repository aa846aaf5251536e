/*
 * An api outcome is either a Success or a Failure. flatMap chains calls so that the first failure
 * skips every later step and passes on its message and cause, while map wraps a plain transform.
 * onSuccess and onFailure run side effects and return the same result.
 */
package com.dradalin.api.network.serialization

/** The outcome of an api call: a value, or a failure whose message says what was wrong. */
sealed class ClerkResult<out T> {
    data class Success<out T>(val value: T) : ClerkResult<T>()

    data class Failure<out T>(val message: String, val throwable: Throwable? = null) : ClerkResult<T>()

    inline fun onSuccess(block: (T) -> Unit): ClerkResult<T> {
        if (this is Success) block(value)
        return this
    }

    inline fun onFailure(block: (Failure<T>) -> Unit): ClerkResult<T> {
        if (this is Failure) block(this)
        return this
    }

    companion object {
        fun <T> success(value: T): ClerkResult<T> = Success(value)

        fun <T> failure(message: String): ClerkResult<T> = Failure(message)

        /**
         * An exception without a message falls back to its toString.
         */
        fun <T> unknownFailure(throwable: Throwable): ClerkResult<T> =
            Failure(throwable.message ?: throwable.toString(), throwable)
    }
}

/**
 * The failure is rebuilt to change its type parameter, keeping its message and throwable.
 */
inline fun <T, R> ClerkResult<T>.flatMap(transform: (T) -> ClerkResult<R>): ClerkResult<R> =
    when (this) {
        is ClerkResult.Success -> transform(value)
        is ClerkResult.Failure -> ClerkResult.Failure(message, throwable)
    }

inline fun <T, R> ClerkResult<T>.map(transform: (T) -> R): ClerkResult<R> = flatMap { ClerkResult.success(transform(it)) }
