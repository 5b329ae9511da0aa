/*
 * Exposes the view model's resetSettings as a plain no-argument function value.
 */
package com.torrozo.app.ui

internal class ResetSettingsFunction(private val viewModel: TorroZoViewModel) : () -> Unit {
    override fun invoke() = viewModel.resetSettings()
}
