/*
 * Draws the settings screen as a stack of in-screen pages and passes every change to callbacks
 * instead of storing anything itself. SettingsScreen holds the current SettingsPage and picks the
 * page composable for it. Both the toolbar arrow and system back go through one handler that
 * climbs parent() until MAIN and then calls onBack. Pages read stored values from
 * TorroZoUiState.settings or AppUpdateState and report choices upward, so what they show changes
 * only after the caller writes new state back. Dialog flags, wheel drafts and ringtone previews
 * live in local Compose state owned by the page that shows them.
 */
package com.torrozo.app.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.AccessAlarm
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material.icons.outlined.NotificationsOff
import androidx.compose.material.icons.outlined.RestartAlt
import androidx.compose.material.icons.outlined.Snooze
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.torrozo.app.BuildConfig
import com.torrozo.app.R
import com.torrozo.app.data.preferences.AppLanguage
import com.torrozo.app.data.preferences.AppSettings
import com.torrozo.app.data.preferences.ReminderSound
import com.torrozo.app.data.preferences.ThemeMode
import com.torrozo.app.ui.TorroZoUiState
import com.torrozo.app.ui.components.LumeBackground
import com.torrozo.app.ui.components.LumeCard
import com.torrozo.app.ui.components.NumberWheel
import com.torrozo.app.ui.components.PageHeader
import com.torrozo.app.ui.components.SectionHeader
import com.torrozo.app.ui.components.SettingsRow
import com.torrozo.app.ui.components.ThinDivider
import com.torrozo.app.ui.theme.lumeBlue
import com.torrozo.app.ui.theme.lumeDanger
import com.torrozo.app.ui.theme.lumePurple
import com.torrozo.app.ui.theme.lumeSuccess
import com.torrozo.app.ui.theme.lumeWarning
import com.torrozo.app.update.AppUpdateError
import com.torrozo.app.update.AppUpdateState
import kotlinx.coroutines.delay

/** Snooze lengths offered before the custom wheel. */
private val SNOOZE_PRESETS = listOf(5, 10, 15, 30)

/** How long the nag wheels stay still before their rule is stored. */
private const val WHEEL_SETTLE_MILLIS = 400L

/**
 * Settings with its pages. The page starts at initialPage and back walks up to the
 * parent page, leaving through onBack from MAIN. The nag-rule callbacks take
 * (intervalMinutes, count), as SetNormalNagRuleFunction / SetImportantNagRuleFunction do.
 */
