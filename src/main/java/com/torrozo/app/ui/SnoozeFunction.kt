package com.torrozo.app.ui

/**
 * Adapts viewModel.snooze to a (String) -> Unit callback taking a reminder id.
 */
private class SnoozeFunction(private val viewModel: TorroZoViewModel) : Function1<String, Unit> {
    override fun invoke(reminderId: String) = viewModel.snooze(reminderId)
}
