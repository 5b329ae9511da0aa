/*
 * Test helpers that wait for the Robolectric application to finish starting and that read back,
 * from the shadow AlarmManager, the alarms it has armed. The other helpers and the tests rely on
 * eventually as their polling loop.
 */
package com.torrozo.app

import android.app.AlarmManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** The application Robolectric started, once its demo data is stored and its alarms restored. */
fun startedApp(): TorroZoApplication {
    val app = ApplicationProvider.getApplicationContext<TorroZoApplication>()
    // The start restores schedules in trigger order, so demo-50, the latest, is armed last.
    eventually { alarmsFor("demo-50").isNotEmpty() }
    return app
}

/** Alarms scheduled for a reminder, as "kind" names taken from their data uri. */
fun alarmsFor(reminderId: String): List<String> {
    val app = ApplicationProvider.getApplicationContext<TorroZoApplication>()
    // Each alarm's data uri path is read as the reminder id followed by the kind; alarms without a
    // data uri are dropped.
    return alarmManager(app).scheduledAlarms
        .mapNotNull { shadowOf(it.operation).savedIntent.data?.pathSegments }
        .filter { it.firstOrNull() == reminderId }
        .map { it[1] }
}

fun alarmManager(app: TorroZoApplication): ShadowAlarmManager =
    shadowOf(app.getSystemService(AlarmManager::class.java))

/** Runs the main looper and polls check until it holds; background work runs on Dispatchers.IO. */
fun eventually(timeoutMillis: Long = 10_000, check: suspend () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        // Runs the posted main-thread work first, so anything background work hands back to the
        // main looper is visible to the check.
        shadowOf(Looper.getMainLooper()).idle()
        // The check may suspend, so each round runs it inside a blocking coroutine.
        if (runBlocking { check() }) return
        Thread.sleep(20)
    }
    // This line is reached only when the deadline passes without the check ever holding.
    fail("condition not met in $timeoutMillis ms")
}
