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
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SocialButtonTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun textWhenWideIconOnlyWhenNarrowFallbackWhenTheLogoFails() {
        val clicked = mutableListOf<OAuthProvider>()
        rule.setContent {
            Column {
                ClerkSocialButton(OAuthProvider.GOOGLE, Modifier.width(300.dp), onClick = { clicked += it })
                ClerkSocialButton(OAuthProvider.GOOGLE, Modifier.width(150.dp), onClick = { clicked += it })
                ClerkSocialButton(OAuthProvider.GITHUB, Modifier.width(300.dp).testTag("github"), enabled = false, onClick = { clicked += it })
            }
        }
        rule.onNodeWithText("Sign in with Google").performClick()
        rule.onNodeWithContentDescription("Sign in with Google").performClick()
        assertEquals(listOf(OAuthProvider.GOOGLE, OAuthProvider.GOOGLE), clicked)

        rule.waitUntil(5000) { rule.onAllNodes(hasText("GitHub")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("github").assertIsNotEnabled().performClick()
        rule.onAllNodesWithText("Sign in with GitHub").assertCountEquals(1)
        assertEquals(2, clicked.size)
    }

    @Test
    fun pressedAndDisabledLooks() {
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
            screen.getPixel(it.left.toInt() + 12, it.center.y.toInt())
        }
        assertEquals(Color.Green.toArgb(), color("pressed"))
        assertEquals(Color.White.toArgb(), color("idle"))
        assertEquals(Color.White.toArgb(), color("off"))
    }
}
