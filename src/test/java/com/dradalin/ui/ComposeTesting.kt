package com.dradalin.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.test.junit4.AndroidComposeTestRule

typealias ActivityRule = AndroidComposeTestRule<*, out ComponentActivity>

/** Draws the composed content into a bitmap, as the screen shows it. */
fun ActivityRule.capture(): Bitmap {
    waitForIdle()
    // The content frame's first child is the composed root view; the !! throws if the activity has
    // no content view.
    val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    // ARGB_8888 keeps full colour and alpha, so getPixel can be compared exactly.
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}

/** Waits for [read] to answer, letting the main thread run what view models post to it. */
fun <T> ActivityRule.await(read: () -> T?): T {
    // 500 tries with a 10 ms sleep each give up after at least five seconds.
    repeat(500) {
        waitForIdle()
        read()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** Calls a private composable (a `@Preview`, as the IDE's preview does) by reflection. */
@Composable
fun Private(fileClass: String, function: String, vararg args: Any?) {
    // Composables take the current composer and an Int of change flags after their own parameters;
    // 0 claims nothing about the arguments. The first method with the name is taken, so overloads
    // are not told apart.
    Class.forName(fileClass).declaredMethods.first { it.name == function }.apply { isAccessible = true }
        .invoke(null, *args, currentComposer, 0)
}
