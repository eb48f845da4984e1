/*
 * Holds the shown month and turns it, with the holiday settings, into a map from each date of the
 * month's week grid to that day's calendar entries, rebuilt whenever month or settings change.
 * Five sources feed it: rotation pattern entries with appointments, manual shifts, holidays
 * filtered by the settings, contact birthdays and tasks. Small Flow and FlowCollector wrappers map
 * each source to date and entry pairs, which combineDayEntries then groups per date. Separately,
 * init loads holiday data for the shown year and the next one. Each rotation change goes to the
 * repository first and is then followed by a wake-up alarm sync.
 */
package de.bellevan.nocturn.calendar

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import de.bellevan.nocturn.contacts.ContactBirthday
import de.bellevan.nocturn.contacts.ContactBirthdayRepository
import de.bellevan.nocturn.data.db.AppointmentEntity
import de.bellevan.nocturn.data.db.CalendarEntryEntity
import de.bellevan.nocturn.data.db.HolidayEntity
import de.bellevan.nocturn.data.db.HolidaySettingsEntity
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.JobMode
import de.bellevan.nocturn.data.db.ManualShiftEntryEntity
import de.bellevan.nocturn.data.db.RotationEntity
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.db.TaskEntity
import de.bellevan.nocturn.data.repository.CalendarRepository
import de.bellevan.nocturn.holidays.HolidayRepository
import java.io.File
import java.time.LocalDate
import java.time.YearMonth
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Colours are ARGB ints; toInt keeps the bit pattern, so a value with a full alpha byte becomes a
 * negative Int.
 */
const val NEON_YELLOW_ARGB = 0xFFEEFF00.toInt()

/**
 * Used for every holiday of type PUBLIC, while SCHOOL holidays get the next constant.
 */
const val PUBLIC_HOLIDAY_COLOR_ARGB = 0xFFE53935.toInt()

const val SCHOOL_HOLIDAY_COLOR_ARGB = 0xFF43A047.toInt()

/**
 * Every birthday entry gets this colour, whatever the contact.
 */
const val BIRTHDAY_COLOR_ARGB = 0xFF8E24AA.toInt()

