package de.bellevan.nocturn.ocr

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import de.bellevan.nocturn.data.db.JobMode

/** One card per parsed row; tapping a card opens it for editing. */
internal fun LazyListScope.scheduleRowItems(
    rows: List<ParsedScheduleRow>,
    viewModel: PhotoImportViewModel,
    editingRow: MutableState<ParsedScheduleRow?>,
) {
    // No item key is given, so items are tracked by position. Each callback captures its row, and
    // toggling sends a copy changing only includeInHourlyEarnings.
    items(rows) { row ->
        ScheduleRowCard(
            row,
            viewModel.jobMode == JobMode.STUDENT,
            { checked -> viewModel.updateRow(row.copy(includeInHourlyEarnings = checked)) },
            { editingRow.value = row },
            { viewModel.removeRow(row) },
        )
    }
}
