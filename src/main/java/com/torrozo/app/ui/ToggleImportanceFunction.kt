/*
 * Forwards a reminder id to the view model's toggleImportance as a function value.
 */
package com.torrozo.app.ui

internal class ToggleImportanceFunction(private val viewModel: TorroZoViewModel) : (String) -> Unit {
    override fun invoke(reminderId: String) = viewModel.toggleImportance(reminderId)
}
