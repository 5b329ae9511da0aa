/*
 * Supplies the current instant and time zone behind an interface, so implementations can be
 * swapped.
 */
package com.torrozo.app.core.time

import java.time.Instant
import java.time.ZoneId

interface LumeClock {
    fun now(): Instant
    fun zoneId(): ZoneId
}
