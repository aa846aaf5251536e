/*
 * Checks the auth continuation objects against the service that ServiceRule provides. Each
 * continuation is built from Clerk.auth and driven through run(), and value or failure unwraps its
 * result. The first test walks the session calls in order (token, set active, revoke, sign out)
 * and expects each to act on the current session. The second runs every sign-in and sign-up
 * continuation without input and expects a fixed message, with nobody signed in afterwards.
 */
package app.auth

import com.dradalin.api.Clerk
import com.dradalin.api.ServiceRule
import com.dradalin.api.failure
import com.dradalin.api.value
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthContinuationsTest {
    @get:Rule val rule = ServiceRule()

    @Test
    fun sessionContinuationsTakeTheCurrentSession() = runBlocking {
        rule.signUp()
        val auth = Clerk.auth
        val session = Clerk.session!!
        // The token obtained must map back, through the service, to the current session's id.
        assertEquals(session.id, rule.service.sessionOfToken(value(GetTokenContinuation(auth).run()))?.id)
        assertEquals(session.id, value(SetActiveContinuation(auth).run()).id)
        // Revoking the current session signs the user out, as the next assertion checks.
        assertEquals(session.id, value(RevokeSessionContinuation(auth).run()).id)
        assertNull(Clerk.user)

        // A second account is created so that sign-out is tested on a live session. Afterwards, a
        // token request must fail with the no-session message.
        rule.signUp("bob@example.com")
        value(SignOutContinuation(auth).run())
        assertNull(Clerk.user)
        assertEquals("No session: sign in first", failure(GetTokenContinuation(auth).run()))
    }

    @Test
    fun signInContinuationsWithoutInputFailCleanly() = runBlocking {
        val auth = Clerk.auth
        assertEquals("Sign-up parameters are required", failure(SignUpContinuation(auth).run()))
        assertEquals("An identifier is required to sign in", failure(SignInContinuation(auth).run()))
        assertEquals("An identifier and a password are required to sign in", failure(SignInPasswordContinuation(auth).run()))
        assertEquals("An OAuth provider is required", failure(SignInOAuthContinuation(auth).run()))
        assertEquals("An OAuth provider is required", failure(SignUpOAuthContinuation(auth).run()))
        assertEquals("An email address is required for enterprise SSO", failure(SignInEnterpriseSsoContinuation(auth).run()))
        assertEquals("An email address is required for enterprise SSO", failure(SignUpEnterpriseSsoContinuation(auth).run()))
        assertEquals("An ID token is required", failure(SignInIdTokenContinuation(auth).run()))
        assertEquals("An ID token is required", failure(SignUpIdTokenContinuation(auth).run()))
        assertEquals("A ticket is required", failure(SignInTicketContinuation(auth).run()))
        assertEquals("A ticket is required", failure(SignUpTicketContinuation(auth).run()))
        assertEquals("No passkey for localhost", failure(SignInPasskeyContinuation(auth).run()))
        // None of the failed calls may leave anyone signed in.
        assertNull(Clerk.user)
    }
}
