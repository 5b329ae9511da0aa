package com.torrozo.app.update

/** Server response describing the newest published APK. */
data class AppUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sha256: String?,
    val releaseNotes: String?,
)
