package com.torrozo.app.update

import android.app.job.JobParameters
import android.app.job.JobService
import com.torrozo.app.TorroZoApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * onStartJob returns before the check finishes, so jobFinished must be called from the coroutine.
 */
class AppUpdateCheckJobService : JobService() {
    private var runningJob: Job? = null

    override fun onStartJob(params: JobParameters): Boolean {
        runningJob = CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                val app = application as TorroZoApplication
                val update = app.container.appUpdateManager.checkForUpdate()
                if (update != null) {
                    app.container.updateNotificationPublisher.notifyIfNew(update)
                }
            } finally {
                // This runs even on failure or cancellation, so the job always ends; false asks
                // for no retry.
                jobFinished(params, false)
            }
        }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        runningJob?.cancel()
        // True asks the system to reschedule a stopped job.
        return true
    }
}