@OptIn(ExperimentalMaterial3Api::class)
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
    // Keyed on initialPage, so a later update request moves an open settings screen to UPDATE.
    var page by rememberSaveable(initialPage) { mutableStateOf(initialPage) }
    // Example: from NORMAL_RULE, back goes to REMINDER_METHOD, then to MAIN, and only the next
    // back runs onBack. The elvis branch fires exactly when parent() returns null.
    val goBack = { page.parent()?.let { page = it } ?: onBack() }
    // It is registered with no enabled flag, so the system back gesture follows the same path as
    // the toolbar arrow.
    BackHandler(onBack = goBack)

    LumeBackground(modifier = modifier) {
        // The Scaffold and the bar have transparent containers, so LumeBackground shows behind
        // both. The bar is given zero window insets, so it adds no system-bar padding of its own.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {},
                    navigationIcon = {
                        IconButton(onClick = goBack) {
                            Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = stringResource(R.string.action_back))
                        }
                    },
                    windowInsets = WindowInsets(0, 0, 0, 0),
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                )
            },
            containerColor = Color.Transparent,
        ) { padding ->
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 18.dp),
                verticalArrangement = Arrangement.spacedBy(22.dp),
            ) {
                // Every page emits its blocks straight into this one scrolling column, so the 22
                // dp spacing separates a page's top-level blocks.
                val settings = state.settings
                // Each branch hands the page stored values from settings or updateState. Only
                // NagRulePage keeps a local draft that can differ from what is stored.
                when (page) {
                    SettingsPage.MAIN -> MainPage(
                        state = state,
                        onOpenPage = { page = it },
                        onSetNotificationsEnabled = onSetNotificationsEnabled,
                        onSetThemeMode = onSetThemeMode,
                        onSetLanguage = onSetLanguage,
                        onSetSnoozeMinutes = onSetSnoozeMinutes,
                        onResetSettings = onResetSettings,
                        onDeleteAllData = onDeleteAllData,
                        onOpenExactAlarmSettings = onOpenExactAlarmSettings,
                    )
                    SettingsPage.REMINDER_METHOD -> ReminderMethodPage(settings, onOpenPage = { page = it })
                    // Both rule pages share NagRulePage and differ only in the stored pair they
                    // read and the callback that stores the result.
                    SettingsPage.IMPORTANT_RULE -> NagRulePage(
                        title = stringResource(R.string.important_reminder_method),
                        storedCount = settings.importantNagCount,
                        storedInterval = settings.importantNagIntervalMinutes,
                        onSetRule = onSetImportantNagRule,
                    )
                    SettingsPage.NORMAL_RULE -> NagRulePage(
                        title = stringResource(R.string.normal_reminder_method),
                        storedCount = settings.normalNagCount,
                        storedInterval = settings.normalNagIntervalMinutes,
                        onSetRule = onSetNormalNagRule,
                    )
                    SettingsPage.SOUND -> SoundPage(settings.sound, onSetSound)
                    SettingsPage.UPDATE -> UpdatePage(updateState, onCheckForUpdate, onDownloadUpdate, onInstallUpdate)
                    SettingsPage.ABOUT -> AboutPage()
                }
                // This spacer adds room below the last block, on top of the 22 dp gap the column
                // puts before it.
                Spacer(Modifier.height(6.dp))
            }
        }
    }
}

/** Rule pages sit under REMINDER_METHOD, every other page under MAIN; MAIN has none. */
private fun SettingsPage.parent(): SettingsPage? = when (this) {
    SettingsPage.MAIN -> null
    // A new page that belongs somewhere else needs its own branch here; otherwise it falls into
    // else and back lands on MAIN.
    SettingsPage.IMPORTANT_RULE, SettingsPage.NORMAL_RULE -> SettingsPage.REMINDER_METHOD
    else -> SettingsPage.MAIN
}

/**
 * Shows the main list in three sections, plus every dialog those rows open. Rows only set local
 * dialog flags or call onOpenPage. The dialogs call the stored-setting callbacks and then clear
 * their own flag.
 */
