/*
 * Creates the container at process start, registers notification channels and schedules update
 * checks, then starts two background jobs on an IO scope. One checks for an update right away and
 * posts a notification when one is found; the other seeds demo reminders and then restores
 * reminder alarms.
 */
package com.torrozo.app

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class TorroZoApplication : Application() {
    /**
     * Assigned in onCreate; reading container before that throws.
     */
    lateinit var container: AppContainer
        private set
    /**
     * SupervisorJob keeps a failure in one launched job from cancelling the other.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        // Channels are created before the jobs below can post notifications.
        container.notificationPublisher.createChannels()
        container.updateNotificationPublisher.createChannel()
        container.updateCheckScheduler.schedule()
        // This job and the next run concurrently, with no ordering between them.
        applicationScope.launch {
            container.appUpdateManager.checkForUpdate()?.let { info ->
                container.updateNotificationPublisher.notifyIfNew(info)
            }
        }
        applicationScope.launch {
            // The demo reminders are stored first, so the restore below arms their alarms too.
            container.demoReminderSeeder.seedIfNeeded()
            container.reminderCoordinator.restoreSchedules(publishExistingNotifications = false)
        }
    }
}
