/*
 * Checks how WakeWindowResolver turns rotation and timetable links into wake windows, from a fixed
 * Monday. nextOccurrence returns the earliest window that has not yet opened. currentDeadline
 * falls back to the previous day's window. Unlinked alarms get null from both. The file also
 * defines calendarRepository, which builds the repository these resolvers read and which
 * AlarmSchedulerTest reuses.
 */
package de.bellevan.nocturn.alarm

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.calendar.AppointmentReminderScheduler
import de.bellevan.nocturn.contacts.ContactBirthdayRepository
import de.bellevan.nocturn.data.db.AlarmEntity
import de.bellevan.nocturn.data.db.CalendarEntryEntity
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.LessonEntity
import de.bellevan.nocturn.data.db.NocturnDatabase
import de.bellevan.nocturn.data.db.RotationEntity
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.repository.CalendarRepository
import de.bellevan.nocturn.di.DatabaseModule
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Rotation and timetable alarms: ring when the wake window of the next shift or first lesson opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WakeWindowResolverTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db: NocturnDatabase = DatabaseModule.provideDatabase(context)
    private val resolver = WakeWindowResolver(calendarRepository(db, context))

    // 2026-12-14 is a Monday.
    private val monday = LocalDate.of(2026, 12, 14)

    @After fun close() = db.close()

    /** A rotation of one job with a 06:00 shift (window 04:30 … 05:30) on the given days. */
    private suspend fun rotationWithShiftOn(vararg days: LocalDate): Long {
        val jobId = db.jobDao().insert(JobEntity(name = "Klinik"))
        val rotationId = db.rotationDao().insert(RotationEntity(jobId = jobId, name = "Früh"))
        val shiftId = db.shiftDao().insert(ShiftEntity(jobId = jobId, name = "F", colorArgb = 0, startHour = 6,
            startMinute = 0, durationMinutes = 480, earliestWakeOffsetMinutes = 90, latestWakeupOffsetMinutes = 30))
        // Every listed day gets an entry with the same shift.
        db.calendarEntryDao().insertAll(days.map { CalendarEntryEntity(jobId = jobId, rotationId = rotationId, dateEpochDay = it.toEpochDay(), shiftId = shiftId) })
        return rotationId
    }

    @Test
    fun rotationSkipsAShiftWhoseWindowHasOpened() = runBlocking {
        val rotationId = rotationWithShiftOn(monday, monday.plusDays(2))
        val alarm = AlarmEntity(hour = 9, minute = 0, rotationId = rotationId)

        // At 05:00 Monday's window has opened at 04:30, so Wednesday's shift is next, even though
        // Monday's 05:30 deadline is still ahead.
        val next = resolver.nextOccurrence(alarm, monday.atTime(5, 0))!!
        assertEquals(monday.plusDays(2).atTime(4, 30), next.earliest)
        assertEquals(monday.plusDays(2).atTime(5, 30), next.deadline)
        // before Monday's window opens, Monday's shift is the next one
        assertEquals(monday.atTime(4, 30), resolver.nextOccurrence(alarm, monday.atTime(4, 0))!!.earliest)
        // No entry lies after Wednesday, so there is no next occurrence.
        assertNull(resolver.nextOccurrence(alarm, monday.plusDays(3).atTime(0, 0)))

        // Once Monday's early window has opened, a night shift the same day (window 20:30) is still ahead.
        val jobId = db.rotationDao().getById(rotationId)!!.jobId
        val night = db.shiftDao().insert(ShiftEntity(jobId = jobId, name = "N", colorArgb = 0, startHour = 22,
            startMinute = 0, durationMinutes = 480, earliestWakeOffsetMinutes = 90, latestWakeupOffsetMinutes = 30))
        // A second entry on Monday; its window opens at 22:00 − 90 min = 20:30, which is still
        // ahead at 05:00.
        db.calendarEntryDao().insertAll(listOf(CalendarEntryEntity(jobId = jobId, rotationId = rotationId, dateEpochDay = monday.toEpochDay(), shiftId = night)))
        assertEquals(monday.atTime(20, 30), resolver.nextOccurrence(alarm, monday.atTime(5, 0))!!.earliest)
    }

    @Test
    fun timetableTakesTheFirstLessonAndWrapsToNextWeek() = runBlocking {
        // The STUDENT mode job holds lessons by weekday rather than rotation entries.
        val jobId = db.jobDao().insert(JobEntity(name = "Schule", mode = "STUDENT"))
        // weekday 0 is Monday, as the expected dates show.
        db.lessonDao().insert(LessonEntity(jobId = jobId, weekday = 0, name = "Mathe", colorArgb = 0, startHour = 8,
            startMinute = 0, durationMinutes = 45, earliestWakeOffsetMinutes = 60, latestWakeupOffsetMinutes = 20))
        // Sport starts later and has no offsets; only the day's first lesson sets the window.
        db.lessonDao().insert(LessonEntity(jobId = jobId, weekday = 0, name = "Sport", colorArgb = 0, startHour = 10,
            startMinute = 0, durationMinutes = 45))
        val alarm = AlarmEntity(hour = 9, minute = 0, timetableJobId = jobId)

        // Mathe at 08:00 minus 60 minutes gives a window opening at 07:00.
        assertEquals(monday.atTime(7, 0), resolver.nextOccurrence(alarm, monday.atTime(6, 0))!!.earliest)
        // At exactly 07:00 the window counts as opened, so the next one is a week later.
        assertEquals(monday.plusWeeks(1).atTime(7, 0), resolver.nextOccurrence(alarm, monday.atTime(7, 0))!!.earliest)
        // At 07:30, inside the window, the deadline is 08:00 − 20 min = 07:40.
        assertEquals(monday.atTime(7, 40), resolver.currentDeadline(alarm, monday.atTime(7, 30)))
    }

    @Test
    fun deadlineFallsBackToYesterdayAndUnlinkedAlarmsHaveNone() = runBlocking {
        val rotationId = rotationWithShiftOn(monday)
        // At 01:00 Tuesday there is no shift that day, so the deadline is Monday's 05:30.
        assertEquals(monday.atTime(5, 30),
            resolver.currentDeadline(AlarmEntity(hour = 0, minute = 0, rotationId = rotationId), monday.plusDays(1).atTime(1, 0)))
        val unlinked = AlarmEntity(hour = 7, minute = 0)
        // With neither a rotation nor a timetable job, both lookups return null.
        assertNull(resolver.currentDeadline(unlinked, LocalDateTime.now()))
        assertNull(resolver.nextOccurrence(unlinked, LocalDateTime.now()))
    }
}

/**
 * Wires a CalendarRepository over the given database's DAOs plus context-bound helpers; internal,
 * so other tests in the module can build the same resolver input.
 */
internal fun calendarRepository(db: NocturnDatabase, context: Context) = CalendarRepository(
    db.jobDao(), db.shiftDao(), db.rotationDao(), db.calendarEntryDao(), db.lessonDao(), db.appointmentDao(),
    db.manualShiftEntryDao(), AppointmentReminderScheduler(context), db.taskDao(), ContactBirthdayRepository(context),
)
