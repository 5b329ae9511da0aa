package com.torrozo.app.update

/** User-visible update state. */
sealed interface AppUpdateState {
    data object Idle : AppUpdateState
    data object Checking : AppUpdateState
    data object UpToDate : AppUpdateState
    data class Available(val update: AppUpdateInfo) : AppUpdateState
    /**
     * Later stages still carry the AppUpdateInfo, so the target version travels with each state.
     */
    data class Downloading(val update: AppUpdateInfo, val progress: Int) : AppUpdateState
    data class ReadyToInstall(val update: AppUpdateInfo, val apkPath: String) : AppUpdateState
    data class Error(val reason: AppUpdateError) : AppUpdateState
}
