/*
 * Exercises password and identifier sign-up and sign-in through Clerk.auth against the
 * SignInServiceStub that ServiceRule starts and points Clerk at before each test. Most tests begin
 * with rule.signUp, which leaves the default user signed in. They then check how Clerk.user,
 * Clerk.session and their flows follow sign-out, sign-in, token and revocation calls. Results are
 * unwrapped with value and failure, which cast to Success or Failure, so an unexpected outcome
 * fails the test with a ClassCastException.
 */
package com.dradalin.api

import auth.signOutCoroutine
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp
import com.dradalin.api.user.fullName
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * ServiceRule initializes Clerk against a fresh stub service before each test and closes it
     * after, so no user or session carries over from one test to the next.
     */
    @get:Rule val rule = ServiceRule()

    @Test
    fun signUpThenSignInWithPassword() = runBlocking {
        // A completed sign-up creates the user and also signs them in, so Clerk.user, userFlow and
        // sessionFlow must already match it without any separate sign-in call.
        val signUp = value(rule.signUp())
        assertEquals(SignUp.Status.COMPLETE, signUp.status)
        assertEquals("ada@example.com", Clerk.user?.emailAddress)
        assertEquals(Clerk.user, Clerk.userFlow.value)
        assertEquals(signUp.createdSessionId, Clerk.sessionFlow.value?.id)

        // Signing out must clear the user and the session flow together, and both are checked.
        signOutCoroutine()
        assertNull(Clerk.user)
        assertNull(Clerk.sessionFlow.value)

        // signInWithPassword takes the identifier and the password in one call and completes
        // without a separate first-factor step.
        val signIn = Clerk.auth.signInWithPassword(SignIn.CreateParams("ada@example.com", "correct horse"))
        assertEquals(SignIn.Status.COMPLETE, value(signIn).status)
        assertEquals("Ada Lovelace", Clerk.user?.fullName())
    }

    @Test
    fun signInWithIdentifierThenPassword() = runBlocking {
        rule.signUp()
        Clerk.auth.signOut()
        // Given only an identifier, signIn stops at NEEDS_FIRST_FACTOR and signs nobody in; the
        // password is supplied later through attemptFirstFactor on the returned SignIn.
        val started = value(Clerk.auth.signIn(SignIn.CreateParams("ada@example.com")))
        assertEquals(SignIn.Status.NEEDS_FIRST_FACTOR, started.status)
        assertNull(Clerk.user)

        // A wrong first factor fails with the service's message but leaves the same SignIn usable,
        // which is why the correct password two lines below still completes it.
        assertEquals("Password is incorrect. Try again.", failure(started.attemptFirstFactor("wrong")))
        assertNull(Clerk.user)
        assertTrue(started.attemptFirstFactor("correct horse") is ClerkResult.Success)
        assertNotNull(Clerk.user)
    }

    @Test
    fun signInAndSignUpFailCleanly() = runBlocking {
        rule.signUp()
        Clerk.auth.signOut()
        assertEquals("Couldn't find your account", failure(Clerk.auth.signIn(SignIn.CreateParams("bob@example.com"))))
        assertEquals(
            "Password is incorrect. Try again.",
            failure(Clerk.auth.signInWithPassword(SignIn.CreateParams("ada@example.com", "wrong"))),
        )
        assertEquals("That email address or username is taken", failure(rule.signUp()))
        // Null parameters come back as a Failure naming what is missing rather than throwing; only
        // a substring of the message is checked.
        assertTrue(failure(Clerk.auth.signIn(null)).contains("identifier"))
        assertTrue(failure(Clerk.auth.signInWithPassword(SignIn.CreateParams("ada@example.com"))).contains("password"))
        assertTrue(failure(Clerk.auth.signUp(null)).contains("parameters"))
        // None of the failed calls above may sign anyone in, since the earlier signOut left no
        // user.
        assertNull(Clerk.user)
    }

    @Test
    fun sessionTokenActivationAndRevocation() = runBlocking {
        rule.signUp()
        val session = Clerk.session!!
        // getToken(null) returns a token for the current session; the stub maps it back to that
        // session, and a token whose last two characters are changed must match no session.
        val token = value(Clerk.auth.getToken(null))
        assertEquals(session.id, rule.service.sessionOfToken(token)?.id)
        assertNull(rule.service.sessionOfToken(token.dropLast(2) + "xx"))

        // setActive(null, null) re-activates the current session and returns it.
        assertEquals(session.id, value(Clerk.auth.setActive(null, null)).id)
        // Revoking the current session signs the user out and also invalidates the token issued
        // for it.
        assertTrue(Clerk.auth.revokeSession(null) is ClerkResult.Success)
        assertNull(Clerk.user)
        assertNull(rule.service.sessionOfToken(token))

        // With no session left, getToken and setActive fail with the same message, and signOut
        // with the old session id fails instead of doing nothing.
        assertEquals("No session: sign in first", failure(Clerk.auth.getToken(null)))
        assertEquals("No session: sign in first", failure(Clerk.auth.setActive(null, null)))
        assertTrue(failure(Clerk.auth.signOut(session.id)).contains("No active session"))
    }

    @Test
    fun signOutOfOneSession() = runBlocking {
        rule.signUp()
        val id = Clerk.session!!.id
        // Signing out by explicit session id ends that session, and the next password sign-in
        // creates a session with a different id.
        assertTrue(Clerk.auth.signOut(id) is ClerkResult.Success)
        assertNull(Clerk.user)
        assertTrue(Clerk.auth.signInWithPassword(SignIn.CreateParams("ada@example.com", "correct horse")) is ClerkResult.Success)
        assertTrue(Clerk.session!!.id != id)
    }
}
