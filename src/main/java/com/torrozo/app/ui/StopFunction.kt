package com.torrozo.app.ui

/** TorroZoViewModel.stop 함수 참조 */
/**
 * Adapts viewModel.stop to a (String) -> Unit callback taking a reminder id.
 */
internal class StopFunction(private val viewModel: TorroZoViewModel) : (String) -> Unit {
    /**
     * The reminder id is passed through as given, with no validation at this level.
     */
    override fun invoke(reminderId: String) = viewModel.stop(reminderId)
}
