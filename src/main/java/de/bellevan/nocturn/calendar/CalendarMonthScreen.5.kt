package de.bellevan.nocturn.calendar

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.bellevan.nocturn.data.db.ShiftEntity
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

data class RotationNextOccurrenceQueryState(
    val rotation: RotationEntity,
    val startDate: LocalDate,
)

@Composable
private fun RotationNextOccurrenceDateDialog(
    state: RotationNextOccurrenceQueryState,
    onConfirm: (LocalDate) -> Unit,
    onDismiss: () -> Unit,
) {
    /**
     * DatePicker reports its selection as UTC-midnight millis, so both directions convert in UTC;
     * any other zone could move the chosen day by one.
     */
    val zoneId = remember { ZoneId.of("UTC") }
    /**
     * The dialog opens on the day after the start date; it is recomputed only when that start date
     * changes.
     */
    val minDate = remember(state.startDate) { state.startDate.plusDays(1) }
    val initialMillis = remember(minDate) {
        minDate.atStartOfDay(zoneId).toInstant().toEpochMilli()
    }
    val pickerState = rememberDatePickerState(initialSelectedDateMillis = initialMillis)
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val millis = pickerState.selectedDateMillis
                    val selectedDate = Instant.ofEpochMilli(millis ?: initialMillis)
                        .atZone(zoneId)
                        .toLocalDate()
                    onConfirm(selectedDate)
                }
            ) {
                Text(UiStrings.CALENDAR_PREVIEW_USE_START_DATE)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(UiStrings.BUTTON_CANCEL)
            }
        }
    ) {
        DatePicker(
            state = pickerState,
            title = {
                Text(text = state.startDate.toString())
            }
        )
    }
}

@Composable
private fun ShiftChipRow(
    shifts: List<ShiftEntity?>,
    selectedId: Long?,
    selectionActive: Boolean,
    onShiftSelected: (Long?) -> Unit,
    counts: Map<Long, Int> = emptyMap()
) {
    // Chips are top-aligned; a label may carry a second line with the day count.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        shifts.forEach { shift ->
            val count = counts[shift?.id]
            // With selection inactive, no chip is highlighted. With it active, a null selectedId
            // highlights the "Frei" chip.
            val selected = selectionActive && selectedId == shift?.id
            FilterChip(
                selected = selected,
                onClick = { onShiftSelected(shift?.id) },
                label = {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = shift?.name ?: "Frei"
                        )
                        // A second line appears only for shifts present in counts; exactly 1 reads
                        // "1 Tag", 3 reads "3 Tage".
                        if (count != null) {
                            Text(
                                text = if (count == 1) "1 Tag" else "$count Tage",
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
            )
        }
    }
}