@Composable
private fun MainPage(
    state: TorroZoUiState,
    onOpenPage: (SettingsPage) -> Unit,
    onSetNotificationsEnabled: (Boolean) -> Unit,
    onSetThemeMode: (ThemeMode) -> Unit,
    onSetLanguage: (AppLanguage) -> Unit,
    onSetSnoozeMinutes: (Int) -> Unit,
    onResetSettings: () -> Unit,
    onDeleteAllData: () -> Unit,
    onOpenExactAlarmSettings: () -> Unit,
) {
    val settings = state.settings
    // The context is needed for the permission check made before notifications are turned on.
    val context = LocalContext.current
    // Dialog flags use remember, so an open dialog does not survive a configuration change.
    var selectionDialog by remember { mutableStateOf<SelectionDialogType?>(null) }
    var showSnooze by remember { mutableStateOf(false) }
    var showReset by remember { mutableStateOf(false) }
    // 0: no dialog, 1: first confirmation, 2: second confirmation.
    var deleteStep by remember { mutableIntStateOf(0) }
    // Notifications are turned on whatever the user answers; a denial only hides them system-side.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        onSetNotificationsEnabled(true)
    }
    // The switch and the row click both use this lambda, so both paths ask for the permission. The
    // POST_NOTIFICATIONS runtime check applies only from TIRAMISU on. Older devices and every
    // request to turn notifications off go straight to onSetNotificationsEnabled.
    val setNotifications = { enabled: Boolean ->
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // While the permission request is pending, nothing is stored.
            // onSetNotificationsEnabled runs later, from the launcher result.
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            onSetNotificationsEnabled(enabled)
        }
    }

    PageHeader(stringResource(R.string.settings_heading), stringResource(R.string.settings_subtitle))

    SettingsSection(stringResource(R.string.settings_section_reminders)) {
        SettingsRow(
            title = stringResource(R.string.notifications),
            subtitle = stringResource(R.string.notifications_subtitle),
            icon = Icons.Outlined.Notifications,
            iconTint = lumeDanger,
            onClick = { setNotifications(!settings.notificationsEnabled) },
        ) {
            // The switch shows the stored flag, so it flips only after the caller writes the new
            // value back into settings.
            Switch(checked = settings.notificationsEnabled, onCheckedChange = setNotifications)
        }
        ThinDivider()
        SettingsRow(stringResource(R.string.reminder_method), Icons.Outlined.Tune, lumePurple, onClick = { onOpenPage(SettingsPage.REMINDER_METHOD) }) {
            Chevron()
        }
        ThinDivider()
        SettingsRow(stringResource(R.string.reminder_sound), Icons.Outlined.MusicNote, lumeBlue, onClick = { onOpenPage(SettingsPage.SOUND) }) {
            TrailingValue(soundLabel(settings.sound))
        }
        ThinDivider()
        // This row opens SnoozeDialog rather than a page. Its trailing text shows the stored
        // minutes through the same minutes_format string the dialog uses.
        SettingsRow(stringResource(R.string.snooze_duration), Icons.Outlined.Snooze, lumeWarning, onClick = { showSnooze = true }) {
            TrailingValue(stringResource(R.string.minutes_format, settings.snoozeMinutes))
        }
    }

    SettingsSection(stringResource(R.string.settings_section_appearance)) {
        // Theme and language share one dialog slot, so at most one of the two selection dialogs
        // can be open at a time.
        SettingsRow(stringResource(R.string.theme), Icons.Outlined.DarkMode, lumePurple, onClick = { selectionDialog = SelectionDialogType.THEME }) {
            TrailingValue(themeLabel(settings.themeMode))
        }
        ThinDivider()
        SettingsRow(stringResource(R.string.language), Icons.Outlined.Language, lumeBlue, onClick = { selectionDialog = SelectionDialogType.LANGUAGE }) {
            TrailingValue(languageLabel(settings.language))
        }
        // Shown only while exact alarms are unavailable; the row disappears once access is given.
        if (!state.exactAlarmsAvailable) {
            ThinDivider()
            // This row has no onClick, so only its button reaches the exact alarm settings.
            SettingsRow(
                title = stringResource(R.string.exact_alarm_title),
                subtitle = stringResource(R.string.exact_alarm_description_short),
                icon = Icons.Outlined.AccessAlarm,
                iconTint = lumeWarning,
            ) {
                TextButton(onClick = onOpenExactAlarmSettings) { Text(stringResource(R.string.action_open_settings)) }
            }
        }
        ThinDivider()
        SettingsRow(stringResource(R.string.software_update), Icons.Outlined.SystemUpdate, lumeSuccess, onClick = { onOpenPage(SettingsPage.UPDATE) }) {
            Chevron()
        }
    }

    SettingsSection(stringResource(R.string.settings_section_about)) {
        SettingsRow(stringResource(R.string.about), Icons.Outlined.Info, lumeBlue, onClick = { onOpenPage(SettingsPage.ABOUT) }) {
            Chevron()
        }
        ThinDivider()
        SettingsRow(stringResource(R.string.reset_app), Icons.Outlined.RestartAlt, lumeWarning, onClick = { showReset = true }) {
            Chevron()
        }
        ThinDivider()
        // Starts the two-step delete flow at its first dialog.
        SettingsRow(stringResource(R.string.delete_data), Icons.Outlined.DeleteForever, lumeDanger, onClick = { deleteStep = 1 }) {
            Chevron()
        }
    }

    // Each option pairs an enum entry with its label. Choosing one stores it and sets the slot
    // back to null, which removes the dialog on the next composition.
    when (selectionDialog) {
        SelectionDialogType.THEME -> SelectionDialog(
            title = stringResource(R.string.theme),
            options = ThemeMode.entries.map { it to themeLabel(it) },
            selected = settings.themeMode,
            onSelect = { onSetThemeMode(it); selectionDialog = null },
            onDismiss = { selectionDialog = null },
        )
        SelectionDialogType.LANGUAGE -> SelectionDialog(
            title = stringResource(R.string.language),
            options = AppLanguage.entries.map { it to languageLabel(it) },
            selected = settings.language,
            onSelect = { onSetLanguage(it); selectionDialog = null },
            onDismiss = { selectionDialog = null },
        )
        null -> Unit
    }
    // Choosing a length stores it and closes the dialog; dismissing only closes it.
    if (showSnooze) {
        SnoozeDialog(
            current = settings.snoozeMinutes,
            onSelect = { onSetSnoozeMinutes(it); showSnooze = false },
            onDismiss = { showSnooze = false },
        )
    }
    // Reset calls the callback and then closes. Cancel, or a dismissal outside the dialog, only
    // closes it.
    if (showReset) {
        AlertDialog(
            onDismissRequest = { showReset = false },
            confirmButton = {
                TextButton(onClick = { onResetSettings(); showReset = false }) { Text(stringResource(R.string.action_reset)) }
            },
            dismissButton = { TextButton(onClick = { showReset = false }) { Text(stringResource(R.string.action_cancel)) } },
            title = { Text(stringResource(R.string.reset_settings_title)) },
            text = { Text(stringResource(R.string.reset_settings_message)) },
        )
    }
    // Deleting takes two confirmations; only the second one calls onDeleteAllData.
    if (deleteStep == 1) {
        // Continue only moves on to step 2; nothing is deleted here.
        AlertDialog(
            onDismissRequest = { deleteStep = 0 },
            confirmButton = { TextButton(onClick = { deleteStep = 2 }) { Text(stringResource(R.string.action_continue)) } },
            dismissButton = { TextButton(onClick = { deleteStep = 0 }) { Text(stringResource(R.string.action_cancel)) } },
            title = { Text(stringResource(R.string.delete_data_first_title)) },
            text = { Text(stringResource(R.string.delete_data_first_message)) },
        )
    }
    if (deleteStep == 2) {
        // Any dismissal from step 2, including a tap outside, returns to step 0. A later delete
        // therefore starts again at the first dialog.
        AlertDialog(
            onDismissRequest = { deleteStep = 0 },
            confirmButton = {
                TextButton(onClick = { onDeleteAllData(); deleteStep = 0 }) {
                    // The error colour marks the one button that deletes.
                    Text(stringResource(R.string.action_delete_permanently), color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { deleteStep = 0 }) { Text(stringResource(R.string.action_cancel)) } },
            title = { Text(stringResource(R.string.delete_data_second_title)) },
            text = { Text(stringResource(R.string.delete_data_second_message)) },
        )
    }
}

