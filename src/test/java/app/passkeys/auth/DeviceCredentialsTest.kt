/*
 * Exercises device-credential flows against the service and credential store that ServiceRule
 * provides. It covers Google credential sign-up and sign-in with passkey creation, connecting a
 * Google account through AddConnectedAccountViewModel, and the sign-out and snackbar actions
 * inside a Compose host. The credential store's googleAccount and refuse fields steer each
 * outcome.
 */
package app.passkeys.auth

import androidx.activity.ComponentActivity
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import app.accounts.GoogleOneTapContinuation
import com.dradalin.api.Clerk
import com.dradalin.api.ServiceRule
import com.dradalin.api.failure
import com.dradalin.api.passkeys.GoogleCredentialAuthenticationService
import com.dradalin.api.passkeys.PasskeyCreationService
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp
import com.dradalin.api.value
import com.dradalin.ui.await
import com.dradalin.ui.userprofile.connectedaccount.AddConnectedAccountViewModel
import com.dradalin.ui.userprofile.connectedaccount.AddConnectedAccountViewModel.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceCredentialsTest {
    /**
     * Order 0 makes the service rule the outer one, so the service is up before the compose rule
     * starts the activity and stays until after the activity ends.
     */
    @get:Rule(order = 0) val service = ServiceRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()

    private val google = GoogleCredentialAuthenticationService

    @Test
    fun googleCredentialStepsSignUpThenIn() = runBlocking {
        // With no Google account on the device, the credential request fails first.
        assertEquals("No Google account for this app on the device", failure(GoogleCredentialSingleStepContinuation(google)()))
        service.credentials.googleAccount = "grace@example.com"
        assertEquals("grace@example.com", value(GoogleCredentialSingleStepContinuation(google)()).id)
        assertEquals("grace@example.com", value(GoogleCredentialTwoStepContinuation(google)()).id)
        assertEquals("grace@example.com", value(GoogleCredentialAuthContinuation(google)()).id)
        // The first credential sign-in for a new account completes as a sign-up. After sign-out,
        // the same account completes as a sign-in.
        assertEquals(SignUp.Status.COMPLETE, value(SignInWithGoogleCredentialContinuation(google)()).signUp?.status)
        Clerk.auth.signOut()
        assertEquals(SignIn.Status.COMPLETE, value(SignInWithGoogleCredentialContinuation(google)()).signIn?.status)
        assertEquals("grace@example.com", Clerk.user?.emailAddress)
        // The created passkey must appear on the only user the service holds.
        assertTrue(value(PasskeyCreationContinuation(PasskeyCreationService)()) in service.service.users.single().passkeys)

        // refuse makes the credential request fail as if the person had dismissed it.
        service.credentials.refuse = true
        assertEquals("The person cancelled", failure(SignInWithGoogleCredentialContinuation(google)()))
    }

    @Test
    fun connectTheDeviceGoogleAccountOnce() = runBlocking {
        val model = AddConnectedAccountViewModel()
        // Before anyone signs in, the model must report the no-user Error.
        GoogleOneTapContinuation(model).run()
        assertEquals(State.Error("Nobody is signed in"), model.state.value)
        service.signUp()
        service.credentials.googleAccount = "ada.personal@example.com"
        GoogleOneTapContinuation(model).run()
        assertEquals(State.Connected, model.state.value)
        // The Google account is stored once, on the single user, as an external account.
        assertEquals(listOf("ada.personal@example.com"), service.service.users.single().externalAccounts)
        // A second user tries the same Google account and must be refused.
        service.signUp("bob@example.com")
        GoogleOneTapContinuation(model).run()
        assertEquals(State.Error("That Google account is connected to another user"), model.state.value)
    }

    @Test
    fun signOutHidesTheSheetAndSnackbarsShowTheirMessage() {
        service.signUp()
        lateinit var sheet: SheetState
        lateinit var scope: CoroutineScope
        val snackbars = SnackbarHostState()
        var hidden = false
        rule.setContent {
            sheet = rememberModalBottomSheetState()
            scope = rememberCoroutineScope()
            SnackbarHost(remember { snackbars })
            if (!hidden) ModalBottomSheet(onDismissRequest = {}, sheetState = sheet) { Text("Account") }
        }
        // The sheet's text shows it is open before sign-out runs.
        rule.onNodeWithText("Account").assertExists()
        // Launched in the scope remembered by the composition, which the UI rule drives.
        scope.launch { SignOutAndHideSheetAction(sheet, onHidden = { hidden = true })() }
        // Waits until onHidden has set hidden.
        rule.await { hidden.takeIf { it } }
        assertNull(Clerk.user)
        assertFalse(sheet.isVisible)

        // The null-message snackbar is launched first; the test only requires that the later
        // message is shown.
        scope.launch { ShowSnackbarAction(snackbars, null)() }
        scope.launch { ShowSnackbarAction(snackbars, "Signed out")() }
        rule.onNodeWithText("Signed out").assertExists()
    }
}
