/*
 * Drives the real MainActivity under Robolectric against the app's own reminder repository: each
 * test stores reminders directly, launches the activity, then reads and clicks the Compose
 * semantics tree. Every test begins with an emptied repository from emptyStart, seeds it through
 * store, opens the screen with launch, and waits with waitUntil and showing for a title to appear,
 * because the list loads asynchronously. After a click, eventually polls the stored reminder until
 * the repository reflects the action. The scenario field holds the activity launched last, so
 * close can shut it after each test, and tests that relaunch close the previous one first.
 */
package com.torrozo.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torrozo.app.MainActivity
import com.torrozo.app.R
import com.torrozo.app.TorroZoApplication
import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderImportance
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.core.model.RepeatRule
import com.torrozo.app.eventually
import com.torrozo.app.startedApp
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Today's sections and the actions on a reminder, from Today's cards and the detail screen. */
@RunWith(RobolectricTestRunner::class)
class TodayAndDetailTest {
    /**
     * The empty rule starts no activity itself; content comes from the ActivityScenario opened in
     * launch, and the rule finds whatever Compose content that activity sets.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var app: TorroZoApplication
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * A getter, so it is read through app on every use; app is assigned only in emptyStart, so
     * touching this earlier throws.
     */
    private val repository get() = app.container.reminderRepository
    private fun text(id: Int) = app.getString(id)

    @Before
    fun emptyStart() {
        app = startedApp()
        // Clearing first means every reminder a test finds is one it stored, which the single
        // lookup in the repeating test relies on.
        runBlocking { repository.deleteAll() }
    }

    @After
    fun close() {
        // Null when a test never launched anything.
        scenario?.close()
    }

