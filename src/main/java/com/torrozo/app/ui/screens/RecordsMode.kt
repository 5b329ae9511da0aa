/*
 * Declares exactly two modes, with HISTORY at ordinal 0 and INSIGHTS at 1.
 */
package com.torrozo.app.ui.screens

enum class RecordsMode { HISTORY, INSIGHTS }
