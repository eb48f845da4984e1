/*
 * Captures a photo of a schedule, passes the decoded bitmap to PhotoImportViewModel, and lets the
 * user review, edit, include or delete the resulting rows and choose save options before calling
 * save. PhotoImportScreen keeps only UI-local state: the pending capture URI and the row being
 * edited. Everything else lives on the view model, whose fields the screen both reads and writes
 * directly, so each change recomposes the list. A capture runs as follows: createCaptureUri builds
 * a FileProvider URI, the camera writes to it, and the result callback decodes the image and calls
 * processImage. ScheduleRowCard renders each row, ScheduleRowEditDialog returns an edited copy
 * through updateRow, and ToggleRow serves as the option control throughout.
 */
package de.bellevan.nocturn.ocr

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import de.bellevan.nocturn.R
import de.bellevan.nocturn.alarm.NocturnTimePickerDialog
import de.bellevan.nocturn.calendar.NocturnDatePickerDialog
import de.bellevan.nocturn.data.db.JobMode
import java.io.File
import java.time.LocalDate

/**
 * Weekday values index into this list, Monday-first from "Mo" at 0 to "So" at 6, so a row's
 * weekday must lie in 0..6 for the card and the edit dialog to show it.
 */
private val WEEKDAY_LABELS = listOf("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So")

