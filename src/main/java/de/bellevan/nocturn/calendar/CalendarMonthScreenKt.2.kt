package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.JobMode

/**
 * Lets the user pick a job for a new rotation or timetable, or create one first. The dialog never
 * hides itself, so the caller must stop showing it after any callback.
 */
@Composable
fun RotationEntryPickerDialog(
    jobs: List<JobEntity>,
    onPickExistingJob: (JobEntity) -> Unit,
    onCreateJob: (name: String, mode: JobMode) -> Unit,
    onDismiss: () -> Unit,
) {
    // Anlege-Formular direkt zeigen, wenn noch keine Jobs existieren.
    var showCreateForm by remember { mutableStateOf(jobs.isEmpty()) }
    // Form state starts fresh each time the dialog enters composition; it is not kept after
    // dismissal.
    var newJobName by remember { mutableStateOf("") }
    var newJobMode by remember { mutableStateOf(JobMode.SHIFT) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (showCreateForm) {
                // Only the create form has a confirm button; picking a listed job calls back at
                // once. The button stays disabled while the name is blank, so the trimmed name
                // passed on is never empty.
                TextButton(
                    onClick = { onCreateJob(newJobName.trim(), newJobMode) },
                    enabled = newJobName.isNotBlank(),
                ) { Text("Anlegen und weiter") }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Abbrechen") } },
        title = { Text("Rotation oder Stundenplan") },
        text = {
            if (showCreateForm) {
                Column {
                    Text(
                        text = "Rotationen und Stundenpläne gehören zu einem Job. Lege dafür " +
                            "zuerst einen an:",
                        modifier = Modifier.padding(bottom = 8.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    OutlinedTextField(
                        value = newJobName,
                        onValueChange = { newJobName = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Name des Jobs") },
                        singleLine = true,
                    )
                    Spacer(Modifier.height(12.dp))
                    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                        // Segment order follows the enum order, and itemShape rounds only the
                        // outer ends of the first and last segments.
                        JobMode.entries.forEachIndexed { index, mode ->
                            SegmentedButton(
                                selected = newJobMode == mode,
                                onClick = { newJobMode = mode },
                                shape = SegmentedButtonDefaults.itemShape(index, JobMode.entries.size),
                            ) { Text(mode.name) }
                        }
                    }
                }
            } else {
                Column {
                    Text(
                        text = "Für welchen Job soll eine Rotation oder ein Stundenplan angelegt werden?",
                        modifier = Modifier.padding(bottom = 8.dp),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    jobs.forEach { job ->
                        TextButton(
                            onClick = { onPickExistingJob(job) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(job.name)
                        }
                    }
                    // Switching to the create form is one-way: no control leads back to the list,
                    // leaving only create or cancel.
                    TextButton(
                        onClick = { showCreateForm = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Neuen Job anlegen …") }
                }
            }
        },
    )
}
