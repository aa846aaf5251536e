package com.dradalin.api

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.dradalin.api.network.serialization.ClerkResult
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.DeviceCredentialsStub
import stubs.PlayIntegrityStub
import stubs.SignInServiceStub

/** Starts the service stand-in and points the api at it, as a host app's start-up would. */
class ServiceRule(val service: SignInServiceStub = SignInServiceStub()) : ExternalResource() {
    val credentials = DeviceCredentialsStub(service)
    val integrity = PlayIntegrityStub(service)

    override fun before() {
        // Both managers must be in place before initialize so the api uses these stubs.
        Clerk.credentialManager = credentials
        Clerk.integrityManager = integrity
        // Initialize suspends; blocking here makes every test start with the api already pointed
        // at the service.
        runBlocking { Clerk.initialize(RuntimeEnvironment.getApplication(), service.baseUrl) }
    }

    override fun after() = service.close()

    /** Signs a new user up with email and password; they are signed in afterwards. */
    fun signUp(email: String = "ada@example.com", password: String = "correct horse") = runBlocking {
        Clerk.auth.signUp(com.dradalin.api.signup.SignUp.CreateParams(email, password, "Ada", "Lovelace"))
    }

    /**
     * Plays the browser: waits for the authorize URL that the api opened, signs in at the provider
     * as [login] and answers the callback Uri it is sent back to.
     */
    suspend fun browse(login: String): Uri {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The api opens the browser from its own coroutine; polling every 10 ms also suspends,
        // which lets that coroutine run.
        var intent = app.nextStartedActivity
        while (intent == null) {
            delay(10)
            intent = app.nextStartedActivity
        }
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The authorize URL already carries a query, so the login is appended with "&".
        val connection = URL("${intent.dataString}&login=$login").openConnection() as HttpURLConnection
        // Redirects stay off so the Location header, the callback Uri, is returned instead of
        // followed.
        connection.instanceFollowRedirects = false
        return Uri.parse(connection.getHeaderField("Location"))
    }
}

/** Runs [block] off the main thread while the main looper runs what Play tasks and Dispatchers.Main post to it. */
fun <T> onMainLooper(block: suspend () -> T): T {
    // The block runs on IO so this thread can keep draining the main looper; work the block posts
    // there would otherwise never run.
    val job = CoroutineScope(Dispatchers.IO).async { block() }
    while (!job.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    // The job has finished, so this returns its value or rethrows its exception at once.
    return runBlocking { job.await() }
}

/** Waits (ten seconds at most) until [read] answers, the main looper running meanwhile. */
fun <T> eventually(read: () -> T?): T = onMainLooper {
    // On timeout the TimeoutCancellationException reaches the caller through onMainLooper.
    withTimeout(10_000) {
        var value = read()
        while (value == null) {
            delay(5)
            value = read()
        }
        value
    }
}

/**
 * A Success here throws ClassCastException, failing the test with the wrong outcome.
 */
fun failure(result: ClerkResult<*>) = (result as ClerkResult.Failure).message

fun <T> value(result: ClerkResult<T>) = (result as ClerkResult.Success).value