/**
 * Photo-based schedule import.
 *
 * Flow: take a photo with the camera → the view model recognizes and parses it into rows →
 * user reviews/edits rows in the preview card list before saving.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhotoImportScreen(
    onBack: () -> Unit,
    model: PhotoImportViewModel = hiltViewModel(),
) {
    // Needed outside composition too: the capture button uses it to build the URI, and the camera
    // callback uses it to open the image stream.
    val context = LocalContext.current
    // Holds the URI given to the last launch, because the TakePicture callback only receives a
    // success flag and must look the file up here.
    val captureUri = remember { mutableStateOf<Uri?>(null) }
    // The row currently open in the edit dialog, or null when no dialog is shown; a card tap sets
    // it, and confirm or dismiss clears it.
    val editingRow = remember { mutableStateOf<ParsedScheduleRow?>(null) }

    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        val uri = captureUri.value
        // A cancelled capture (success false) or a missing URI does nothing, leaving rows and
        // error unchanged.
        if (success && uri != null) {
            // openInputStream may return null, and decodeStream returns null for an undecodable
            // image; either way the ?. chain and the check below skip processImage without any
            // message.
            val bitmap = context.contentResolver.openInputStream(uri)
                ?.use { BitmapFactory.decodeStream(it) }
            if (bitmap != null) model.processImage(bitmap)
        }
    }

    // Keyed on the flag, so the effect reruns whenever importFinished changes, and it leaves the
    // screen only once the value is true.
    LaunchedEffect(model.importFinished) {
        if (model.importFinished) onBack()
    }

    // Saving needs an included row and no processing in progress. KEEP_UNTIL_DATE also needs a
    // non-blank date. KEEP_UNTIL_COMPLETED with useLinkAnchor also needs a chosen anchor. For
    // example, KEEP_UNTIL_DATE with orphanUntilDate "" keeps both save buttons disabled.
    val canSave = model.rows.any { it.included } && !model.isProcessing &&
        (model.orphanStrategy != OrphanStrategy.KEEP_UNTIL_DATE ||
            !model.orphanUntilDate.isNullOrBlank()) &&
        (model.orphanStrategy != OrphanStrategy.KEEP_UNTIL_COMPLETED ||
            !model.useLinkAnchor || model.linkAnchorId != null)

    // The top-bar save and the bottom save button share canSave, so both are enabled or disabled
    // together.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.photo_import_title)) },
                navigationIcon = { TextButton(onClick = onBack) { Text(stringResource(R.string.cancel_action)) } },
                actions = {
                    TextButton(
                        onClick = { model.save() },
                        enabled = canSave,
                    ) {
                        Text(stringResource(R.string.save_selected))
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                // A fresh URI is made on each tap and stored before launch, so the callback reads
                // the same URI the camera writes to.
                Button(
                    onClick = {
                        val uri = createCaptureUri(context)
                        captureUri.value = uri
                        cameraLauncher.launch(uri)
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(stringResource(R.string.take_photo)) }
            }

            if (model.isProcessing) {
                item { Text(stringResource(R.string.ocr_processing)) }
            }
            // OCR_NO_TEXT is a sentinel that is swapped for the localized message; any other error
            // string is shown unchanged.
            model.error?.let { msg ->
                item {
                    Text(
                        if (msg == OCR_NO_TEXT) stringResource(R.string.ocr_no_text) else msg,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }

            if (model.rows.isNotEmpty()) {
                item {
                    Text(
                        stringResource(R.string.ocr_rows_found, model.rows.size),
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
                // The grid hint appears only in student mode, where rows carry weekdays.
                if (model.jobMode == JobMode.STUDENT && model.isGridDocument) {
                    item {
                        Text(
                            stringResource(R.string.ocr_grid_detected),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
                // Keys are list positions; the callbacks capture this composition's row and act on
                // it by id.
                items(model.rows.withIndex().toList(), key = { it.index }) { (index, row) ->
                    ScheduleRowCard(
                        row = row,
                        isStudentMode = model.jobMode == JobMode.STUDENT,
                        onToggleIncluded = { checked ->
                            model.updateRow(row.copy(included = checked))
                        },
                        onClick = { editingRow.value = row },
                        onDelete = { model.removeRow(row) },
                    )
                }
            }

            // The rhythm, orphan, replace and save controls appear only while at least one row is
            // included; unchecking every row hides them.
            if (model.rows.any { it.included }) {
                item { HorizontalDivider() }
                item {
                    Text(stringResource(R.string.rhythm_label), style = MaterialTheme.typography.titleSmall)
                }
                item {
                    // Both rhythm handlers ignore the toggled value and set a fixed one, so
                    // tapping the already selected option keeps it selected, giving radio
                    // behaviour.
                    ToggleRow(stringResource(R.string.rhythm_weekly), !model.isBiweekly) { model.isBiweekly = false }
                }
                item {
                    ToggleRow(stringResource(R.string.rhythm_biweekly), model.isBiweekly) { model.isBiweekly = true }
                }

                item {
                    Text(stringResource(R.string.orphan_label), style = MaterialTheme.typography.titleSmall)
                }
                item {
                    ToggleRow(stringResource(R.string.orphan_keep), model.orphanStrategy == OrphanStrategy.KEEP_UNTIL_COMPLETED) {
                        model.orphanStrategy = OrphanStrategy.KEEP_UNTIL_COMPLETED
                    }
                }
                item {
                    ToggleRow(stringResource(R.string.orphan_after_date), model.orphanStrategy == OrphanStrategy.KEEP_UNTIL_DATE) {
                        model.orphanStrategy = OrphanStrategy.KEEP_UNTIL_DATE
                    }
                }
                // The date button exists only for KEEP_UNTIL_DATE. Until a date is picked it shows
                // the choose-date prompt, and canSave stays false.
                if (model.orphanStrategy == OrphanStrategy.KEEP_UNTIL_DATE) {
                    item {
                        val isoDate = model.orphanUntilDate?.takeIf { it.isNotBlank() }
                        Button(onClick = { model.showDatePicker = true }, modifier = Modifier.fillMaxWidth()) {
                            Text(isoDate ?: stringResource(R.string.choose_date))
                        }
                    }
                }
                item {
                    // With unsupported markers present, NONE is disabled so it cannot be picked,
                    // and the red hint below explains why; a NONE chosen earlier stays marked.
                    val hasConflict = model.hasUnsupportedMarkers
                    ToggleRow(
                        stringResource(R.string.orphan_none),
                        model.orphanStrategy == OrphanStrategy.NONE,
                        enabled = !hasConflict,
                    ) { model.orphanStrategy = OrphanStrategy.NONE }
                    if (hasConflict) {
                        Text(
                            stringResource(R.string.ocr_detected_markers),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                }
                if (model.orphanStrategy == OrphanStrategy.KEEP_UNTIL_COMPLETED) {
                    // Once linking is turned on, the toggle shows as selected and the job chips
                    // appear, so an anchor can be chosen.
                    val selected = model.useLinkAnchor
                    // Turning linking on also clears replaceExisting. The handler always sets
                    // true, so tapping it again does not turn linking off.
                    item {
                        ToggleRow(stringResource(R.string.orphan_link_missing), selected) {
                            model.useLinkAnchor = true
                            model.replaceExisting = false
                        }
                    }
                    if (selected) {
                        item {
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Chips are keyed by job id. Picking a non-student job clears
                                // replaceExisting again, while a student job leaves it as the user
                                // set it. For example, with replace on, tapping a non-student job
                                // turns replace off.
                                items(model.jobs, key = { it.id }) { job ->
                                    val isSelected = model.linkAnchorId == job.id
                                    FilterChip(
                                        selected = isSelected,
                                        onClick = {
                                            model.linkAnchorId = job.id
                                            model.useLinkAnchor = true
                                            if (job.kind != JobMode.STUDENT) model.replaceExisting = false
                                        },
                                        label = { Text(job.title) },
                                    )
                                }
                            }
                        }
                    }
                }

                item {
                    // Unlike the radio-style rows above, this handler passes the toggled value
                    // through, so each tap flips replaceExisting.
                    ToggleRow(stringResource(R.string.replace_existing), model.replaceExisting) {
                        model.replaceExisting = it
                    }
                }

                item {
                    Button(
                        onClick = { model.save() },
                        enabled = canSave,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(stringResource(R.string.save_selected)) }
                }
            }
        }
    }

    // orphanUntilDate is stored via LocalDate.toString() in ISO yyyy-MM-dd form, which
    // LocalDate.parse reads back. A null or blank value opens the picker on today.
    if (model.showDatePicker) {
        NocturnDatePickerDialog(
            initialDate = model.orphanUntilDate?.takeIf { it.isNotBlank() }?.let(LocalDate::parse) ?: LocalDate.now(),
            onConfirm = { model.orphanUntilDate = it.toString(); model.showDatePicker = false },
            onDismiss = { model.showDatePicker = false },
        )
    }

    // Composed after the Scaffold, so the dialog sits above the list. Edits reach the model only
    // through updateRow on confirm.
    editingRow.value?.let { row ->
        ScheduleRowEditDialog(
            row = row,
            isStudentMode = model.jobMode == JobMode.STUDENT,
            onConfirm = { updated ->
                model.updateRow(updated)
                editingRow.value = null
            },
            onDismiss = { editingRow.value = null },
        )
    }
}

/**
 * Only builds the URI; the camera app writes the file itself. The directory under the app cache
 * dir is created if absent, and the millisecond timestamp gives each capture its own name. The
 * authority is the package name plus ".fileprovider" and must match a FileProvider configured for
 * this directory, otherwise getUriForFile throws.
 */
