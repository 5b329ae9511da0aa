/*
 * Turns the view model's updateEditorRawText call into a function value that takes the new text.
 */
package com.torrozo.app.ui

/** TorroZoViewModel.updateEditorRawText 함수 참조 */
internal class UpdateEditorRawTextFunction(private val viewModel: TorroZoViewModel) : (String) -> Unit {
    override fun invoke(text: String) = viewModel.updateEditorRawText(text)
}
