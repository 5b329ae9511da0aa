/*
 * Exposes the view model's deleteAllReminderData as a plain no-argument function value.
 */
package com.torrozo.app.ui

internal class DeleteAllReminderDataFunction(private val viewModel: TorroZoViewModel) : () -> Unit {
    override fun invoke() = viewModel.deleteAllReminderData()
}
