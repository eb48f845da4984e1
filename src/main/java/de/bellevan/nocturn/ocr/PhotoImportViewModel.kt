/*
 * Turns a photographed timetable into editable rows and saves them to the calendar. processImage
 * runs OCR and the parser, then replaces the rows with coloured copies. The screen edits those
 * rows through updateRow, removeRow and the public state fields. save writes the included rows to
 * the target job: student jobs get weekly lessons, while other jobs get shifts plus a new
 * rotation, after the job's earlier rotations are trimmed or deleted as orphanStrategy says. The
 * init block loads jobMode asynchronously, so jobMode reads SHIFT until that load finishes.
 */
package de.bellevan.nocturn.ocr

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.bellevan.nocturn.calendar.SHIFT_COLOR_PALETTE
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.JobMode
import de.bellevan.nocturn.data.db.LessonEntity
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.repository.CalendarRepository
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Marks an error that is the empty OCR result; the screen shows its own text for it. */
const val OCR_NO_TEXT = "ocr_no_text"

/** Colours the rows and the edit dialog offer, the shift palette as ARGB. */
val AutoTagPalette: List<Int> = SHIFT_COLOR_PALETTE.map { it.toArgb() }

/** What happens to the job's earlier calendar days when the import is saved. */
enum class OrphanStrategy { KEEP_UNTIL_COMPLETED, KEEP_UNTIL_DATE, NONE }

/**
 * JobMode.valueOf throws on an unknown mode string, and runCatching turns that into the SHIFT
 * fallback.
 */
val JobEntity.kind: JobMode get() = runCatching { JobMode.valueOf(mode) }.getOrDefault(JobMode.SHIFT)
val JobEntity.title: String get() = name

