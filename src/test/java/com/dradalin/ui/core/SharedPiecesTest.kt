/*
 * Renders shared UI pieces, namely app bars, scaffolds, the avatar with its menu, and several
 * previews, under Robolectric with native graphics so that pixels read through capture come from
 * real drawing. The content lambdas from ComposableSingletons and the scaffold helpers are called
 * directly inside a Column. Private preview functions are reached by reflection through Private.
 * Tests check texts, content descriptions and semantics actions, and the avatar test also reads
 * one pixel.
 */
package com.dradalin.ui.core

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.fetch.Fetcher
import com.dradalin.ui.Private
import com.dradalin.ui.capture
import com.dradalin.ui.core.appbar.addEmailAppBarContent
import com.dradalin.ui.core.appbar.appBarWithoutNavigationContent
import com.dradalin.ui.core.appbar.navigationAppBarContent
import com.dradalin.ui.core.avatar.AvatarSize
import com.dradalin.ui.core.avatar.AvatarType
import com.dradalin.ui.core.avatar.AvatarView
import com.dradalin.ui.core.avatar.ComposableSingletons
import com.dradalin.ui.core.scaffold.clerkTextFieldLambda
import com.dradalin.ui.core.scaffold.securityLambda
import kotlinx.coroutines.awaitCancellation
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SharedPiecesTest {
    /**
     * A plain ComponentActivity hosts the content; these pieces need no service, so no ServiceRule
     * is used.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun appBarVariantsAndScaffolds() {
        rule.setContent {
            Column {
                navigationAppBarContent()
                appBarWithoutNavigationContent()
                addEmailAppBarContent()
                clerkTextFieldLambda()
                securityLambda()
            }
        }
        // Exactly three Back icons across the five pieces; adding or dropping a navigation icon in
        // any of them changes this count.
        rule.onAllNodesWithContentDescription("Back").assertCountEquals(3)
        rule.onNodeWithText("Add email address").assertExists()
        rule.onNodeWithText("Security").assertExists()
        // Only one of the five pieces holds an editable text field.
        rule.onAllNodes(hasSetTextAction()).assertCountEquals(1)
    }

    @Test
    fun avatarShowsItsErrorIconWithoutImageAndItsMenuTexts() {
        rule.setContent {
            Column {
                ComposableSingletons.lambdaAvatarPreview()
                ComposableSingletons.lambdaEditIcon()
                ComposableSingletons.lambdaTakePhoto()
                ComposableSingletons.lambdaChoosePhoto()
                ComposableSingletons.lambdaRemovePhoto()
            }
        }
        listOf("Take a photo", "Choose photo", "Remove photo").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithContentDescription("Edit avatar").assertExists()
        // The avatar's centre: the preview's 16dp padding plus half of the 96dp avatar.
        val center = with(rule.density) { 64.dp.roundToPx() }
        // No image is given, so the centre pixel shows the avatar's error-state fill instead of a
        // picture.
        assertEquals(0xFF212126.toInt(), rule.capture().getPixel(center, center))
    }

    @Test
    fun avatarShowsASpinnerWhileLoading() {
        // Installs an image loader whose only fetcher suspends until cancelled, so the load never
        // finishes and the avatar stays in its loading state.
        SingletonImageLoader.setUnsafe(
            ImageLoader.Builder(rule.activity).components { add(Fetcher.Factory<Any> { _, _, _ -> Fetcher { awaitCancellation() } }) }.build(),
        )
        rule.setContent { AvatarView("https://example.com/a.png", AvatarSize.X_LARGE, androidx.compose.foundation.shape.CircleShape, AvatarType.USER) }
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        // The singleton loader is shared by the whole process, so it is reset so that later tests
        // get the default loader back.
        SingletonImageLoader.reset()
    }

    @Test
    fun previewsRenderAsTheIdeCallsThem() {
        // Each entry gives the file class under com.dradalin.ui, the private preview function in
        // it, and a text that preview must show.
        val previews = listOf(
            Triple("core.input.ClerkTextFieldPreviewsKt", "drawLazyColumnPreview", "Supporting text"),
            Triple("core.input.ClerkTextFieldPreviewsKt", "drawSuccessfulStatesPreview", "Input"),
            Triple("core.input.ClerkPhoneNumberFieldPreviewsKt", "drawPhoneNumberFieldPreview", "+44 20 1234 5678"),
            Triple("core.input.ClerkCodeInputFieldPreviewsKt", "drawCodeInputFieldPreview", "Didn't receive a code? Resend"),
            Triple("userprofile.security.mfa.UserProfileMfaRowPreviewsKt", "buildThemedPreview", "+15555550100"),
        )
        // Holding the current preview in Compose state lets one setContent show each preview in
        // turn, and key(shown) discards the previous composition so remembered state does not pass
        // from one function to the next.
        var shown by mutableStateOf(previews[0])
        rule.setContent { key(shown) { Private("com.dradalin.ui.${shown.first}", shown.second) } }
        previews.forEach {
            shown = it
            // onFirst is used because a preview may show the same text in more than one node.
            rule.onAllNodesWithText(it.third).onFirst().assertExists()
        }
    }
}
