package com.torrozo.app.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

/** Undo 스낵바를 표시하고 사용자 액션 결과를 반환하는 중단 함수 */
internal suspend fun showUndoSnackbarResult(
    snackbarHostState: SnackbarHostState,
    message: String,
    actionLabel: String,
): SnackbarResult =
    snackbarHostState.showSnackbar(
        message = message,
        actionLabel = actionLabel,
        withDismissAction = false,
        duration = SnackbarDuration.Indefinite
    )
