package com.torrozo.app.ui

/** TorroZoViewModel.cancel 함수 참조 */
internal class CancelFunction(private val viewModel: TorroZoViewModel) : (String) -> Unit {
    /**
     * The reminder id is passed through as given, with no validation at this level.
     */
    override fun invoke(reminderId: String) = viewModel.cancel(reminderId)
}
