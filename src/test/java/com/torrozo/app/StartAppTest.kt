/*
 * Launches MainActivity under Robolectric with native graphics and waits until the demo reminders
 * are stored and shown. It then prints every text on the screen and saves a PNG of the window for
 * a person to look at.
 */
package com.torrozo.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onRoot
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a launcher does (README's start command): Robolectric creates
 * TorroZoApplication and launches MainActivity; prints what Today shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTodayWithTheDemoReminders() {
        val container = (compose.activity.application as TorroZoApplication).container
        // Seeding runs in the background, so the test polls the count until all 50 demo reminders
        // are stored.
        compose.waitUntil(10_000) { runBlocking { container.reminderRepository.getAll().size == 50 } }
        // The heading text can match more than one node, so only the first match is checked.
        compose.onAllNodesWithText(compose.activity.getString(R.string.today_heading))[0].assertIsDisplayed()
        // The important demo reminder that is alerting now is listed under the active section.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("开始产品周会").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("开始产品周会").assertIsDisplayed()
        assertEquals(50, runBlocking { container.reminderRepository.getAll().size })

        // Walks the unmerged semantics tree level by level. Each step turns one level's nodes into
        // their children, and an empty level becomes null, which ends the sequence.
        val texts = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }
                .flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }
                .toList()
        }
        println("Today shows:\n" + texts.joinToString("\n") { "  $it" })
        val view = compose.activity.window.decorView
        // The NATIVE graphics mode set on the class lets the decor view draw real pixels into this
        // bitmap.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The target directory must already exist under the working directory; otherwise opening
        // the stream throws.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }
}