/**
 * Lists the two rule pages, each with a summary of its stored rule. nag_summary gets the count
 * first and the interval minutes second, in the same order as NagRulePage's header.
 */
@Composable
private fun ReminderMethodPage(settings: AppSettings, onOpenPage: (SettingsPage) -> Unit) {
    PageHeader(stringResource(R.string.reminder_method))
    LumeCard(modifier = Modifier.fillMaxWidth(), padding = 0) {
        SettingsRow(
            title = stringResource(R.string.important_reminder_method),
            subtitle = stringResource(R.string.nag_summary, settings.importantNagCount, settings.importantNagIntervalMinutes),
            icon = Icons.Outlined.Star,
            iconTint = lumeWarning,
            onClick = { onOpenPage(SettingsPage.IMPORTANT_RULE) },
        ) { Chevron() }
        ThinDivider()
        SettingsRow(
            title = stringResource(R.string.normal_reminder_method),
            subtitle = stringResource(R.string.nag_summary, settings.normalNagCount, settings.normalNagIntervalMinutes),
            icon = Icons.Outlined.NotificationsActive,
            iconTint = lumeBlue,
            onClick = { onOpenPage(SettingsPage.NORMAL_RULE) },
        ) { Chevron() }
    }
}

/**
 * Count (1..5) and interval (1..60 min) on two wheels. The rule is stored once both wheels have
 * been still for WHEEL_SETTLE_MILLIS, so a fling does not store every value it passes.
 */
