/*
 * Compose screen for exporting the calendar. It renders the view model's uiState, passes date,
 * layout and format choices back to it, and starts the export. When the view model publishes
 * exported file Uris, a LaunchedEffect hands them to the system share sheet with a MIME type for
 * the chosen format and then calls consumeExportedFiles. A local pickingStart flag decides whether
 * the date dialog is open and which bound it edits. A non-null errorMessage shows an alert until
 * consumeError is called.
 */
package de.bellevan.nocturn.export

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.bellevan.nocturn.calendar.NocturnDatePickerDialog
import java.time.format.DateTimeFormatter

/**
 * Dates show as two-digit day, two-digit month and four-digit year, separated by dots.
 */
private val DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy")

/** Kalender-Export: Zeitraum, Layout und Format wählen, exportieren und die Dateien teilen. */
@Composable
fun CalendarExportScreen(
    onBack: () -> Unit,
    vm: CalendarExportViewModel = hiltViewModel(),
) {
    val state by vm.uiState.collectAsState()
    val context = LocalContext.current
    // true: Startdatum wird gewählt, false: Enddatum, null: kein Dialog
    var pickingStart by remember { mutableStateOf<Boolean?>(null) }

    // Fertige Dateien gehen einmal an das Teilen-Menü; die Uris erlauben dem Empfänger das Lesen.
    LaunchedEffect(state.exportedFiles) {
        // The effect is keyed on the list, so it reruns whenever the list changes. A null list
        // means there is nothing to share, and the effect ends right away.
        val uris = state.exportedFiles ?: return@LaunchedEffect
        val mime = when (state.format) {
            ExportFormat.PDF -> "application/pdf"
            ExportFormat.JPG -> "image/jpeg"
            ExportFormat.PNG -> "image/png"
        }
        // Exactly one Uri goes out with ACTION_SEND. Any other count uses ACTION_SEND_MULTIPLE,
        // which needs an ArrayList, hence the copy.
        val send = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        }
        // The read grant lets the chosen receiver open the content Uris.
        send.setType(mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, "Kalender teilen"))
        // consumeExportedFiles runs only after the chooser has been started, so the list is handed
        // on before the view model is told it was used.
        vm.consumeExportedFiles()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Kalender exportieren") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Zeitraum", style = MaterialTheme.typography.titleMedium)
            OutlinedButton(onClick = { pickingStart = true }, modifier = Modifier.fillMaxWidth()) {
                Text("Von ${state.startDate.format(DATE_FORMAT)}")
            }
            OutlinedButton(onClick = { pickingStart = false }, modifier = Modifier.fillMaxWidth()) {
                Text("Bis ${state.endDate.format(DATE_FORMAT)}")
            }

            Text("Layout", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only two layout chips exist, and each is selected when the state's layout
                // matches it.
                FilterChip(
                    selected = state.layout == ExportLayout.ONE_PAGE_PER_MONTH,
                    onClick = { vm.setLayout(ExportLayout.ONE_PAGE_PER_MONTH) },
                    label = { Text("Eine Seite je Monat") },
                )
                FilterChip(
                    selected = state.layout == ExportLayout.ONE_PAGE_TOTAL,
                    onClick = { vm.setLayout(ExportLayout.ONE_PAGE_TOTAL) },
                    label = { Text("Alles auf einer Seite") },
                )
            }

            Text("Format", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // There is one chip per enum entry, labelled with its name such as PDF, so a new
                // ExportFormat gets a chip with no change here.
                ExportFormat.entries.forEach { format ->
                    FilterChip(
                        selected = state.format == format,
                        onClick = { vm.setFormat(format) },
                        label = { Text(format.name) },
                    )
                }
            }

            // The button is disabled while an export runs so a second tap cannot start another.
            // Meanwhile a spinner replaces the label.
            Button(
                onClick = vm::export,
                enabled = !state.isExporting,
                modifier = Modifier.fillMaxWidth(),
            ) {
                if (state.isExporting) CircularProgressIndicator(modifier = Modifier.size(20.dp))
                else Text("Exportieren")
            }
        }
    }

    // The dialog opens on the bound being edited. Confirming or dismissing sets pickingStart back
    // to null, which closes it.
    pickingStart?.let { start ->
        NocturnDatePickerDialog(
            initialDate = if (start) state.startDate else state.endDate,
            onConfirm = { date ->
                if (start) vm.setStartDate(date) else vm.setEndDate(date)
                pickingStart = null
            },
            onDismiss = { pickingStart = null },
        )
    }

    // Both dismissing and OK call consumeError, and the alert stays as long as errorMessage is
    // non-null.
    state.errorMessage?.let { message ->
        AlertDialog(
            onDismissRequest = vm::consumeError,
            confirmButton = { TextButton(onClick = vm::consumeError) { Text("OK") } },
            title = { Text("Export") },
            text = { Text(message) },
        )
    }
}
