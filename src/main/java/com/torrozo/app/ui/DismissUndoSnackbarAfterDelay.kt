package com.torrozo.app.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.delay

/** 5초 후 Undo 스낵바를 dismiss하는 중단 함수 */
internal suspend fun dismissUndoSnackbarAfterDelay(snackbarHostState: SnackbarHostState) {
    // The Undo snackbar is shown as Indefinite, so this 5000 ms wait is its only timeout.
    delay(5000L)
    // Dismisses whichever snackbar is current then; if none is showing, nothing happens.
    snackbarHostState.currentSnackbarData?.dismiss()
}
