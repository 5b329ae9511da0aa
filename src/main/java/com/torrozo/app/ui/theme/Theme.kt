/*
 * Picks one of two fixed Material 3 color schemes from the stored theme mode. It also publishes
 * the dark or light choice through a composition local, so code inside TorroZoTheme can tell which
 * scheme is shown without comparing colors.
 */
package com.torrozo.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.torrozo.app.data.preferences.ThemeMode

/** The app's purple, the value of R.color.torrozo_purple. */
val lumePurple = Color(0xFF6E56CF)
val lumeBlue = Color(0xFF2F7BF6)
/**
 * The light scheme uses this as its error color; the dark scheme sets its own error color instead.
 */
val lumeDanger = Color(0xFFE5484D)
val lumeSuccess = Color(0xFF30A46C)
val lumeWarning = Color(0xFFF08C00)

/** True while the dark scheme is shown; MainActivity reads it for the system bar icons. */
val LocalLumeDarkTheme = staticCompositionLocalOf { false }

/**
 * Only the listed slots are set here; every other slot keeps the lightColorScheme default, and the
 * dark scheme below does the same with darkColorScheme.
 */
private val LightColors = lightColorScheme(
    primary = lumePurple,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE9E3FF),
    onPrimaryContainer = Color(0xFF24135F),
    background = Color(0xFFF7F5FC),
    surface = Color.White,
    onSurfaceVariant = Color(0xFF5F5B6B),
    error = lumeDanger,
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFFB7A6FF),
    onPrimary = Color(0xFF2A1770),
    primaryContainer = Color(0xFF3F2C8C),
    onPrimaryContainer = Color(0xFFE9E3FF),
    background = Color(0xFF131218),
    surface = Color(0xFF1E1C25),
    onSurfaceVariant = Color(0xFFC9C4D6),
    error = Color(0xFFFF8A8D),
)

/**
 * SYSTEM follows the device's dark setting; LIGHT and DARK force one scheme.
 */
@Composable
fun TorroZoTheme(themeMode: ThemeMode, content: @Composable () -> Unit) {
    // In SYSTEM mode the device setting is read again on every composition, so the flag and the
    // scheme always follow the same value.
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    // The local is provided around MaterialTheme, so the content sees both the flag and the
    // matching scheme.
    CompositionLocalProvider(LocalLumeDarkTheme provides dark) {
        MaterialTheme(colorScheme = if (dark) DarkColors else LightColors, content = content)
    }
}
