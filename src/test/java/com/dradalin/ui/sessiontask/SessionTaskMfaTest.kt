/*
 * Drives SessionTaskMfaView, the forced second-factor task that follows sign-up when the stub is
 * built with requireMfa, through its authenticator-app and SMS paths. The service rule has order
 * 0, so it runs before the compose rule starts the activity. Tests read what the screen must show,
 * namely the TOTP secret, SMS codes and backup codes, straight from the stub's user records. They
 * wait with rule.await because the view models post their updates to the main thread. The last
 * test calls the verify reset actions directly, without any UI.
 */
package com.dradalin.ui.sessiontask

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import app.userprofile.verify.ResetVerifyBottomSheetAction
import app.userprofile.verify.ResetVerifyViewAction
import com.dradalin.api.Clerk
import com.dradalin.api.ServiceRule
import com.dradalin.api.phonenumber.PhoneNumber
import com.dradalin.api.session.requiresForcedMfa
import com.dradalin.api.value
import com.dradalin.ui.await
import com.dradalin.ui.sessiontask.mfa.SessionTaskMfaView
import com.dradalin.ui.userprofile.verify.Mode
import com.dradalin.ui.userprofile.verify.UserProfileVerifyViewModel
import com.dradalin.ui.userprofile.verify.VerifyBottomSheetMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.SignInServiceStub

@RunWith(RobolectricTestRunner::class)
class SessionTaskMfaTest {
    @get:Rule(order = 0) val service = ServiceRule(SignInServiceStub(requireMfa = true))
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Counts onAuthComplete calls; each path must finish the task exactly once.
     */
    private var completed = 0

    private fun start() {
        service.signUp()
        // Precondition for every screen test: with requireMfa, the newly signed-up session must
        // carry the forced MFA task.
        assertTrue(Clerk.session!!.requiresForcedMfa)
        rule.setContent { SessionTaskMfaView(onAuthComplete = { completed++ }) }
    }

    /**
     * Assumes one editable field on screen at a time; onNode fails when more than one node
     * matches.
     */
    private fun enterCode(code: String) = rule.onNode(hasSetTextAction()).performTextReplacement(code)

    private fun shows(text: String) = rule.await { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().firstOrNull() }

    @Test
    fun authenticatorAppWithAWrongThenTheRightCode() {
        start()
        rule.onNodeWithText("Authenticator application").performClick()
        val user = service.service.users.single()
        // The secret exists only after the stub has handled the request started by the click, so
        // it is polled.
        val secret = rule.await { user.totpSecret }
        shows(secret)
        rule.onNodeWithText("Continue").performClick()
        enterCode("000000")
        shows("Incorrect verification code")
        // SignInServiceStub.totp derives a code from the secret that the stub then accepts.
        enterCode(SignInServiceStub.totp(secret))
        // Success shows the backup codes, read from the stub once they exist, and the task counts
        // as complete at that point, before Done is pressed.
        shows(rule.await { user.backupCodes.firstOrNull() })
        assertEquals(1, completed)
        // Done sits below the backup codes, so it is scrolled into view before the click.
        rule.onNodeWithText("Done").performScrollTo().performClick()
        // A later verification asks for its own code instead of taking the finished one's result.
        rule.onNodeWithText("SMS code").performClick()
        rule.onNodeWithText("Add phone number").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("+1 555 555 0123")
        rule.onNodeWithText("Continue").performClick()
        shows("Verify phone number")
        rule.onNodeWithText("Backup codes").assertDoesNotExist()
    }

    @Test
    fun smsWithABadNumberThenAResentCode() {
        start()
        rule.onNodeWithText("SMS code").performClick()
        rule.onNodeWithText("Add phone number").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("12345")
        rule.onNodeWithText("Continue").performClick()
        shows("The value entered is in an invalid format. Please check and correct it.")
        rule.onNode(hasSetTextAction()).performTextReplacement("+1 555 555 0123")
        rule.onNodeWithText("Continue").performClick()
        val first = rule.await { service.service.smsTo("+15555550123") }
        // Picks whichever of two codes differs from the one sent, so the entry is wrong whatever
        // code the stub generated.
        enterCode(if (first == "111111") "222222" else "111111")
        shows("Incorrect verification code")
        rule.onNodeWithText("Didn't receive a code? Resend").performClick()
        // Waits until a code exists and the error text has cleared, both of which follow the
        // resend, and only then reads the new code.
        rule.await { service.service.smsTo("+15555550123")?.takeIf { rule.onAllNodes(hasText("Incorrect verification code")).fetchSemanticsNodes().isEmpty() } }
        enterCode(service.service.smsTo("+15555550123")!!)
        shows(rule.await { service.service.users.single().backupCodes.firstOrNull() })
        assertEquals(1, completed)
        // A number added through this task is reserved for the second factor and becomes its
        // default.
        assertTrue(Clerk.user!!.phoneNumbers.single().let { it.reservedForSecondFactor && it.defaultSecondFactor })
    }

    @Test
    fun helpWhenNeitherMethodIsEnabled() {
        // A second stub with both methods switched off leaves the view only its help option; use
        // closes that stub at the end.
        SignInServiceStub(phoneCodeMfa = false, totpMfa = false).use {
            runBlocking { Clerk.initialize(RuntimeEnvironment.getApplication(), it.baseUrl) }
            rule.setContent { SessionTaskMfaView(onAuthComplete = { completed++ }) }
            rule.onNodeWithText("Get help").assertExists()
        }
    }

    @Test
    fun resetActionsClearTheStateAndRestartVerification() = runBlocking {
        service.signUp()
        val phone = value(PhoneNumber.create("+15555550123"))
        val model = UserProfileVerifyViewModel()
        // Puts the model into an error state first, so the reset's return to Idle can be seen.
        model.fail("stale")
        // Resetting for a phone mode returns the model to Idle and sends a fresh code, which then
        // verifies the number.
        ResetVerifyViewAction(model, Mode.Phone(phone))()
        assertEquals(UserProfileVerifyViewModel.State.Idle, model.state.value)
        val code = service.service.smsTo("+15555550123")!!
        assertTrue(value(phone.attemptVerification(code)).verified)

        // For a phone record that the service does not match, the reset leaves the service's error
        // as the model's state.
        ResetVerifyBottomSheetAction(model, VerifyBottomSheetMode.Phone(PhoneNumber("phone_0", "+15555550199")))()
        assertEquals(UserProfileVerifyViewModel.State.Error("No such phone number"), model.state.value)
    }
}
