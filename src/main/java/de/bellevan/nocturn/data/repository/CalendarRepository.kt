package de.bellevan.nocturn.data.repository

import de.bellevan.nocturn.calendar.AppointmentReminderScheduler
import de.bellevan.nocturn.calendar.BIRTHDAY_COLOR_ARGB
import de.bellevan.nocturn.contacts.ContactBirthdayRepository
import de.bellevan.nocturn.data.db.AppointmentDao
import de.bellevan.nocturn.data.db.AppointmentEntity
import de.bellevan.nocturn.data.db.AppointmentPriority
import de.bellevan.nocturn.data.db.CalendarEntryDao
import de.bellevan.nocturn.data.db.CalendarEntryEntity
import de.bellevan.nocturn.data.db.JobDao
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.JobMode
import de.bellevan.nocturn.data.db.LessonDao
import de.bellevan.nocturn.data.db.LessonEntity
import de.bellevan.nocturn.data.db.ManualShiftEntryDao
import de.bellevan.nocturn.data.db.ManualShiftEntryEntity
import de.bellevan.nocturn.data.db.RotationDao
import de.bellevan.nocturn.data.db.RotationDayEntity
import de.bellevan.nocturn.data.db.RotationEntity
import de.bellevan.nocturn.data.db.ShiftDao
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.db.TaskDao
import de.bellevan.nocturn.data.db.TaskEntity
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class CalendarRepository @Inject constructor(
    private val jobDao: JobDao,
    private val shiftDao: ShiftDao,
    private val rotationDao: RotationDao,
    private val calendarEntryDao: CalendarEntryDao,
    private val lessonDao: LessonDao,
    private val appointmentDao: AppointmentDao,
    private val manualShiftEntryDao: ManualShiftEntryDao,
    private val appointmentReminderScheduler: AppointmentReminderScheduler,
    private val taskDao: TaskDao,
    private val contactBirthdayRepository: ContactBirthdayRepository,
) {
    fun observeJobs(): Flow<List<JobEntity>> = jobDao.observeAll()

    fun observeJob(jobId: Long): Flow<JobEntity?> = jobDao.observeById(jobId)

    suspend fun getJob(jobId: Long): JobEntity? = jobDao.getById(jobId)

    /**
     * The mode is stored as the enum constant's name.
     */
    suspend fun addJob(name: String, mode: JobMode = JobMode.SHIFT): Long = jobDao.insert(JobEntity(name = name, mode = mode.name))

    /**
     * Switches how a job is planned. Only the job's mode changes; existing shifts, rotations,
     * lessons and appointments are kept. Does nothing if the job doesn't exist.
     */
    suspend fun setJobMode(jobId: Long, mode: JobMode) {
        val job = jobDao.getById(jobId) ?: return
        jobDao.update(job.copy(mode = mode.name))
    }

    suspend fun deleteJob(job: JobEntity) {
        jobDao.delete(job)
    }

    fun observeLessonsForJob(jobId: Long): Flow<List<LessonEntity>> = lessonDao.observeForJob(jobId)

    /** Inserts a new lesson or updates an existing one (determined by [LessonEntity.id]). Returns the id. */
    suspend fun saveLesson(lesson: LessonEntity): Long =
        if (lesson.id == 0L) lessonDao.insert(lesson)
        else { lessonDao.update(lesson); lesson.id }

    suspend fun deleteLesson(lesson: LessonEntity) {
        lessonDao.delete(lesson)
    }

    /** First lesson of the job on the given weekday, if any. */
    suspend fun getFirstLessonForWeekday(jobId: Long, weekday: Int): LessonEntity? =
        lessonDao.getFirstForJobAndWeekday(jobId, weekday)

    fun observeShiftsForJob(jobId: Long): Flow<List<ShiftEntity>> = shiftDao.observeForJob(jobId)

    fun observeAllShifts(): Flow<List<ShiftEntity>> = shiftDao.observeAll()

    suspend fun getShift(shiftId: Long): ShiftEntity? = shiftDao.getById(shiftId)

    /** Inserts a new shift or updates an existing one (determined by [ShiftEntity.id]). Returns the id. */
    suspend fun saveShift(shift: ShiftEntity): Long =
        if (shift.id == 0L) shiftDao.insert(shift)
        else { shiftDao.update(shift); shift.id }

    suspend fun deleteShift(shift: ShiftEntity) {
        shiftDao.delete(shift)
    }

    fun observeRotationsForJob(jobId: Long): Flow<List<RotationEntity>> = rotationDao.observeForJob(jobId)

    fun observeAllRotations(): Flow<List<RotationEntity>> = rotationDao.observeAll()

    fun observeRotationDays(rotationId: Long): Flow<List<RotationDayEntity>> =
        rotationDao.observeDays(rotationId)

    suspend fun getRotation(rotationId: Long): RotationEntity? = rotationDao.getById(rotationId)

    suspend fun getRotationDaysOnce(rotationId: Long): List<RotationDayEntity> =
        rotationDao.getDaysOnce(rotationId)

    /** Deletes the template together with its days and every calendar entry applied from it. */
    suspend fun deleteRotation(rotation: RotationEntity) {
        calendarEntryDao.deleteForRotation(rotation.id)
        rotationDao.deleteDays(rotation.id)
        rotationDao.delete(rotation)
    }

    /** Removes all calendar entries that were applied from the rotation. */
    suspend fun removeRotationEntries(rotationId: Long) {
        calendarEntryDao.deleteForRotation(rotationId)
    }

    /** Removes the rotation's calendar entries from [fromEpochDay] on (photo import). */
    suspend fun removeRotationEntriesFrom(rotationId: Long, fromEpochDay: Long) {
        calendarEntryDao.deleteForRotationInRange(rotationId, fromEpochDay, Long.MAX_VALUE)
    }

    /**
     * Inserts a new rotation (when [rotationId] is null) or overwrites an existing one,
     * replacing all of its days. [dayShiftIds] has one entry per cycle day; a day may have
     * several shifts. A day with zero shifts is stored as a single row with a null
     * [RotationDayEntity.shiftId] (free day).
     */
    suspend fun saveRotation(
        jobId: Long,
        rotationId: Long?,
        name: String,
        dayShiftIds: List<List<Long>>,
    ) {
        val id = if (rotationId == null) {
            rotationDao.insert(RotationEntity(jobId = jobId, name = name))
        } else {
            rotationDao.update(RotationEntity(id = rotationId, jobId = jobId, name = name))
            rotationId
        }
        // Old days are cleared first. Otherwise a shortened cycle would keep its trailing indices,
        // and readers would still count them.
        rotationDao.deleteDays(id)
        val rows = buildList {
            dayShiftIds.forEachIndexed { dayIndex, shiftIdsOnDay ->
                if (shiftIdsOnDay.isEmpty()) {
                    // A free day still gets a row so that its index counts toward the cycle
                    // length. [[1], [], [2]] gives rows (0,1), (1,null), (2,2) and a cycle of 3.
                    // Without the null row, every reader would see a cycle of 2.
                    add(
                        RotationDayEntity(
                            rotationId = id,
                            dayIndex = dayIndex,
                            shiftId = null,
                        ),
                    )
                } else {
                    shiftIdsOnDay.forEach { shiftId ->
                        add(
                            RotationDayEntity(
                                rotationId = id,
                                dayIndex = dayIndex,
                                shiftId = shiftId,
                            ),
                        )
                    }
                }
            }
        }
        rotationDao.insertDays(rows)
    }

    /**
     * Applies a rotation cycle onto the calendar for [totalDays] consecutive days
     * starting at [startEpochDay] (inclusive). Cycle indices are wrapped modulo cycle length;
     * [phaseStartIndex] shifts which cycle day lands on [startEpochDay].
     * Existing calendar entries for the same rotation within this range are replaced first,
     * so re-applying is idempotent; a day with multiple shifts produces several entries.
     */
    suspend fun applyRotationRange(
        rotationId: Long,
        startEpochDay: Long,
        totalDays: Int,
        phaseStartIndex: Int = 0,
    ) {
        val rotation = rotationDao.getById(rotationId) ?: return
        val days = rotationDao.getDaysOnce(rotationId)
        val daysByIndex = days.groupBy { it.dayIndex }
        // The cycle length is the number of distinct day indices, not the row count, since a day
        // with several shifts has several rows.
        val cycleLength = daysByIndex.keys.size
        // This returns before the delete, so an empty rotation or a non-positive totalDays leaves
        // existing entries untouched.
        if (cycleLength == 0 || totalDays <= 0) return
        // The range is inclusive: start 100 with 7 days clears 100..106, and only for this
        // rotation.
        calendarEntryDao.deleteForRotationInRange(
            rotationId = rotationId,
            fromEpochDay = startEpochDay,
            toEpochDay = startEpochDay + totalDays - 1,
        )
        val entries = mutableListOf<CalendarEntryEntity>()
        for (offset in 0 until totalDays) {
            val epochDay = startEpochDay + offset
            // cycleLength counts distinct day indices, so this wrap relies on the indices being 0
            // until cycleLength with no gaps, as saveRotation writes them. For example, cycle 14,
            // phase 9, offset 10 gives index 5.
            val dayIndex = (offset + phaseStartIndex) % cycleLength
            // Free-day rows are dropped here, so a free day ends up with an empty list and gets
            // one null-shift entry below.
            val dayShiftIds = daysByIndex[dayIndex].orEmpty().mapNotNull { it.shiftId }
            if (dayShiftIds.isEmpty()) {
                entries += CalendarEntryEntity(
                    jobId = rotation.jobId,
                    rotationId = rotationId,
                    dateEpochDay = epochDay,
                    shiftId = null,
                )
            } else {
                dayShiftIds.forEach { shiftId ->
                    entries += CalendarEntryEntity(
                        jobId = rotation.jobId,
                        rotationId = rotationId,
                        dateEpochDay = epochDay,
                        shiftId = shiftId,
                    )
                }
            }
        }
        calendarEntryDao.insertAll(entries)
    }

    /**
     * The shifts worth asking about: scheduled shifts that occur on more than one cycle day,
     * plus the free-day marker (null) if any day of the rotation is free.
     */
    suspend fun getRotationShiftOptions(rotationId: Long): List<ShiftEntity?> {
        val days = rotationDao.getDaysOnce(rotationId)
        val daysByIndex = days.groupBy { it.dayIndex }
        val cycleLength = daysByIndex.keys.size
        // Shifts on only one cycle day are left out, but the free-day marker below is added
        // whatever its count. Ids whose shift lookup returns null are dropped.
        val shiftOptions = days.mapNotNull { it.shiftId }
            .distinct()
            .filter { occurrenceCount(daysByIndex, cycleLength, it) > 1 }
            .mapNotNull { shiftDao.getById(it) }
        val freeDayOption = if (days.any { it.shiftId == null }) listOf<ShiftEntity?>(null) else emptyList()
        return shiftOptions + freeDayOption
    }

    /**
     * How many cycle indices (0 until [cycleLength]) carry [shiftId]; null is the free-day
     * marker. Works for both single- and multi-shift days.
     */
    private fun occurrenceCount(
        daysByIndex: Map<Int, List<RotationDayEntity>>,
        cycleLength: Int,
        shiftId: Long?,
    ): Int = (0 until cycleLength).count { dayIndex ->
        val shiftIds = daysByIndex[dayIndex].orEmpty().map { it.shiftId }
        // map keeps the free day's null, so [null] matches a null shiftId. A day with real shifts
        // never matches null.
        shiftMatchesDay(shiftIds, shiftId)
    }

    /**
     * How often each scheduled shift occurs within one rotation cycle (distinct cycle indices —
     * a day carrying two shifts contributes once to each of them). Key null = free-day marker.
     */
    suspend fun getRotationShiftUsageCounts(rotationId: Long): Map<Long?, Int> {
        val days = rotationDao.getDaysOnce(rotationId)
        val daysByIndex = days.groupBy { it.dayIndex }
        val cycleLength = daysByIndex.keys.size
        // distinct() includes null when the rotation has a free day, so the free-day count is
        // reported under key null.
        return days.map { it.shiftId }.distinct().associateWith {
            occurrenceCount(daysByIndex, cycleLength, it)
        }
    }

    /**
     * Cycle indices that may fall on [startEpochDay]: those whose position modulo 7 equals
     * the start date's weekday (Monday = 0).
     */
    suspend fun rotationPhaseCandidates(rotationId: Long, startEpochDay: Long): List<Int> {
        val days = rotationDao.getDaysOnce(rotationId)
        val cycleLength = days.map { it.dayIndex }.distinct().size
        if (cycleLength == 0) return emptyList()
        // dayOfWeek.value runs from 1 (Monday) to 7 (Sunday), so this yields 0..6.
        val startWeekdayIndex = LocalDate.ofEpochDay(startEpochDay).dayOfWeek.value - 1
        // A phase qualifies only if its index modulo 7 equals the start weekday. Cycle 14 starting
        // on a Wednesday (2) gives 2 and 9. Cycle 5 starting on a Sunday (6) gives no candidates
        // at all.
        return (0 until cycleLength).filter { (it % 7) == startWeekdayIndex }
    }

    /**
     * Whether the phase of [rotationId] can't be pinned down from [todayShiftId] alone and
     * the next Friday doesn't tell the remaining candidates apart either, so a further
     * question is needed.
     */
    suspend fun needsNextOccurrenceDateQuery(rotationId: Long, startEpochDay: Long, todayShiftId: Long?): Boolean {
        val candidates = candidatesMatchingTodayShift(rotationId, startEpochDay, todayShiftId)
        // With zero or one matching phase the phase is already settled, so no further question is
        // asked.
        if (candidates.size <= 1) return false
        val days = rotationDao.getDaysOnce(rotationId)
        val daysByIndex = days.groupBy { it.dayIndex }
        val cycleLength = daysByIndex.keys.size
        val startWeekdayIndex = LocalDate.ofEpochDay(startEpochDay).dayOfWeek.value - 1
        // Days from the start weekday to the following Friday, always 1..7. Monday (0) gives (11 -
        // 0) % 7 = 4, Saturday (5) gives 6, Sunday (6) gives 5. Friday itself gives 0, which
        // becomes 7, so a Friday start looks one week ahead.
        val daysUntilNextFriday = ((11 - startWeekdayIndex) % 7).let { if (it == 0) 7 else it }
        val shiftsOnNextFriday = candidates.map { candidate ->
            daysByIndex[(candidate + daysUntilNextFriday) % cycleLength].orEmpty().mapNotNull { it.shiftId }.toSet()
        }
        // Only needed when several candidates have an identical set of shifts on the next Friday.
        return shiftsOnNextFriday.toSet().size != shiftsOnNextFriday.size
    }

    /**
     * Picks the cycle phase for [startEpochDay]: first a candidate matching [todayShiftId]
     * and, on the next Friday, [nextFridayShiftId]; then one matching [todayShiftId] only;
     * otherwise the first candidate.
     */
    suspend fun resolveRotationPhase(
        rotationId: Long,
        startEpochDay: Long,
        todayShiftId: Long?,
        nextFridayShiftId: Long?,
    ): Int {
        val days = rotationDao.getDaysOnce(rotationId)
        val daysByIndex = days.groupBy { it.dayIndex }
        val cycleLength = daysByIndex.keys.size
        if (cycleLength == 0) return 0
        val startWeekdayIndex = LocalDate.ofEpochDay(startEpochDay).dayOfWeek.value - 1
        val candidates = (0 until cycleLength).filter { (it % 7) == startWeekdayIndex }
        // Phase 0 is used when the cycle has no index on the start weekday.
        if (candidates.isEmpty()) return 0
        // Same Friday offset as in needsNextOccurrenceDateQuery: Monday gives 4, Friday gives 7
        // rather than 0.
        val daysUntilNextFriday = ((11 - startWeekdayIndex) % 7).let { if (it == 0) 7 else it }
        // The fallbacks mean a phase is always returned, even when neither answer matches any
        // candidate.
        return candidates.firstOrNull { candidate ->
            shiftMatchesDay(daysByIndex[candidate].orEmpty().mapNotNull { it.shiftId }, todayShiftId) &&
                shiftMatchesDay(
                    daysByIndex[(candidate + daysUntilNextFriday) % cycleLength].orEmpty().mapNotNull { it.shiftId },
                    nextFridayShiftId,
                )
        } ?: candidates.firstOrNull { shiftMatchesDay(daysByIndex[it].orEmpty().mapNotNull { shift -> shift.shiftId }, todayShiftId) }
            ?: candidates.first()
    }

    /**
     * Which shift to ask about next to tell apart phases that share [todayShiftId]: among
     * the other shifts occurring on more than one cycle day and the free-day marker (null),
     * the one occurring least often. Falls back to [todayShiftId] when none is found or the
     * free-day marker is picked.
     */
    suspend fun findDistinguishingShiftForOccurrenceQuery(
        rotationId: Long,
        startEpochDay: Long,
        todayShiftId: Long?,
    ): Long? {
        val days = rotationDao.getDaysOnce(rotationId)
        val daysByIndex = days.groupBy { it.dayIndex }
        val cycleLength = daysByIndex.keys.size
        if (cycleLength == 0) return todayShiftId
        val candidateShiftIds = daysByIndex.values.flatten()
            .map { it.shiftId }
            .distinct()
            .filterNot { it == todayShiftId }
        // Ties go to the first id in distinct() order. If todayShiftId is null, filterNot has
        // already removed the free-day marker.
        return candidateShiftIds
            .filter { it == null || occurrenceCount(daysByIndex, cycleLength, it) > 1 }
            .minByOrNull { occurrenceCount(daysByIndex, cycleLength, it) }
            ?: todayShiftId
    }

    /**
     * Among the phases matching [todayShiftId], picks the one whose next occurrence of
     * [queryShiftId] after [startEpochDay] is closest to the reported
     * [nextOccurrenceEpochDay].
     */
    suspend fun resolveRotationPhaseByNextOccurrence(
        rotationId: Long,
        startEpochDay: Long,
        todayShiftId: Long?,
        queryShiftId: Long?,
        nextOccurrenceEpochDay: Long,
    ): Int {
        val candidates = candidatesMatchingTodayShift(rotationId, startEpochDay, todayShiftId)
        // No candidates gives phase 0; exactly one needs no comparison.
        if (candidates.size <= 1) return candidates.firstOrNull() ?: 0
        val days = rotationDao.getDaysOnce(rotationId)
        val daysByIndex = days.groupBy { it.dayIndex }
        val cycleLength = daysByIndex.keys.size
        // On equal distances, minByOrNull keeps the first candidate, which is the lowest phase.
        return candidates.minByOrNull { phase ->
            abs(
                nextOccurrenceEpochDayFor(cycleLength, daysByIndex, queryShiftId, startEpochDay, phase) - nextOccurrenceEpochDay,
            )
        } ?: candidates.first()
    }

    private fun nextOccurrenceEpochDayFor(
        cycleLength: Int,
        daysByIndex: Map<Int, List<RotationDayEntity>>,
        queryShiftId: Long?,
        startEpochDay: Long,
        phase: Int,
    ): Long {
        // The loop starts at 1 so today itself is skipped. Going up to cycleLength lets the
        // phase's own index count as the last step. For example, cycle 14, phase 3, with the shift
        // only on index 3, returns startEpochDay + 14.
        for (offset in 1..cycleLength) {
            val shiftIds = daysByIndex[(phase + offset) % cycleLength].orEmpty().map { it.shiftId }
            if (shiftMatchesDay(shiftIds, queryShiftId)) return startEpochDay + offset
        }
        // queryShiftId doesn't occur in this rotation.
        return startEpochDay + cycleLength
    }

    /**
     * Whether a day with [shiftIds] counts as "having" [shiftId]. A day with several shifts
     * matches any of them; a null [shiftId] means the free-day marker, which only matches a
     * day with none.
     */
    private fun shiftMatchesDay(shiftIds: List<Long?>, shiftId: Long?): Boolean =
        if (shiftId == null) shiftIds.all { it == null } else shiftId in shiftIds

    /**
     * Cycle phases that fall on [startEpochDay]'s weekday (see [rotationPhaseCandidates])
     * and whose day matches [todayShiftId]. [todayShiftId] null means free day.
     */
    suspend fun candidatesMatchingTodayShift(
        rotationId: Long,
        startEpochDay: Long,
        todayShiftId: Long?,
    ): List<Int> {
        val days = rotationDao.getDaysOnce(rotationId)
        val daysByIndex = days.groupBy { it.dayIndex }
        val cycleLength = daysByIndex.keys.size
        if (cycleLength == 0) return emptyList()
        val startWeekdayIndex = LocalDate.ofEpochDay(startEpochDay).dayOfWeek.value - 1
        return (0 until cycleLength).filter { candidate ->
            (candidate % 7) == startWeekdayIndex &&
                shiftMatchesDay(daysByIndex[candidate].orEmpty().mapNotNull { it.shiftId }, todayShiftId)
        }
    }

    fun observeCalendarEntries(fromEpochDay: Long, toEpochDay: Long): Flow<List<CalendarEntryEntity>> =
        calendarEntryDao.observeRange(fromEpochDay, toEpochDay)

    suspend fun getCalendarEntriesForDateAndRotation(
        rotationId: Long,
        epochDay: Long,
    ): List<CalendarEntryEntity> =
        calendarEntryDao.getForDate(epochDay, rotationId)

    /**
     * Of the entries returned by the DAO for [rotationId] from [fromEpochDay], the one on the
     * nearest day; with several entries on that day, the one whose shift starts earliest.
     */
    suspend fun getNextCalendarEntryWithShift(rotationId: Long, fromEpochDay: Long): CalendarEntryEntity? {
        val upcoming = calendarEntryDao.getNextWithShift(rotationId, fromEpochDay)
        // All entries for the nearest day
        val nearestDay = upcoming.minOfOrNull { it.dateEpochDay } ?: return null
        // If several entries share the nearest day, an entry with no shift, or whose shift is not
        // found, counts as 00:00 and is picked first.
        val candidates = upcoming.filter { it.dateEpochDay == nearestDay }
        // A single entry is returned without looking up its shift.
        if (candidates.size == 1) return candidates.first()
        // Among those, pick the one with the earliest start time
        return candidates.minByOrNull { entry ->
            val shift = entry.shiftId?.let { shiftDao.getById(it) }
            (shift?.startHour ?: 0) * 60 + (shift?.startMinute ?: 0)
        }
    }

    fun observeAppointments(fromEpochDay: Long, toEpochDay: Long): Flow<List<AppointmentEntity>> =
        appointmentDao.observeRange(fromEpochDay, toEpochDay)

    suspend fun addAppointment(
        title: String,
        location: String,
        description: String,
        startEpochMillis: Long,
        endEpochMillis: Long,
        allDay: Boolean,
        priority: AppointmentPriority = AppointmentPriority.NORMAL,
        reminderMinutesBefore: Int? = null,
        colorArgb: Int = DEFAULT_APPOINTMENT_COLOR_ARGB,
    ): Long {
        val zone = ZoneId.systemDefault()
        val startDay = Instant.ofEpochMilli(startEpochMillis).atZone(zone).toLocalDate().toEpochDay()
        // Both days are taken in the device's current zone at insert time, so a later zone change
        // doesn't move them.
        val endDay = Instant.ofEpochMilli(endEpochMillis).atZone(zone).toLocalDate().toEpochDay()
        val appointment = AppointmentEntity(
            title = title,
            location = location,
            description = description,
            startEpochMillis = startEpochMillis,
            endEpochMillis = endEpochMillis,
            startEpochDay = startDay,
            endEpochDay = maxOf(startDay, endDay),
            allDay = allDay,
            priority = priority.name,
            reminderMinutesBefore = reminderMinutesBefore,
            colorArgb = colorArgb,
        )
        val id = appointmentDao.insert(appointment)
        // The reminder is scheduled only after the insert, because the passed entity's id is still
        // 0 and the generated id must be copied in.
        appointmentReminderScheduler.schedule(appointment.copy(id = id))
        return id
    }

    suspend fun deleteAppointment(appointment: AppointmentEntity) {
        // The reminder is cancelled by id before the row is deleted.
        appointmentReminderScheduler.cancel(appointment.id)
        appointmentDao.delete(appointment)
    }

    fun observeTasks(fromEpochDay: Long, toEpochDay: Long): Flow<List<TaskEntity>> =
        taskDao.observeRange(fromEpochDay, toEpochDay)

    suspend fun addTask(
        title: String,
        notes: String,
        dueEpochDay: Long,
        dueEpochMillis: Long?,
        allDay: Boolean,
    ): Long = taskDao.insert(
        TaskEntity(
            title = title,
            notes = notes,
            dueEpochDay = dueEpochDay,
            dueEpochMillis = dueEpochMillis,
            allDay = allDay,
            colorArgb = DEFAULT_TASK_COLOR_ARGB,
        ),
    )

    suspend fun setTaskCompleted(taskId: Long, completed: Boolean) {
        // An unknown task id is ignored.
        val task = taskDao.getById(taskId) ?: return
        taskDao.update(task.copy(completed = completed))
    }

    suspend fun deleteTask(task: TaskEntity) {
        taskDao.delete(task)
    }

    fun observeManualShifts(fromEpochDay: Long, toEpochDay: Long): Flow<List<ManualShiftEntryEntity>> =
        manualShiftEntryDao.observeRange(fromEpochDay, toEpochDay)

    suspend fun saveManualShiftEntry(jobId: Long, shiftId: Long, dateEpochDay: Long): Long =
        manualShiftEntryDao.insert(ManualShiftEntryEntity(jobId = jobId, shiftId = shiftId, dateEpochDay = dateEpochDay))

    suspend fun deleteManualShiftEntry(entry: ManualShiftEntryEntity) {
        manualShiftEntryDao.delete(entry)
    }

    /**
     * Upcoming shifts, appointments and contact birthdays from today on, flattened into
     * chronological order and limited to [maxItems].
     */
    suspend fun getUpcomingAgenda(maxItems: Int): List<AgendaEntry> = buildAgenda().take(maxItems)

    /**
     * The first [maxShown] agenda entries, plus how many further entries on the same day as
     * the last shown one are cut off (0 if fewer than [maxShown] entries exist).
     */
    suspend fun getUpcomingAgendaForWidget(maxShown: Int): WidgetAgenda {
        val full = buildAgenda()
        val shown = full.take(maxShown)
        // Fewer shown than asked means the full list was exhausted, so nothing can be cut off.
        val hiddenSameDayCount = if (shown.size < maxShown) {
            0
        } else {
            val lastShownDay = shown.last().epochDay
            // Example: maxShown 3 and days [5, 6, 6, 6, 7] show [5, 6, 6]. Day 6 has 3 entries in
            // full and 2 shown, so 1 is hidden.
            full.count { it.epochDay == lastShownDay } - shown.count { it.epochDay == lastShownDay }
        }
        return WidgetAgenda(shown, hiddenSameDayCount)
    }

    private suspend fun buildAgenda(): List<AgendaEntry> {
        // "Today" follows the system default zone, like the appointment day conversion in
        // addAppointment.
        val todayEpochDay = LocalDate.now().toEpochDay()
        // One-time read of the current values.
        val entries = calendarEntryDao.observeRange(
            todayEpochDay,
            todayEpochDay + AGENDA_LOOKAHEAD_DAYS,
        ).first()
        // Shifts are read once into a map instead of one lookup per entry.
        val shiftsById = shiftDao.observeAll().first().associateBy { it.id }
        val appointments = appointmentDao.observeRange(
            todayEpochDay,
            todayEpochDay + AGENDA_LOOKAHEAD_DAYS,
        ).first()

        val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")
        val zone = ZoneId.systemDefault()

        // Free-day entries and entries whose shift no longer exists are left out of the agenda.
        val shiftAgenda = entries.mapNotNull { entry ->
            val shift = entry.shiftId?.let { shiftsById[it] } ?: return@mapNotNull null
            // The time label is zero-padded, so 7:05 shows as "07:05".
            AgendaEntry(
                epochDay = entry.dateEpochDay,
                label = shift.name,
                colorArgb = shift.colorArgb,
                timeLabel = "%02d:%02d".format(shift.startHour, shift.startMinute),
            )
        }
        // An appointment is listed only on its start day, even if it spans several days.
        val appointmentAgenda = appointments.map { appt ->
            AgendaEntry(
                epochDay = appt.startEpochDay,
                label = appt.title,
                colorArgb = appt.colorArgb,
                timeLabel = if (appt.allDay) {
                    null
                } else {
                    // An appointment's time is shown in the system default zone.
                    Instant.ofEpochMilli(appt.startEpochMillis).atZone(zone).toLocalTime().format(timeFormatter)
                },
            )
        }
        val birthdayAgenda = contactBirthdayRepository
            .birthdaysInRange(todayEpochDay, todayEpochDay + AGENDA_LOOKAHEAD_DAYS)
            .map { (occurrenceDate, birthday) ->
                AgendaEntry(
                    epochDay = occurrenceDate.toEpochDay(),
                    label = "\uD83C\uDF82 ${birthday.displayName}",
                    colorArgb = BIRTHDAY_COLOR_ARGB,
                    timeLabel = null,
                )
            }
        // sortedBy is stable, so within one day shifts stay before appointments and appointments
        // before birthdays. Entries are not ordered by time of day.
        return (shiftAgenda + appointmentAgenda + birthdayAgenda).sortedBy { it.epochDay }
    }

    companion object {
        private const val AGENDA_LOOKAHEAD_DAYS = 14L
        const val DEFAULT_APPOINTMENT_COLOR_ARGB = 0xFFFF7043.toInt()
        const val DEFAULT_TASK_COLOR_ARGB = 0xFF33B679.toInt()
    }
}
