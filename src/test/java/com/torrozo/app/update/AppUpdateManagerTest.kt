/*
 * Runs AppUpdateManager against a local HTTPS MockWebServer: checkForUpdate fetches a JSON
 * manifest, downloadUpdate fetches the APK that manifest names, and installDownloadedUpdate hands
 * the file to an activity intent, with each outcome read from manager.state. serve enqueues two
 * responses, manifest then APK, in the order those calls make their requests. manager() builds
 * managers that count the installed version as 9 and point at the server, so manifests default to
 * version 10, a newer one. The last test covers UpdateNotificationPublisher on its own, through
 * Robolectric's notification shadow.
 */
package com.torrozo.app.update

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import com.torrozo.app.MainActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The update server is a local MockWebServer over TLS, trusted through the HttpsURLConnection
 * defaults for the length of each test. The APK served is the resource package the build links.
 */
@RunWith(RobolectricTestRunner::class)
class AppUpdateManagerTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * A self-signed certificate for localhost; the server presents it and the client is set to
     * trust it.
     */
    private val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
    private val server = MockWebServer()
    /**
     * Served as the APK body and hashed for the checksum.
     */
    private val apk = File("target/resources.ap_").readBytes()
    /**
     * Kept so stopServer can restore the JVM-wide defaults that setDefault replaces.
     */
    private lateinit var previousFactory: SSLSocketFactory
    private lateinit var previousVerifier: HostnameVerifier

    @Before
    fun startServer() {
        val serverCertificates = HandshakeCertificates.Builder().heldCertificate(certificate).build()
        // false means responses are served directly, not as a tunnel proxy.
        server.useHttps(serverCertificates.sslSocketFactory(), false)
        server.start()
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        previousVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
        val clientCertificates = HandshakeCertificates.Builder()
            .addTrustedCertificate(certificate.certificate)
            .build()
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCertificates.sslSocketFactory())
        // Accepts only the mock server's own host name.
        HttpsURLConnection.setDefaultHostnameVerifier { host, _ -> host == server.hostName }
    }

    @After
    fun stopServer() {
        // Restored before shutdown so later tests get the original defaults back.
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory)
        HttpsURLConnection.setDefaultHostnameVerifier(previousVerifier)
        server.shutdown()
    }

    @Test
    fun newerVersionIsDownloadedVerifiedAndHandedToTheInstaller() = runBlocking {
        val manager = manager()
        val states = CopyOnWriteArrayList<AppUpdateState>()
        // An Unconfined collector runs in this thread as each value is emitted, recording
        // intermediate Downloading states that reading state.value afterwards would miss.
        val collector = launch(Dispatchers.Unconfined) { manager.state.collect { states += it } }
        serve(manifest(sha256 = sha256(apk)), apk)

        val info = manager.checkForUpdate()
        // 10 is the manifest's default version.
        assertEquals(10, info?.versionCode)
        assertEquals(AppUpdateState.Available(info!!), manager.state.value)
        manager.downloadUpdate()
        // Cancelled because collect on a state flow never ends, and runBlocking would otherwise
        // wait on it.
        collector.cancel()

        val ready = manager.state.value as AppUpdateState.ReadyToInstall
        assertTrue(states.any { it is AppUpdateState.Downloading && it.progress > 0 })
        assertTrue(File(ready.apkPath).readBytes().contentEquals(apk))
        manager.installDownloadedUpdate()
        // The activity that installDownloadedUpdate started.
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content", intent.data?.scheme)
        assertEquals("com.torrozo.app.fileprovider", intent.data?.authority)
        val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
        // Masking checks that both flags are set while allowing any others.
        assertEquals(flags, intent.flags and flags)
    }

    @Test
    fun sameVersionIsUpToDate() = runBlocking {
        val manager = manager()
        // Version 9 equals the installed version, so there is no update.
        serve(manifest(versionCode = 9))

        assertNull(manager.checkForUpdate())
        assertEquals(AppUpdateState.UpToDate, manager.state.value)
    }

    @Test
    fun plainHttpManifestUrlIsNotConfigured() = runBlocking {
        // A plain http URL is refused before any request, as the request count below shows.
        val manager = AppUpdateManager(context, "http://localhost/latest.json", 9)

        assertNull(manager.checkForUpdate())
        assertEquals(AppUpdateState.Error(AppUpdateError.NOT_CONFIGURED), manager.state.value)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun serverErrorIsNetworkError() = runBlocking {
        val manager = manager()
        server.enqueue(MockResponse().setResponseCode(500))

        assertNull(manager.checkForUpdate())
        assertEquals(AppUpdateState.Error(AppUpdateError.NETWORK), manager.state.value)
    }

    @Test
    fun manifestWithoutApkUrlIsInvalid() = runBlocking {
        val manager = manager()
        // A manifest with no apkUrl key.
        serve("""{"versionCode": 10, "versionName": "1.1"}""")

        assertNull(manager.checkForUpdate())
        assertEquals(AppUpdateState.Error(AppUpdateError.INVALID_MANIFEST), manager.state.value)
    }

    @Test
    fun nullChecksumInTheManifestMeansNoChecksum() = runBlocking {
        val manager = manager()
        // An explicit JSON null rather than a missing key, since putOpt in manifest() omits null.
        serve(JSONObject(manifest()).put("sha256", JSONObject.NULL).toString())

        assertNull(manager.checkForUpdate()!!.sha256)
        assertTrue(manager.state.value is AppUpdateState.Available)
    }

    @Test
    fun missingApkIsDownloadFailure() {
        // A null body makes serve answer the APK request with 404.
        assertDownloadFails(AppUpdateError.DOWNLOAD_FAILED, manifest(), null)
    }

    @Test
    fun wrongChecksumIsRejected() {
        // Sixty-four characters, the length of a hex SHA-256, that do not match the APK's digest.
        assertDownloadFails(AppUpdateError.CHECKSUM_MISMATCH, manifest(sha256 = "0".repeat(64)), apk)
    }

    @Test
    fun archiveOfAnotherPackageIsRejected() {
        // A well-formed zip that holds only a text file, not an app package.
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { zip ->
                zip.putNextEntry(ZipEntry("readme.txt"))
                zip.write("not an app".toByteArray())
            }
        }.toByteArray()
        assertDownloadFails(AppUpdateError.PACKAGE_MISMATCH, manifest(), zip)
    }

    @Test
    fun deletedDownloadIsReportedMissing() = runBlocking {
        val manager = manager()
        serve(manifest(), apk)
        manager.checkForUpdate()
        manager.downloadUpdate()
        // Removes the file between download and install.
        File((manager.state.value as AppUpdateState.ReadyToInstall).apkPath).delete()

        manager.installDownloadedUpdate()

        assertEquals(AppUpdateState.Error(AppUpdateError.FILE_MISSING), manager.state.value)
        // No installer activity is started.
        assertNull(shadowOf(context).nextStartedActivity)
    }

    @Test
    fun notificationIsPostedOncePerVersionAndOpensTheUpdateScreen() {
        // Granted so the publisher is allowed to post.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val manager = context.getSystemService(NotificationManager::class.java)
        val notifications = shadowOf(manager)
        val publisher = UpdateNotificationPublisher(context)
        publisher.createChannel()
        val info = AppUpdateInfo(10, "1.1", "https://localhost/app.apk", null, null)

        publisher.notifyIfNew(info)
        val notification = notifications.allNotifications.single()
        assertEquals(
            MainActivity.ACTION_OPEN_UPDATE,
            shadowOf(notification.contentIntent).savedIntent.action,
        )
        assertEquals(
            MainActivity.ACTION_OPEN_UPDATE,
            shadowOf(notification.actions.single().actionIntent).savedIntent.action,
        )
        // Clearing shown notifications makes a second post observable; the repeat of version 10
        // still posts nothing, so the publisher remembers versions, not what is on screen.
        manager.cancelAll()
        publisher.notifyIfNew(info)
        assertTrue(notifications.allNotifications.isEmpty())
        // Version 11 has not been announced, so exactly one notification appears.
        publisher.notifyIfNew(info.copy(versionCode = 11))
        assertEquals(1, notifications.allNotifications.size)
    }

    private fun manager() = AppUpdateManager(context, server.url("/latest.json").toString(), 9)

    /** Checks, then downloads an APK answered with apkBody, or with 404 when it is null. */
    private fun assertDownloadFails(reason: AppUpdateError, manifest: String, apkBody: ByteArray?) =
        runBlocking {
            val manager = manager()
            serve(manifest, apkBody)
            manager.checkForUpdate()

            manager.downloadUpdate()

            assertEquals(AppUpdateState.Error(reason), manager.state.value)
            assertFalse(File(context.cacheDir, "updates/torrozo-update.apk").exists())
        }

    private fun serve(manifest: String, apkBody: ByteArray? = null) {
        server.enqueue(MockResponse().setBody(manifest))
        server.enqueue(
            if (apkBody == null) {
                MockResponse().setResponseCode(404)
            } else {
                // Written through a Buffer so the bytes go out unchanged rather than as encoded
                // text.
                MockResponse().setBody(Buffer().write(apkBody))
            },
        )
    }

    /**
     * putOpt skips a null value, so by default the manifest has no sha256 key.
     */
    private fun manifest(versionCode: Int = 10, sha256: String? = null): String =
        JSONObject()
            .put("versionCode", versionCode)
            .put("versionName", "1.1")
            .put("apkUrl", server.url("/app.apk").toString())
            .putOpt("sha256", sha256)
            .toString()

    /**
     * Lowercase hex, two characters per byte, 64 in all.
     */
    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}
