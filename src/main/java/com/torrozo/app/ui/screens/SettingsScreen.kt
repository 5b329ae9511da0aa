package com.torrozo.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torrozo.app.data.preferences.AppLanguage
import com.torrozo.app.data.preferences.ReminderSound
import com.torrozo.app.data.preferences.ThemeMode
import com.torrozo.app.ui.TorroZoUiState
import com.torrozo.app.update.AppUpdateState

/**
 * Settings with its pages (issue 9). STUB: body to be written. The nag-rule callbacks take
 * (intervalMinutes, count), as SetNormalNagRuleFunction / SetImportantNagRuleFunction do.
 */
@Composable
fun SettingsScreen(
    state: TorroZoUiState,
    updateState: AppUpdateState,
    initialPage: SettingsPage,
    onBack: () -> Unit,
    onSetNotificationsEnabled: (Boolean) -> Unit,
    onSetThemeMode: (ThemeMode) -> Unit,
    onSetLanguage: (AppLanguage) -> Unit,
    onSetSound: (ReminderSound) -> Unit,
    onSetSnoozeMinutes: (Int) -> Unit,
    onSetNormalNagRule: (Int, Int) -> Unit,
    onSetImportantNagRule: (Int, Int) -> Unit,
    onResetSettings: () -> Unit,
    onDeleteAllData: () -> Unit,
    onOpenExactAlarmSettings: () -> Unit,
    onCheckForUpdate: () -> Unit,
    onDownloadUpdate: () -> Unit,
    onInstallUpdate: () -> Unit,
    modifier: Modifier = Modifier,
) {
}
