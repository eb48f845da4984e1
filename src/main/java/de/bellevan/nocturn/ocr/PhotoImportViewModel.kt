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
import de.bellevan.nocturn.data.db.JobMode
import de.bellevan.nocturn.data.db.LessonEntity
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.repository.CalendarRepository
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class PhotoImportViewModel @Inject constructor(
    private val ocrEngine: TesseractOcrEngine,
    private val calendarRepository: CalendarRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Throws if the "jobId" navigation argument is missing or not a number, so the screen cannot
     * open without a valid job.
     */
    val jobId: Long = checkNotNull(savedStateHandle.get<String>("jobId")).toLong()

    var isProcessing by mutableStateOf(false)
    var errorMessage by mutableStateOf<String?>(null)
    var importFinished by mutableStateOf(false)

    var jobMode by mutableStateOf(JobMode.SHIFT)
        private set

    val rows = mutableStateListOf<ParsedScheduleRow>()

    init {
        viewModelScope.launch {
            val job = calendarRepository.getJob(jobId)
            if (job != null) {
                // An unknown stored mode falls back to SHIFT instead of throwing.
                jobMode = runCatching { JobMode.valueOf(job.mode) }.getOrDefault(JobMode.SHIFT)
            }
        }
    }

    fun processImage(bitmap: Bitmap) {
        viewModelScope.launch {
            isProcessing = true
            errorMessage = null
            val text = ocrEngine.recognize(bitmap)
            val parsed = TimetableTextParser.parse(text)
            if (parsed.isEmpty()) {
                errorMessage = "Es konnten keine Zeiten erkannt werden. Bitte erneut fotografieren (hell, gerade, nur die Tabelle im Bild) oder Einträge manuell anlegen."
            }
            // Runs even when parsing found nothing, so a failed retake also discards the earlier
            // rows and edits.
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
        // Rows are matched by id, not equality, because edits arrive as changed copies; an id no
        // longer present is ignored.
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
    fun confirmImport() {
        viewModelScope.launch {
            val activeRows = rows.filter { it.included }
            // With nothing included, nothing is saved and importFinished stays false.
            if (activeRows.isEmpty()) return@launch
            if (jobMode == JobMode.STUDENT) {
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
                // Student jobs get lessons only; no shifts or rotation are created.
                return@launch
            }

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
            calendarRepository.saveRotation(
                jobId = jobId,
                id = null,
                name = "Foto-Import ${LocalDate.now()}",
                pattern = shiftIds.map { listOf(it) }
            )
            importFinished = true
        }
    }
}
