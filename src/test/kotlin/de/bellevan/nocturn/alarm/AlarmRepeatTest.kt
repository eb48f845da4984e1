/*
 * Checks AlarmRepeat's pure logic against a fixed Tuesday noon. For nextTrigger, a mask of 0 means
 * ring once, today or tomorrow. A non-zero mask picks the first active weekday whose time is still
 * strictly ahead. describe renders masks as German labels.
 */
package de.bellevan.nocturn.alarm

import java.time.DayOfWeek
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Test

class AlarmRepeatTest {

    // 2026-12-15 is a Tuesday.
    private val tuesdayNoon = LocalDateTime.of(2026, 12, 15, 12, 0)

    @Test
    fun onceRingsTodayOrTomorrow() {
        // At noon, 13:00 is still ahead, so the alarm rings today.
        assertEquals(LocalDateTime.of(2026, 12, 15, 13, 0), AlarmRepeat.nextTrigger(13, 0, 0, tuesdayNoon))
        // the same minute counts as passed
        assertEquals(LocalDateTime.of(2026, 12, 16, 12, 0), AlarmRepeat.nextTrigger(12, 0, 0, tuesdayNoon))
    }

    @Test
    fun repeatingRingsOnTheNextActiveDay() {
        val tuesday = AlarmRepeat.bitFor(DayOfWeek.TUESDAY)
        val monday = AlarmRepeat.bitFor(DayOfWeek.MONDAY)
        assertEquals(LocalDateTime.of(2026, 12, 15, 13, 0), AlarmRepeat.nextTrigger(13, 0, tuesday, tuesdayNoon))
        // today's time has passed: a week later on Tuesday
        assertEquals(LocalDateTime.of(2026, 12, 22, 11, 0), AlarmRepeat.nextTrigger(11, 0, tuesday, tuesdayNoon))
        // With Monday and Tuesday set, Tuesday's 07:30 has passed, so the next trigger is the
        // following Monday.
        assertEquals(LocalDateTime.of(2026, 12, 21, 7, 30), AlarmRepeat.nextTrigger(7, 30, monday or tuesday, tuesdayNoon))
    }

    @Test
    fun describeNamesCommonPatternsAndListsOthersFromMonday() {
        assertEquals("Einmalig", AlarmRepeat.describe(0))
        assertEquals("Jeden Tag", AlarmRepeat.describe(127))
        assertEquals("Werktags", AlarmRepeat.describe(31))
        assertEquals("Wochenende", AlarmRepeat.describe(96))
        // toggle adds Monday to a Sunday-only mask; describe lists days from Monday, so Sunday
        // comes last.
        val sundayAndMonday = AlarmRepeat.toggle(AlarmRepeat.bitFor(DayOfWeek.SUNDAY), DayOfWeek.MONDAY)
        assertEquals("Mo, So", AlarmRepeat.describe(sundayAndMonday))
    }
}
