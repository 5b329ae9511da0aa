/*
 * Builds and holds the app's shared services, each created on first read through a lazy delegate,
 * so the database, DataStore and Android system services are not touched until something asks for
 * them. The reminder coordinator and the demo seeder receive the same repository and clock
 * instances, so both work against one repository backed by one database. Only the application
 * context is kept.
 */
package com.torrozo.app

import android.content.Context
import com.torrozo.app.core.time.LumeClock
import com.torrozo.app.core.time.SystemLumeClock
import com.torrozo.app.data.DemoReminderSeeder
import com.torrozo.app.data.ReminderRepository
import com.torrozo.app.data.RoomReminderRepository
import com.torrozo.app.data.local.TorroZoDatabase
import com.torrozo.app.data.preferences.AppSettingsRepository
import com.torrozo.app.data.preferences.DataStoreAppSettingsRepository
import com.torrozo.app.reminder.AndroidAlarmScheduler
import com.torrozo.app.reminder.AndroidReminderNotificationPublisher
import com.torrozo.app.reminder.ReminderAlarmScheduler
import com.torrozo.app.reminder.ReminderCoordinator
import com.torrozo.app.reminder.ReminderNotificationPublisher
import com.torrozo.app.update.AppUpdateManager
import com.torrozo.app.update.UpdateCheckScheduler
import com.torrozo.app.update.UpdateNotificationPublisher

class AppContainer(
    context: Context
) {
    /**
     * Storing the application context means a container built from an Activity does not keep that
     * Activity alive.
     */
    private val appContext = context.applicationContext

    /**
     * The only reader here is reminderRepository, so the database opens when the repository is
     * first used.
     */
    private val database by lazy {
        TorroZoDatabase.create(appContext)
    }

    /**
     * Not lazy because it is a shared object; the same clock is handed to the coordinator and the
     * seeder.
     */
    val clock: LumeClock = SystemLumeClock

    val reminderRepository: ReminderRepository by lazy {
        RoomReminderRepository(
            reminderDao = database.reminderDao()
        )
    }

    val settingsRepository: AppSettingsRepository by lazy {
        DataStoreAppSettingsRepository(appContext)
    }

    val alarmScheduler: ReminderAlarmScheduler by lazy {
        AndroidAlarmScheduler(appContext)
    }

    val notificationPublisher: ReminderNotificationPublisher by lazy {
        AndroidReminderNotificationPublisher(appContext)
    }

    /**
     * The manifest address comes from the torrozo.updateManifestUrl system property when set,
     * otherwise the built-in default; the installed build's version code is passed for comparison.
     */
    val appUpdateManager: AppUpdateManager by lazy {
        AppUpdateManager(
            context = appContext,
            manifestUrl = System.getProperty("torrozo.updateManifestUrl") ?: "https://app.example/updates/latest.json",
            currentVersionCode = BuildConfig.VERSION_CODE
        )
    }

    val updateNotificationPublisher: UpdateNotificationPublisher by lazy {
        UpdateNotificationPublisher(appContext)
    }

    val updateCheckScheduler: UpdateCheckScheduler by lazy {
        UpdateCheckScheduler(appContext)
    }

    /**
     * The first read also builds the repository, settings, alarm scheduler and notification
     * publisher it depends on.
     */
    val reminderCoordinator: ReminderCoordinator by lazy {
        ReminderCoordinator(
            reminderRepository = reminderRepository,
            settingsRepository = settingsRepository,
            alarmScheduler = alarmScheduler,
            notificationPublisher = notificationPublisher,
            clock = clock
        )
    }

    val demoReminderSeeder: DemoReminderSeeder by lazy {
        DemoReminderSeeder(
            context = appContext,
            reminderRepository = reminderRepository,
            clock = clock
        )
    }
}
