/*
 * Forwards an edited ReminderEditorState to the view model's updateEditor as a function value.
 */
package com.torrozo.app.ui

internal class UpdateEditorFunction(private val viewModel: TorroZoViewModel) : (ReminderEditorState) -> Unit {
    override fun invoke(editor: ReminderEditorState) = viewModel.updateEditor(editor)
}