@HiltViewModel
class PhotoImportViewModel @Inject constructor(
    private val ocrEngine: TesseractOcrEngine,
    private val calendarRepository: CalendarRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * The navigation argument arrives as a string: a missing argument fails checkNotNull, and a
     * non-numeric one makes toLong throw NumberFormatException.
     */
    val jobId: Long = checkNotNull(savedStateHandle.get<String>("jobId")).toLong()

    var isProcessing by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    var importFinished by mutableStateOf(false)
    var isGridDocument by mutableStateOf(false)
    var hasUnsupportedMarkers by mutableStateOf(false)
    var isBiweekly by mutableStateOf(false)
    var orphanStrategy by mutableStateOf(OrphanStrategy.KEEP_UNTIL_COMPLETED)
    /** ISO date (yyyy-MM-dd) up to which earlier days are kept with [OrphanStrategy.KEEP_UNTIL_DATE]. */
    var orphanUntilDate by mutableStateOf<String?>(null)
    var showDatePicker by mutableStateOf(false)
    /** Another job the import is saved to instead of this one. */
    var linkAnchorId by mutableStateOf<Long?>(null)
    /**
     * linkAnchorId only takes effect in save while this flag is true.
     */
    var useLinkAnchor by mutableStateOf(false)
    /**
     * In save this clears the target job's lessons for student jobs, or deletes its earlier
     * rotations for shift jobs.
     */
    var replaceExisting by mutableStateOf(false)
    var jobs by mutableStateOf<List<JobEntity>>(emptyList())
        private set

    var jobMode by mutableStateOf(JobMode.SHIFT)
        private set

    val rows = mutableStateListOf<ParsedScheduleRow>()

    init {
        viewModelScope.launch {
            val job = calendarRepository.getJob(jobId)
            if (job != null) {
                // Uses the same fallback to SHIFT as the kind extension; a missing job leaves the
                // default SHIFT.
                jobMode = runCatching { JobMode.valueOf(job.mode) }.getOrDefault(JobMode.SHIFT)
            }
            // Only the first emitted list is taken, and it leaves out this job, so jobs added
            // later don't show up here.
            jobs = calendarRepository.observeJobs().first().filter { it.id != jobId }
        }
    }

    fun processImage(bitmap: Bitmap) {
        viewModelScope.launch {
            isProcessing = true
            error = null
            val text = ocrEngine.recognize(bitmap)
            val parsed = TimetableTextParser.parse(text)
            isGridDocument = TimetableTextParser.isGrid(text)
            // The marker check and the grid check read the raw text, not the parsed rows.
            hasUnsupportedMarkers = TimetableTextParser.hasUnsupportedMarkers(text)
            // With such markers the earlier days may not be dropped.
            if (hasUnsupportedMarkers && orphanStrategy == OrphanStrategy.NONE) orphanStrategy = OrphanStrategy.KEEP_UNTIL_COMPLETED
            // Blank text gets the OCR_NO_TEXT marker. Non-blank text with no parsed rows gets a
            // literal message instead.
            if (text.isBlank()) {
                error = OCR_NO_TEXT
            } else if (parsed.isEmpty()) {
                error = "Es konnten keine Zeiten erkannt werden. Bitte erneut fotografieren (hell, gerade, nur die Tabelle im Bild) oder Einträge manuell anlegen."
            }
            // The rows are cleared even when an error was set, so a failed retake discards the
            // earlier result.
            rows.clear()
            rows.addAll(
                parsed.mapIndexed { index, row ->
                    row.copy(colorArgb = SHIFT_COLOR_PALETTE[index % SHIFT_COLOR_PALETTE.size].toArgb())
                }
            )
            isProcessing = false
        }
    }

    fun updateRow(updated: ParsedScheduleRow) {
        // Rows are matched by id, and an update for an id that isn't in the list is ignored.
        val index = rows.indexOfFirst { it.id == updated.id }
        if (index >= 0) rows[index] = updated
    }

    fun removeRow(row: ParsedScheduleRow) {
        rows.removeAll { it.id == row.id }
    }

    /**
     * Student-Jobs: direkt als wöchentlicher Stundenplan-Eintrag (ohne Rotation).
     * Schicht-Jobs: als Schichten + Rotation.
     */
    fun save() {
        viewModelScope.launch {
            // Excluded rows are skipped. With no included rows, nothing is saved and
            // importFinished stays false.
            val activeRows = rows.filter { it.included }
            if (activeRows.isEmpty()) return@launch
            // The anchor is used only when useLinkAnchor is set and linkAnchorId isn't null;
            // otherwise this local falls back to the screen's own jobId.
            val jobId = linkAnchorId?.takeIf { useLinkAnchor } ?: jobId
            if (jobMode == JobMode.STUDENT) {
                if (replaceExisting) {
                    // Every existing lesson of the target job is deleted before the new lessons
                    // are written.
                    calendarRepository.observeLessonsForJob(jobId).first().forEach { calendarRepository.deleteLesson(it) }
                }
                activeRows.forEach { parsed ->
                    calendarRepository.saveLesson(
                        LessonEntity(
                            jobId = jobId,
                            weekday = parsed.weekday,
                            name = parsed.label,
                            colorArgb = parsed.colorArgb,
                            startHour = parsed.startHour,
                            startMinute = parsed.startMinute,
                            durationMinutes = parsed.durationMinutes
                        )
                    )
                }
                importFinished = true
                return@launch
            }

            // The ids returned by saveShift keep the row order, and that order becomes the order
            // of days in the rotation.
            val shiftIds = activeRows.map { parsed ->
                calendarRepository.saveShift(
                    ShiftEntity(
                        jobId = jobId,
                        name = parsed.label,
                        colorArgb = parsed.colorArgb,
                        startHour = parsed.startHour,
                        startMinute = parsed.startMinute,
                        durationMinutes = parsed.durationMinutes
                    )
                )
            }
            // Earlier rotations keep their calendar days until they run out, up to the chosen date, or
            // until yesterday; replacing removes the rotations themselves.
            val keepUntil = when (orphanStrategy) {
                OrphanStrategy.KEEP_UNTIL_COMPLETED -> null
                // A missing date gives null, which behaves like KEEP_UNTIL_COMPLETED.
                OrphanStrategy.KEEP_UNTIL_DATE -> orphanUntilDate?.let { LocalDate.parse(it) }
                // NONE keeps the old days only up to yesterday.
                OrphanStrategy.NONE -> LocalDate.now().minusDays(1)
            }
            calendarRepository.observeRotationsForJob(jobId).first().forEach { old ->
                if (keepUntil != null) calendarRepository.removeRotationEntriesFrom(old.id, keepUntil.toEpochDay() + 1)
                // Deletion happens after the trimming, so with replaceExisting the old rotation
                // goes away entirely.
                if (replaceExisting) calendarRepository.deleteRotation(old)
            }
            // Each shift fills one cycle day, so shifts a, b, c give [[a],[b],[c]]. In the
            // two-weekly rhythm this becomes [[a],[b],[c],[],[],[]].
            val pattern = shiftIds.map { listOf(it) }
            calendarRepository.saveRotation(
                jobId = jobId,
                rotationId = null,
                name = "Foto-Import ${LocalDate.now()}",
                // In the two-weekly rhythm every second round of the cycle stays free.
                dayShiftIds = if (isBiweekly) pattern + pattern.map { emptyList() } else pattern
            )
            // Set only after all the writes above have run, so the screen can treat it as
            // completion.
            importFinished = true
        }
    }
}
