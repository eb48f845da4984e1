/*
 * Compose UI for editing a rotation pattern: a name plus an ordered list of days, each holding a
 * list of shift IDs. RotationEditorScreen reads all editable state from RotationEditorViewModel
 * and sends every edit back through its methods, so the screen keeps only two pieces of UI state:
 * which day's picker is open and whether the discard prompt shows. Tapping a DayCell stores its
 * index, which opens ShiftPickerDialog bound to that day. Both back paths go through one check on
 * unsaved changes. Shift IDs are resolved against the collected shift list before anything is
 * drawn.
 */
package de.bellevan.nocturn.calendar

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.bellevan.nocturn.data.db.ShiftEntity

/**
 * Editor for a rotation pattern: a name and the repeating sequence of days, each holding
 * zero or more shift IDs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RotationEditorScreen(
    onBack: () -> Unit,
    onSaved: () -> Unit = onBack,
    model: RotationEditorViewModel = hiltViewModel(),
) {
    // The resolved shift list serves the grid cells, the usage chips, the append chips and the
    // picker, so each new emission recomposes all of them.
    val shifts by model.shifts.collectAsState()
    // -1 means no picker is open, and any value of 0 or more opens the picker for that day. The
    // dialog below indexes model.days with it, so it must stay within the days list while set.
    var pickerDayIndex by remember { mutableIntStateOf(-1) }

    // Guards against silently discarding edits: intercepts both the toolbar back arrow and
    // the system back gesture, and asks for confirmation only when there are unsaved changes.
    var showDiscardDialog by remember { mutableStateOf(false) }
    // Keyed on onBack and model so the lambda is rebuilt if either changes; hasUnsavedChanges is
    // read when the lambda runs, not when it is created.
    val attemptBack = remember(onBack, model) {
        {
            if (model.hasUnsavedChanges) showDiscardDialog = true else onBack()
        }
    }
    // With no enabled flag this handler stays active, so the system back gesture always goes
    // through the unsaved-changes check.
    BackHandler(onBack = attemptBack)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (model.isNew) "Neues Muster" else "Muster bearbeiten") },
                navigationIcon = {
                    IconButton(onClick = { attemptBack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                    }
                },
                actions = {
                    IconButton(onClick = { model.save(onSaved) }) {
                        // The toolbar save has no enabled condition, unlike the bottom button, so
                        // it can be pressed with a blank name or no days.
                        Icon(Icons.Default.Check, contentDescription = "Speichern")
                    }
                },
            )
        },
    ) { padding ->
        if (!model.loaded) {
            // Until the model reports loaded, only this placeholder shows, so the editor never
            // reads name or days before they are filled.
            Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("Lädt…")
            }
            // Returns only from the Scaffold content lambda; the dialogs after the Scaffold are
            // still evaluated.
            return@Scaffold
        }

        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            // Each keystroke writes straight into the model, and the bottom save button's enabled
            // state depends on this value.
            OutlinedTextField(
                value = model.name,
                onValueChange = { model.name = it },
                label = { Text("Name") },
                modifier = Modifier.fillMaxWidth(),
            )

            // The length shown here is read from days.size on each recomposition, so it follows
            // every append and removal.
            Text(
                text = "Tag für Tag die Schicht(en) eintragen, bis sich das Muster wiederholen würde — " +
                    "pro Tag sind auch mehrere Schichten gleichzeitig möglich (z. B. Frühschicht + Kinder-Wochenende). " +
                    "Aktuelle Länge: ${model.days.size} Tage. Der Starttag im Kalender wird später über die Kalender-Seitenleiste festgelegt.",
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 12.dp, bottom = 8.dp),
            )

            // Weekday header row, then one cell per rotation day; tapping a cell opens the shift picker.
            LazyVerticalGrid(
                columns = GridCells.Fixed(7),
                modifier = Modifier.fillMaxWidth().weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The grid has exactly seven columns, so these seven labels fill the first row and
                // day index i lands in column i % 7. For example, day 8 (index 7) starts the
                // second row under "Mo".
                items(WEEKDAY_LABELS) { label ->
                    Text(
                        text = label,
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // mapNotNull drops IDs with no matching shift, so a day whose IDs all miss renders
                // as "frei". The surviving shifts keep the order of the IDs stored for that day.
                items(model.days.size) { index ->
                    DayCell(
                        dayNumber = index + 1,
                        dayShifts = model.days[index].mapNotNull { shiftId -> shifts.find { it.id == shiftId } },
                        onClick = { pickerDayIndex = index },
                    )
                }
            }

            // Maps a shift ID to the number of days using it; the whole usage section is skipped
            // when the map is empty.
            val usageCounts = model.shiftUsageCounts
            if (usageCounts.isNotEmpty()) {
                Text(
                    text = "Verwendete Schichten in diesem Muster:",
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
                )
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Iterating the shift list rather than the map keeps the chips in shift-list
                    // order and gives no chip to an ID without a matching shift.
                    shifts.filter { usageCounts.containsKey(it.id) }.forEach { shift ->
                        val count = usageCounts[shift.id] ?: 0
                        // The empty onClick makes these chips display-only; only the append chips
                        // below change the pattern.
                        AssistChip(
                            onClick = {},
                            label = {
                                Text("${shift.name}: $count ${if (count == 1) "Tag" else "Tage"}")
                            },
                            leadingIcon = {
                                Box(Modifier.size(16.dp).background(Color(shift.colorArgb), RoundedCornerShape(4.dp)))
                            },
                        )
                    }
                }
            }

            // Each append chip adds a day at the end in one tap, without going through the picker.
            Text(
                text = "Antippen fügt sofort einen neuen Tag mit dieser Schicht an:",
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // "Leer" appends a day with no shifts; the chips after it append a day holding
                    // just that one shift.
                    AssistChip(
                        onClick = { model.addDay() },
                        label = { Text("Leer") },
                    )
                    shifts.forEach { shift ->
                        AssistChip(
                            onClick = { model.addDayWithShift(shift.id) },
                            label = { Text(shift.name) },
                            leadingIcon = {
                                Box(Modifier.size(16.dp).background(Color(shift.colorArgb), RoundedCornerShape(4.dp)))
                            },
                        )
                    }
                }
                // Disabled while there are no days, so this button never asks the model to remove
                // from an empty list.
                IconButton(onClick = { model.removeLastDay() }, enabled = model.days.isNotEmpty()) {
                    Icon(Icons.Default.Remove, contentDescription = "Letzten Tag entfernen")
                }
            }

            // Enabled only with a name that has a non-whitespace character and at least one day; a
            // name of only spaces keeps it disabled.
            Button(
                onClick = { model.save(onSaved) },
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                enabled = model.name.isNotBlank() && model.days.isNotEmpty(),
            ) { Text("Speichern") }
        }
    }

    if (pickerDayIndex >= 0) {
        // Copying the index into a local fixes the value captured by the toggle and clear lambdas,
        // instead of having them read the mutable state later.
        val dayIndex = pickerDayIndex
        // selectedShiftIds is rebuilt from the model's day on each recomposition, so the
        // checkboxes show whatever the last toggle left in the model.
        ShiftPickerDialog(
            shifts = shifts,
            selectedShiftIds = model.days[dayIndex].toSet(),
            onToggle = { shiftId -> model.toggleShift(dayIndex, shiftId) },
            onClear = { model.clearDay(dayIndex) },
            onDismiss = { pickerDayIndex = -1 },
        )
    }

    // Confirming closes the prompt and calls onBack directly, skipping attemptBack so the prompt
    // cannot reappear.
    if (showDiscardDialog) {
        AlertDialog(
            onDismissRequest = { showDiscardDialog = false },
            title = { Text("Änderungen verwerfen?") },
            text = { Text("Sie haben nicht gespeicherte Änderungen an diesem Plan. Wirklich zurück, ohne zu speichern?") },
            confirmButton = {
                TextButton(onClick = { showDiscardDialog = false; onBack() }) { Text("Verwerfen") }
            },
            dismissButton = { TextButton(onClick = { showDiscardDialog = false }) { Text("Weiter bearbeiten") } },
        )
    }
}

/**
 * One day in the rotation grid: the day number on top, then one equal-height band per
 * assigned shift, or "frei" when no shift is assigned.
 */
