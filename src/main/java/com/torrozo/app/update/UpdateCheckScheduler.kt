package com.torrozo.app.update

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context

/**
 * Schedules a low-frequency, network-constrained background check.
 */
class UpdateCheckScheduler(private val context: Context) {

    fun schedule() {
        val scheduler = context.getSystemService(JobScheduler::class.java) ?: return
        val job = JobInfo.Builder(
            JOB_ID,
            ComponentName(context, AppUpdateCheckJobService::class.java),
        )
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(true)
            .setPeriodic(CHECK_INTERVAL_MILLIS, CHECK_FLEX_MILLIS)
            .build()
        // Scheduling again with the same JOB_ID replaces the existing job instead of adding
        // another.
        scheduler.schedule(job)
    }

    private companion object {
        const val JOB_ID = 4105
        /**
         * A 24 h period with a 6 h flex lets each run fall in the last 6 h of it.
         */
        const val CHECK_INTERVAL_MILLIS = 24L * 60L * 60L * 1000L
        const val CHECK_FLEX_MILLIS = 6L * 60L * 60L * 1000L
    }
}
