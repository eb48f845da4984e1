/*
 * Screen for entering a single shift of a job on a chosen date. The date, the open menus and the
 * chosen shift live in remembered state here. The job list, the selected job and that job's shifts
 * come from AddShiftEntryViewModel flows, and picking a job goes to the view model through
 * selectJob. The two menu extensions draw read-only fields inside an exposed dropdown box.
 * Cancelling returns via onBack, and a save leaves via onClose.
 */
package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.ShiftEntity
import java.time.LocalDate

/** Enters one shift of a job on a date (a manual shift entry). */
@Composable
fun AddShiftEntryScreen(
    initialDate: Long,
    onBack: () -> Unit,
    onClose: () -> Unit,
    viewModel: AddShiftEntryViewModel = hiltViewModel(),
) {
    // The date is kept as an epoch day and starts at initialDate; the picker converts it to and
    // from LocalDate.
    val epochDay = remember { mutableLongStateOf(initialDate) }
    val editingDate = remember { mutableStateOf(false) }
    val jobMenuExpanded = remember { mutableStateOf(false) }
    val shiftMenuExpanded = remember { mutableStateOf(false) }
    // The shift choice stays local, while the job choice is held by the view model and read back
    // through selectedJobId.
    val selectedShiftId = remember { mutableStateOf<Long?>(null) }
    val jobs = viewModel.jobs.collectAsState()
    val selectedJobId = viewModel.selectedJobId.collectAsState()
    val shifts = viewModel.shiftsForSelectedJob.collectAsState()
    Scaffold(
        topBar = { TopAppBar(title = { Text("Schicht eintragen") }, navigationIcon = { NavigationIconContent(onBack)() }) },
    ) { padding ->
        AddShiftEntryScreenContent(
            selectedJobId, editingDate, epochDay, jobMenuExpanded, jobs, viewModel,
            selectedShiftId, shiftMenuExpanded, shifts, onCancelled = onBack, onSaved = onClose,
        )(padding)
    }
    // Confirming writes the picked day back as an epoch day and closes the picker; dismissing
    // leaves the date unchanged.
    if (editingDate.value) {
        NocturnDatePickerDialog(
            initialDate = LocalDate.ofEpochDay(epochDay.value),
            onConfirm = { epochDay.value = it.toEpochDay(); editingDate.value = false },
            onDismiss = { editingDate.value = false },
        )
    }
}

/** Job field and menu; picking another job clears the chosen shift. */
@Composable
internal fun ExposedDropdownMenuBoxScope.JobMenuContent(
    jobs: State<List<JobEntity>>,
    selectedJobId: State<Long?>,
    jobMenuExpanded: MutableState<Boolean>,
    viewModel: AddShiftEntryViewModel,
    selectedShiftId: MutableState<Long?>,
) {
    // Shows the selected job's name, or an empty field when nothing is chosen or the id is not in
    // the current list.
    MenuField("Job", jobs.value.find { it.id == selectedJobId.value }?.name, jobMenuExpanded.value)
    ExposedDropdownMenu(expanded = jobMenuExpanded.value, onDismissRequest = { jobMenuExpanded.value = false }) {
        jobs.value.forEach { job ->
            DropdownMenuItem(text = { Text(job.name) }, onClick = {
                viewModel.selectJob(job.id)
                selectedShiftId.value = null
                jobMenuExpanded.value = false
            })
        }
    }
}

/** Shift field and menu over the selected job's shifts. */
@Composable
internal fun ExposedDropdownMenuBoxScope.ShiftMenuContent(
    shifts: State<List<ShiftEntity>>,
    selectedShiftId: MutableState<Long?>,
    selectedJobId: State<Long?>,
    shiftMenuExpanded: MutableState<Boolean>,
) {
    // The shift field is disabled while no job is selected, and a shift id missing from the list
    // shows as an empty field.
    MenuField("Schicht", shifts.value.find { it.id == selectedShiftId.value }?.name, shiftMenuExpanded.value, selectedJobId.value != null)
    ExposedDropdownMenu(expanded = shiftMenuExpanded.value, onDismissRequest = { shiftMenuExpanded.value = false }) {
        shifts.value.forEach { shift ->
            DropdownMenuItem(text = { Text(shift.name) }, onClick = {
                selectedShiftId.value = shift.id
                shiftMenuExpanded.value = false
            })
        }
    }
}

@Composable
private fun ExposedDropdownMenuBoxScope.MenuField(label: String, value: String?, expanded: Boolean, enabled: Boolean = true) {
    // onValueChange ignores input and readOnly blocks typing, so the value changes only through
    // the menus; menuAnchor ties the field to the dropdown box so a tap toggles the menu.
    OutlinedTextField(
        value = value ?: "",
        onValueChange = {},
        readOnly = true,
        enabled = enabled,
        label = { Text(label) },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
        modifier = Modifier.menuAnchor().fillMaxWidth(),
    )
}
