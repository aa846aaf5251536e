/*
 * Covers browser-based OAuth and enterprise SSO, sign-in and sign-up with ID tokens and tickets,
 * and passkeys against the SignInServiceStub. Each browser flow is started with async because the
 * call suspends until a callback arrives. rule.browse then finds the activity the call launched,
 * signs in at the stub provider and returns the callback Uri.
 * SsoRedirectCompletion(callback).run() delivers that Uri and resumes the waiting call. Tokens and
 * tickets come from the stub's issue methods, and rule.credentials answers the passkey prompts.
 */
package com.dradalin.api

import android.net.Uri
import app.auth.SsoRedirectCompletion
import com.dradalin.api.passkeys.PasskeyCreationService
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp
import com.dradalin.api.sso.OAuthProvider
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.SignInServiceStub

@RunWith(RobolectricTestRunner::class)
class SignInMethodsTest {
    @get:Rule val rule = ServiceRule()

    @Test
    fun oauthSignUpThenEnterpriseSignInThroughTheBrowser() = runBlocking {
        // Started with async, it runs once browse suspends in its polling delay; called directly,
        // it would suspend this coroutine waiting for a callback that nothing could then deliver.
        val signUp = async { Clerk.auth.signUpWithOAuth(OAuthProvider.GITHUB) }
        val callback = rule.browse("grace@example.com")
        val completed = SsoRedirectCompletion(callback).run()
        // The completion and the call that was waiting must end with equal results.
        assertEquals(completed, signUp.await())
        assertEquals(SignUp.Status.COMPLETE, value(completed).signUp?.status)
        assertEquals("grace@example.com", Clerk.user?.emailAddress)
        // Replaying the same callback fails because its token can be used only once.
        assertEquals("The callback token is invalid or was used", failure(SsoRedirectCompletion(callback).run()))

        Clerk.auth.signOut()
        // The account comes from the email passed here, not from the login typed at the provider:
        // browsing in as another login still signs in the original address.
        val signIn = async { Clerk.auth.signInWithEnterpriseSso("grace@example.com") }
        SsoRedirectCompletion(rule.browse("mallory@example.com")).run()
        assertEquals(SignIn.Status.COMPLETE, value(signIn.await()).signIn?.status)
        assertEquals("grace@example.com", Clerk.user?.emailAddress)
    }

    @Test
    fun forgedCallbackAndUnknownAccountFailTheWaitingSignIn() = runBlocking {
        val forged = async { Clerk.auth.signInWithOAuth(OAuthProvider.GOOGLE) }
        rule.browse("ada@example.com")
        // A callback carrying a nonce the stub never issued fails at completion, and it also ends
        // the sign-in that was waiting with the same failure, so that call does not hang.
        val bad = Uri.parse("com.dradalin.ui://sso-callback?rotating_token_nonce=forged")
        assertEquals("The callback token is invalid or was used", failure(SsoRedirectCompletion(bad).run()))
        assertEquals("The callback token is invalid or was used", failure(forged.await()))

        // The person leaves the browser without finishing, then starts again: the first call ends too.
        val abandoned = async { Clerk.auth.signInWithOAuth(OAuthProvider.GOOGLE) }
        rule.browse("ada@example.com")
        // Starting a second OAuth sign-in while the first still waits replaces it; the first then
        // fails with its own message, and the timeout keeps the test from hanging if it never
        // returned.
        val unknown = async { Clerk.auth.signInWithOAuth(OAuthProvider.GOOGLE) }
        SsoRedirectCompletion(rule.browse("nobody@example.com")).run()
        assertEquals("Couldn't find your account", failure(unknown.await()))
        assertEquals("Another sign-in took this one's place", failure(withTimeout(5_000) { abandoned.await() }))
        assertNull(Clerk.user)
    }

    @Test
    fun idTokensAndTicketsThatTheServiceIssued() = runBlocking {
        val idToken = rule.service.issueIdToken("ada@example.com")
        // An ID token for an address without an account fails sign-in. signUpWithIdToken creates
        // the account with the given first name and no last name, after which the same token signs
        // in.
        assertEquals("Couldn't find your account", failure(Clerk.auth.signInWithIdToken(idToken)))
        assertEquals(SignUp.Status.COMPLETE, value(Clerk.auth.signUpWithIdToken(idToken, "Ada", null)).status)
        assertEquals("Ada", Clerk.user?.firstName)
        Clerk.auth.signOut()
        assertEquals(SignIn.Status.COMPLETE, value(Clerk.auth.signInWithIdToken(idToken)).status)
        // Changing the token's last three characters makes it fail as invalid rather than as an
        // unknown account.
        assertEquals("The ID token is invalid", failure(Clerk.auth.signInWithIdToken(idToken.dropLast(3) + "abc")))

        // Tickets work for one use only, in sign-up and sign-in alike: a ticket for a new address
        // signs up, and one for an existing address signs in.
        val invitation = rule.service.issueTicket("bob@example.com")
        assertEquals(SignUp.Status.COMPLETE, value(Clerk.auth.signUpWithTicket(invitation)).status)
        assertEquals("bob@example.com", Clerk.user?.emailAddress)
        assertEquals("The ticket is invalid or was used", failure(Clerk.auth.signUpWithTicket(invitation)))
        val link = rule.service.issueTicket("ada@example.com")
        assertEquals(SignIn.Status.COMPLETE, value(Clerk.auth.signInWithTicket(link)).status)
        assertEquals("ada@example.com", Clerk.user?.emailAddress)
        assertEquals("The ticket is invalid or was used", failure(Clerk.auth.signInWithTicket(link)))
    }

    @Test
    fun createAPasskeyThenSignInWithIt() = runBlocking {
        rule.signUp()
        // Creating a passkey needs a signed-in user; rule.credentials registers it with the stub
        // and later answers the sign-in prompt with it.
        assertNotNull(value(PasskeyCreationService.createPasskey()))
        Clerk.auth.signOut()
        assertEquals(SignIn.Status.COMPLETE, value(Clerk.auth.signInWithPasskey()).status)
        assertEquals("ada@example.com", Clerk.user?.emailAddress)

        // With refuse set, the credentials stub declines the prompt, so sign-in fails with the
        // cancellation message.
        rule.credentials.refuse = true
        assertEquals("The person cancelled", failure(Clerk.auth.signInWithPasskey()))
    }

    @Test
    fun aPasskeyTheServiceNeverSawFails() = runBlocking {
        rule.signUp()
        value(PasskeyCreationService.createPasskey())
        // A second stub service knows neither the passkey nor any session, so after
        // re-initializing Clerk at it, sign-in fails as an unknown passkey and creation fails as
        // not signed in; use closes this second stub at the end.
        SignInServiceStub().use { other ->
            Clerk.initialize(RuntimeEnvironment.getApplication(), other.baseUrl)
            assertEquals("Passkey not found", failure(Clerk.auth.signInWithPasskey()))
            assertEquals("Not signed in", failure(PasskeyCreationService.createPasskey()))
        }
    }
}
