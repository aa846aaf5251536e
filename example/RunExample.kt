/*
 * Starts ExampleActivity through a Compose test rule under Robolectric with native graphics and
 * waits until a node described as "User avatar" exists. It then captures the screen, prints every
 * text node and writes the capture as a PNG.
 */
package example

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import com.dradalin.ui.capture
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Runs [ExampleActivity] under Robolectric: prints the screen's text and saves target/example.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunExample {
    @get:Rule val rule = createAndroidComposeRule<ExampleActivity>()

    @Test
    fun run() {
        // Waits up to 5000 ms; if no such node appears, waitUntil throws and the test fails.
        rule.waitUntil(5000) { rule.onAllNodesWithContentDescription("User avatar").fetchSemanticsNodes().isNotEmpty() }
        val screen = rule.capture()
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it) }
        // The target directory must already exist, or opening the stream throws.
        File("target/example.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
