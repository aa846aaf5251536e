/*
 * Drives AuthStartViewModel and nearby helpers against a service stub that requires two-step
 * verification. Calls wrapped in onMainLooper are checked at once. Calls that finish later are
 * awaited with eventually, through settles. The tests cover the sign-in start, Google one-tap,
 * routing a pending session task onto a back stack with a telemetry event, and Play Integrity
 * attestation and its failures.
 */
package app.ui

import androidx.compose.runtime.mutableStateListOf
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import com.dradalin.api.Clerk
import com.dradalin.api.ServiceRule
import com.dradalin.api.attestation.DeviceAttestationHelper
import com.dradalin.api.eventually
import com.dradalin.api.failure
import com.dradalin.api.onMainLooper
import com.dradalin.ui.auth.AuthStartViewModel
import com.dradalin.ui.auth.AuthStartViewModel.State
import com.dradalin.ui.auth.SessionTaskMfaKey
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.SignInServiceStub

@RunWith(RobolectricTestRunner::class)
class SignInStartTest {
    /**
     * requireMfa = true gives the session that signUp creates a single pending task, which the
     * routing test relies on.
     */
    @get:Rule val rule = ServiceRule(SignInServiceStub(requireMfa = true))

    private val model = AuthStartViewModel()

    /**
     * Waits through eventually for state to equal expected, then asserts it.
     */
    private fun settles(expected: State) = assertEquals(expected, eventually { model.state.value.takeIf { it == expected } })

    @Test
    fun identifierPasswordAndSignUpPaths() {
        // An account is made and then signed out, so the identifier steps below meet a known user
        // while nobody is signed in.
        rule.signUp()
        runBlocking { Clerk.auth.signOut() }
        onMainLooper { AuthStartContinuation(model).invokeSuspend(null) }
        assertEquals(State.Error("Enter your email address or username"), model.state.value)
        onMainLooper { model.a("ada@example.com", false) }
        assertTrue(model.state.value is State.NeedsPassword)
        onMainLooper { model.a("bob@example.com", false) }
        assertEquals(State.Error("Couldn't find your account"), model.state.value)
        // With true in place of false, the model is expected to hold a sign-up awaiting
        // verification for that address.
        onMainLooper { model.a("bob@example.com", true) }
        assertEquals("bob@example.com", eventually { (model.state.value as? State.NeedsVerification)?.signUp?.emailAddress })
        onMainLooper { AuthStartSignInContinuation(model).invokeSuspend(null) }
        assertEquals(State.Error("There is no sign-in to continue"), model.state.value)

        // A completed sign-up settles on SignedIn(true). Running the success handler afterwards
        // moves it to SignedIn(false).
        model.signUp(false, "carol", "pass word")
        settles(State.SignedIn(true))
        assertEquals("carol", Clerk.user?.username)
        onMainLooper { HandleSignInSuccessContinuation(model).invokeSuspend(null) }
        assertEquals(State.SignedIn(false), model.state.value)
    }

    @Test
    fun googleOneTapSignsUpThenInWithTheDeviceAccount() {
        // The one-tap path settles on an error when there is no device account. It settles on
        // SignedIn(true) when it creates the user, and on SignedIn(false) for the same account
        // after sign-out.
        model.signInWithGoogleOneTap(true)
        settles(State.Error("No Google account for this app on the device"))
        rule.credentials.googleAccount = "grace@example.com"
        model.signInWithGoogleOneTap(false)
        settles(State.SignedIn(true))
        runBlocking { Clerk.auth.signOut() }
        model.signInWithGoogleOneTap(true)
        settles(State.SignedIn(false))
        assertEquals("grace@example.com", Clerk.user?.emailAddress)
    }

    @Test
    fun routesToTheTwoStepTaskOnceAndRecordsTheView() {
        rule.signUp()
        val backStack = NavBackStack<NavKey>(mutableStateListOf())
        PendingSessionTaskRouter(backStack, null).route()
        assertEquals(emptyList<NavKey>(), backStack.toList())
        val task = Clerk.session!!.tasks.single()
        // Routing the same task twice must push SessionTaskMfaKey only once; a null task routes
        // nowhere.
        repeat(2) { PendingSessionTaskRouter(backStack, task).route() }
        assertEquals(listOf(SessionTaskMfaKey), backStack.toList())

        model.viewDidAppear("modal")
        // Telemetry is recorded later, so the test waits for the first event.
        val event = eventually { rule.service.telemetry.firstOrNull() }
        assertEquals("viewDidAppear", event.getString("event"))
        // The payload's view and mode fields, joined by a space, must read AuthView modal.
        assertEquals("AuthView modal", event.getJSONObject("payload").let { "${it["view"]} ${it["mode"]}" })
    }

    @Test
    fun attestationWithATokenBoundToThisClient() {
        val helper = DeviceAttestationHelper()
        // Each step runs on the main looper, and the first must yield a Play Integrity token
        // provider.
        assertTrue(onMainLooper { PrepareTokenProviderContinuation(helper).invokeSuspend(null) } is StandardIntegrityTokenProvider)
        onMainLooper { WarmUpProviderContinuation(helper).invokeSuspend(null) }
        assertEquals(com.dradalin.api.network.serialization.ClerkResult.success(Unit), onMainLooper { AttestDeviceContinuation(helper).invokeSuspend(null) })
        // A successful attestation records exactly this client's id with the service.
        assertEquals(setOf(Clerk.clientId), rule.service.attestedClients)
        onMainLooper { AttestDeviceWithMutexContinuation(helper).invokeSuspend(null) }
        onMainLooper { PerformAssertionContinuation(helper).invokeSuspend(null) }
        assertEquals("The integrity token is not bound to this client", failure(onMainLooper { helper.performAssertion(null, "client_other") }))
    }

    @Test
    fun failedPlayTasks() {
        val helper = DeviceAttestationHelper()
        rule.integrity.failure = Exception("Play is unavailable")
        // While the integrity stub fails, warming up throws an IllegalStateException whose cause
        // is the original exception.
        val thrown = assertThrows(IllegalStateException::class.java) { onMainLooper { helper.warmUpProvider(null, null) } }
        assertEquals("Play is unavailable", thrown.cause?.message)
        rule.integrity.failure = null
        onMainLooper { helper.warmUpProvider(null, null) }
        // The failure is set again after a successful warm-up, and attestDevice must still fail.
        // Its message is the prefix followed by the exception's toString: class name, colon, space
        // and message.
        rule.integrity.failure = Exception("Play is unavailable")
        assertEquals(
            "Failed to get integrity token: java.lang.Exception: Play is unavailable",
            failure(onMainLooper { helper.attestDevice(null) }),
        )
    }
}
