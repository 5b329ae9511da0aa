/*
 * Hosts the Compose UI and turns launch intents into one-shot navigation requests. Intents from
 * onCreate and onNewIntent are parsed into two state flows, a reminder id and an update flag. The
 * composition collects both and passes them to TorroZoApp, which clears each one through its
 * consumed callback so a request is handled once. Settings from the app container set the per-app
 * locale and the theme, and the theme in turn sets the system bar appearance and hides the
 * navigation bar.
 */
package com.torrozo.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalView
import androidx.core.os.LocaleListCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.torrozo.app.data.preferences.ThemeMode
import com.torrozo.app.ui.TorroZoApp
import com.torrozo.app.ui.TorroZoViewModel
import com.torrozo.app.ui.theme.LocalLumeDarkTheme
import com.torrozo.app.ui.theme.TorroZoTheme
import kotlinx.coroutines.flow.MutableStateFlow

class MainActivity : AppCompatActivity() {
    /**
     * Null means no reminder is waiting. It is set from each intent and reset to null by
     * onReminderConsumed.
     */
    private val requestedReminderId = MutableStateFlow<String?>(null)
    private val requestedUpdate = MutableStateFlow(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedReminderId.value = reminderIdFrom(intent)
        requestedUpdate.value = isUpdateRequest(intent)
        enableEdgeToEdge()
        setContent {
            val app = application as TorroZoApplication
            // This is null until the repository emits, so the theme falls back to SYSTEM and no
            // locale is applied yet.
            val settings by app.container.settingsRepository.settings.collectAsStateWithLifecycle(null)
            val reminderId by requestedReminderId.collectAsStateWithLifecycle()
            val updateRequest by requestedUpdate.collectAsStateWithLifecycle()
            val appLanguage = settings?.language
            LaunchedEffect(appLanguage) {
                // Nothing to apply until settings with a language have loaded.
                val language = settings?.language ?: return@LaunchedEffect
                val requestedTags = language.languageTag
                // A null language tag becomes an empty locale list, which hands the locale choice
                // back to the system.
                val desiredLocales = requestedTags?.let(LocaleListCompat::forLanguageTags)
                    ?: LocaleListCompat.getEmptyLocaleList()
                // Comparing first means an unchanged language never calls setApplicationLocales,
                // which may recreate the activity.
                if (AppCompatDelegate.getApplicationLocales() != desiredLocales) {
                    AppCompatDelegate.setApplicationLocales(desiredLocales)
                }
            }
            TorroZoTheme(themeMode = settings?.themeMode ?: ThemeMode.SYSTEM) {
                val isDarkTheme = LocalLumeDarkTheme.current
                val view = LocalView.current
                // This runs after each recomposition, so the bars follow theme changes. They get
                // the light appearance only when the theme is not dark.
                SideEffect {
                    val controller = WindowCompat.getInsetsController(window, view)
                    controller.isAppearanceLightStatusBars = !isDarkTheme
                    controller.isAppearanceLightNavigationBars = !isDarkTheme
                    controller.systemBarsBehavior =
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    controller.hide(WindowInsetsCompat.Type.navigationBars())
                }
                TorroZoApp(
                    viewModelFactory = TorroZoViewModel.factory(app.container),
                    requestedReminderId = reminderId,
                    onReminderConsumed = { requestedReminderId.value = null },
                    requestedUpdate = updateRequest,
                    onUpdateConsumed = { requestedUpdate.value = false },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The stored intent is replaced so later reads of intent see the newest one. Both flows
        // are overwritten, so a new intent without an id clears an old request.
        setIntent(intent)
        requestedReminderId.value = reminderIdFrom(intent)
        requestedUpdate.value = isUpdateRequest(intent)
    }

    /**
     * The extra wins. Otherwise the first path segment of the data URI is used, so a path of
     * /abc/def gives "abc". The result is null when neither is present.
     */
    private fun reminderIdFrom(intent: Intent?): String? = intent?.getStringExtra(EXTRA_REMINDER_ID)
        ?: intent?.data?.pathSegments?.firstOrNull()

    private fun isUpdateRequest(intent: Intent?): Boolean =
        intent?.action == ACTION_OPEN_UPDATE

    companion object {
        const val ACTION_OPEN_UPDATE = "com.torrozo.app.action.OPEN_UPDATE"
        const val ACTION_OPEN_REMINDER = "com.torrozo.app.action.OPEN_REMINDER"
        const val EXTRA_REMINDER_ID = "reminder_id"
    }
}
