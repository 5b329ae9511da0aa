package com.torrozo.app.ui

/**
 * Adapts viewModel.deleteAllReminderData to a no-argument () -> Unit callback for settings.
 */
internal class DeleteAllReminderDataFunction(private val viewModel: TorroZoViewModel) : Function0<Unit> {
    override fun invoke() = viewModel.deleteAllReminderData()
}
