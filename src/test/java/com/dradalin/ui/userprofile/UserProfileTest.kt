/*
 * Tests the user-profile screens, namely the account rows and log-out, account deletion, the
 * device list and the two-step verification section, for the signed-up user in the stub service.
 * The stub's records are changed directly with extra sessions, phone numbers, backup codes and
 * TOTP. refresh then calls setActive so that Clerk reloads the user and the screens see the
 * change. Row order is compared through top, and avatar colour through capture under native
 * graphics.
 */
package com.dradalin.ui.userprofile

import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import com.dradalin.api.Clerk
import com.dradalin.api.ServiceRule
import com.dradalin.api.session.isThisDevice
import com.dradalin.api.value
import com.dradalin.ui.Private
import com.dradalin.ui.await
import com.dradalin.ui.capture
import com.dradalin.ui.R
import com.dradalin.ui.userprofile.account.UserProfileAccountView
import com.dradalin.ui.userprofile.account.UserProfileAction
import com.dradalin.ui.userprofile.account.UserProfileDeleteAccountConfirmationView
import com.dradalin.ui.userprofile.custom.UserProfileCustomRow
import com.dradalin.ui.userprofile.custom.UserProfileSection
import com.dradalin.ui.userprofile.security.device.AllDevicesViewModel
import com.dradalin.ui.userprofile.security.device.DeviceViewModel
import com.dradalin.ui.userprofile.security.mfa.UserProfileMfaSection
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.SignInServiceStub

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UserProfileTest {
    @get:Rule(order = 0) val service = ServiceRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Top edge of the node in root coordinates; a smaller value means higher on screen. It fails
     * if the text is missing or matches more than one node.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * Re-activating the current session reloads the user, so records changed directly in the stub
     * reach Clerk.user.
     */
    private fun refresh() = runBlocking { value(Clerk.auth.setActive(null, null)) }

    @Test
    fun accountScreenRowsCustomRowsAndLogOut() {
        service.signUp()
        val seen = mutableListOf<Any>()
        // Custom rows choose their section: Billing, with index 0, goes first in the profile
        // section, and Help, with no index, lands in the account section after Log out.
        val rows = persistentListOf(
            UserProfileCustomRow("billing", "Billing", R.drawable.ic_lock, UserProfileSection.Profile, index = 0),
            UserProfileCustomRow("help", "Help", R.drawable.ic_user, UserProfileSection.Account),
        )
        rule.setContent {
            // Each callback records what it receives, so seen gives both the click order and what
            // each row passes: built-in rows pass a UserProfileAction, and custom rows pass their
            // key.
            UserProfileAccountView({ seen += it }, { seen += "back" }, { seen += "edit" }, list = rows, onCustomRowClick = { seen += it })
        }
        rule.onNodeWithText("Ada Lovelace").assertExists()
        rule.waitUntil(5000) { rule.onAllNodesWithContentDescription("User avatar").fetchSemanticsNodes().isNotEmpty() }
        val avatar = rule.onNodeWithContentDescription("User avatar").fetchSemanticsNode().boundsInRoot.center
        // The avatar image loads from the stub; its centre pixel must be SignInServiceStub.AVATAR
        // with full alpha.
        assertEquals(0xFF000000.toInt() or SignInServiceStub.AVATAR, rule.capture().getPixel(avatar.x.toInt(), avatar.y.toInt()))
        // Each row is scrolled into view before it is clicked, since the list can extend past the
        // screen.
        listOf("Edit profile", "Manage account", "Security", "Billing", "Help").forEach { rule.onNodeWithText(it).performScrollTo().performClick() }
        rule.onNodeWithContentDescription("Back").performClick()
        assertEquals(listOf("edit", UserProfileAction.Profile, UserProfileAction.Security, "billing", "help", "back"), seen)
        assertTrue(top("Billing") < top("Manage account") && top("Security") < top("Log out") && top("Log out") < top("Help"))

        rule.onNodeWithText("Log out").performScrollTo().performClick()
        // Log out completes asynchronously, so the test waits for Clerk.user to become null.
        rule.waitUntil(5000) { Clerk.user == null }
    }

    @Test
    fun deleteNeedsExactlyDeleteThenDeletesTheUser() {
        service.signUp()
        // The confirmation view reads LocalUserProfileState, and after deletion it holds the
        // deleted user, whose email stays readable even though Clerk.user is null.
        val profile = UserProfileState()
        val events = mutableListOf<String>()
        rule.setContent {
            CompositionLocalProvider(LocalUserProfileState provides profile) {
                UserProfileDeleteAccountConfirmationView(onError = { events += it }, onClose = { events += "close" })
            }
        }
        val field = rule.onNode(hasSetTextAction())
        val button = rule.onNode(hasClickAction() and hasText("Delete account"))
        // Only the exact text DELETE enables the button; lower case or a trailing space keep it
        // disabled.
        listOf("delete", "DELETE ").forEach {
            field.performTextReplacement(it)
            button.assertIsNotEnabled()
        }
        field.performTextReplacement("DELETE")
        button.assertIsEnabled().performClick()
        rule.await { profile.user }
        assertEquals("ada@example.com", profile.user?.emailAddress)
        assertNull(Clerk.user)
        assertTrue(service.service.users.isEmpty())

        // Pressing again with nobody signed in reports the error through onError instead of
        // deleting anything.
        button.performClick()
        rule.await { events.firstOrNull() }
        val close = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult returns the Close label's layout, which must fit on one line.
        rule.onNodeWithText("Close").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(close) }
        assertEquals(1, close.single().lineCount)
        rule.onNodeWithText("Close").performClick()
        assertEquals(listOf("Nobody is signed in", "close"), events)
    }

    @Test
    fun devicesListTheirActivityThisDeviceFirstThenNewest() {
        // Before anyone has signed up, a new view model starts in an error state.
        assertEquals(AllDevicesViewModel.State.Error("User does not exist"), AllDevicesViewModel().state.value)
        service.signUp()
        // Opens sessions elsewhere with activity times 1000 and 2000; the third session has no
        // user agent, and it is absent from the list checked below, which holds only this device,
        // the newer and the older.
        val older = service.service.signInElsewhere("ada@example.com", "Mozilla/5.0 (Linux; Android 14; Pixel 8 Build/AP1A)", 1_000)
        val newer = service.service.signInElsewhere("ada@example.com", "Firefox/128.0 (X11; Linux x86_64)", 2_000)
        service.service.signInElsewhere("ada@example.com", null)
        refresh()
        // A new view model starts loading when it is created; polling until its state is Success
        // yields the devices.
        val devices = rule.await { (AllDevicesViewModel().state.value as? AllDevicesViewModel.State.Success)?.devices }
        assertTrue(isThisDevice(devices[0]))
        // After this device, the others follow by latest activity, newest first.
        assertEquals(listOf(newer.id, older.id), devices.drop(1).map { it.id })
        // The device type is parsed from the older session's user agent.
        assertEquals("Pixel 8", devices[2].latestActivity?.deviceType)

        val model = DeviceViewModel()
        // Signing out another device ends that session, so four sessions become three, as the
        // count after refresh shows.
        model.signOut(devices[1])
        rule.await { model.state.value.takeIf { it == DeviceViewModel.State.Success } }
        refresh()
        assertEquals(3, Clerk.user?.sessions?.size)
        // Signing out the already ended session a second time fails with the service's message.
        model.signOut(devices[1])
        val error = rule.await { model.state.value as? DeviceViewModel.State.Error }
        assertEquals("No such session", error.message)

        val reported = mutableListOf<String>()
        rule.setContent {
            // ErrorStateEffect is private, so it is called by reflection with a report callback
            // and a state that holds the error; it must report the message exactly once.
            Private("com.dradalin.ui.userprofile.security.device.ErrorStateEffectKt", "ErrorStateEffect", { it: String -> reported += it }, mutableStateOf(error))
        }
        rule.waitForIdle()
        assertEquals(listOf("No such session"), reported)
    }

    @Test
    fun twoStepSectionRowsFollowTheirRules() {
        service.signUp()
        val user = service.service.users.single()
        // Two phones are reserved for the second factor, the later one as the default, and a third
        // phone is not reserved; created_at sets their relative age.
        service.service.addPhone(user, "+15550001").put("reserved_for_second_factor", true).put("created_at", 1)
        service.service.addPhone(user, "+15550002").put("reserved_for_second_factor", true).put("default_second_factor", true).put("created_at", 2)
        service.service.addPhone(user, "+15550003")
        user.backupCodes = listOf("abc")
        refresh()
        var added = 0
        rule.setContent { UserProfileMfaSection(onAdd = { added++ }) }
        // A phone not reserved for the second factor is left out of the section.
        rule.onNodeWithText("+15550003").assertDoesNotExist()
        // The default phone comes first, then the other reserved phone, then backup codes; the
        // Primary label sits above the non-default phone.
        assertTrue(top("+15550002") < top("+15550001") && top("+15550001") < top("Backup codes"))
        assertTrue(top("Primary") < top("+15550001"))
        // With TOTP not enabled, no authenticator row is shown.
        rule.onNodeWithText("Authenticator application").assertDoesNotExist()
        rule.onNodeWithText("Add two-step verification").performClick()
        assertEquals(1, added)

        user.totpEnabled = true
        user.backupCodes = emptyList()
        // refresh runs once the UI is idle, so the section recomposes with the reloaded user.
        rule.runOnIdle { refresh() }
        rule.onNodeWithText("Backup codes").assertDoesNotExist()
        // With TOTP on, both the Primary label and the authenticator row sit below the non-default
        // phone, and the backup codes row is gone now that the list is empty.
        assertTrue(top("Primary") > top("+15550001") && top("Authenticator application") > top("+15550001"))
    }
}
