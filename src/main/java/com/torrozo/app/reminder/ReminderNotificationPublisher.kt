/*
 * Contract for reminder notifications: channel creation, publishing a reminder under the app
 * settings with optional deadline and full-screen flags, and dismissal of one reminder by id or of
 * all.
 */
package com.torrozo.app.reminder

import com.torrozo.app.core.model.Reminder
import com.torrozo.app.data.preferences.AppSettings

interface ReminderNotificationPublisher {
    fun createChannels()

    fun publish(
        reminder: Reminder,
        settings: AppSettings,
        isDeadline: Boolean = false,
        showFullScreen: Boolean = false,
    )

    fun dismiss(reminderId: String)

    fun dismissAll()
}
