/*
 * Checks the month view's rules through top-level calendar functions: how many grid rows a month
 * needs, and the chain of questions that fixes where a rotation's cycle stands on a chosen start
 * Monday. Each question test builds shifts and a rotation in a fresh repository, then calls
 * runDayRotationQuery from that Monday. Its answers go to applyTodayShiftQuery, then
 * applyFridayQuery or applyNextOccurrenceQuery. Every step reports through callbacks into an
 * Answers holder. A filled duration means the phase is settled; a non-null query state means
 * another question comes next.
 */
package de.bellevan.nocturn.calendar

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.alarm.AlarmScheduler
import de.bellevan.nocturn.alarm.WakeWindowResolver
import de.bellevan.nocturn.contacts.ContactBirthdayRepository
import de.bellevan.nocturn.data.db.NocturnDatabase
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.repository.AlarmRepository
import de.bellevan.nocturn.data.repository.CalendarRepository
import de.bellevan.nocturn.di.DatabaseModule
import de.bellevan.nocturn.holidays.HolidayRepository
import de.bellevan.nocturn.holidays.HolidaysApi
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Rules of the month view: grid maths and the branches of the rotation phase questions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MonthRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit builds a new instance for every test, so each test gets its own database, repository
     * and model, and close releases the database afterwards.
     */
    private val db: NocturnDatabase = DatabaseModule.provideDatabase(context)
    private val repository = CalendarRepository(
        db.jobDao(), db.shiftDao(), db.rotationDao(), db.calendarEntryDao(), db.lessonDao(), db.appointmentDao(),
        db.manualShiftEntryDao(), AppointmentReminderScheduler(context), db.taskDao(), ContactBirthdayRepository(context),
    )
    private val model = CalendarMonthViewModel(
        context, repository, HolidayRepository(HolidaysApi(), db.holidayDao(), db.holidaySettingsDao()),
        ContactBirthdayRepository(context),
        ShiftWakeupAlarmSyncer(db.shiftDao(), db.calendarEntryDao(), db.manualShiftEntryDao(), AlarmRepository(db.alarmDao()),
            AlarmScheduler(context, WakeWindowResolver(repository))),
    )
    /**
     * 1 March 2027 is a Monday, since February 2027 starts on one and has 28 days. Rotation
     * indices 0 and 7 therefore fall on a Monday, and 4 and 11 on a Friday.
     */
    private val monday = LocalDate.of(2027, 3, 1)

    @After fun close() = db.close()

    @Test
    fun gridStartsOnTheMondayBeforeTheFirstAndCoversTheMonthPlusOneRow() {
        // February 2027 starts on a Monday and has four full weeks.
        assertEquals(LocalDate.of(2027, 2, 1), monthGridStart(YearMonth.of(2027, 2)))
        assertEquals(5, monthGridWeeks(YearMonth.of(2027, 2)))
        // August 2027 starts on a Sunday: six weeks needed.
        assertEquals(LocalDate.of(2027, 7, 26), monthGridStart(YearMonth.of(2027, 8)))
        // 1 August sits at index 6 of a grid starting 26 July, and its 31 days reach index 36, so
        // six rows are needed and one more gives 7.
        assertEquals(7, monthGridWeeks(YearMonth.of(2027, 8)))
    }

    /**
     * Each field stays null unless its callback ran, so the tests see which branch a query took by
     * which field is set.
     */
    private class Answers {
        var duration: RotationApplyRequest? = null
        var today: RotationTodayShiftQueryState? = null
        var friday: RotationFridayQueryState? = null
        var next: RotationNextOccurrenceQueryState? = null
    }

    /** A rotation of [length] days with the given shifts on the given day indices, free elsewhere. */
    private suspend fun rotation(length: Int, vararg days: Pair<Int, Long>): RotationOption {
        val jobId = repository.addJob("Klinik")
        // Day i holds the ids of all pairs whose first value is i; an index without a pair gets an
        // empty list, a free day.
        repository.saveRotation(jobId, null, "Wechsel", List(length) { i -> days.filter { it.first == i }.map { it.second } })
        // The last observed rotation is taken as the one just saved, which holds only while the
        // newest rotation is listed last.
        return RotationOption(repository.observeAllRotations().first().last().id, "Wechsel", "Klinik")
    }

    /**
     * Each shift gets a job of its own; the returned value serves as the shift id in day pairs and
     * answers.
     */
    private suspend fun shift(name: String) =
        repository.saveShift(ShiftEntity(jobId = repository.addJob("Schichten"), name = name, colorArgb = 0, startHour = 6, startMinute = 0, durationMinutes = 480))

    /**
     * The holder is returned, so a caller can pass one in to keep earlier answers.
     */
    private suspend fun startOn(option: RotationOption, answers: Answers = Answers()) = answers.also { a ->
        runDayRotationQuery(monday, model, option, { a.duration = it }, { a.today = it })
    }

    @Test
    fun phaseIsAskedOnlyWhenSeveralCycleDaysFallOnTheStartWeekday() = runBlocking {
        val early = shift("Früh")
        // One week: only index 0 is a Monday, so no question.
        val weekly = startOn(rotation(7, 0 to early))
        // The expected request reuses the rotation from the result, so this checks only the start
        // date and phase 0.
        assertEquals(RotationApplyRequest(weekly.duration!!.rotation, monday, 0), weekly.duration)
        // Two weeks: indices 0 and 7 are Mondays; the question offers the shifts on several days plus "Frei".
        val late = shift("Spät")
        val twoWeeks = startOn(rotation(14, 0 to early, 7 to late, 8 to late))
        assertEquals(null, twoWeeks.duration)
        // Früh lies on day 0 only and is missing from the options.
        assertEquals(listOf("Spät", null), twoWeeks.today!!.shiftOptions.map { it?.name })
        // Over 14 days: Früh once (day 0), Spät twice (days 7 and 8), free on the other 14 − 3 =
        // 11.
        assertEquals(mapOf(early to 1, late to 2, null to 11), twoWeeks.today!!.usageCounts)
        // Today's shift tells the weeks apart: "Spät" on the start day means phase 7.
        val answers = Answers()
        applyTodayShiftQuery(twoWeeks.today!!, model, late, { answers.duration = it }, { answers.next = it }, { answers.friday = it })
        assertEquals(7, answers.duration!!.phaseStartIndex)
    }

    @Test
    fun fridayDecidesWhenTodaysShiftMatchesSeveralWeeks() = runBlocking {
        val early = shift("Früh")
        val late = shift("Spät")
        // Both start Mondays, indices 0 and 7, carry Früh, so today's shift cannot decide. The
        // Fridays differ: index 4 has Früh and 11 has Spät.
        val state = startOn(rotation(14, 0 to early, 4 to early, 7 to early, 11 to late)).today!!
        val answers = Answers()
        applyTodayShiftQuery(state, model, early, { answers.duration = it }, { answers.next = it }, { answers.friday = it })
        // No result and no next-occurrence question: only the Friday question was raised.
        assertEquals(listOf(null, null), listOf(answers.duration, answers.next))
        applyFridayQuery(model, answers.friday!!, late) { answers.duration = it }
        assertEquals(7, answers.duration!!.phaseStartIndex)
        // The same Friday state is answered a second time and gives the other phase.
        applyFridayQuery(model, answers.friday!!, early) { answers.duration = it }
        assertEquals(0, answers.duration!!.phaseStartIndex)
    }

    @Test
    fun nextOccurrenceDecidesWhenTheFridaysMatchToo() = runBlocking {
        val early = shift("Früh")
        val late = shift("Spät")
        // Mondays 0 and 7 and Fridays 4 and 11 all carry Früh, so both earlier questions tie.
        // Spät, on 2 days, is rarer than free days, on 14 − 6 = 8.
        val state = startOn(rotation(14, 0 to early, 4 to early, 7 to early, 11 to early, 1 to late, 9 to late)).today!!
        val answers = Answers()
        applyTodayShiftQuery(state, model, early, { answers.duration = it }, { answers.next = it }, { answers.friday = it })
        assertEquals(listOf(null, null), listOf(answers.duration, answers.friday))
        // The rarest other shift is asked for: "Spät" follows one day later in week 1, two in week 2.
        assertEquals(late to "Spät", answers.next!!.queryShiftId to answers.next!!.shiftLabel)
        // Two days after the start is index 9, which is in week 2, so the phase is 7. One day
        // after is index 1, so the phase is 0.
        applyNextOccurrenceQuery(model, answers.next!!, monday.plusDays(2)) { answers.duration = it }
        assertEquals(7, answers.duration!!.phaseStartIndex)
        applyNextOccurrenceQuery(model, answers.next!!, monday.plusDays(1)) { answers.duration = it }
        assertEquals(0, answers.duration!!.phaseStartIndex)
    }
}
