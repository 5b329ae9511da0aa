/*
 * Tells the two selection dialogs, theme and language, apart by enum constant.
 */
package com.torrozo.app.ui.screens

enum class SelectionDialogType {
    THEME,
    LANGUAGE,
}
