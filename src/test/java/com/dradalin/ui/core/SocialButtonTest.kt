/*
 * Checks ClerkSocialButton's layout choices, clicks, logo loading and pressed or disabled colours.
 * ServiceRule has order 0, so Clerk is initialized against the stub service, which serves the
 * provider logos, before the compose rule sets any content. Native graphics make capture read real
 * pixels. Logo colours come from SignInServiceStub.LOGOS, and the pressed look comes from the
 * theme's muted colour.
 */
package com.dradalin.ui.core

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import com.dradalin.api.ServiceRule
import com.dradalin.api.sso.OAuthProvider
import com.dradalin.api.ui.ClerkColors
import com.dradalin.api.ui.ClerkTheme
import com.dradalin.ui.capture
import com.dradalin.ui.core.button.social.ClerkSocialButton
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.SignInServiceStub

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SocialButtonTest {
    @get:Rule(order = 0) val service = ServiceRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun textWhenWideIconOnlyWhenNarrowFallbackWhenTheLogoFails() {
        // Closing the service makes logo requests fail, so the GitHub button has to fall back to
        // showing the provider name.
        service.service.close()
        val clicked = mutableListOf<OAuthProvider>()
        rule.setContent {
            Column {
                // At 300dp the button shows its text label; at 150dp it shows only the icon, which
                // carries the same label as its content description, so both clicks below reach a
                // Google button.
                ClerkSocialButton(OAuthProvider.GOOGLE, Modifier.width(300.dp), onClick = { clicked += it })
                ClerkSocialButton(OAuthProvider.GOOGLE, Modifier.width(150.dp), onClick = { clicked += it })
                ClerkSocialButton(OAuthProvider.GITHUB, Modifier.width(300.dp).testTag("github"), enabled = false, onClick = { clicked += it })
            }
        }
        rule.onNodeWithText("Sign in with Google").performClick()
        rule.onNodeWithContentDescription("Sign in with Google").performClick()
        assertEquals(listOf(OAuthProvider.GOOGLE, OAuthProvider.GOOGLE), clicked)

        // The fallback text appears only after the logo request has failed, so the test waits up
        // to five seconds for it.
        rule.waitUntil(5000) { rule.onAllNodes(hasText("GitHub")).fetchSemanticsNodes().isNotEmpty() }
        // A disabled button ignores the click, so clicked still holds only the two Google entries.
        rule.onNodeWithTag("github").assertIsNotEnabled().performClick()
        rule.onAllNodesWithText("Sign in with GitHub").assertCountEquals(1)
        assertEquals(2, clicked.size)
    }

    @Test
    fun logoLoadsFromTheServiceInsteadOfTheName() {
        rule.setContent { ClerkSocialButton(OAuthProvider.GITHUB, Modifier.width(150.dp)) }
        rule.waitUntil(5000) { rule.onAllNodesWithContentDescription("Sign in with GitHub").fetchSemanticsNodes().isNotEmpty() }
        val logo = rule.onNodeWithContentDescription("Sign in with GitHub").fetchSemanticsNode().boundsInRoot.center
        // The pixel at the logo's centre must equal the stub's logo colour; ORing in 0xFF000000
        // sets full alpha on that stored RGB value.
        assertEquals(0xFF000000.toInt() or SignInServiceStub.LOGOS.getValue("github").first, rule.capture().getPixel(logo.x.toInt(), logo.y.toInt()))
        // Once the logo has loaded, the provider name is not shown as text.
        rule.onNodeWithText("GitHub").assertDoesNotExist()
    }

    @Test
    fun pressedAndDisabledLooks() {
        // Distinct background and muted colours let a single pixel tell the pressed look from the
        // idle one.
        val theme = ClerkTheme(ClerkColors(background = Color.White, muted = Color.Green))
        rule.setContent {
            Column {
                ClerkSocialButton(OAuthProvider.APPLE, isPressed = true, modifier = Modifier.testTag("pressed"), theme = theme)
                ClerkSocialButton(OAuthProvider.APPLE, isPressed = false, modifier = Modifier.testTag("idle"), theme = theme)
                ClerkSocialButton(OAuthProvider.APPLE, isPressed = true, modifier = Modifier.testTag("off"), enabled = false, theme = theme)
            }
        }
        val screen = rule.capture()
        fun color(tag: String) = rule.onNodeWithTag(tag).fetchSemanticsNode().boundsInRoot.let {
            // Samples each button 12 pixels in from its left edge, at its vertical centre.
            screen.getPixel(it.left.toInt() + 12, it.center.y.toInt())
        }
        assertEquals(Color.Green.toArgb(), color("pressed"))
        assertEquals(Color.White.toArgb(), color("idle"))
        // Disabled wins over pressed: the disabled button keeps the background colour even though
        // isPressed is true.
        assertEquals(Color.White.toArgb(), color("off"))
    }
}