    /**
     * The default intent opens Today; the detail tests pass an extra or a uri instead.
     */
    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
        // Lets the first composition settle before any node lookup.
        compose.waitForIdle()
    }

    /**
     * Cards show the title, the "事项" prefix plus the id, while the detail screen shows the raw
     * text, the "提醒" prefix plus the id, so tests find a card by one and the detail by the other.
     * Importance is always IMPORTANT, so the first star click is expected to give NORMAL, and
     * completedAt is set only for COMPLETED.
     */
    private fun store(id: String, trigger: Instant, status: ReminderStatus, repeatRule: RepeatRule = RepeatRule.NONE) =
        Reminder(id = id, rawText = "提醒 $id", title = "事项 $id", triggerTime = trigger, status = status,
            importance = ReminderImportance.IMPORTANT, repeatRule = repeatRule, completedAt = Instant.now().takeIf { status == ReminderStatus.COMPLETED })
            .also { runBlocking { repository.save(it) } }

    private fun stored(id: String) = runBlocking { repository.findById(id) }

    /**
     * Collects all matches instead of asserting one, so it returns false, rather than failing,
     * when nothing matches; that makes it usable inside waitUntil.
     */
    private fun showing(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** A time earlier today, at most a minute ago. */
    private fun earlierToday(): Instant = maxOf(
        Instant.now().minusSeconds(60),
        Instant.now().atZone(ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant(),
    )

    @Test
    fun todayListsActiveTimelineOverdueAndCompletedSections() {
        store("active", Instant.now().minusSeconds(1), ReminderStatus.TRIGGERED)
        // Two minutes ahead, capped at one second before the next midnight so it stays today: at
        // 23:59:00 the cap gives 23:59:59.
        store("later", minOf(Instant.now().plusSeconds(120), Instant.now().atZone(ZoneId.systemDefault()).toLocalDate().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().minusSeconds(1)), ReminderStatus.PENDING)
        store("missed", earlierToday(), ReminderStatus.OVERDUE)
        store("done", earlierToday(), ReminderStatus.COMPLETED)
        // A full day ahead always falls on another date, so this one must stay off Today, as
        // checked at the end.
        store("tomorrow", Instant.now().plus(Duration.ofDays(1)), ReminderStatus.PENDING)
        launch()
        // Waiting on one title is enough to know the repository's contents have reached the
        // screen.
        compose.waitUntil(5_000) { showing("事项 active") }
        // Each section in order, each with its reminder.
        listOf(R.string.section_active to "事项 active", R.string.section_timeline to "事项 later", R.string.section_overdue to "事项 missed", R.string.section_completed to "事项 done")
            .forEach { (section, title) ->
                compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(title))
                // The title is scrolled into view first because a lazy list may not compose
                // off-screen items, and the header is checked only after its reminder is
                // reachable.
                compose.onNodeWithText(text(section)).assertExists()
            }
        assertTrue(!showing("事项 tomorrow"))
    }

    @Test
    fun detailOpensFromTodayFromAnIntentAndSaysWhenTheReminderIsUnknown() {
        store("d1", Instant.now().plus(Duration.ofMinutes(2)), ReminderStatus.PENDING)
        launch()
        compose.waitUntil(5_000) { showing("事项 d1") }
        // Clicking the card opens the detail, where the raw text appears.
        compose.onNodeWithText("事项 d1").performClick()
        compose.onNodeWithText(text(R.string.reminder_details)).assertExists()
        compose.onNodeWithText("提醒 d1").assertExists()
        // Closed before relaunching so only one activity holds the compose content.
        scenario!!.close()

        // The extra opens the detail for that id straight away.
        launch(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_REMINDER_ID, "d1"))
        compose.waitUntil(5_000) { showing("提醒 d1") }
        scenario!!.close()

        // A notification's uri without the extra names the reminder by its first path segment.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("torrozo://reminder/nope"), app, MainActivity::class.java))
        // "nope" was never stored, so the detail reports it as unknown.
        compose.waitUntil(5_000) { showing(text(R.string.reminder_not_found)) }
    }

    @Test
    fun completingARepeatingReminderAsksFirstThenStoresItsNextOccurrence() {
        // Triggered thirty seconds ago so its card offers completion, with a daily rule so
        // completing it creates a next one.
        store("c1", Instant.now().minusSeconds(30), ReminderStatus.TRIGGERED, RepeatRule.DAILY)
        launch()
        compose.waitUntil(5_000) { showing("事项 c1") }
        compose.onNodeWithText(text(R.string.action_complete)).performClick()
        // The dialog appears before anything is stored.
        compose.onNodeWithText(text(R.string.complete_confirm_title)).assertExists()
        compose.onNodeWithText(text(R.string.action_confirm)).performClick()
        eventually { stored("c1")?.status == ReminderStatus.COMPLETED }
        // Since the repository was emptied, the next occurrence is the only reminder other than
        // c1; single fails if none or several were made.
        val next = runBlocking { repository.getAll() }.single { it.id != "c1" }
        assertEquals(ReminderStatus.PENDING, next.status)
        // The next trigger must be exactly 24 hours after c1's, for example 10:00 today giving
        // 10:00 tomorrow.
        assertEquals(Duration.ofDays(1), Duration.between(stored("c1")!!.triggerTime, next.triggerTime))
    }

    @Test
    fun snoozeAndStopFromTodaysCard() {
        store("s1", Instant.now().minusSeconds(30), ReminderStatus.TRIGGERED)
        launch()
        compose.waitUntil(5_000) { showing("事项 s1") }
        compose.onNodeWithText(text(R.string.action_snooze_short)).performClick()
        eventually { stored("s1")?.status == ReminderStatus.PENDING }
        // Compared with now, taken after the click, so the new trigger must lie more than nine
        // minutes ahead.
        assertTrue(stored("s1")!!.triggerTime.isAfter(Instant.now().plus(Duration.ofMinutes(9))))

        // Stored while the activity is open, so Today must pick up repository changes without a
        // relaunch.
        store("s2", Instant.now().minusSeconds(30), ReminderStatus.TRIGGERED)
        compose.waitUntil(5_000) { showing("事项 s2") }
        compose.onNodeWithText(text(R.string.action_stop_short)).performClick()
        eventually { stored("s2")?.status == ReminderStatus.ACKNOWLEDGED }
    }

    @Test
    fun cancelFromTheDetailScreenCanBeUndone() {
        store("x1", Instant.now().plus(Duration.ofMinutes(3)), ReminderStatus.PENDING)
        launch(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_REMINDER_ID, "x1"))
        compose.waitUntil(5_000) { showing("提醒 x1") }
        // The cancel action is found by content description, not by text.
        compose.onNodeWithContentDescription(text(R.string.cancel_reminder)).performClick()
        compose.onNodeWithText(text(R.string.cancel_reminder_message)).assertExists()
        // The clock is held so the snackbar's timeout cannot pass while the cancel is being
        // stored.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText(text(R.string.action_confirm)).performClick()
        eventually { stored("x1")?.status == ReminderStatus.CANCELLED }
        // The clock stays well inside the undo snackbar's five seconds while the event arrives.
        var waited = 0L
        // Each pass sleeps 50 ms of real time and moves the compose clock 100 ms, stopping once
        // the snackbar shows or after 4000 ms of clock; the assertion below fails if it never
        // appeared.
        while (!showing(text(R.string.snackbar_cancelled)) && waited < 4_000) {
            Thread.sleep(50)
            compose.mainClock.advanceTimeBy(100)
            waited += 100
        }
        compose.onNodeWithText(text(R.string.snackbar_cancelled)).assertExists()
        compose.onNodeWithText(text(R.string.action_undo)).performClick()
        // Restored only after undo is clicked, while the snackbar is still on screen.
        compose.mainClock.autoAdvance = true
        eventually { stored("x1")?.status == ReminderStatus.PENDING }
    }

    @Test
    fun theStarTogglesImportance() {
        store("i1", Instant.now().plus(Duration.ofMinutes(2)), ReminderStatus.PENDING)
        launch()
        compose.waitUntil(5_000) { showing("事项 i1") }
        // The first star is used, on the only stored reminder's card.
        compose.onAllNodesWithContentDescription(text(R.string.cd_mark_important))[0].performClick()
        eventually { stored("i1")?.importance == ReminderImportance.NORMAL }
        compose.onAllNodesWithContentDescription(text(R.string.cd_mark_important))[0].performClick()
        eventually { stored("i1")?.importance == ReminderImportance.IMPORTANT }
    }
}
