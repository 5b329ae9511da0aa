package com.torrozo.app.ui

/** TorroZoViewModel.snooze 함수 참조 */
/**
 * Adapts viewModel.snooze to a (String) -> Unit callback taking a reminder id.
 */
internal class SnoozeFunction(private val viewModel: TorroZoViewModel) : (String) -> Unit {
    /**
     * The reminder id is passed through as given, with no validation at this level.
     */
    override fun invoke(reminderId: String) = viewModel.snooze(reminderId)
}
