package com.torrozo.app.ui

/**
 * Adapts viewModel.stop to a (String) -> Unit callback taking a reminder id.
 */
private class StopFunction(private val viewModel: TorroZoViewModel) : Function1<String, Unit> {
    override fun invoke(reminderId: String) = viewModel.stop(reminderId)
}
