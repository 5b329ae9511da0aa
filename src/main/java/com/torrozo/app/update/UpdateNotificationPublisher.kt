/*
 * Posts one update notification per newer app version and records the last announced versionCode
 * in private shared preferences. createChannel has to run before notifyIfNew, because the builder
 * posts to CHANNEL_ID and Android shows nothing on a channel that does not exist. notifyIfNew
 * first filters by the stored versionCode and then by the notification permission. It then builds
 * a PendingIntent that reopens MainActivity with ACTION_OPEN_UPDATE, posts the notification, and
 * only after that stores the versionCode.
 */
package com.torrozo.app.update

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.torrozo.app.MainActivity
import com.torrozo.app.R

/**
 * Tells the user about a newer version once per versionCode; tapping opens the update screen.
 */
class UpdateNotificationPublisher(
    private val context: Context,
) {
    /**
     * Holds only KEY_LAST_NOTIFIED_VERSION, which notifyIfNew reads and writes.
     */
    private val preferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun createChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.update_notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = context.getString(R.string.update_notification_channel_description)
        }
        // Creating a channel whose id already exists does not add a second channel, so this can
        // run on every start.
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    /**
     * The versionCode is remembered only after posting, so a skipped notification is tried again
     * on the next check.
     */
    fun notifyIfNew(info: AppUpdateInfo) {
        // With nothing stored, the default 0 lets any positive versionCode through; with 41
        // stored, versionCode 41 returns here and 42 goes on.
        if (info.versionCode <= preferences.getInt(KEY_LAST_NOTIFIED_VERSION, 0)) return
        if (!canPostNotifications()) {
            Log.w(LOG_TAG, "Update notification skipped: POST_NOTIFICATIONS is not granted")
            return
        }
        // The fixed request code and FLAG_UPDATE_CURRENT keep a single PendingIntent for this
        // notification, and each post updates it in place.
        val openIntent = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            Intent(context, MainActivity::class.java).apply {
                action = MainActivity.ACTION_OPEN_UPDATE
                // If a MainActivity is already at the top of its task, these flags deliver the
                // intent to it instead of starting another copy.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // The button action reuses the content intent, so tapping either the button or the body
        // opens the same screen.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(context, R.color.torrozo_notification_green))
            .setContentTitle(context.getString(R.string.update_notification_title))
            .setContentText(context.getString(R.string.update_notification_text, info.versionName))
            .setContentIntent(openIntent)
            .addAction(0, context.getString(R.string.update_notification_action), openIntent)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        // apply writes to disk asynchronously, but it updates the in-memory value at once, so a
        // second call in the same process already sees the new versionCode.
        preferences.edit().putInt(KEY_LAST_NOTIFIED_VERSION, info.versionCode).apply()
    }

    /**
     * The runtime permission exists only from Android 13. Earlier versions always allow posting.
     */
    private fun canPostNotifications(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED

    private companion object {
        const val CHANNEL_ID = "torrozo_updates"
        /** One id, so a newer version's notification replaces an older one. */
        const val NOTIFICATION_ID = 4106
        const val PREFERENCES_NAME = "torrozo_update_notifications"
        const val KEY_LAST_NOTIFIED_VERSION = "last_notified_version_code"
        const val LOG_TAG = "LumeUpdate"
    }
}
