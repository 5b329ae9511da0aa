/*
 * Checks ReminderParser against a single fixed reference, Wednesday 10:00 in Shanghai, so every
 * expected time can be worked out by hand. The tests cover relative days and weekdays, period
 * words, lead times, deadline and reminder wording, categories and titles, locations, and blank
 * input.
 */
package com.torrozo.app.core.parser

import com.torrozo.app.core.model.ReminderCategory
import com.torrozo.app.core.model.ReminderImportance
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ReminderParserTest {
    private val zone = ZoneId.of("Asia/Shanghai")

    // A Wednesday, 10:00.
    private val reference = ZonedDateTime.of(2025, 1, 15, 10, 0, 0, 0, zone)

    /**
     * Every parse uses the same reference, so the expected values depend only on the text.
     */
    private fun parse(text: String) = ReminderParser.parse(text, reference)

    /**
     * Builds an expected time in January 2025 unless a month is passed.
     */
    private fun at(day: Int, hour: Int, minute: Int = 0, month: Int = 1) =
        ZonedDateTime.of(2025, month, day, hour, minute, 0, 0, zone)

    @Test
    fun relativeDaysAndWeekdays() {
        // Two days after the 15th, with no clock time given, is the 17th at the 9:00 default.
        assertEquals(at(17, 9), parse("后天交房租").triggerTime)
        // The Monday of the following week is the 20th.
        assertEquals(at(20, 9), parse("下周一上午9点开会").triggerTime)
        // A bare weekday counts today.
        assertEquals(at(15, 15), parse("周三下午开会").triggerTime)
        // The 5th of next month is 5 February, again at 9:00.
        assertEquals(at(5, 9, month = 2), parse("下个月5号还款").triggerTime)
        // A time already past today moves to tomorrow.
        assertEquals(at(16, 8), parse("8点吃药").triggerTime)
    }

    @Test
    fun periodWordsShiftHours() {
        // An 8 together with the evening word becomes 20:00 on the same day.
        assertEquals(at(15, 20), parse("今晚8点看球赛").triggerTime)
        assertEquals(at(16, 13), parse("明天中午1点吃饭").triggerTime)
        assertEquals(at(16, 15, 30), parse("明天下午3:30开会").triggerTime)
        // A lone period word takes its default hour when a date is given, and is ignored otherwise.
        assertEquals(at(16, 6), parse("明天早上跑步").triggerTime)
        // With neither a date nor a clock time, the trigger is one hour after the reference.
        assertEquals(reference.plusHours(1), parse("晚上跑步").triggerTime)
    }

    @Test
    fun leadTimesCountBackFromTheEvent() {
        val minutes = parse("明天下午3点开会，提前30分钟提醒我")
        assertEquals(at(16, 15), minutes.eventTime)
        // 15:00 less 30 minutes gives the 14:30 trigger.
        assertEquals(at(16, 14, 30), minutes.triggerTime)
        assertEquals(30, minutes.remindBeforeMinutes)

        // A period word after a day lead fixes the clock time of the trigger.
        val day = parse("后天下午3点体检，提前一天晚上")
        assertEquals(at(17, 15), day.eventTime)
        assertEquals(at(16, 18), day.triggerTime)
        // From 18:00 on the 16th to 15:00 on the 17th is 21 hours, which is stored as 1260
        // minutes.
        assertEquals(21 * 60, day.remindBeforeMinutes)

        // A lead reaching back past the reference time fires in a minute, still before the event.
        val close = parse("10点半开会，提前1小时提醒我")
        assertEquals(at(15, 10, 30), close.eventTime)
        // 10:30 less an hour is 9:30, which is before the 10:00 reference, so the trigger becomes
        // 10:01.
        assertEquals(reference.plusMinutes(1), close.triggerTime)
    }

    @Test
    fun deadlineAndReminderWording() {
        val deadline = parse("周五下午5点前交报告")
        // Friday of the reference week is the 17th, so 17:00 that day is both the trigger and the
        // deadline.
        assertEquals(at(17, 17), deadline.triggerTime)
        assertEquals(at(17, 17), deadline.deadlineTime)
        assertNull(deadline.eventTime)

        val both = parse("明天9点提醒我整理一下季度总结材料，后天之前提交报告")
        assertEquals(at(16, 9), both.triggerTime)
        // The deadline day has no clock time, so it takes the 9:00 default.
        assertEquals(at(17, 9), both.deadlineTime)
        assertNull(both.eventTime)

        // Reminder wording without a deadline makes the reminder time the event time too.
        val reminder = parse("今天下午4点记得取快递")
        assertEquals(at(15, 16), reminder.triggerTime)
        assertEquals(at(15, 16), reminder.eventTime)
        assertNull(reminder.deadlineTime)
    }

    @Test
    fun categoryAndTitleByCategory() {
        val meeting = parse("明天下午3点和王总开会")
        assertEquals(ReminderCategory.MEETING, meeting.category)
        // The title is rebuilt from the person and the meeting word, with a space on each side of
        // the name.
        assertEquals("与 王总 开会", meeting.title)
        val important = parse("明天上午10点重要会议")
        assertEquals("重要会议", important.title)
        assertEquals(ReminderImportance.IMPORTANT, important.importance)
        assertEquals(ReminderCategory.BUSINESS_TRIP, parse("明天去上海出差").category)
        assertEquals("上海出差", parse("明天去上海出差").title)
        assertEquals("杭州旅游", parse("去杭州旅游").title)
        assertEquals("交报告", parse("周五下午5点前交报告").title)
        // Other texts keep their words, without request phrases and day words.
        assertEquals(ReminderCategory.OTHER, parse("提醒我明天给花浇水").category)
        assertEquals("给花浇水", parse("提醒我明天给花浇水").title)
    }

    @Test
    fun locationFollowsItsMarker() {
        assertEquals("公司", parse("明天8点从公司出发").location)
        assertEquals("国贸大厦", parse("周五下午2点面试，地点国贸大厦").location)
        assertNull(parse("明天开会").location)
    }

    @Test
    fun blankInputGivesPlaceholder() {
        // Whitespace-only text is kept unchanged as rawText but gets the placeholder title and the
        // default one-hour trigger.
        val blank = parse("   ")
        assertEquals("   ", blank.rawText)
        assertEquals("新的提醒", blank.title)
        assertEquals(reference.plusHours(1), blank.triggerTime)
        assertNull(blank.eventTime)
        assertEquals(ReminderCategory.OTHER, blank.category)
    }
}