@Composable
private fun NagRulePage(
    title: String,
    storedCount: Int,
    storedInterval: Int,
    onSetRule: (Int, Int) -> Unit,
) {
    // The drafts start from the stored rule. Through rememberSaveable they survive configuration
    // changes while the page stays in composition.
    var count by rememberSaveable { mutableIntStateOf(storedCount) }
    var interval by rememberSaveable { mutableIntStateOf(storedInterval) }
    // Each wheel change restarts this effect and cancels the pending delay, so only a pair held
    // still for the full settle time reaches onSetRule. Example: if the count moves 3, 4, 5 within
    // 400 ms, only (interval, 5) is stored.
    LaunchedEffect(count, interval) {
        // A draft equal to the stored rule needs no write. This skips the write on first
        // composition, and also when the user scrolls back to the stored pair.
        if (count == storedCount && interval == storedInterval) return@LaunchedEffect
        delay(WHEEL_SETTLE_MILLIS)
        // Interval first, then count: the order the callbacks take.
        onSetRule(interval, count)
    }

    // The header summary uses the draft values, so it updates while the wheels move, before
    // anything is stored.
    PageHeader(title, stringResource(R.string.nag_summary, count, interval))
    LumeCard(modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            WheelColumn(stringResource(R.string.nag_count), Modifier.weight(1f)) {
                // The count wheel keeps the count within 1..5 and labels each value with its plain
                // digits.
                NumberWheel(
                    values = 1..5,
                    selectedValue = count,
                    onSelectionChanged = { count = it },
                    contentDescription = stringResource(R.string.nag_count),
                    modifier = Modifier.fillMaxWidth(),
                    label = { it.toString() },
                )
            }
            WheelColumn(stringResource(R.string.nag_interval), Modifier.weight(1f)) {
                // The interval wheel keeps the interval within 1..60 minutes.
                NumberWheel(
                    values = 1..60,
                    selectedValue = interval,
                    onSelectionChanged = { interval = it },
                    contentDescription = stringResource(R.string.nag_interval),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

@Composable
private fun WheelColumn(label: String, modifier: Modifier, wheel: @Composable () -> Unit) {
    // Puts the label centred above the wheel, and the column shares its row width equally with its
    // sibling through the weight passed in.
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
        wheel()
    }
}

/**
 * Lists every ReminderSound with a check on the stored one and offers a preview of the stored
 * sound. activeRingtone is the one shared state: the preview button sets it, while stopPreview and
 * the poll loop clear it. Whether it is non-null decides which label the button shows.
 */
@Composable
private fun SoundPage(selected: ReminderSound, onSetSound: (ReminderSound) -> Unit) {
    val context = LocalContext.current
    val activeRingtone = remember { mutableStateOf<Ringtone?>(null) }
    // Stops a preview still playing when the page leaves.
    DisposableEffect(Unit) { SoundPageDisposable(activeRingtone) }
    // Clears the previewing label once the ringtone ends by itself.
    LaunchedEffect(activeRingtone.value) {
        // The effect is keyed on the ringtone instance, so starting or stopping a preview restarts
        // this loop. A null value means nothing is playing, and the loop ends at once.
        val ringtone = activeRingtone.value ?: return@LaunchedEffect
        // The loop learns that playback has ended only by asking isPlaying, so it checks every 250
        // ms.
        while (ringtone.isPlaying) delay(250)
        activeRingtone.value = null
    }

    PageHeader(stringResource(R.string.reminder_sound))
    LumeCard(modifier = Modifier.fillMaxWidth(), padding = 0) {
        // Rows follow enum order, and dividers go only between rows.
        ReminderSound.entries.forEachIndexed { index, sound ->
            if (index > 0) ThinDivider()
            // Picking any sound first stops a running preview, so an earlier preview does not keep
            // playing under the new choice.
            SettingsRow(
                soundLabel(sound),
                if (sound == ReminderSound.SILENT) Icons.Outlined.NotificationsOff else Icons.Outlined.MusicNote,
                lumeBlue,
                onClick = {
                    stopPreview(activeRingtone)
                    onSetSound(sound)
                },
            ) {
                if (sound == selected) Icon(Icons.Outlined.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            }
        }
    }
    // Silent has nothing to preview.
    val uri = selected.previewUri()
    // There is no preview button when previewUri gives null, as for SILENT.
    if (uri != null) {
        // This value is read at composition. The click lambda captures it to choose between
        // stopping and playing.
        val previewing = activeRingtone.value != null
        OutlinedButton(
            onClick = {
                if (previewing) {
                    stopPreview(activeRingtone)
                } else {
                    // If getRingtone gives null, the state stays null and the button keeps its
                    // preview label.
                    activeRingtone.value = RingtoneManager.getRingtone(context, uri)?.also { it.play() }
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(if (previewing) R.string.action_previewing else R.string.action_preview))
        }
    }
}

/**
 * Stops the held ringtone, if there is one, and clears the state. With nothing playing, it only
 * writes null.
 */
private fun stopPreview(activeRingtone: MutableState<Ringtone?>) {
    activeRingtone.value?.stop()
    activeRingtone.value = null
}

/**
 * Maps each playable choice to the system default URI for its category, so the preview plays
 * whatever the device currently has as that default.
 */
private fun ReminderSound.previewUri(): Uri? = when (this) {
    ReminderSound.SYSTEM_NOTIFICATION -> Settings.System.DEFAULT_NOTIFICATION_URI
    ReminderSound.SYSTEM_RINGTONE -> Settings.System.DEFAULT_RINGTONE_URI
    ReminderSound.SYSTEM_ALARM -> Settings.System.DEFAULT_ALARM_ALERT_URI
    ReminderSound.SILENT -> null
}

/**
 * Shows the installed version and a block chosen by the current AppUpdateState. Each state offers
 * at most one action, and each action is a callback, so moving between states is up to the caller.
 */
@Composable
private fun UpdatePage(
    updateState: AppUpdateState,
    onCheckForUpdate: () -> Unit,
    onDownloadUpdate: () -> Unit,
    onInstallUpdate: () -> Unit,
) {
    PageHeader(stringResource(R.string.software_update))
    // BuildConfig.VERSION_NAME is the installed version; an available update shows its own
    // versionName below it.
    SettingsSection(stringResource(R.string.version)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                stringResource(R.string.version_format, BuildConfig.VERSION_NAME),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            when (updateState) {
                // Idle, UpToDate and Error all offer a new check through the same button.
                AppUpdateState.Idle -> {
                    UpdateMessage(stringResource(R.string.update_ready_to_check))
                    UpdateButton(stringResource(R.string.check_for_updates), onCheckForUpdate)
                }
                // No button is shown while checking, so a second check cannot be started from
                // here.
                AppUpdateState.Checking -> Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    UpdateMessage(stringResource(R.string.checking_for_updates))
                }
                AppUpdateState.UpToDate -> {
                    UpdateMessage(stringResource(R.string.update_up_to_date), color = lumeSuccess)
                    UpdateButton(stringResource(R.string.check_for_updates), onCheckForUpdate)
                }
                is AppUpdateState.Available -> {
                    UpdateMessage(stringResource(R.string.new_version_available, updateState.update.versionName), color = MaterialTheme.colorScheme.primary)
                    // Release notes are optional; null adds no line.
                    updateState.update.releaseNotes?.let { UpdateMessage(it) }
                    UpdateButton(stringResource(R.string.download_update), onDownloadUpdate)
                }
                is AppUpdateState.Downloading -> {
                    UpdateMessage(stringResource(R.string.downloading_update, updateState.progress))
                    // Progress is treated as a percentage: 40 becomes 0.4, a bar filled to two
                    // fifths. The lambda form reads progress when the bar is drawn.
                    LinearProgressIndicator(progress = { updateState.progress / 100f }, modifier = Modifier.fillMaxWidth())
                }
                is AppUpdateState.ReadyToInstall -> {
                    UpdateMessage(stringResource(R.string.update_ready_to_install), color = lumeSuccess)
                    UpdateButton(stringResource(R.string.install_update), onInstallUpdate)
                    // The hint sits under the install button.
                    UpdateMessage(stringResource(R.string.update_install_confirmation_hint))
                }
                is AppUpdateState.Error -> {
                    // messageRes turns the error reason into its message string.
                    UpdateMessage(stringResource(updateState.reason.messageRes()), color = lumeDanger)
                    UpdateButton(stringResource(R.string.check_for_updates), onCheckForUpdate)
                }
            }
        }
    }
    Text(
        stringResource(R.string.update_direct_description),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Body text defaults to onSurface; callers pass a colour only to mark success, danger or the
 * primary state.
 */
@Composable
private fun UpdateMessage(text: String, color: Color = MaterialTheme.colorScheme.onSurface) {
    Text(text, style = MaterialTheme.typography.bodyMedium, color = color)
}

@Composable
private fun UpdateButton(text: String, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(text, fontWeight = FontWeight.Bold) }
}

/**
 * This when is an expression over the enum, so a new AppUpdateError entry fails to compile until
 * it gets a string here.
 */
private fun AppUpdateError.messageRes(): Int = when (this) {
    AppUpdateError.NOT_CONFIGURED -> R.string.update_error_not_configured
    AppUpdateError.NETWORK -> R.string.update_error_network
    AppUpdateError.INVALID_MANIFEST -> R.string.update_error_invalid_manifest
    AppUpdateError.DOWNLOAD_FAILED -> R.string.update_error_download
    AppUpdateError.CHECKSUM_MISMATCH -> R.string.update_error_checksum
    AppUpdateError.PACKAGE_MISMATCH -> R.string.update_error_package
    AppUpdateError.FILE_MISSING -> R.string.update_error_file_missing
}

/**
 * A static page: logo, name, tagline and introduction centred at the top, then descriptive text in
 * a card and a line about local storage. It reads no state and has no actions.
 */
@Composable
private fun AboutPage() {
    Column(
        Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Image(painterResource(R.drawable.torrozo_about_logo), contentDescription = null, modifier = Modifier.size(96.dp))
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.app_tagline), style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.primary)
        Text(
            stringResource(R.string.app_intro),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
    // The three text blocks sit in one card, 12 dp apart.
    LumeCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.about_description), style = MaterialTheme.typography.bodyMedium)
            Text(stringResource(R.string.features), style = MaterialTheme.typography.bodyMedium)
            Text(stringResource(R.string.key_features), style = MaterialTheme.typography.bodyMedium)
        }
    }
    // The lock icon is decorative (null contentDescription); the text beside it carries the
    // meaning.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Icon(Icons.Outlined.Lock, contentDescription = null, tint = lumeSuccess, modifier = Modifier.size(18.dp))
        Text(stringResource(R.string.privacy_local), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** A section title over a flat card of rows. */
@Composable
private fun SettingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The caller's content goes straight into the card with padding 0. SectionHeader sits 10 dp
    // above it.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SectionHeader(title)
        LumeCard(modifier = Modifier.fillMaxWidth(), padding = 0, content = content)
    }
}

