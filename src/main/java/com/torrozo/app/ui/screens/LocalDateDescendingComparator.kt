/*
 * Sorts LocalDate values by passing both arguments to compareValues in swapped order.
 */
package com.torrozo.app.ui.screens

import java.time.LocalDate

// Orders dates newest first.
class LocalDateDescendingComparator : Comparator<LocalDate> {
    override fun compare(a: LocalDate, b: LocalDate): Int = compareValues(b, a)
}
