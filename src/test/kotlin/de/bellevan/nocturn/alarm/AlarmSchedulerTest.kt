/*
 * Exercises AlarmScheduler directly against the shadow AlarmManager, with no activity. The
 * scheduler runs over the real Room database and a WakeWindowResolver built by the shared
 * calendarRepository helper. Each test schedules AlarmEntity values with fixed ids. It compares
 * the recorded triggers with times from AlarmRepeat or from the seeded shift. A plain Application
 * is configured, so the app's own startup code does not run here.
 */
package de.bellevan.nocturn.alarm

import android.app.AlarmManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.data.db.AlarmEntity
import de.bellevan.nocturn.data.db.CalendarEntryEntity
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.RotationEntity
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.di.DatabaseModule
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager

/** Next trigger of each kind of alarm, and the snooze beside the regular occurrence. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AlarmSchedulerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Opened per test instance and closed in close() after each test.
     */
    private val db = DatabaseModule.provideDatabase(context)
    private val scheduler = AlarmScheduler(context, WakeWindowResolver(calendarRepository(db, context)))
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))

    @After fun close() = db.close()

    private fun millis(t: LocalDateTime) = t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    private fun triggers() = alarms.scheduledAlarms.map { it.triggerAtTime }.sorted()

    @Test
    fun snoozeKeepsTheNextRegularOccurrenceAndCancelRemovesBoth() = runBlocking {
        // scheduleSnooze below targets the same alarm through id 3.
        val alarm = AlarmEntity(id = 3, hour = 6, minute = 15, repeatDays = 127)
        scheduler.schedule(alarm)
        val regular = millis(AlarmRepeat.nextTrigger(6, 15, 127))
        assertEquals(listOf(regular), triggers())

        // The snooze is four minutes ahead and is armed beside the regular trigger, not in its
        // place.
        val snooze = System.currentTimeMillis() + 4 * 60_000
        scheduler.scheduleSnooze(3, snooze)
        assertEquals(listOf(snooze, regular).sorted(), triggers())

        // Scheduling a disabled copy cancels both the regular trigger and the snooze of id 3.
        scheduler.schedule(alarm.copy(enabled = false))
        assertEquals(emptyList<Long>(), triggers())

        // With the exact-alarm permission, the system's upcoming-alarm entry opens the app instead of firing the alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        scheduler.schedule(alarm)
        // The alarm clock info recorded by the service carries the show intent, which must be an
        // activity intent for MainActivity.
        val show = shadowOf(context.getSystemService(AlarmManager::class.java)!!.nextAlarmClock.showIntent)
        assertEquals(listOf(true, MainActivity::class.java.name), listOf(show.isActivityIntent, show.savedIntent.component?.className))
    }

    @Test
    fun autoShiftAlarmRingsOnItsDayOnlyWhileAhead() = runBlocking {
        val tomorrow = LocalDate.now().plusDays(1)
        // autoShiftWakeupEpochDay pins a single ring to that day at the alarm's hour and minute.
        scheduler.schedule(AlarmEntity(id = 4, hour = 5, minute = 0, autoShiftWakeupEpochDay = tomorrow.toEpochDay()))
        assertEquals(listOf(millis(tomorrow.atTime(5, 0))), triggers())

        // Cancelling first ensures an empty list below comes from skipping the past day, not from
        // leftovers.
        scheduler.cancel(4)
        // Two days before tomorrow is yesterday, already past, so nothing is armed.
        scheduler.schedule(AlarmEntity(id = 4, hour = 5, minute = 0, autoShiftWakeupEpochDay = tomorrow.minusDays(2).toEpochDay()))
        assertEquals(emptyList<Long>(), triggers())
    }

    @Test
    fun rotationAlarmRingsWhenTheShiftsWakeWindowOpens() = runBlocking {
        val day = LocalDate.now().plusDays(2)
        val jobId = db.jobDao().insert(JobEntity(name = "Klinik"))
        val rotationId = db.rotationDao().insert(RotationEntity(jobId = jobId, name = "Spät"))
        val shiftId = db.shiftDao().insert(ShiftEntity(jobId = jobId, name = "S", colorArgb = 0, startHour = 14,
            startMinute = 0, durationMinutes = 480, earliestWakeOffsetMinutes = 120, latestWakeupOffsetMinutes = 60))
        db.calendarEntryDao().insertAll(listOf(CalendarEntryEntity(jobId = jobId, rotationId = rotationId, dateEpochDay = day.toEpochDay(), shiftId = shiftId)))

        // The alarm's own 07:00 time is ignored; the linked rotation's window sets the trigger.
        scheduler.schedule(AlarmEntity(id = 5, hour = 7, minute = 0, repeatDays = 127, rotationId = rotationId))
        assertEquals(listOf(millis(day.atTime(12, 0))), triggers())
    }
}
