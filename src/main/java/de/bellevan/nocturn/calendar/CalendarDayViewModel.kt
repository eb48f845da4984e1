/*
 * Builds the agenda for the single day named by the "epochDay" navigation argument, merging
 * shifts, appointments, holidays, contact birthdays and tasks into one list of DayAgendaItem.
 * Holiday settings drive the pipeline: each new settings value starts a fresh combine of five
 * per-source flows, and private converters map each source's rows to agenda items. Results are
 * exposed as StateFlows that stay active for 5 seconds after the last subscriber leaves. createJob
 * and toggleTaskCompleted write through CalendarRepository in viewModelScope.
 */
package de.bellevan.nocturn.calendar

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.bellevan.nocturn.contacts.ContactBirthday
import de.bellevan.nocturn.contacts.ContactBirthdayRepository
import de.bellevan.nocturn.data.db.AppointmentEntity
import de.bellevan.nocturn.data.db.HolidayEntity
import de.bellevan.nocturn.data.db.HolidaySettingsEntity
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.JobMode
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.db.TaskEntity
import de.bellevan.nocturn.data.repository.CalendarRepository
import de.bellevan.nocturn.holidays.HolidayRepository
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class CalendarDayViewModel @Inject constructor(
    private val calendarRepository: CalendarRepository,
    private val holidayRepository: HolidayRepository,
    private val contactBirthdayRepository: ContactBirthdayRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The argument arrives as a String; checkNotNull throws if it is absent and toLong throws if
     * it is not numeric, so construction fails on a bad route.
     */
    val epochDay: Long = checkNotNull(savedStateHandle.get<String>("epochDay")).toLong()
    /**
     * Used by birthdayToItem to compute ages relative to the displayed year.
     */
    val date: LocalDate = LocalDate.ofEpochDay(epochDay)

    val jobs: StateFlow<List<JobEntity>> = calendarRepository.observeJobs()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Starts as null until settings load; items treats null like both holiday kinds being switched
     * off.
     */
    private val holidaySettings = holidayRepository.observeSettings()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * flatMapLatest cancels the previous inner combine whenever settings change, so all five
     * sources are re-subscribed.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val items: StateFlow<List<DayAgendaItem>> = holidaySettings.flatMapLatest { hs: HolidaySettingsEntity? ->
        val shiftsFlow = combine(
            calendarRepository.observeCalendarEntries(epochDay, epochDay),
            calendarRepository.observeManualShifts(epochDay, epochDay),
            calendarRepository.observeAllShifts(),
            calendarRepository.observeJobs(),
        ) { calendar, manual, shifts, jobs ->
            val shiftMap = shifts.associateBy { it.id }
            val jobMap = jobs.associateBy { it.id }
            // Entries with a null shiftId or an unknown shift id are dropped, and a missing job
            // yields an empty name, which shiftToItem turns into a null subtitle; calendar-entry
            // items precede manual ones, with no de-duplication.
            calendar.mapNotNull { ce -> ce.shiftId?.let { shiftMap[it]?.let { s -> shiftToItem(s, jobMap[ce.jobId]?.name.orEmpty()) } } }
                .plus(manual.mapNotNull { me -> shiftMap[me.shiftId]?.let { shiftToItem(it, jobMap[me.jobId]?.name.orEmpty()) } })
        }

        val appointmentsFlow = calendarRepository.observeAppointments(epochDay, epochDay).map { l ->
            l.map { appointmentToItem(it) }
        }

        // When neither holiday kind is shown, the repository is not queried at all.
        val holidaysFlow = if (hs != null && (hs.showPublicHolidays || hs.showSchoolHolidays)) {
            holidayRepository.observeHolidays(hs.subdivisionCode, epochDay, epochDay).map { l ->
                l.filter {
                    (it.type == "PUBLIC" && hs.showPublicHolidays) ||
                        (it.type == "SCHOOL" && hs.showSchoolHolidays)
                }.map { h -> holidayToItem(h) }
            }
        } else flowOf(emptyList())

        // birthdaysInRange is a one-shot call run on IO that emits once, so birthdays refresh only
        // when a settings change restarts this inner flow.
        val birthdaysFlow = flow { emit(contactBirthdayRepository.birthdaysInRange(epochDay, epochDay)) }
            .flowOn(Dispatchers.IO)
            .map { list -> list.map { (_, b) -> birthdayToItem(b) } }

        val tasksFlow = calendarRepository.observeTasks(epochDay, epochDay).map { l ->
            l.map { taskToItem(it) }
        }

        // combine emits only after each of the five flows has emitted once; the list keeps source
        // order (shifts, appointments, holidays, birthdays, tasks) and is not sorted here.
        combine(shiftsFlow, appointmentsFlow, holidaysFlow, birthdaysFlow, tasksFlow) { a, b, c, d, e -> a + b + c + d + e }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun createJob(name: String, mode: JobMode, onCreated: (Long) -> Unit) {
        // Blank names are ignored without invoking onCreated; otherwise the name is trimmed before
        // saving.
        if (name.isBlank()) return
        // onCreated receives whatever addJob returns, called from viewModelScope's main
        // dispatcher.
        viewModelScope.launch { onCreated(calendarRepository.addJob(name.trim(), mode)) }
    }

    fun toggleTaskCompleted(taskId: Long, completed: Boolean) {
        viewModelScope.launch { calendarRepository.setTaskCompleted(taskId, completed) }
    }

    private fun shiftToItem(shift: ShiftEntity, jobName: String): DayAgendaItem {
        // Minutes are not wrapped at midnight: a 22:30 start with 480 minutes gives start 1350 and
        // end 1830.
        val start = shift.startHour * 60 + shift.startMinute
        return TimedAgendaItem(
            title = shift.name,
            subtitle = jobName.ifBlank { null },
            startMinuteOfDay = start,
            endMinuteOfDay = start + shift.durationMinutes,
            colorArgb = shift.colorArgb,
        )
    }

    private fun appointmentToItem(a: AppointmentEntity): DayAgendaItem {
        return if (a.allDay) {
            AllDayAgendaItem(a.title, a.location.ifBlank { null }, a.colorArgb)
        } else {
            // Times use the device zone, so an appointment from 23:00 to 01:00 yields start 1380
            // and end 60.
            val zone = ZoneId.systemDefault()
            val s = Instant.ofEpochMilli(a.startEpochMillis).atZone(zone).toLocalTime()
            val e = Instant.ofEpochMilli(a.endEpochMillis).atZone(zone).toLocalTime()
            TimedAgendaItem(
                title = a.title,
                subtitle = a.location.ifBlank { null },
                startMinuteOfDay = s.hour * 60 + s.minute,
                endMinuteOfDay = e.hour * 60 + e.minute,
                colorArgb = a.colorArgb,
            )
        }
    }

    private fun birthdayToItem(b: ContactBirthday): DayAgendaItem {
        // Birth year 1990 on a day in 2025 gives 35; a missing year or a non-positive result falls
        // back to the plain "Geburtstag" subtitle.
        val age = b.year?.let { date.year - it }?.takeIf { it > 0 }
        return BirthdayAgendaItem(
            title = b.displayName,
            subtitle = if (age != null) "Geburtstag · wird $age" else "Geburtstag",
            photoUri = b.photoUri,
            colorArgb = BIRTHDAY_COLOR_ARGB,
        )
    }

    private fun taskToItem(task: TaskEntity): DayAgendaItem = TaskAgendaItem(
        taskId = task.id,
        title = task.title,
        subtitle = task.notes.ifBlank { null },
        completed = task.completed,
        colorArgb = task.colorArgb,
    )

    private fun holidayToItem(h: HolidayEntity): DayAgendaItem {
        // Any type other than "SCHOOL" gets the public-holiday label and colour; the filter in
        // items only passes PUBLIC and SCHOOL.
        val isSchool = h.type == "SCHOOL"
        return AllDayAgendaItem(
            title = h.name,
            subtitle = if (isSchool) "Ferien" else "Feiertag",
            colorArgb = if (isSchool) SCHOOL_HOLIDAY_COLOR_ARGB else PUBLIC_HOLIDAY_COLOR_ARGB,
        )
    }
}
