/*
 * Lists the jobs from JobListViewModel and lets the user open, add or delete them. Each card
 * reports its job's id and name through onJobClick, and the delete button goes through the view
 * model. The add button opens a name dialog, and the single nullable newName holds both whether
 * that dialog is open and its text.
 */
package de.bellevan.nocturn.calendar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.bellevan.nocturn.data.db.JobMode

/** Calendar templates: the jobs, each opening its detail; add and delete. */
@Composable
fun JobListScreen(
    onJobClick: (Long, String) -> Unit,
    onBack: () -> Unit,
    model: JobListViewModel = hiltViewModel(),
) {
    // Collected as state, so the list recomposes whenever the view model's job flow emits.
    val jobs by model.jobs.collectAsState()
    // Null while the add dialog is closed, otherwise the name typed so far.
    var newName by remember { mutableStateOf<String?>(null) }
    // The floating button sets newName to an empty string, which opens the dialog with a blank
    // field.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Kalendervorlagen") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück") }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { newName = "" }) { Icon(Icons.Default.Add, contentDescription = "Job hinzufügen") }
        },
    ) { padding ->
        if (jobs.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) { Text("Noch kein Job angelegt") }
        } else {
            LazyColumn(
                Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Rows are keyed by job id, so after a delete no other row takes over the removed
                // row's state; LazyColumn needs these ids to be unique in the list.
                items(jobs, key = { it.id }) { job ->
                    Card(Modifier.fillMaxWidth().clickable { onJobClick(job.id, job.name) }) {
                        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(job.name, style = MaterialTheme.typography.titleMedium)
                                // The stored mode is compared to the JobMode name; any other
                                // value, including an unknown one, is labelled Schichtarbeit.
                                Text(
                                    if (job.mode == JobMode.STUDENT.name) "Schule / Uni" else "Schichtarbeit",
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                            // Deletes at once through the view model, with no confirmation step.
                            IconButton(onClick = { model.deleteJob(job) }) { Icon(Icons.Default.Delete, contentDescription = "Löschen") }
                        }
                    }
                }
            }
        }
    }
    // While newName is non-null, typing writes back into it, so the field shows the current text
    // on each recomposition. Anlegen passes the text as typed and closes the dialog at once.
    // Dismissing or Abbrechen just drop the text.
    newName?.let { name ->
        AlertDialog(
            onDismissRequest = { newName = null },
            title = { Text("Neuer Job") },
            text = {
                OutlinedTextField(value = name, onValueChange = { newName = it }, label = { Text("Name") }, singleLine = true)
            },
            confirmButton = { TextButton(onClick = { model.addJob(name); newName = null }) { Text("Anlegen") } },
            dismissButton = { TextButton(onClick = { newName = null }) { Text("Abbrechen") } },
        )
    }
}