private fun createCaptureUri(context: Context): Uri {
    val dir = File(context.cacheDir, "ocr_captures").apply { mkdirs() }
    val file = File(dir, "capture_${System.currentTimeMillis()}.jpg")
    return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
}

/** A selectable row; a tap hands on the toggled value. */
@Composable
internal fun ToggleRow(label: String, checked: Boolean, enabled: Boolean = true, onToggle: (Boolean) -> Unit) {
    // Passes the negated current state, so a caller either uses it to flip a value or ignores it
    // and sets a fixed one.
    TextButton(onClick = { onToggle(!checked) }, enabled = enabled, modifier = Modifier.fillMaxWidth()) {
        // Button content, prefixed with a check mark when selected
        Text(text = if (checked) "✓ " + label else label, modifier = Modifier.weight(1f))
    }
}

@Composable
internal fun ScheduleRowCard(
    row: ParsedScheduleRow,
    isStudentMode: Boolean,
    onToggleIncluded: (Boolean) -> Unit,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    // Tapping anywhere on the card opens the editor, while the checkbox and the delete button
    // handle their own taps.
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(checked = row.included, onCheckedChange = onToggleIncluded)
            // The row's ARGB Int, converted by Color(Int), is drawn as a 16dp colour dot.
            Box(modifier = Modifier.size(16.dp).background(Color(row.colorArgb), CircleShape))
            Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
                Text(row.label, style = MaterialTheme.typography.titleMedium)
                // For example, weekday 0 from 8:05 to 9:30 gives "Mo · 08:05–09:30" in student
                // mode and just "08:05–09:30" otherwise.
                val weekdayPrefix = if (isStudentMode) "${WEEKDAY_LABELS[row.weekday]} · " else ""
                val time = String.format(
                    weekdayPrefix + "%02d:%02d–%02d:%02d",
                    row.startHour, row.startMinute, row.endHour, row.endMinute,
                )
                Text(time, style = MaterialTheme.typography.bodyMedium)
            }
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete_action))
            }
        }
    }
}

