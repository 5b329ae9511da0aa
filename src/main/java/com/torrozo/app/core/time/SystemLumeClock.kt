/*
 * Reads the real system clock and the JVM default time zone on every call.
 */
package com.torrozo.app.core.time

import java.time.Instant
import java.time.ZoneId

object SystemLumeClock : LumeClock {
    override fun now(): Instant = Instant.now()

    override fun zoneId(): ZoneId = ZoneId.systemDefault()
}