@Composable
private fun DayCell(
    dayNumber: Int,
    dayShifts: List<ShiftEntity>,
    onClick: () -> Unit,
) {
    // aspectRatio(1f) makes each cell square at the grid's column width, and the whole card is the
    // tap target.
    Card(
        modifier = Modifier.aspectRatio(1f).clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
    ) {
        // An empty list gets the neutral surface color and the "frei" label instead of any color
        // bands.
        if (dayShifts.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(text = "$dayNumber", style = MaterialTheme.typography.labelSmall)
                    Text(
                        text = "frei",
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        } else {
            Column(modifier = Modifier.fillMaxSize()) {
                Text(
                    text = "$dayNumber",
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                Column(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    verticalArrangement = Arrangement.Top,
                ) {
                    // Each band has weight 1f, so the bands split the space under the number
                    // evenly; two shifts take half each and three take a third each.
                    for (shift in dayShifts) {
                        Box(
                            modifier = Modifier.fillMaxWidth().weight(1f).background(Color(shift.colorArgb)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // take(3) shows at most the first three characters; shorter names
                            // appear whole.
                            Text(
                                text = shift.name.take(3),
                                style = MaterialTheme.typography.labelSmall,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Checkbox list for one day: several shifts can be assigned at once, each toggle applies
 * immediately, and a separate button clears the day.
 */
@Composable
private fun ShiftPickerDialog(
    shifts: List<ShiftEntity>,
    selectedShiftIds: Set<Long>,
    onToggle: (Long) -> Unit,
    onClear: () -> Unit,
    onDismiss: () -> Unit,
) {
    // There is no dismiss button. Tapping outside and "Fertig" both just close the dialog, because
    // every toggle has already been applied.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Schicht auswählen") },
        text = {
            Column {
                Text(
                    text = "Mehrere Schichten können gleichzeitig gelten (z. B. Frühschicht + Kinder-Wochenende).",
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                // Clears the whole day through onClear but leaves the dialog open, so shifts can
                // be picked again right away.
                TextButton(onClick = onClear) { Text("keiner") }
                for (shift in shifts) {
                    // The row click and the checkbox both call onToggle. The check state comes
                    // only from selectedShiftIds, so a box changes only after the caller's state
                    // has changed.
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onToggle(shift.id) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(
                            checked = shift.id in selectedShiftIds,
                            onCheckedChange = { onToggle(shift.id) },
                        )
                        Box(
                            modifier = Modifier.padding(end = 8.dp).size(16.dp)
                                .background(Color(shift.colorArgb), RoundedCornerShape(4.dp)),
                        )
                        Text(shift.name)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Fertig") } },
    )
}

/**
 * Must hold seven entries to fill exactly the first row of the seven-column grid; otherwise day 1
 * would not start in the first column.
 */
private val WEEKDAY_LABELS = listOf("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So")
