/*
 * Forwards the chosen ThemeMode to the view model's setThemeMode as a one-argument function value.
 */
package com.torrozo.app.ui

import com.torrozo.app.data.preferences.ThemeMode

internal class SetThemeModeFunction(private val viewModel: TorroZoViewModel) : (ThemeMode) -> Unit {
    override fun invoke(value: ThemeMode) = viewModel.setThemeMode(value)
}
