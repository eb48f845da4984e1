/*
 * Builds the add-shift-entry form as one Compose column: a tappable date row, a job dropdown, a
 * shift dropdown, and cancel and save buttons. All state lives in State and MutableState holders
 * passed in by the caller. This code only reads them or flips their flags, and hands the dropdown
 * bodies to JobMenuContent and ShiftMenuContent. Tapping the date row only sets editingDate, and
 * the caller shows whatever picker reacts to it. Saving passes the chosen job, shift and epoch day
 * to the view model, together with onSaved.
 */
package de.bellevan.nocturn.calendar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.ShiftEntity

/**
 * Holds no state of its own: every field is a holder the caller created, so changing their values
 * from outside recomposes this form.
 */
class AddShiftEntryScreenContent(
    private val selectedJobId: State<Long?>,
    private val editingDate: MutableState<Boolean>,
    private val epochDay: MutableState<Long>,
    private val jobMenuExpanded: MutableState<Boolean>,
    private val jobs: State<List<JobEntity>>,
    private val viewModel: AddShiftEntryViewModel,
    private val selectedShiftId: MutableState<Long?>,
    private val shiftMenuExpanded: MutableState<Boolean>,
    private val shifts: State<List<ShiftEntity>>,
    private val onCancelled: () -> Unit,
    private val onSaved: () -> Unit
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { editingDate.value = true },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Datum", Modifier.weight(1f))
                // Formats as day.month.year, so an epochDay of 0 shows as 01.01.1970.
                val f = java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy")
                Text(
                    java.time.LocalDate.ofEpochDay(epochDay.value).format(f),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            ExposedDropdownMenuBox(
                expanded = jobMenuExpanded.value,
                onExpandedChange = { jobMenuExpanded.value = it }
            ) {
                JobMenuContent(
                    jobs = jobs,
                    selectedJobId = selectedJobId,
                    jobMenuExpanded = jobMenuExpanded,
                    viewModel = viewModel,
                    selectedShiftId = selectedShiftId
                )
            }
            ExposedDropdownMenuBox(
                expanded = shiftMenuExpanded.value,
                onExpandedChange = { if (selectedJobId.value != null) shiftMenuExpanded.value = it }
            ) {
                ShiftMenuContent(
                    shifts = shifts,
                    selectedShiftId = selectedShiftId,
                    selectedJobId = selectedJobId,
                    shiftMenuExpanded = shiftMenuExpanded
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                TextButton(onClick = onCancelled) { Text("Abbrechen") }
                // The lambda reads each holder's value at click time, not when it is built. The
                // cached lambda therefore still sees the current date and shift even though those
                // holders are not remember keys.
                val onSave = remember(selectedJobId, viewModel, onSaved) {
                    {
                        val jobId = selectedJobId.value
                        val shiftId = selectedShiftId.value
                        // This mirrors the button's enabled rule and keeps save from ever
                        // receiving a null id.
                        if (jobId != null && shiftId != null) {
                            viewModel.save(jobId, shiftId, epochDay.value, onSaved)
                        }
                    }
                }
                TextButton(
                    onClick = onSave,
                    enabled = selectedJobId.value != null && selectedShiftId.value != null
                ) { Text("Speichern") }
            }
        }
    }
}
