/*
 * Forwards a reminder id to the view model's toggleImportance, exactly as ToggleImportanceFunction
 * does.
 */
package com.torrozo.app.ui

internal class ToggleImportanceAltFunction(private val viewModel: TorroZoViewModel) : (String) -> Unit {
    override fun invoke(reminderId: String) = viewModel.toggleImportance(reminderId)
}
