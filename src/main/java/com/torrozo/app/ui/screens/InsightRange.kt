/*
 * Lists five preset time spans and one CUSTOM choice as enum constants.
 */
package com.torrozo.app.ui.screens

enum class InsightRange {
    TODAY,
    LAST_SEVEN_DAYS,
    LAST_MONTH,
    LAST_THREE_MONTHS,
    THIS_YEAR,
    CUSTOM,
}
