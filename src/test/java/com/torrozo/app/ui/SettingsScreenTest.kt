/*
 * Exercises the settings pages in the running app: theme, language, notifications, nag and snooze
 * rules, reset, data deletion and the update page. The companion runs one MockWebServer for the
 * whole class, makes HttpsURLConnection trust its certificate, and points the update manifest
 * property at it. The dispatcher reads the manifest and apk lambdas on every request, so a test
 * chooses the answers by swapping them, and @After puts them back along with the stored settings.
 * The helpers navigate, scroll before clicking, and poll while idling the main looper.
 */
package com.torrozo.app.ui

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.WindowCompat
import com.torrozo.app.MainActivity
import com.torrozo.app.R
import com.torrozo.app.TorroZoApplication
import com.torrozo.app.core.model.Reminder
import com.torrozo.app.data.preferences.AppSettings
import com.torrozo.app.data.preferences.ThemeMode
import com.torrozo.app.update.AppUpdateState
import java.io.File
import java.security.MessageDigest
import java.time.Duration
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

/**
 * Settings through the real app: My → settings. The update page runs against a local HTTPS
 * update server whose answers each test sets.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SettingsScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val app get() = compose.activity.application as TorroZoApplication
    private val container get() = app.container

    @After
    fun resetSettingsAndServer() {
        runBlocking { container.settingsRepository.reset() }
        // Back to an up-to-date manifest at version 9 and no apk, the answers the class starts
        // with.
        manifest = { release(9) }
        apk = { MockResponse().setResponseCode(404) }
    }

    @Test
    fun darkThemeTurnsTheSystemBarsDark() {
        openSettings()
        // The default theme shows light status bars.
        assertTrue(lightStatusBars())
        click(R.string.theme)
        compose.onNodeWithText(text(R.string.theme_dark)).performClick()

        waitFor { !lightStatusBars() }
        assertEquals(ThemeMode.DARK, settings().themeMode)
    }

    @Test
    fun englishLanguageShowsEnglishText() {
        openSettings()
        click(R.string.language)
        compose.onNodeWithText(text(R.string.language_english)).performClick()
        // The choice is stored as the app locale en.
        waitFor { AppCompatDelegate.getApplicationLocales().toLanguageTags() == "en" }

        // Robolectric stores the app locale without applying it: apply it and recreate, as the
        // system does.
        RuntimeEnvironment.setQualifiers("+en-rUS")
        compose.activityRule.scenario.recreate()
        // A context with an English configuration reads the English heading, whatever locale the
        // activity's resources use at the moment.
        val english = compose.activity.createConfigurationContext(Configuration().apply { setLocale(Locale.ENGLISH) })
        waitForText(english.getString(R.string.settings_heading))
    }

    @Test
    fun notificationsOffClearsAlarmsAndNotificationsAndOnRestoresThem() {
        waitForSeeding()
        // Granted so that the publish call below posts a notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val now = container.clock.now()
        // Due in two hours, so its alarm is still pending.
        val future = Reminder(id = "s-future", rawText = "s", title = "s", triggerTime = now.plus(Duration.ofHours(2)), createdAt = now, updatedAt = now)
        runBlocking {
            container.reminderCoordinator.save(future)
            container.notificationPublisher.publish(future, settings())
        }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // One alarm for the reminder after the coordinator save.
        assertEquals(1, alarmsFor(future.id))
        assertFalse(notifications.allNotifications.isEmpty())
        openSettings()

        click(R.string.notifications)
        // Turning notifications off cancels the alarm and clears the posted notifications.
        waitFor { alarmsFor(future.id) == 0 }
        assertFalse(settings().notificationsEnabled)
        assertTrue(notifications.allNotifications.isEmpty())

        // Turning on without the permission asks for it and turns on even when it is denied.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Kept to show that the next toggle makes a new permission request.
        val earlier = shadowOf(compose.activity).lastRequestedPermission
        click(R.string.notifications)
        compose.waitForIdle()
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertNotSame(earlier, request)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions.single())
        // The denial is delivered to the activity directly, as the system would after the
        // permission dialog.
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The alarm is set again even though the permission was denied.
        waitFor { alarmsFor(future.id) == 1 }
        assertTrue(settings().notificationsEnabled)
    }

    @Test
    fun nagRuleFromTheWheelsIsStoredAsCountAndInterval() {
        openSettings()
        click(R.string.reminder_method)
        click(R.string.important_reminder_method)
        // The wheel index plus one is the stored value: index 2 gives 3 nags, and index 14 gives
        // 15 minutes.
        compose.onNode(hasContentDescription(text(R.string.nag_count))).performScrollToIndex(2)
        compose.onNode(hasContentDescription(text(R.string.nag_interval))).performScrollToIndex(14)

        waitFor { settings().importantNagCount == 3 }
        assertEquals(15, settings().importantNagIntervalMinutes)
        // Back leads from the rule page to the reminder-method page, which shows the new rule.
        compose.onNodeWithContentDescription(text(R.string.action_back)).performClick()
        // The summary string formatted with 3 and 15.
        compose.onNodeWithText(text(R.string.nag_summary, 3, 15)).assertExists()
    }

    @Test
    fun customSnoozeMinutesAreStored() {
        openSettings()
        click(R.string.snooze_duration)
        compose.onNodeWithText(text(R.string.custom_minutes)).performClick()
        // Index 24 gives 25 minutes.
        compose.onNode(hasContentDescription(text(R.string.custom_minutes))).performScrollToIndex(24)
        compose.onNodeWithText(text(R.string.action_confirm)).performClick()

        waitFor { settings().snoozeMinutes == 25 }
        compose.onNodeWithText(text(R.string.minutes_format, 25)).assertExists()
    }

    @Test
    fun resetRestoresTheDefaults() {
        // A non-default rule, so the reset has something to undo.
        runBlocking { container.settingsRepository.setImportantNagRule(2, 20) }
        openSettings()
        click(R.string.reset_app)
        compose.onNodeWithText(text(R.string.action_reset)).performClick()

        waitForText(text(R.string.snackbar_settings_reset))
        // Equal to a default-built AppSettings.
        assertEquals(AppSettings(), settings())
    }

    @Test
    fun deletingDataTakesTwoConfirmations() {
        waitForSeeding()
        openSettings()
        click(R.string.delete_data)
        // The first confirmation only continues; the reminders are still there.
        compose.onNodeWithText(text(R.string.action_continue)).performClick()
        compose.waitForIdle()
        assertTrue(runBlocking { container.reminderRepository.getAll().size } >= 50)

        compose.onNodeWithText(text(R.string.action_delete_permanently)).performClick()
        waitFor { runBlocking { container.reminderRepository.getAll().isEmpty() } }
        // No alarms remain once the reminders are gone.
        assertTrue(shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.isEmpty())
    }

    @Test
    fun updatePageShowsWhatTheCheckReports() {
        openSettings()
        click(R.string.software_update)
        // The app checked once at start, against the up-to-date manifest.
        waitForText(text(R.string.update_up_to_date))

        // A 500 answer to the manifest request shows the network error.
        manifest = { MockResponse().setResponseCode(500) }
        click(R.string.check_for_updates)
        waitForText(text(R.string.update_error_network))

        // Version 10 is one above the up-to-date manifest, and its headers are delayed a second so
        // the checking state shows before the result.
        manifest = { release(10).setHeadersDelay(1, TimeUnit.SECONDS) }
        click(R.string.check_for_updates)
        waitForText(text(R.string.checking_for_updates))
        waitForText(text(R.string.new_version_available, "1.1"))
        // The release notes from the manifest appear on the page.
        compose.onNodeWithText(RELEASE_NOTES).assertExists()
    }

    @Test
    fun updatePageShowsTheDownloadStates() {
        // The bytes of a file from the build output serve as the download body.
        val apkBytes = File("target/resources.ap_").readBytes()
        openSettings()
        click(R.string.software_update)
        waitForText(text(R.string.update_up_to_date))

        apk = { MockResponse().setBody(Buffer().write(apkBytes)) }
        // A fixed 64-digit digest that is expected to end in the checksum error.
        checkAndDownload(sha256 = "0".repeat(64))
        waitForText(text(R.string.update_error_checksum))

        // Sent at 64 KiB every 100 ms, so the download lasts long enough for its progress to show.
        apk = { MockResponse().setBody(Buffer().write(apkBytes)).throttleBody(64 * 1024, 100, TimeUnit.MILLISECONDS) }
        // The real digest of the served bytes, so the download is accepted.
        checkAndDownload(sha256 = sha256(apkBytes))
        // The progress text formatted with 0 and cut before that digit matches the message at any
        // percentage.
        waitForText(text(R.string.downloading_update, 0).substringBefore("0"), substring = true)
        waitForText(text(R.string.update_ready_to_install))
        compose.onNodeWithText(text(R.string.update_install_confirmation_hint)).assertExists()

        // The file is gone before install, so install reports it missing.
        File((container.appUpdateManager.state.value as AppUpdateState.ReadyToInstall).apkPath).delete()
        click(R.string.install_update)
        waitForText(text(R.string.update_error_file_missing))
    }

    private fun checkAndDownload(sha256: String?) {
        // A version 10 manifest carrying the given digest, or no digest when it is null.
        manifest = { release(10, sha256) }
        click(R.string.check_for_updates)
        waitForText(text(R.string.new_version_available, "1.1"))
        click(R.string.download_update)
    }

    private fun openSettings() {
        compose.onNodeWithText(text(R.string.tab_my)).performClick()
        compose.onNodeWithText(text(R.string.settings)).performClick()
        compose.onNodeWithText(text(R.string.settings_subtitle)).assertExists()
    }

    private fun click(id: Int) {
        // Rows below the fold are scrolled into view first.
        compose.onNodeWithText(text(id)).performScrollTo().performClick()
    }

    // Idles the main looper on each try: the view model's coroutines resume there.
    private fun waitFor(condition: () -> Boolean) {
        compose.waitUntil(10_000) { compose.waitForIdle(); condition() }
    }

    private fun waitForText(value: String, substring: Boolean = false) {
        // With substring set, any node whose text contains the value counts.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(value, substring)).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun text(id: Int, vararg args: Any): String = compose.activity.getString(id, *args)

    private fun lightStatusBars(): Boolean =
        WindowCompat.getInsetsController(compose.activity.window, compose.activity.window.decorView).isAppearanceLightStatusBars

    /**
     * The current settings, taken as the first value of the flow.
     */
    private fun settings(): AppSettings = runBlocking { container.settingsRepository.settings.first() }

    private fun waitForSeeding() {
        waitFor { runBlocking { container.reminderRepository.getAll().size >= 50 } }
    }

    /**
     * A scheduled alarm belongs to a reminder when the saved intent of its PendingIntent has data
     * whose first path segment is that id; alarms without data never match.
     */
    private fun alarmsFor(reminderId: String): Int =
        shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .count { shadowOf(it.operation).savedIntent.data?.pathSegments?.firstOrNull() == reminderId }

    /**
     * Lower-case hex, two digits per byte.
     */
    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    companion object {
        private const val RELEASE_NOTES = "Quieter nags"
        /**
         * A certificate for localhost, made in memory for the server.
         */
        private val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        private val server = MockWebServer()
        /**
         * The previous URL property, socket factory and hostname verifier, restored after the
         * class.
         */
        private var previousUrl: String? = null
        private lateinit var previousFactory: SSLSocketFactory
        private lateinit var previousVerifier: HostnameVerifier

        /**
         * Volatile because the server's threads read these lambdas while test code replaces them.
         */
        @Volatile
        private var manifest: () -> MockResponse = { release(9) }

        @Volatile
        private var apk: () -> MockResponse = { MockResponse().setResponseCode(404) }

        /**
         * Manifest JSON with versionCode as given, versionName 1.1, the notes and an apkUrl on
         * this server; sha256 is added only when it is non-null, because putOpt skips a null
         * value.
         */
        private fun release(versionCode: Int, sha256: String? = null) = MockResponse().setBody(
            JSONObject().put("versionCode", versionCode).put("versionName", "1.1").put("releaseNotes", RELEASE_NOTES)
                .put("apkUrl", server.url("/app.apk").toString()).putOpt("sha256", sha256).toString(),
        )

        @BeforeClass
        @JvmStatic
        fun startUpdateServer() {
            // The server answers over HTTPS with the held certificate.
            server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
            server.dispatcher = object : Dispatcher() {
                // Only /app.apk gets the apk answer; every other path, including /latest.json,
                // gets the manifest.
                override fun dispatch(request: RecordedRequest): MockResponse =
                    if (request.path == "/app.apk") apk() else manifest()
            }
            server.start()
            previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
            previousVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
            // Trusts only this certificate and accepts only the server's host name.
            val trusted = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build()
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted.sslSocketFactory())
            HttpsURLConnection.setDefaultHostnameVerifier { host, _ -> host == server.hostName }
            previousUrl = System.getProperty(URL_PROPERTY)
            // The update check is pointed at /latest.json on the server.
            System.setProperty(URL_PROPERTY, server.url("/latest.json").toString())
        }

        @AfterClass
        @JvmStatic
        fun stopUpdateServer() {
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory)
            HttpsURLConnection.setDefaultHostnameVerifier(previousVerifier)
            // Restores the earlier URL, or clears the property if none was set.
            previousUrl?.let { System.setProperty(URL_PROPERTY, it) } ?: System.clearProperty(URL_PROPERTY)
            server.shutdown()
        }

        /**
         * The system property that holds the manifest URL.
         */
        private const val URL_PROPERTY = "torrozo.updateManifestUrl"
    }
}
