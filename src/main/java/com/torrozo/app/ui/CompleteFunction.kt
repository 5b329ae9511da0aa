package com.torrozo.app.ui

/**
 * Adapts viewModel.complete to a (String) -> Unit callback taking a reminder id.
 */
private class CompleteFunction(private val viewModel: TorroZoViewModel) : Function1<String, Unit> {
    override fun invoke(reminderId: String) = viewModel.complete(reminderId)
}
