package de.bellevan.nocturn.export

import android.net.Uri
import java.time.LocalDate

/**
 * UI-State des Kalender-Exports. Standard: Zeitraum von heute bis in einem Monat,
 * eine Seite je Monat, Format PDF.
 */
data class CalendarExportUiState(
    val startDate: LocalDate = LocalDate.now(),
    val endDate: LocalDate = LocalDate.now().plusMonths(1),
    val layout: ExportLayout = ExportLayout.ONE_PAGE_PER_MONTH,
    val format: ExportFormat = ExportFormat.PDF,
    val isExporting: Boolean = false,
    val errorMessage: String? = null,
    /**
     * Uris der exportierten Dateien; null, solange keine vorliegen.
     */
    val exportedFiles: List<Uri>? = null,
)
