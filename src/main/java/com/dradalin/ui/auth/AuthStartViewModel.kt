/*
 * Drives the first sign-in screen as a state machine exposed through state. Each entry point sets
 * Loading, calls the service or launches a helper, and ends in NeedsPassword, NeedsVerification,
 * SignedIn or Error. A typed identifier goes through a(identifier), whose success feeds a(signIn).
 * Sign-up and Google One Tap launch helpers in viewModelScope that are given this view model. The
 * onSignUp and onGoogleOneTap methods turn a sign-up or OAuth outcome into state. The top-level
 * functions map a pending session task to its navigation destination, so the host can tell whether
 * it still has to route there.
 */
package com.dradalin.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation3.runtime.NavKey
import app.ui.CreateSignUpLambda
import app.ui.GoogleOneTapSignInLambda
import app.ui.ViewAppearTelemetry
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.session.SessionTaskKey
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp
import com.dradalin.api.sso.OAuthResult
import com.dradalin.telemetry.TelemetryCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The destination of the two-step setup session task. */
internal data object SessionTaskMfaKey : NavKey

/**
 * A null key means there is no pending task and gives no destination.
 */
internal fun pendingSessionTaskDestination(key: SessionTaskKey?): NavKey? =
    when (key) {
        SessionTaskKey.SETUP_MFA -> SessionTaskMfaKey
        null -> null
    }

/** Route to the task's destination unless [current] already is it. */
internal fun shouldRouteToPendingSessionTask(key: SessionTaskKey?, current: NavKey?): Boolean =
    key != null && current != pendingSessionTaskDestination(key)

/** The start of signing in: an identifier, a sign-up, or Google One Tap. */
class AuthStartViewModel : ViewModel() {
    // Idle is only the initial value, and Loading is set before each call to the service or a
    // helper.
    sealed interface State {
        data object Idle : State

        data object Loading : State

        /**
         * Keeps the sign-in so the password step can continue it.
         */
        data class NeedsPassword(val signIn: SignIn) : State

        /**
         * Holds a sign-up whose status is not COMPLETE, for the verification step.
         */
        data class NeedsVerification(val signUp: SignUp) : State

        /**
         * isNewUser is true only when the state is reached through onSignUpSuccess.
         */
        data class SignedIn(val isNewUser: Boolean) : State

        data class Error(val message: String) : State
    }

    // Only this class writes the state, and the UI reads the read-only state flow.
    private val mutableState = MutableStateFlow<State>(State.Idle)
    val state = mutableState.asStateFlow()

    /** Starts a sign-in with [identifier]; with [signUpIfMissing] one that fails signs the identifier up, passwordless. */
    suspend fun a(identifier: String?, signUpIfMissing: Boolean) {
        // A null, empty or whitespace-only identifier fails before any request; for example, "  "
        // shows the enter-identifier error.
        if (identifier.isNullOrBlank()) return fail("Enter your email address or username")
        mutableState.value = State.Loading
        // On failure with signUpIfMissing, the identifier is signed up passwordless with an empty
        // password, which signUpParams turns into null. Without signUpIfMissing, the service's
        // message is shown.
        Clerk.auth.signIn(SignIn.CreateParams(identifier))
            .onSuccess { a(it, false) }
            .onFailure { if (signUpIfMissing) signUp(true, identifier, "") else fail(it.message) }
    }

    /** Carries [signIn] on: a complete one signs in, one that needs its password waits for it. */
    suspend fun a(signIn: SignIn?, isNewUser: Boolean) {
        // A null sign-in reports an error. A COMPLETE one activates its created session, and
        // NEEDS_FIRST_FACTOR parks it in NeedsPassword.
        when (signIn?.status) {
            null -> fail("There is no sign-in to continue")
            SignIn.Status.COMPLETE -> handleSignInSuccess(signIn, isNewUser)
            SignIn.Status.NEEDS_FIRST_FACTOR -> mutableState.value = State.NeedsPassword(signIn)
        }
    }

    /** Makes [signIn]'s session (by default the current one) active. */
    suspend fun handleSignInSuccess(signIn: SignIn?, isNewUser: Boolean) {
        // Passes the sign-in's createdSessionId, or null when signIn is null, with a null second
        // argument. Only a successful setActive moves the state to SignedIn.
        Clerk.auth.setActive(signIn?.createdSessionId, null)
            .onSuccess { mutableState.value = State.SignedIn(isNewUser) }
            .onFailure { fail(it.message) }
    }

    fun signUpParams(passwordless: Boolean, identifier: String, password: String) = SignUp.CreateParams(
        emailAddress = identifier.takeIf { '@' in it },
        username = identifier.takeUnless { '@' in it },
        password = password.takeUnless { passwordless },
    )

    fun signUp(passwordless: Boolean, identifier: String, password: String) {
        mutableState.value = State.Loading
        // Loading is set before launching, and the helper runs in viewModelScope, so it ends with
        // the view model.
        viewModelScope.launch { CreateSignUpLambda(this@AuthStartViewModel, passwordless, identifier, password).invoke() }
    }

    fun signInWithGoogleOneTap(authorizedOnly: Boolean) {
        mutableState.value = State.Loading
        // authorizedOnly is passed unchanged to the One Tap helper.
        viewModelScope.launch { GoogleOneTapSignInLambda(authorizedOnly, this@AuthStartViewModel).invoke() }
    }

    // A sign-up that is not COMPLETE needs verification. A COMPLETE one goes to
    // handleSignInSuccess with no sign-in, so a null session id is passed and isNewUser is true.
    fun onSignUpSuccess(signUp: SignUp) {
        if (signUp.status != SignUp.Status.COMPLETE) {
            mutableState.value = State.NeedsVerification(signUp)
        } else {
            viewModelScope.launch { handleSignInSuccess(null, true) }
        }
    }

    fun onSignUpFailure(failure: ClerkResult.Failure<*>) = fail(failure.message)

    fun onGoogleOneTapSuccess(result: OAuthResult) {
        // A result that carries a sign-up is handled as a sign-up even if it also carries a
        // sign-in. Otherwise the sign-in, possibly null, continues through a and counts as not
        // new.
        result.signUp?.let(::onSignUpSuccess) ?: viewModelScope.launch { a(result.signIn, false) }
    }

    fun onGoogleOneTapFailure(failure: ClerkResult.Failure<*>) = fail(failure.message)

    /** Tells the service that the sign-in view appeared in [mode]. */
    fun viewDidAppear(mode: String) {
        // Each call makes a new collector, and the result of the recording is not read here.
        viewModelScope.launch { ViewAppearTelemetry(TelemetryCollector(), mode).record() }
    }

    // Each failure path ends here and replaces whatever state was current.
    private fun fail(message: String) {
        mutableState.value = State.Error(message)
    }
}