@Composable
private fun ScheduleRowEditDialog(
    row: ParsedScheduleRow,
    isStudentMode: Boolean,
    onConfirm: (ParsedScheduleRow) -> Unit,
    onDismiss: () -> Unit,
) {
    // The state is seeded from row once, when the dialog enters composition. Closing sets
    // editingRow to null and removes the dialog, so each open starts from the row's current
    // values, and cancel discards these edits.
    var label by remember { mutableStateOf(row.label) }
    var colorArgb by remember { mutableStateOf(row.colorArgb) }
    var startHour by remember { mutableStateOf(row.startHour) }
    var startMinute by remember { mutableStateOf(row.startMinute) }
    var endHour by remember { mutableStateOf(row.endHour) }
    var endMinute by remember { mutableStateOf(row.endMinute) }
    var weekday by remember { mutableStateOf(row.weekday) }
    // These flags show the start or end time picker over the dialog; each picker resets its own
    // flag on confirm or dismiss.
    var pickingStart by remember { mutableStateOf(false) }
    var pickingEnd by remember { mutableStateOf(false) }

    // On confirm the result is a copy of row with the edited fields, and other fields such as
    // included carry over. A label that is blank after trimming falls back to the original, so "
    // " keeps row.label, while " Math " becomes "Math".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.edit_action)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = label,
                    onValueChange = { label = it },
                    label = { Text(stringResource(R.string.job_name_label)) },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Times are shown zero-padded; for example, hour 7 and minute 5 become "07:05".
                Button(
                    onClick = { pickingStart = true },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        stringResource(
                            R.string.start_time,
                            String.format("%02d:%02d", startHour, startMinute),
                        ),
                    )
                }
                Button(
                    onClick = { pickingEnd = true },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        stringResource(
                            R.string.end_time,
                            String.format("%02d:%02d", endHour, endMinute),
                        ),
                    )
                }
                if (isStudentMode) {
                    Text("Wochentag", style = MaterialTheme.typography.titleSmall)
                    // Radio-style weekday choice: each entry sets weekday to its own index, so
                    // exactly one entry is marked.
                    WEEKDAY_LABELS.forEachIndexed { index, shortLabel ->
                        ToggleRow(shortLabel, weekday == index) { weekday = index }
                    }
                }
                Text(stringResource(R.string.item_color_label), style = MaterialTheme.typography.titleSmall)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each swatch is a palette ARGB Int. The one equal to colorArgb gets a 2dp
                    // border, and tapping another swatch moves it there. A row colour missing from
                    // the palette marks no swatch but is kept unless the user picks another.
                    items(AutoTagPalette) { argb ->
                        val isSelected = argb == colorArgb
                        val borderModifier = if (isSelected) {
                            Modifier.border(
                                BorderStroke(2.dp, MaterialTheme.colorScheme.onSurface),
                                CircleShape,
                            )
                        } else Modifier
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .then(borderModifier)
                                .background(Color(argb), CircleShape)
                                .clickable { colorArgb = argb },
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                onConfirm(
                    row.copy(
                        label = label.trim().ifBlank { row.label },
                        startHour = startHour,
                        startMinute = startMinute,
                        endHour = endHour,
                        endMinute = endMinute,
                        colorArgb = colorArgb,
                        weekday = weekday,
                    ),
                )
            }) { Text(stringResource(R.string.ok)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel_action)) } },
    )

    // The pickers start from the dialog's current values rather than row's, so reopening a picker
    // shows the last time chosen, and confirming writes hour and minute together.
    if (pickingStart) {
        NocturnTimePickerDialog(
            initialHour = startHour,
            initialMinute = startMinute,
            onConfirm = { h, m -> startHour = h; startMinute = m; pickingStart = false },
            onDismiss = { pickingStart = false },
        )
    }
    if (pickingEnd) {
        NocturnTimePickerDialog(
            initialHour = endHour,
            initialMinute = endMinute,
            onConfirm = { h, m -> endHour = h; endMinute = m; pickingEnd = false },
            onDismiss = { pickingEnd = false },
        )
    }
}
