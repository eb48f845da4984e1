package de.bellevan.nocturn.calendar

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import de.bellevan.nocturn.R
import de.bellevan.nocturn.contacts.ContactBirthdayRepository
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.JobMode
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.repository.CalendarRepository
import de.bellevan.nocturn.holidays.HolidayRepository
import java.io.File
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalendarMonthViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val calendarRepository: CalendarRepository,
    private val holidayRepository: HolidayRepository,
    private val contactBirthdayRepository: ContactBirthdayRepository,
    private val shiftWakeupAlarmSyncer: ShiftWakeupAlarmSyncer
) : ViewModel() {

    private val _month = MutableStateFlow(YearMonth.now())
    val month: StateFlow<YearMonth> = _month

    /**
     * Starts as null until the repository emits. Holidays are only synced once settings are
     * non-null, and null is passed on to the range query.
     */
    private val holidaySettings = holidayRepository.observeSettings()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    init {
        viewModelScope.launch {
            // collectLatest cancels an unfinished sync when the month or settings change again, so
            // fast paging only completes the last month's sync. The following year is synced too,
            // so paging past December finds data.
            combine(_month, holidaySettings) { month, settings -> month to settings }
                .collectLatest { (month, settings) ->
                    if (settings != null) {
                        holidayRepository.syncYear(month.year)
                        holidayRepository.syncYear(month.year + 1)
                    }
                    contactBirthdayRepository.syncYear(month.year)
                    contactBirthdayRepository.syncYear(month.year + 1)
                }
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    val entriesByDay: StateFlow<Map<LocalDate, List<CalendarDayEntry>>> =
        combine(_month, holidaySettings) { m, settings -> m to settings }
            .flatMapLatest { (m, settings) ->
                if (settings != null) {
                    // Syncing happens before the range is observed, for the shown year and the
                    // next one.
                    holidayRepository.syncYear(m.year)
                    holidayRepository.syncYear(m.year + 1)
                }
                contactBirthdayRepository.syncYear(m.year)
                contactBirthdayRepository.syncYear(m.year + 1)
                // The range pads 7 days on each side so the grid's leading and trailing days from
                // neighbouring months have entries. A 30-day month yields a 44-day inclusive
                // range.
                val start = m.atDay(1).minusDays(7)
                val end = m.atEndOfMonth().plusDays(7)
                calendarRepository.observeCalendarDayEntriesInRange(start, end, settings)
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    val jobs: StateFlow<List<JobEntity>> = calendarRepository.observeJobs()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val rotations: StateFlow<List<RotationOption>> = combine(
        calendarRepository.observeAllRotations(),
        calendarRepository.observeJobs()
    ) { rotations, jobs ->
        val jobsById = jobs.associateBy { it.id }
        // A rotation whose job is missing gets an empty job name and a null mode.
        rotations.map { rotation ->
            val job = jobsById[rotation.jobId]
            RotationOption(
                id = rotation.id,
                name = rotation.name,
                jobId = rotation.jobId,
                jobName = job?.name.orEmpty(),
                jobMode = job?.mode
            )
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _shareFileUri = MutableStateFlow<Uri?>(null)
    val shareFileUri: StateFlow<Uri?> = _shareFileUri

    fun previousMonth() {
        _month.value = _month.value.minusMonths(1)
    }

    fun nextMonth() {
        _month.value = _month.value.plusMonths(1)
    }

    fun goToCurrentMonth() {
        _month.value = YearMonth.now()
    }

    fun createJob(name: String, mode: JobMode, onCreated: (Long) -> Unit) {
        // Blank names are ignored and onCreated is not called. Otherwise the trimmed name is
        // stored.
        if (name.isBlank()) return
        viewModelScope.launch {
            val id = calendarRepository.addJob(name.trim(), mode)
            onCreated(id)
        }
    }

    fun applyRotation(rotationId: Long, startEpochDay: Long, totalDays: Int, phaseStartIndex: Int = 0) {
        viewModelScope.launch {
            calendarRepository.applyRotationRange(rotationId, startEpochDay, totalDays, phaseStartIndex)
            // Runs only after the repository change finishes, so wake-up alarms see the new
            // shifts.
            shiftWakeupAlarmSyncer.sync()
        }
    }

    fun removeRotationEntries(rotationId: Long) {
        viewModelScope.launch {
            calendarRepository.removeRotationEntries(rotationId)
            shiftWakeupAlarmSyncer.sync()
        }
    }

    fun deleteRotationTemplate(rotationId: Long) {
        viewModelScope.launch {
            // An unknown rotation deletes nothing, but alarms are still resynced.
            calendarRepository.getRotation(rotationId)?.let { calendarRepository.deleteRotation(it) }
            shiftWakeupAlarmSyncer.sync()
        }
    }

    suspend fun rotationPhaseCandidates(rotationId: Long, startEpochDay: Long): List<Int> =
        calendarRepository.rotationPhaseCandidates(rotationId, startEpochDay)

    suspend fun getRotationShiftOptions(rotationId: Long): List<ShiftEntity> =
        calendarRepository.getRotationShiftOptions(rotationId)

    suspend fun getRotationShiftUsageCounts(rotationId: Long): Map<Long, Int> =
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
        // when requested. With no active collector, entries may still be the initial empty map.
        val month = _month.value
        val entries = entriesByDay.value
        viewModelScope.launch {
            val names = context.resources.getStringArray(R.array.month_full_names)
            val title = month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault()))
            val text = buildString {
                appendLine(title)
                entries.keys.sorted().forEach { date ->
                    val dayEntries = entries[date].orEmpty()
                    if (dayEntries.isNotEmpty()) {
                        // Padded days from adjacent months are exported too, so the month name
                        // comes from each date, not from the shown month. monthValue 1..12 maps to
                        // index 0..11. A short array yields an empty name.
                        appendLine("${dayOfMonthLabel(context, date)} ${names.getOrNull(date.monthValue - 1).orEmpty()}:")
                        dayEntries.forEach { e ->
                            val myShift = if (e.layers.myShift != null) "Mine: ${e.layers.myShift.name}" else null
                            val spouseSh = if (e.layers.spouseShift != null) "Spouse: ${e.layers.spouseShift.name}" else null
                            val shiftStr = listOfNotNull(myShift, spouseSh).joinToString(", ")
                            val off = if (e.layers.myOff || e.layers.spouseOff) "day off" else null
                            // An empty shift string becomes null so no stray comma appears. With
                            // neither shifts nor a day off, the line ends after the colon.
                            val detail = listOfNotNull(shiftStr.ifEmpty { null }, off).joinToString(", ")
                            appendLine("  • ${e.jobName}: $detail")
                        }
                    }
                }
            }
            val file = withContext(Dispatchers.IO) {
                val dir = File(context.cacheDir, "share").apply { mkdirs() }
                // The name is fixed per month, so exporting the same month again overwrites the
                // earlier file. Month 3 gives "_3" with no zero padding.
                File(dir, "shift_month_${month.year}_${month.monthValue}.txt").apply { writeText(text) }
            }
            // getUriForFile throws unless a provider with this authority exists and covers the
            // share directory under cacheDir.
            _shareFileUri.value = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )
        }
    }

    /**
     * Clears the URI so a collector that resubscribes does not start the same share again.
     */
    fun consumeShareFile() {
        _shareFileUri.value = null
    }
}
