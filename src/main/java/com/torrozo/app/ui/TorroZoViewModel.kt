/*
 * Holds the reminder screen's state and turns user actions into repository, coordinator, settings
 * and update-manager calls. Five sources feed one `uiState`: stored reminders, settings, a
 * 30-second clock tick, the open editor draft and the exact-alarm flag. The `begin*` methods open
 * a draft, `updateEditor` and `updateEditorRawText` change it, and `saveEditor` stores it as a
 * `Reminder` and then closes it. One-shot outcomes go out through the buffered `events` channel.
 * Lookups by id read the latest `uiState.value`, so a reminder not yet in that snapshot makes them
 * return false or do nothing.
 */
package com.torrozo.app.ui

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.torrozo.app.AppContainer
import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.core.parser.ReminderParser
import com.torrozo.app.data.preferences.AppLanguage
import com.torrozo.app.data.preferences.ReminderSound
import com.torrozo.app.data.preferences.ThemeMode
import com.torrozo.app.update.AppUpdateState
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn

class TorroZoViewModel(
    private val container: AppContainer
) : ViewModel() {
    /**
     * Null means no editor is open; each `begin*` method replaces the whole draft rather than
     * merging into it.
     */
    private val editor = MutableStateFlow<ReminderEditorState?>(null)
    /**
     * Read once at construction and refreshed only by `refreshSystemCapabilities`.
     */
    private val exactAlarmState = MutableStateFlow(container.alarmScheduler.canScheduleExactAlarms())
    /**
     * Buffered capacity lets `send` queue events while no one collects; `receiveAsFlow` hands each
     * event to only one collector.
     */
    private val eventsChannel = Channel<TorroZoEvent>(capacity = Channel.BUFFERED)
    val events: Flow<TorroZoEvent> = eventsChannel.receiveAsFlow()
    val updateState: StateFlow<AppUpdateState> = container.appUpdateManager.state

    // Refreshes due states and emits the current time every 30 seconds.
    private val now: Flow<Instant> = flow {
        // The first refresh runs before the first emission, so the first state already reflects
        // due reminders; `flowOn` keeps the refresh and clock calls on the IO dispatcher.
        container.reminderCoordinator.refreshDueStates()
        while (true) {
            emit(container.clock.now())
            // `delay` is cancellable, so the endless loop stops when the sharing below stops
            // collecting.
            kotlinx.coroutines.delay(30_000)
            container.reminderCoordinator.refreshDueStates()
        }
    }.flowOn(Dispatchers.IO)

    /**
     * `combine` emits only after all five sources have emitted once, so `initialValue` is shown
     * until then. `WhileSubscribed(5_000)` keeps the sources and the ticker running for 5 seconds
     * after the last collector leaves, then stops them.
     */
    val uiState: StateFlow<TorroZoUiState> = combine(
        container.reminderRepository.observeAll(),
        container.settingsRepository.settings,
        now,
        editor,
        exactAlarmState
    ) { reminders, settings, currentTime, activeEditor, canScheduleExactAlarms ->
        TorroZoUiState(
            reminders,
            settings,
            currentTime,
            activeEditor,
            canScheduleExactAlarms,
            false
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = TorroZoUiState()
    )

    /**
     * Returns false without touching the editor for blank text. Otherwise it parses against the
     * current clock time in the clock's zone and opens a QUICK_CONFIRM draft, with a missing
     * location as an empty string. `saveEditor` stores this mode under a new id.
     */
    fun beginQuickEntry(rawText: String): Boolean {
        if (rawText.isBlank()) return false
        val parsed = ReminderParser.parse(
            rawText,
            container.clock.now().atZone(container.clock.zoneId())
        )
        editor.value = ReminderEditorState(
            mode = ReminderEditorMode.QUICK_CONFIRM,
            rawText = parsed.rawText,
            title = parsed.title,
            triggerTime = parsed.triggerTime.toInstant(),
            eventTime = parsed.eventTime?.toInstant(),
            deadlineTime = parsed.deadlineTime?.toInstant(),
            category = parsed.category,
            importance = parsed.importance,
            location = parsed.location.orEmpty(),
            remindBeforeMinutes = parsed.remindBeforeMinutes
        )
        return true
    }

    /**
     * The default trigger is one hour ahead, cut to the minute: at 10:17:42 it becomes 11:17:00.
     */
    fun beginNewReminder() {
        editor.value = ReminderEditorState(
            mode = ReminderEditorMode.NEW,
            triggerTime = container.clock.now().plus(Duration.ofHours(1)).truncatedTo(ChronoUnit.MINUTES)
        )
    }

    /**
     * Copies every field, `repeatRule` included, into an EDIT draft, which `saveEditor` stores
     * under the same id.
     */
    fun beginEdit(reminderId: String): Boolean {
        val reminder = uiState.value.reminders.firstOrNull { it.id == reminderId } ?: return false
        editor.value = ReminderEditorState(
            mode = ReminderEditorMode.EDIT,
            editingId = reminder.id,
            rawText = reminder.rawText,
            title = reminder.title,
            triggerTime = reminder.triggerTime,
            eventTime = reminder.eventTime,
            deadlineTime = reminder.deadlineTime,
            category = reminder.category,
            importance = reminder.importance,
            location = reminder.location.orEmpty(),
            remindBeforeMinutes = reminder.remindBeforeMinutes,
            repeatRule = reminder.repeatRule
        )
        return true
    }

    /**
     * Both modes record `editingId`, but `saveEditor` keeps the id only for RESCHEDULE_CURRENT;
     * RESCHEDULE_COPY gets a fresh UUID. A trigger strictly in the future is kept, else the
     * default is used: a 09:00 trigger at 10:17:42 becomes 11:17:00.
     */
    fun beginReschedule(reminderId: String, copyAsNew: Boolean): Boolean {
        val reminder = uiState.value.reminders.firstOrNull { it.id == reminderId } ?: return false
        val defaultTime = container.clock.now().plus(Duration.ofHours(1)).truncatedTo(ChronoUnit.MINUTES)
        editor.value = ReminderEditorState(
            mode = if (copyAsNew) ReminderEditorMode.RESCHEDULE_COPY else ReminderEditorMode.RESCHEDULE_CURRENT,
            editingId = reminder.id,
            rawText = reminder.rawText,
            title = reminder.title,
            triggerTime = if (reminder.triggerTime.isAfter(container.clock.now())) reminder.triggerTime else defaultTime,
            eventTime = reminder.eventTime,
            deadlineTime = reminder.deadlineTime,
            category = reminder.category,
            importance = reminder.importance,
            location = reminder.location.orEmpty(),
            remindBeforeMinutes = reminder.remindBeforeMinutes,
            repeatRule = reminder.repeatRule
        )
        return true
    }

    /**
     * Replaces the draft as given, with no checks; validation happens only in `saveEditor`.
     */
    fun updateEditor(updated: ReminderEditorState) {
        editor.value = updated
    }

    /**
     * Does nothing when no editor is open. Mode, `editingId` and `repeatRule` always survive this
     * call.
     */
    fun updateEditorRawText(rawText: String) {
        val current = editor.value ?: return
        if (rawText.isBlank()) {
            // Blank text clears only the title and keeps the earlier times and fields, so
            // `saveEditor` refuses until a title is set again.
            editor.value = current.copy(rawText = rawText, title = "")
            return
        }
        val parsed = ReminderParser.parse(
            rawText,
            container.clock.now().atZone(container.clock.zoneId())
        )
        // Re-parsing overwrites every parsed field, so manual edits to times, category, importance
        // or location are lost whenever the text changes.
        editor.value = current.copy(
            rawText = rawText,
            title = parsed.title,
            triggerTime = parsed.triggerTime.toInstant(),
            eventTime = parsed.eventTime?.toInstant(),
            deadlineTime = parsed.deadlineTime?.toInstant(),
            category = parsed.category,
            importance = parsed.importance,
            location = parsed.location.orEmpty(),
            remindBeforeMinutes = parsed.remindBeforeMinutes
        )
    }

    fun closeEditor() {
        editor.value = null
    }

    /**
     * Silently returns when no draft is open or the title is blank or null.
     */
    fun saveEditor() {
        val draft = editor.value ?: return
        if (draft.title.isNullOrBlank()) return
        viewModelScope.launch {
            val now = container.clock.now()
            val isEdit = draft.mode == ReminderEditorMode.EDIT || draft.mode == ReminderEditorMode.RESCHEDULE_CURRENT
            // `existing` is null for non-edit modes or when the repository finds nothing for the
            // id; then a new UUID and `createdAt = now` are used.
            val existing = draft.editingId
                .takeIf { isEdit }
                ?.let { container.reminderRepository.findById(it) }
            // Every save resets status to PENDING and `nagCount` to 0. `rawText` falls back to the
            // trimmed title, and a blank location is stored as null.
            val reminder = Reminder(
                id = existing?.id ?: UUID.randomUUID().toString(),
                rawText = draft.rawText.ifBlank { draft.title.orEmpty().trim() },
                title = draft.title.orEmpty().trim(),
                triggerTime = draft.triggerTime,
                eventTime = draft.eventTime,
                deadlineTime = draft.deadlineTime,
                category = draft.category,
                importance = draft.importance,
                status = ReminderStatus.PENDING,
                nagCount = 0,
                createdAt = existing?.createdAt ?: now,
                updatedAt = now,
                location = draft.location.trim().ifBlank { null },
                remindBeforeMinutes = draft.remindBeforeMinutes,
                repeatRule = draft.repeatRule
            )
            container.reminderCoordinator.save(reminder)
            // The draft is closed and the event sent only after `save` returns; the event's flag
            // is true for a newly created reminder.
            editor.value = null
            eventsChannel.send(TorroZoEvent.ReminderSaved(reminder, !isEdit))
        }
    }

    /**
     * Launched on `viewModelScope` and not awaited, so the function returns before the coordinator
     * finishes.
     */
    fun complete(reminderId: String) = launchAction {
        container.reminderCoordinator.complete(reminderId)
    }

    fun snooze(reminderId: String) = launchAction {
        container.reminderCoordinator.snooze(reminderId)
    }

    fun stop(reminderId: String) = launchAction {
        container.reminderCoordinator.stop(reminderId)
    }

    fun toggleImportance(reminderId: String) = launchAction {
        container.reminderCoordinator.toggleImportance(reminderId)
    }

    fun cancel(reminderId: String) {
        // The reminder is captured before cancelling, so the event carries the pre-cancel object,
        // which `restore(Reminder)` can later take.
        val reminder = uiState.value.reminders.firstOrNull { it.id == reminderId } ?: return
        viewModelScope.launch {
            container.reminderCoordinator.cancel(reminderId)
            eventsChannel.send(TorroZoEvent.ReminderCancelled(reminder))
        }
    }

    fun restore(reminder: Reminder) = launchAction {
        container.reminderCoordinator.restore(reminder)
    }

    /**
     * Does nothing when the id is not in the current snapshot.
     */
    fun restore(reminderId: String) {
        val reminder = uiState.value.reminders.firstOrNull { it.id == reminderId } ?: return
        restore(reminder)
    }

    /**
     * The setting is stored first, then applied to the coordinator in the same coroutine.
     */
    fun setNotificationsEnabled(enabled: Boolean) = launchAction {
        container.settingsRepository.setNotificationsEnabled(enabled)
        container.reminderCoordinator.applyNotificationSetting(enabled)
    }

    fun setThemeMode(mode: ThemeMode) = launchAction {
        container.settingsRepository.setThemeMode(mode)
    }

    fun setLanguage(language: AppLanguage) = launchAction {
        container.settingsRepository.setLanguage(language)
    }

    fun setSound(sound: ReminderSound) = launchAction {
        // Schedules are rebuilt after the sound changes.
        container.settingsRepository.setSound(sound)
        container.reminderCoordinator.restoreSchedules()
    }

    fun setSnoozeMinutes(minutes: Int) = launchAction {
        container.settingsRepository.setSnoozeMinutes(minutes)
    }

    fun setNormalNagRule(count: Int, intervalMinutes: Int) = launchAction {
        container.settingsRepository.setNormalNagRule(count, intervalMinutes)
        // After a nag-rule change, schedules are rebuilt with `false`, as with the important rule
        // below.
        container.reminderCoordinator.restoreSchedules(false)
    }

    fun setImportantNagRule(count: Int, intervalMinutes: Int) = launchAction {
        container.settingsRepository.setImportantNagRule(count, intervalMinutes)
        container.reminderCoordinator.restoreSchedules(false)
    }

    /**
     * Settings are reset, schedules rebuilt, then `SettingsReset` is sent, all in that order
     * within one coroutine.
     */
    fun resetSettings() {
        viewModelScope.launch {
            container.settingsRepository.reset()
            container.reminderCoordinator.restoreSchedules()
            eventsChannel.send(TorroZoEvent.SettingsReset)
        }
    }

    fun deleteAllReminderData() {
        viewModelScope.launch {
            // Alarms are cancelled from the stored ids before `deleteAll`, since the ids can no
            // longer be listed after it.
            container.reminderRepository.getAll().forEach { reminder ->
                container.alarmScheduler.cancel(reminder.id)
            }
            container.notificationPublisher.dismissAll()
            container.reminderRepository.deleteAll()
            // Discards any open draft along with the data.
            editor.value = null
            eventsChannel.send(TorroZoEvent.ReminderDataDeleted)
        }
    }

    fun checkForUpdate() = launchAction {
        container.appUpdateManager.checkForUpdate()
    }

    fun downloadUpdate() = launchAction {
        container.appUpdateManager.downloadUpdate()
    }

    /**
     * Runs directly on the calling thread, unlike the launched update calls above.
     */
    fun installDownloadedUpdate() {
        container.appUpdateManager.installDownloadedUpdate()
    }

    /**
     * Schedules are rebuilt only when exact alarms go from unavailable to available, such as after
     * the user grants the permission. Repeat calls while it stays available only rewrite the flag.
     */
    fun refreshSystemCapabilities() {
        val wasAvailable = exactAlarmState.value
        val isAvailable = container.alarmScheduler.canScheduleExactAlarms()
        exactAlarmState.value = isAvailable
        if (!wasAvailable && isAvailable) {
            viewModelScope.launch {
                container.reminderCoordinator.restoreSchedules(false)
            }
        }
    }

    /**
     * Passes the scheduler's result straight through, null included.
     */
    fun exactAlarmSettingsIntent(): Intent? = container.alarmScheduler.exactAlarmSettingsIntent()

    /**
     * Every action runs on `viewModelScope`, so unfinished work is cancelled when the ViewModel is
     * cleared.
     */
    private fun launchAction(action: suspend () -> Unit) {
        viewModelScope.launch { action() }
    }

    companion object {
        /**
         * Every ViewModel this factory creates shares the single `container` passed here.
         */
        fun factory(container: AppContainer): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    // modelClass is ignored, and every request yields a TorroZoViewModel.
                    return TorroZoViewModel(container) as T
                }
            }
        }
    }
}