@HiltViewModel
class CalendarMonthViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val calendarRepository: CalendarRepository,
    internal val holidayRepository: HolidayRepository,
    internal val contactBirthdayRepository: ContactBirthdayRepository,
    private val shiftWakeupAlarmSyncer: ShiftWakeupAlarmSyncer
) : ViewModel() {

    // Navigation only replaces this value; through combine, that restarts both the holiday sync in
    // init and the entriesByDay pipeline.
    private val _month = MutableStateFlow(YearMonth.now())
    val month: StateFlow<YearMonth> = _month

    // Null until the repository first emits, and null from it means no settings, which shows no
    // holidays. The init collector subscribes for the whole life of the view model, so
    // WhileSubscribed never stops this upstream while the model exists.
    private val holidaySettings = holidayRepository.observeSettings()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    init {
        viewModelScope.launch {
            // collectLatest cancels an unfinished sync when the month or settings change again, so
            // fast paging only completes the last month's sync. The following year is synced too,
            // so paging past December finds data.
            // Birthdays are read live from the contacts, so only holidays need loading.
            combine(_month, holidaySettings, ::pairMonthWithHolidaySettings)
                .collectLatest { (month, settings) ->
                    ensureHolidayYearLoaded(month to settings)
                    // For a December month such as 2024-12 this asks for both 2024 and 2025, one
                    // call after the other, and the second only starts once the first returns.
                    ensureHolidayYearLoaded(month.plusYears(1) to settings)
                }
        }
    }

    /**
     * Entries of every day of the month's grid; the network load of holidays runs in init, so the
     * grid never waits on it.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val entriesByDay: StateFlow<Map<LocalDate, List<CalendarDayEntry>>> =
        combine(_month, holidaySettings, ::pairMonthWithHolidaySettings)
            .flatMapLatest { pair -> flow { emitCalendarMonth(this@CalendarMonthViewModel, pair) } }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    // Shares one upstream subscription among UI collectors and stays an empty list until the first
    // database emission.
    val jobs: StateFlow<List<JobEntity>> = calendarRepository.observeJobs()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Re-emits when either rotations or jobs change; a rotation whose job id matches no job gets
    // an empty job name from the mapper.
    val rotations: StateFlow<List<RotationOption>> = combine(
        calendarRepository.observeAllRotations(),
        calendarRepository.observeJobs(),
        RotationOptionsMapper()::invoke,
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Internal rather than private, so code in this module holding the view model can set it.
    internal val _shareFileUri = MutableStateFlow<Uri?>(null)
    val shareFileUri: StateFlow<Uri?> = _shareFileUri

    // YearMonth handles the year rollover, so 2025-01 minus one month gives 2024-12.
    fun previousMonth() {
        _month.value = _month.value.minusMonths(1)
    }

    fun nextMonth() {
        _month.value = _month.value.plusMonths(1)
    }

    // Uses the system clock in the default time zone.
    fun goToCurrentMonth() {
        _month.value = YearMonth.now()
    }

    // Blank names are dropped without calling onCreated; otherwise the trimmed name is stored and
    // onCreated receives the new id inside viewModelScope.
    fun createJob(name: String, mode: JobMode, onCreated: (Long) -> Unit) {
        if (name.isBlank()) return
        viewModelScope.launch {
            val id = calendarRepository.addJob(name.trim(), mode)
            onCreated(id)
        }
    }

    // The sync runs only after the range has been written, so the alarms are computed from the new
    // entries.
    fun applyRotation(rotationId: Long, startEpochDay: Long, totalDays: Int, phaseStartIndex: Int = 0) {
        viewModelScope.launch {
            calendarRepository.applyRotationRange(rotationId, startEpochDay, totalDays, phaseStartIndex)
            shiftWakeupAlarmSyncer.sync()
        }
    }

    fun removeRotationEntries(rotationId: Long) {
        viewModelScope.launch {
            calendarRepository.removeRotationEntries(rotationId)
            shiftWakeupAlarmSyncer.sync()
        }
    }

    // If no rotation has this id, nothing is deleted, but the alarm sync still runs.
    fun deleteRotationTemplate(rotationId: Long) {
        viewModelScope.launch {
            calendarRepository.getRotation(rotationId)?.let { calendarRepository.deleteRotation(it) }
            shiftWakeupAlarmSyncer.sync()
        }
    }

    // This function and the ones below forward their arguments unchanged to the repository and
    // need a coroutine to call.
    suspend fun rotationPhaseCandidates(rotationId: Long, startEpochDay: Long): List<Int> =
        calendarRepository.rotationPhaseCandidates(rotationId, startEpochDay)

    suspend fun getRotationShiftOptions(rotationId: Long): List<ShiftEntity?> =
        calendarRepository.getRotationShiftOptions(rotationId)

    suspend fun getRotationShiftUsageCounts(rotationId: Long): Map<Long?, Int> =
        calendarRepository.getRotationShiftUsageCounts(rotationId)

    suspend fun resolveRotationPhase(
        rotationId: Long,
        startEpochDay: Long,
        todayShiftId: Long?,
        nextFridayShiftId: Long?
    ): Int = calendarRepository.resolveRotationPhase(rotationId, startEpochDay, todayShiftId, nextFridayShiftId)

    suspend fun candidatesMatchingTodayShift(
        rotationId: Long,
        startEpochDay: Long,
        todayShiftId: Long?
    ): List<Int> = calendarRepository.candidatesMatchingTodayShift(rotationId, startEpochDay, todayShiftId)

    suspend fun needsNextOccurrenceDateQuery(
        rotationId: Long,
        startEpochDay: Long,
        todayShiftId: Long?
    ): Boolean = calendarRepository.needsNextOccurrenceDateQuery(rotationId, startEpochDay, todayShiftId)

    suspend fun findDistinguishingShiftForOccurrenceQuery(
        rotationId: Long,
        startEpochDay: Long,
        todayShiftId: Long?
    ): Long? = calendarRepository.findDistinguishingShiftForOccurrenceQuery(rotationId, startEpochDay, todayShiftId)

    suspend fun resolveRotationPhaseByNextOccurrence(
        rotationId: Long,
        startEpochDay: Long,
        todayShiftId: Long?,
        queryShiftId: Long?,
        nextOccurrenceEpochDay: Long
    ): Int = calendarRepository.resolveRotationPhaseByNextOccurrence(
        rotationId,
        startEpochDay,
        todayShiftId,
        queryShiftId,
        nextOccurrenceEpochDay
    )

    fun shareMonth() {
        // Month and entries are read before launching, so the export matches what was on screen
        // when requested.
        val action = ShareMonthAction(_month.value, entriesByDay.value, this)
        // Writing the export runs on the IO dispatcher, so no file work happens on the main
        // thread.
        viewModelScope.launch { withContext(Dispatchers.IO) { action.execute() } }
    }

    // Until this resets the value, every new collector of shareFileUri receives the same URI
    // again.
    fun consumeShareFile() {
        _shareFileUri.value = null
    }
}

/** Beobachtet alle Kalendereinträge im Wochenraster des Monats aus [pair]. */
internal suspend fun FlowCollector<Map<LocalDate, List<CalendarDayEntry>>>.emitCalendarMonth(
    model: CalendarMonthViewModel,
    pair: Pair<YearMonth, HolidaySettingsEntity?>,
) {
    val month = pair.first
    val settings = pair.second
    // The grid end is inclusive: with five grid weeks the range runs from gridStart to gridStart +
    // 34.
    val gridStart = monthGridStart(month).toEpochDay()
    val gridEnd = gridStart + (monthGridWeeks(month) * 7) - 1L
    // emitAll keeps forwarding until flatMapLatest cancels it on the next month or settings
    // change. The outer combine emits only after all five sources have emitted once, and shifts
    // and jobs are observed twice, once for each inner combine.
    emitAll(
        combine(
            combine(
                model.calendarRepository.observeCalendarEntries(gridStart, gridEnd),
                model.calendarRepository.observeAllShifts(),
                model.calendarRepository.observeJobs(),
                model.calendarRepository.observeAppointments(gridStart, gridEnd),
                { a, b, c, d -> shiftAndAppointmentDayEntries(a, b, c, d, gridStart, gridEnd) },
            ),
            combine(
                model.calendarRepository.observeManualShifts(gridStart, gridEnd),
                model.calendarRepository.observeAllShifts(),
                model.calendarRepository.observeJobs(),
                ::manualShiftDayEntries,
            ),
            if (settings == null || (!settings.showPublicHolidays && !settings.showSchoolHolidays)) {
                // A constant empty list stands in when no holiday type is enabled, so combine is
                // never left waiting for a holiday emission.
                flowOf(emptyList())
            } else {
                // The birthday source below reads the contacts once per start of this pipeline, on
                // the IO dispatcher.
                HolidayFlow(
                    flow = model.holidayRepository.observeHolidays(
                        settings.subdivisionCode,
                        gridStart,
                        gridEnd,
                    ),
                    settings = settings,
                    fromEpochDay = gridStart,
                    toEpochDay = gridEnd,
                )
            },
            flow { model.emitBirthdayEntries(this, gridStart, gridEnd) }
                .flowOn(Dispatchers.IO)
                .let(::BirthdayEntryFlow),
            TaskEntryFlow(model.calendarRepository.observeTasks(gridStart, gridEnd)),
            ::combineDayEntries,
        ),
    )
}

/**
 * Both combines use this same pairing, so init and entriesByDay react to identical month and
 * settings pairs.
 */
internal fun pairMonthWithHolidaySettings(
    month: YearMonth,
    entity: HolidaySettingsEntity?,
): Pair<YearMonth, HolidaySettingsEntity?> = month to entity

/**
 * Nothing is loaded when settings are null or both holiday types are off; otherwise the whole
 * calendar year of the month is requested for the configured subdivision.
 */
internal suspend fun CalendarMonthViewModel.ensureHolidayYearLoaded(
    pair: Pair<YearMonth, HolidaySettingsEntity?>,
) {
    val (month, entity) = pair
    if (entity != null && (entity.showPublicHolidays || entity.showSchoolHolidays)) {
        holidayRepository.ensureYearLoaded(entity.subdivisionCode, month.year)
    }
}

/**
 * Emits exactly one list and never updates it; new birthdays appear only once the enclosing flow
 * restarts on a month or settings change.
 */
suspend fun CalendarMonthViewModel.emitBirthdayEntries(
    collector: FlowCollector<List<Pair<LocalDate, ContactBirthday>>>,
    fromEpochDay: Long,
    toEpochDay: Long,
) {
    collector.emit(contactBirthdayRepository.birthdaysInRange(fromEpochDay, toEpochDay))
}

/**
 * Cold wrapper: each collect subscribes to the repository flow again and sends every list through
 * HolidayFilterCollector.
 */
class HolidayFlow(
    private val flow: Flow<List<HolidayEntity>>,
    private val settings: HolidaySettingsEntity,
    private val fromEpochDay: Long,
    private val toEpochDay: Long
) : Flow<List<Pair<LocalDate, CalendarDayEntry>>> {
    override suspend fun collect(collector: FlowCollector<List<Pair<LocalDate, CalendarDayEntry>>>) {
        flow.collect(
            HolidayFilterCollector(collector, settings, fromEpochDay, toEpochDay)
        )
    }
}

class HolidayFilterCollector(
    private val collector: FlowCollector<List<Pair<LocalDate, CalendarDayEntry>>>,
    private val settings: HolidaySettingsEntity,
    private val fromEpochDay: Long,
    private val toEpochDay: Long
) : FlowCollector<List<HolidayEntity>> {
    /**
     * A holiday spanning epoch days 100..110 with a requested range of 105..140 yields six
     * entries, one for each day 105..110. A holiday wholly outside the range gives an empty Kotlin
     * range, and types other than PUBLIC and SCHOOL are dropped.
     */
    override suspend fun emit(value: List<HolidayEntity>) {
        // Keep only enabled holiday types and expand each one to a day entry per day within the requested range
        collector.emit(value.filter { holiday ->
            (holiday.type == "PUBLIC" && settings.showPublicHolidays) || (holiday.type == "SCHOOL" && settings.showSchoolHolidays)
        }.flatMap { holiday ->
            (maxOf(holiday.startEpochDay, fromEpochDay)..minOf(holiday.endEpochDay, toEpochDay)).map { day ->
                LocalDate.ofEpochDay(day) to HolidayDayEntry(
                    name = holiday.name,
                    isSchoolHoliday = holiday.type == "SCHOOL",
                    colorArgb = if (holiday.type == "SCHOOL") SCHOOL_HOLIDAY_COLOR_ARGB else PUBLIC_HOLIDAY_COLOR_ARGB
                )
            }
        })
    }
}

/**
 * Maps each birthday list from the upstream flow through BirthdayEntryCollector, one entry per
 * pair.
 */
class BirthdayEntryFlow(
    private val flow: Flow<List<Pair<LocalDate, ContactBirthday>>>
) : Flow<List<Pair<LocalDate, CalendarDayEntry>>> {
    override suspend fun collect(collector: FlowCollector<List<Pair<LocalDate, CalendarDayEntry>>>) {
        flow.collect(BirthdayEntryCollector(collector))
    }
}

class BirthdayEntryCollector(
    private val collector: FlowCollector<List<Pair<LocalDate, CalendarDayEntry>>>
) : FlowCollector<List<Pair<LocalDate, ContactBirthday>>> {
    /**
     * Age is the calendar year of the grid date minus the birth year. A contact born in 1990 shown
     * on 2025-03-04 gets 35, while no year or a result of zero or less gives null.
     */
    override suspend fun emit(value: List<Pair<LocalDate, ContactBirthday>>) {
        collector.emit(value.map { (date, birthday) ->
            date to BirthdayDayEntry(
                contactName = birthday.displayName,
                photoUri = birthday.photoUri,
                age = birthday.year?.let { year -> date.year - year }?.takeIf { age -> age > 0 },
                colorArgb = BIRTHDAY_COLOR_ARGB
            )
        })
    }
}

/**
 * Each task becomes exactly one entry on its due day, coloured with the task's own colour.
 */
class TaskEntryFlow(
    private val flow: Flow<List<TaskEntity>>
) : Flow<List<Pair<LocalDate, CalendarDayEntry>>> {
    override suspend fun collect(collector: FlowCollector<List<Pair<LocalDate, CalendarDayEntry>>>) {
        flow.collect(TaskEntryCollector(collector))
    }
}

class TaskEntryCollector(
    private val collector: FlowCollector<List<Pair<LocalDate, CalendarDayEntry>>>
) : FlowCollector<List<TaskEntity>> {
    override suspend fun emit(value: List<TaskEntity>) {
        collector.emit(value.map { task ->
            LocalDate.ofEpochDay(task.dueEpochDay) to TaskDayEntry(
                taskId = task.id,
                title = task.title,
                completed = task.completed,
                colorArgb = task.colorArgb
            )
        })
    }
}

/**
 * Pattern entries are not clipped to the range here, only appointments are. An entry without a
 * shiftId, or whose shift is missing, is skipped, and an unknown job gives an empty job name.
 */
internal fun shiftAndAppointmentDayEntries(
    pattern: List<CalendarEntryEntity>,
    shifts: List<ShiftEntity>,
    jobs: List<JobEntity>,
    appointments: List<AppointmentEntity>,
    fromEpochDay: Long,
    toEpochDay: Long,
): List<Pair<LocalDate, CalendarDayEntry>> {
    val shiftById = shifts.associateBy { it.id }
    val jobNameById = jobs.associateBy({ it.id }, { it.name })
    val shiftEntries = pattern.mapNotNull { entry ->
        val shiftId = entry.shiftId ?: return@mapNotNull null
        val shift = shiftById[shiftId] ?: return@mapNotNull null
        LocalDate.ofEpochDay(entry.dateEpochDay) to ShiftDayEntry(
            jobName = jobNameById[entry.jobId] ?: "",
            shiftName = shift.name,
            colorArgb = shift.colorArgb,
        )
    }
    // Every day of the appointment span is enumerated and then clipped, so an appointment over
    // days 10..20 with a range of 15..30 yields days 15..20.
    val appointmentEntries = appointments.flatMap { appointment ->
        val days = (appointment.startEpochDay..appointment.endEpochDay)
            .filter { it in fromEpochDay..toEpochDay }
        days.map { epochDay ->
            LocalDate.ofEpochDay(epochDay) to AppointmentDayEntry(
                appointmentId = appointment.id,
                title = appointment.title,
                priority = appointment.priority,
                colorArgb = appointment.colorArgb,
            )
        }
    }
    // Shift entries come before appointments, and combineDayEntries keeps this order within each
    // day.
    return shiftEntries + appointmentEntries
}

/**
 * Same mapping as for pattern entries: an unknown shift drops the entry, and an unknown job gives
 * an empty job name.
 */
internal fun manualShiftDayEntries(
    entries: List<ManualShiftEntryEntity>,
    shifts: List<ShiftEntity>,
    jobs: List<JobEntity>,
): List<Pair<LocalDate, CalendarDayEntry>> {
    val shiftById = shifts.associateBy { it.id }
    val jobNameById = jobs.associateBy({ it.id }, { it.name })
    return entries.mapNotNull { entry ->
        val shift = shiftById[entry.shiftId] ?: return@mapNotNull null
        LocalDate.ofEpochDay(entry.dateEpochDay) to ShiftDayEntry(
            jobName = jobNameById[entry.jobId] ?: "",
            shiftName = shift.name,
            colorArgb = shift.colorArgb,
        )
    }
}

/**
 * There is no deduplication, so a shift present both in the pattern and as a manual entry appears
 * twice on that day.
 */
internal fun combineDayEntries(
    shiftsAndAppointments: List<Pair<LocalDate, CalendarDayEntry>>,
    manualShifts: List<Pair<LocalDate, CalendarDayEntry>>,
    holidays: List<Pair<LocalDate, CalendarDayEntry>>,
    birthdays: List<Pair<LocalDate, CalendarDayEntry>>,
    tasks: List<Pair<LocalDate, CalendarDayEntry>>,
): Map<LocalDate, List<CalendarDayEntry>> {
    // Per date, entries keep the order shifts and appointments, manual shifts, holidays, birthdays, tasks;
    // dates without entries get no key.
    return buildMap<LocalDate, MutableList<CalendarDayEntry>> {
        (shiftsAndAppointments + manualShifts + holidays + birthdays + tasks).forEach { (date, entry) ->
            getOrPut(date) { mutableListOf() }.add(entry)
        }
    }
}

/**
 * Lookup is by job id, so with duplicate ids the last job in the list wins.
 */
internal class RotationOptionsMapper {
    internal operator fun invoke(rotations: List<RotationEntity>, jobs: List<JobEntity>): List<RotationOption> {
        val jobsById = jobs.associateBy(JobEntity::id)
        return rotations.map { rotation -> RotationOption(rotation.id, rotation.name, jobsById[rotation.jobId]?.name.orEmpty()) }
    }
}
