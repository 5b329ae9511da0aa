/*
 * Posts, replaces and removes reminder notifications, and sets up the channels they are posted on.
 * createChannels must run before publish, since publish posts to the channel matching the user's
 * sound setting, one channel per ReminderSound. publish checks the app setting and the
 * notification permission, then builds a notification whose tap opens MainActivity on the reminder
 * and whose three buttons broadcast complete, snooze and stop to ReminderActionReceiver.
 * Notification ids come from the reminder id, so publish, dismiss and a later publish for the same
 * reminder all address the same notification.
 */
package com.torrozo.app.reminder

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.torrozo.app.MainActivity
import com.torrozo.app.R
import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderImportance
import com.torrozo.app.data.preferences.AppSettings
import com.torrozo.app.data.preferences.ReminderSound

class AndroidReminderNotificationPublisher(
    private val context: Context,
) : ReminderNotificationPublisher {
    private val manager = NotificationManagerCompat.from(context)

    /**
     * A channel's sound is fixed when the channel is created, so each ReminderSound gets its own
     * channel and the sound is chosen by picking the channel rather than per notification.
     */
    override fun createChannels() {
        val systemManager = context.getSystemService(NotificationManager::class.java)
        ReminderSound.entries.forEach { sound ->
            val channel = NotificationChannel(
                channelId(sound),
                context.getString(R.string.notification_channel_name, soundLabel(sound)),
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = context.getString(R.string.notification_channel_description)
                enableVibration(true)
                setShowBadge(true)
                // SILENT yields a null URI, which also makes the attributes null, so that channel
                // plays no sound; the others play their system default with alarm usage.
                setSound(soundUri(sound), soundUri(sound)?.let { AUDIO_ATTRIBUTES })
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            systemManager.createNotificationChannel(channel)
        }
    }

    override fun publish(
        reminder: Reminder,
        settings: AppSettings,
        isDeadline: Boolean,
        showFullScreen: Boolean,
    ) {
        // Both skips only log and return, so a reminder that should have shown leaves no other
        // trace.
        if (!settings.notificationsEnabled) {
            Log.w(LOG_TAG, "Notification skipped: reminders are disabled")
            return
        }
        if (!canPostNotifications()) {
            Log.w(LOG_TAG, "Notification skipped: POST_NOTIFICATIONS is not granted")
            return
        }

        val sound = settings.sound
        val notificationId = notificationId(reminder.id)
        // The request code is the notification id and the data URI carries the reminder id, so
        // each reminder's tap intent is distinct; FLAG_UPDATE_CURRENT refreshes its extras on a
        // re-publish.
        val openIntent = PendingIntent.getActivity(
            context,
            notificationId,
            Intent(context, MainActivity::class.java).apply {
                action = MainActivity.ACTION_OPEN_REMINDER
                data = Uri.parse("torrozo://reminder/${reminder.id}")
                putExtra(MainActivity.EXTRA_REMINDER_ID, reminder.id)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Tapping does not remove the notification, and IMPORTANT reminders are ongoing so they
        // cannot be swiped away; deadline alarms wrap the title in the deadline string, and a
        // blank title falls back to the raw text.
        val builder = NotificationCompat.Builder(context, channelId(sound))
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(context, R.color.torrozo_notification_green))
            .setContentTitle(
                if (isDeadline) {
                    context.getString(
                        R.string.notification_deadline_title,
                        reminder.title.ifBlank { reminder.rawText },
                    )
                } else {
                    reminder.title.ifBlank { reminder.rawText }
                },
            )
            .setContentText(reminder.rawText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(reminder.rawText))
            .setContentIntent(openIntent)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(false)
            .setOngoing(reminder.importance == ReminderImportance.IMPORTANT)
            .addAction(
                notificationAction(
                    reminder.id,
                    ACTION_COMPLETE,
                    R.drawable.ic_done,
                    R.string.action_complete,
                ),
            )
            .addAction(
                notificationAction(
                    reminder.id,
                    ACTION_SNOOZE,
                    R.drawable.ic_snooze,
                    R.string.action_snooze,
                ),
            )
            .addAction(
                notificationAction(
                    reminder.id,
                    ACTION_STOP,
                    R.drawable.ic_stop,
                    R.string.action_stop,
                ),
            )

        // Full screen is requested only when the caller asks and, from Android 14, the app may use
        // full-screen intents; otherwise the notification is posted without it.
        if (showFullScreen && canUseFullScreenIntent()) {
            builder.setFullScreenIntent(openIntent, true)
        }

        manager.notify(notificationId, builder.build())
        Log.i(LOG_TAG, "Notification posted for ${reminder.id} on ${channelId(sound)} (fullScreen=$showFullScreen)")
    }

    override fun dismiss(reminderId: String) {
        manager.cancel(notificationId(reminderId))
    }

    override fun dismissAll() {
        manager.cancelAll()
    }

    private fun notificationAction(
        reminderId: String,
        action: String,
        icon: Int,
        title: Int,
    ): NotificationCompat.Action {
        val intent = Intent(context, ReminderActionReceiver::class.java).apply {
            this.action = action
            data = Uri.parse("torrozo://notification/$action/$reminderId")
            putExtra(ReminderActionReceiver.EXTRA_REMINDER_ID, reminderId)
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        return NotificationCompat.Action.Builder(icon, context.getString(title), pendingIntent).build()
    }

    /**
     * Before Android 13 posting needs no runtime permission, so this is true there.
     */
    private fun canPostNotifications(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED

    private fun soundLabel(sound: ReminderSound): String = context.getString(
        when (sound) {
            ReminderSound.SYSTEM_NOTIFICATION -> R.string.sound_system_notification
            ReminderSound.SYSTEM_RINGTONE -> R.string.sound_system_ringtone
            ReminderSound.SYSTEM_ALARM -> R.string.sound_system_alarm
            ReminderSound.SILENT -> R.string.sound_silent
        },
    )

    private fun soundUri(sound: ReminderSound): Uri? = when (sound) {
        ReminderSound.SYSTEM_NOTIFICATION -> Settings.System.DEFAULT_NOTIFICATION_URI
        ReminderSound.SYSTEM_RINGTONE -> Settings.System.DEFAULT_RINGTONE_URI
        ReminderSound.SYSTEM_ALARM -> Settings.System.DEFAULT_ALARM_ALERT_URI
        ReminderSound.SILENT -> null
    }

    /**
     * The sound's wireValue forms the channel id, so changing a wireValue makes createChannels
     * create a new channel and leaves the old one in place.
     */
    private fun channelId(sound: ReminderSound): String =
        "torrozo_reminders_v2_${sound.wireValue}"

    private fun canUseFullScreenIntent(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
            context.getSystemService(NotificationManager::class.java).canUseFullScreenIntent()

    /**
     * String.hashCode is the same for equal strings, so a given reminder id always maps to the
     * same notification id.
     */
    private fun notificationId(reminderId: String): Int = reminderId.hashCode()

    companion object {
        const val ACTION_COMPLETE = "com.torrozo.app.action.COMPLETE"
        const val ACTION_SNOOZE = "com.torrozo.app.action.SNOOZE"
        const val ACTION_STOP = "com.torrozo.app.action.STOP"

        private const val LOG_TAG = "LumeReminder"

        private val AUDIO_ATTRIBUTES = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
    }
}