@Composable
private fun Chevron() {
    // The chevron is decorative, with a null contentDescription, because the row title already
    // says where the tap leads.
    Icon(Icons.Outlined.ChevronRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
private fun TrailingValue(text: String) {
    // Puts the value text before a chevron, for rows that show their current value and also open a
    // dialog or page.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Chevron()
    }
}

/** One choice per option, the selected one checked; choosing closes the dialog. */
@Composable
private fun <T> SelectionDialog(
    title: String,
    options: List<Pair<T, String>>,
    selected: T,
    onSelect: (T) -> Unit,
    onDismiss: () -> Unit,
) {
    // The only button is Cancel, and a choice is made by tapping a row. onSelect must close the
    // dialog itself, as MainPage's callers do.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
        title = { Text(title) },
        text = {
            Column {
                // The check compares with ==, so an enum entry matches when it is the selected
                // entry.
                options.forEach { (value, label) -> ChoiceRow(label, value == selected) { onSelect(value) } }
            }
        },
    )
}

/**
 * Preset lengths are stored on tap; custom shows a 1..60 wheel stored with the confirm button.
 */
@Composable
private fun SnoozeDialog(current: Int, onSelect: (Int) -> Unit, onDismiss: () -> Unit) {
    // Custom mode starts on when the stored value is not a preset. Example: 20 opens in custom
    // mode with the wheel on 20. 10 opens with the 10 preset checked, and tapping custom then
    // starts the wheel at 10. These values use remember, so they reset each time the dialog is
    // composed again.
    var custom by remember { mutableStateOf(current !in SNOOZE_PRESETS) }
    var customMinutes by remember { mutableIntStateOf(current) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (custom) {
                // The confirm button exists only in custom mode, because presets are stored on
                // tap.
                TextButton(onClick = { onSelect(customMinutes) }) { Text(stringResource(R.string.action_confirm)) }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
        title = { Text(stringResource(R.string.snooze_duration)) },
        text = {
            Column {
                // A preset is checked only outside custom mode, so custom and a preset are never
                // checked together. Tapping a preset stores it at once, even while the custom
                // wheel is showing.
                SNOOZE_PRESETS.forEach { minutes ->
                    ChoiceRow(stringResource(R.string.minutes_format, minutes), !custom && minutes == current) { onSelect(minutes) }
                }
                // Choosing custom only shows the wheel; nothing is stored until confirm.
                ChoiceRow(stringResource(R.string.custom_minutes), custom) { custom = true }
                if (custom) {
                    NumberWheel(
                        values = 1..60,
                        selectedValue = customMinutes,
                        onSelectionChanged = { customMinutes = it },
                        contentDescription = stringResource(R.string.custom_minutes),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        },
    )
}

@Composable
private fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // clip comes before clickable, so the press ripple is rounded. padding comes after clickable,
    // so the padded area can also be tapped.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label takes the free width, which pushes the check to the trailing edge.
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        if (selected) Icon(Icons.Outlined.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
    }
}

/**
 * This when is an expression, so a new ThemeMode entry fails to compile until it gets a label. The
 * same labels fill the trailing value and the theme dialog.
 */
@Composable
private fun themeLabel(mode: ThemeMode): String = stringResource(
    when (mode) {
        ThemeMode.SYSTEM -> R.string.theme_system
        ThemeMode.LIGHT -> R.string.theme_light
        ThemeMode.DARK -> R.string.theme_dark
    },
)

/**
 * This is also an exhaustive expression, so every AppLanguage entry needs a label here. The
 * language dialog lists AppLanguage.entries in enum order with these labels.
 */
@Composable
private fun languageLabel(language: AppLanguage): String = stringResource(
    when (language) {
        AppLanguage.SYSTEM -> R.string.language_system
        AppLanguage.SIMPLIFIED_CHINESE -> R.string.language_simplified
        AppLanguage.TRADITIONAL_CHINESE -> R.string.language_traditional
        AppLanguage.ENGLISH -> R.string.language_english
    },
)

/**
 * MainPage's trailing value and SoundPage's rows both use this label, so the row text matches the
 * entry checked on the sound page.
 */
@Composable
private fun soundLabel(sound: ReminderSound): String = stringResource(
    when (sound) {
        ReminderSound.SYSTEM_NOTIFICATION -> R.string.sound_system_notification
        ReminderSound.SYSTEM_RINGTONE -> R.string.sound_system_ringtone
        ReminderSound.SYSTEM_ALARM -> R.string.sound_system_alarm
        ReminderSound.SILENT -> R.string.sound_silent
    },
)
