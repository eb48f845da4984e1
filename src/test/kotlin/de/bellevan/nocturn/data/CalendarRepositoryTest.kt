/*
 * Exercises CalendarRepository against a database from DatabaseModule, with DAOs taken straight
 * from it for setup. One test applies two rotations of different jobs, reapplies one and removes
 * the other. It then checks that the entries left belong only to the remaining rotation and are
 * not doubled. The other test stores an appointment and a task and reads them back by epoch day.
 * Each test closes the database at its end.
 */
package de.bellevan.nocturn.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.calendar.AppointmentReminderScheduler
import de.bellevan.nocturn.contacts.ContactBirthdayRepository
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.repository.CalendarRepository
import de.bellevan.nocturn.di.DatabaseModule
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CalendarRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = DatabaseModule.provideDatabase(context)
    private val repository = CalendarRepository(
        db.jobDao(), db.shiftDao(), db.rotationDao(), db.calendarEntryDao(), db.lessonDao(), db.appointmentDao(),
        db.manualShiftEntryDao(), AppointmentReminderScheduler(context), db.taskDao(), ContactBirthdayRepository(context),
    )
    /**
     * 14 December 2026 as an epoch day, the start of every range used here.
     */
    private val day = LocalDate.of(2026, 12, 14).toEpochDay()

    @Test
    fun removingARotationLeavesAnotherJobsEntriesAndReapplyingDoesNotDuplicate() = runBlocking {
        // Inserted first, so the clinic job takes the lowest id, which the id assertion below
        // relies on.
        val clinic = db.jobDao().insert(JobEntity(name = "Klinik"))
        val practice = db.jobDao().insert(JobEntity(name = "Praxis"))
        val early = db.shiftDao().insert(ShiftEntity(jobId = clinic, name = "Früh", colorArgb = 0, startHour = 6, startMinute = 0, durationMinutes = 480))
        val late = db.shiftDao().insert(ShiftEntity(jobId = practice, name = "Spät", colorArgb = 0, startHour = 14, startMinute = 0, durationMinutes = 480))
        // The practice's rotation gets id 1, the same number as the clinic's job id.
        repository.saveRotation(practice, null, "Praxis-Woche", listOf(listOf(late)))
        // A two-day cycle: Früh, then a free day.
        repository.saveRotation(clinic, null, "Klinik-Wechsel", listOf(listOf(early), emptyList()))
        val rotations = repository.observeAllRotations().first().associateBy { it.name }
        val practiceRotation = rotations.getValue("Praxis-Woche").id
        val clinicRotation = rotations.getValue("Klinik-Wechsel").id
        // With equal ids, a removal that matched the practice rotation's id against job ids would
        // also hit the clinic's entries, and the counts below would drop.
        assertEquals(clinic, practiceRotation)

        repository.applyRotationRange(practiceRotation, day, 14)
        repository.applyRotationRange(clinicRotation, day, 14)
        // Applying the same rotation over the same range twice must still leave one entry a day.
        repository.applyRotationRange(clinicRotation, day, 14)
        repository.removeRotationEntries(practiceRotation)

        val entries = repository.observeCalendarEntries(day, day + 13).first()
        // one entry a day (free days with no shift), the clinic's early shift every other day
        assertEquals(14, entries.size)
        // Days 0, 2, …, 12 of the 14 get Früh, so 7 entries.
        assertEquals(7, entries.count { it.shiftId == early })
        // Only the clinic job with the clinic rotation remains; every practice entry is gone.
        assertEquals(setOf(clinic to clinicRotation), entries.map { it.jobId to it.rotationId }.toSet())
        db.close()
    }

    @Test
    fun appointmentAndTaskAreReadBackByDay() = runBlocking {
        // 09:00 local time on the test day in epoch milliseconds; the end below is one hour later.
        val start = LocalDate.ofEpochDay(day).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        repository.addAppointment("Zahnarzt", "Praxis", "", start, start + 3_600_000, false)
        repository.addTask("Einkaufen", "Milch", day, null, true)

        assertEquals(listOf("Zahnarzt"), repository.observeAppointments(day, day).first().map { it.title })
        assertEquals(listOf("Einkaufen"), repository.observeTasks(day, day).first().map { it.title })
        // Nothing shows on the following day, so neither day filter reaches past the stored day.
        assertEquals(0, repository.observeAppointments(day + 1, day + 1).first().size + repository.observeTasks(day + 1, day + 1).first().size)
        db.close()
    }
}
