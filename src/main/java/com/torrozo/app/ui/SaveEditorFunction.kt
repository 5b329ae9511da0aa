/*
 * Turns the view model's saveEditor call into a function value that takes no arguments.
 */
package com.torrozo.app.ui

/** TorroZoViewModel.saveEditor 함수 참조 */
internal class SaveEditorFunction(private val viewModel: TorroZoViewModel) : () -> Unit {
    override fun invoke() = viewModel.saveEditor()
}
