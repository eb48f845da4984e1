/*
 * Holds the export's date range, layout and format as one immutable state value and runs the
 * export from it. Setters change that state through atomic updates and keep the start date no
 * later than the end date. export() checks the range, marks the work as in progress and calls the
 * export service on a background dispatcher. It then turns the returned files into content URIs.
 * Files and errors stay in the state until the matching consume method clears them.
 */
package de.bellevan.nocturn.export

import android.content.Context
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalendarExportViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val exportService: CalendarExportService,
) : ViewModel() {

    private val _uiState = MutableStateFlow(CalendarExportUiState())
    val uiState: StateFlow<CalendarExportUiState> = _uiState

    fun setStartDate(date: LocalDate) {
        _uiState.update { s ->
            val end = if (date.isAfter(s.endDate)) date else s.endDate
            s.copy(startDate = date, endDate = end)
        }
    }

    fun setEndDate(date: LocalDate) {
        _uiState.update { s ->
            val start = if (date.isBefore(s.startDate)) date else s.startDate
            s.copy(startDate = start, endDate = date)
        }
    }

    fun setLayout(layout: ExportLayout) {
        _uiState.update { it.copy(layout = layout) }
    }

    fun setFormat(format: ExportFormat) {
        _uiState.update { it.copy(format = format) }
    }

    fun consumeExportedFiles() {
        _uiState.update { it.copy(exportedFiles = null) }
    }

    fun consumeError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    fun export() {
        // Snapshot taken once, so setter calls made while the export runs do not change what gets
        // exported.
        val state = _uiState.value
        if (state.endDate.isBefore(state.startDate)) {
            _uiState.update { it.copy(errorMessage = "Enddatum darf nicht vor dem Startdatum liegen.") }
            return
        }
        // A range is rejected only when the end lies past start plus three years; an end exactly
        // three years later is allowed.
        if (state.startDate.plusYears(3).isBefore(state.endDate)) {
            _uiState.update { it.copy(errorMessage = "Der Zeitraum darf höchstens 3 Jahre umfassen.") }
            return
        }

        _uiState.update { it.copy(isExporting = true) }
        viewModelScope.launch {
            // Any thrown exception becomes an error message, and both branches reset isExporting.
            // Rendering, building the PDF and writing the files run off the main thread.
            runCatching {
                withContext(Dispatchers.Default) {
                    exportService.export(state.startDate, state.endDate, state.layout, state.format)
                }
            }.onSuccess { files ->
                val uris = files.map { FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", it) }
                _uiState.update { it.copy(isExporting = false, exportedFiles = uris) }
            }.onFailure { e ->
                _uiState.update { it.copy(isExporting = false, errorMessage = "Export fehlgeschlagen: ${e.message}") }
            }
        }
    }
}
