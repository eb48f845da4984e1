/*
 * Tests calendar rules below the UI against the app's real database: saving appointments and
 * arming their reminders, the shift wake-up syncer, naming jobs, and saving rotations with change
 * tracking. Each test builds its view model or syncer on the shared repository. It then reads the
 * results back through the DAOs and the shadowed AlarmManager. View-model saves finish
 * asynchronously, so those tests poll with await before they assert. Repository and syncer calls
 * suspend and are awaited directly inside runBlocking.
 */
package de.bellevan.nocturn.calendar

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.alarm.AlarmScheduler
import de.bellevan.nocturn.alarm.WakeWindowResolver
import de.bellevan.nocturn.contacts.ContactBirthdayRepository
import de.bellevan.nocturn.data.db.ManualShiftEntryEntity
import de.bellevan.nocturn.data.db.NocturnDatabase
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.repository.AlarmRepository
import de.bellevan.nocturn.data.repository.CalendarRepository
import de.bellevan.nocturn.di.DatabaseModule
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Rules of the calendar screens' view models and the shift wake-up syncer, on the real database. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CalendarRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit makes a new instance for every test, so each test opens its own database here and
     * close() shuts it afterwards.
     */
    private val db: NocturnDatabase = DatabaseModule.provideDatabase(context)
    /**
     * Built on the same database's DAOs, so rows written through the repository are the rows the
     * assertions read back.
     */
    private val repository = CalendarRepository(
        db.jobDao(), db.shiftDao(), db.rotationDao(), db.calendarEntryDao(), db.lessonDao(), db.appointmentDao(),
        db.manualShiftEntryDao(), AppointmentReminderScheduler(context), db.taskDao(), ContactBirthdayRepository(context),
    )
    /**
     * Robolectric's shadow lists every alarm set on the system AlarmManager, which is how arming
     * and cancelling are checked.
     */
    private val alarmManager = shadowOf(context.getSystemService(AlarmManager::class.java))

    @After fun close() = db.close()

    /**
     * Polls a condition up to 300 times, with about three seconds of sleep in all, and fails the
     * test if it never holds. Each round first idles the main looper, so work posted there runs
     * before the check.
     */
    private fun await(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * start is two hours ahead. The blank title is refused, so only the second save reaches its
     * callback. That save's end, one millisecond before the start, is stored as equal to the
     * start, and its reminder is set 30 minutes before start.
     */
    @Test
    fun appointmentReminderIsArmedOnlyForAFutureTriggerAndBlankTitlesAreRefused() = runBlocking {
        val model = AddAppointmentViewModel(repository)
        var saved = 0
        val start = System.currentTimeMillis() + 2 * 3_600_000
        model.save("  ", "", "", start, start + 3_600_000, false, reminderMinutesBefore = 30) { saved++ }
        model.save("Arzt", "Praxis", "", start, start - 1, false, reminderMinutesBefore = 30) { saved++ }
        await { saved == 1 }
        val stored = db.appointmentDao().getAllWithReminder().single()
        assertEquals(listOf("Arzt", start, start), listOf(stored.title, stored.startEpochMillis, stored.endEpochMillis))
        assertEquals(start - 30 * 60_000, alarmManager.scheduledAlarms.single().triggerAtTime)

        // A reminder whose time has passed is not armed.
        model.save("Gestern", "", "", start - 3 * 3_600_000, start, false, reminderMinutesBefore = 120) { saved++ }
        await { saved == 2 }
        // That appointment starts an hour ago and asks for 120 minutes, so its trigger lies three
        // hours in the past and the alarm count stays at one.
        assertEquals(1, alarmManager.scheduledAlarms.size)
    }

    /**
     * The syncer keeps one automatic alarm, at the shift's latest wake-up time, on the earliest
     * upcoming manual entry. It deletes that alarm once no entry is left.
     */
    @Test
    fun syncerKeepsOneAutomaticAlarmOnTheNextShiftAndRemovesItWithTheShifts() = runBlocking {
        val syncer = ShiftWakeupAlarmSyncer(
            db.shiftDao(), db.calendarEntryDao(), db.manualShiftEntryDao(), AlarmRepository(db.alarmDao()),
            AlarmScheduler(context, WakeWindowResolver(repository)),
        )
        val jobId = repository.addJob("Klinik")
        val shiftId = repository.saveShift(
            ShiftEntity(jobId = jobId, name = "Früh", colorArgb = 0, startHour = 6, startMinute = 0, durationMinutes = 480,
                latestWakeupHour = 4, latestWakeupMinute = 45),
        )
        val tomorrow = LocalDate.now().plusDays(1).toEpochDay()
        // Saved out of order, so an alarm on tomorrow shows that the earliest day wins, not the
        // last one saved.
        repository.saveManualShiftEntry(jobId, shiftId, tomorrow + 2)
        repository.saveManualShiftEntry(jobId, shiftId, tomorrow)
        // A second sync still leaves a single alarm, so repeating a sync updates the alarm rather
        // than adding another.
        syncer.sync()
        syncer.sync()
        val alarm = db.alarmDao().observeAll().first().single()
        assertEquals(listOf(4, 45, tomorrow, 0, "Schicht: Früh"),
            listOf(alarm.hour, alarm.minute, alarm.autoShiftWakeupEpochDay, alarm.repeatDays, alarm.label))
        assertTrue(alarmManager.scheduledAlarms.isNotEmpty())

        // Saved again under its id, an entry is replaced; every upcoming entry is read back, however many there are.
        val first = db.manualShiftEntryDao().getUpcomingForShiftIds(listOf(shiftId), 0).single { it.dateEpochDay == tomorrow }
        // Moving tomorrow's entry one day on leaves tomorrow + 1 as the earliest day, and the
        // alarm follows it.
        db.manualShiftEntryDao().insert(first.copy(dateEpochDay = tomorrow + 1))
        syncer.sync()
        assertEquals(tomorrow + 1, db.alarmDao().getAutoShiftWakeupAlarm()?.autoShiftWakeupEpochDay)
        (3L..60L).forEach { repository.saveManualShiftEntry(jobId, shiftId, tomorrow + it) }
        db.manualShiftEntryDao().getUpcomingForShiftIds(listOf(shiftId), 0).forEach { db.manualShiftEntryDao().delete(it) }
        syncer.sync()
        assertNull(db.alarmDao().getAutoShiftWakeupAlarm())
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
    }

    @Test
    fun jobListAddsOnlyNamedJobsTrimmed() = runBlocking {
        // Blank names are refused and the rest are trimmed. The wait reads the flow inside
        // runBlocking because await's condition is not a suspend function.
        val model = JobListViewModel(repository)
        model.addJob("   ")
        model.addJob("  Nachtwache ")
        await { runBlocking { repository.observeJobs().first() }.isNotEmpty() }
        assertEquals(listOf("Nachtwache"), repository.observeJobs().first().map { it.name })
    }

    @Test
    fun rotationEditorSavesOnlyNamedPatternsAndTracksUnsavedChanges() = runBlocking {
        val jobId = repository.addJob("Werk")
        // A rotationId of -1 opens the editor on a new pattern. The jobId and rotationId are
        // passed as strings, as navigation arguments would be.
        val editor = RotationEditorViewModel(repository, SavedStateHandle(mapOf("jobId" to "$jobId", "rotationId" to "-1")))
        var saved = false
        // Shift id 7 on day 0, then an empty day 1, which comes back from the reopened editor as
        // [[7], []].
        editor.addDayWithShift(7)
        editor.addDay()
        assertTrue(editor.isNew && editor.hasUnsavedChanges)
        // This save has no name yet. Only one rotation ends up stored, under the trimmed name from
        // the second save.
        editor.save { saved = true }
        editor.name = " Woche A "
        editor.save { saved = true }
        await { saved }
        assertFalse(editor.hasUnsavedChanges)

        val rotation = repository.observeRotationsForJob(jobId).first().single()
        assertEquals("Woche A", rotation.name)
        // Reopening by the stored id loads the days asynchronously, hence the wait on loaded.
        val reopened = RotationEditorViewModel(repository, SavedStateHandle(mapOf("jobId" to "$jobId", "rotationId" to "${rotation.id}")))
        await { reopened.loaded }
        assertEquals(listOf(listOf(7L), emptyList<Long>()), reopened.days.toList())
        // Toggling shift 7 on the empty day 1 differs from the loaded state, so the editor reports
        // unsaved changes again.
        reopened.toggleShift(1, 7)
        assertTrue(reopened.hasUnsavedChanges)
    }
}
