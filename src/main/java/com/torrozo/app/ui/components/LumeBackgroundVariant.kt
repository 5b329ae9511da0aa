/*
 * Defines two background variants, standard and lavender, as an enum.
 */
package com.torrozo.app.ui.components

enum class LumeBackgroundVariant {
    STANDARD,
    LAVENDER
}
