package com.torrozo.app.ui

/** TorroZoViewModel.complete 함수 참조 */
/**
 * Adapts viewModel.complete to a (String) -> Unit callback taking a reminder id.
 */
internal class CompleteFunction(private val viewModel: TorroZoViewModel) : (String) -> Unit {
    /**
     * The reminder id is passed through as given, with no validation at this level.
     */
    override fun invoke(reminderId: String) = viewModel.complete(reminderId)
}
