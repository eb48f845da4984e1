/*
 * Renders the edit form for one alarm and writes every change back as a fresh AlarmEntity copy in
 * model.editing. The alarm is loaded from the view model's alarm list the first time that list
 * contains it. A sound URI handed back by the sound picker is merged into that copy. Label, date
 * mode, weekdays, time, ring duration, lamp data point, lamp brightness and rotation link each
 * replace the copy. The save, disable and delete buttons pass the copy to the view model and then
 * call onBack. The private helpers at the end turn the entity's fields into German display text
 * for the rows and dialogs.
 */
package de.bellevan.nocturn.alarm

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.bellevan.nocturn.R
import de.bellevan.nocturn.data.db.AlarmEntity
import de.bellevan.nocturn.iobroker.IoBrokerDataPoint
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Shows nothing until the alarm with alarmId is found in model.alarms, so an ID that never appears
 * leaves the screen blank. onPickSound gets the current sound URI, and the picked URI is expected
 * back through pendingSoundUri. The time, rotation and lamp dialogs are drawn after the Scaffold
 * whenever their local flag is true.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlarmEditScreen(
    alarmId: Long,
    pendingSoundUri: String?,
    onPickSound: (String?) -> Unit,
    onBack: () -> Unit,
    model: AlarmListViewModel = hiltViewModel()
) {
    val alarms by model.alarms.collectAsState()
    val rotationOptions by model.rotationOptions.collectAsState()
    val ioBrokerConnected by model.ioBrokerConnected.collectAsState()
    val ioBrokerDataPoints by model.ioBrokerDataPoints.collectAsState()
    // The edited alarm is held by the view model, so anything else reading model.editing sees the
    // same unsaved copy. The dialog flags below live only in this composition.
    var current by model.editing
    var showTimePicker by remember { mutableStateOf(false) }
    var showRotationDialog by remember { mutableStateOf(false) }
    var showLampDialog by remember { mutableStateOf(false) }

    // Load the alarm only once so later list updates don't overwrite local edits
    LaunchedEffect(alarms) {
        if (current == null) current = alarms.find { it.id == alarmId }
    }
    // Re-runs only when pendingSoundUri changes. If current is still null at that moment, the safe
    // call keeps it null, and this URI is not applied unless pendingSoundUri changes again.
    LaunchedEffect(pendingSoundUri) {
        if (pendingSoundUri != null) current = current?.copy(soundUri = pendingSoundUri)
    }

    // Smart-cast snapshot for this composition; every handler below copies from alarmValue, so
    // each edit starts from the latest recomposed state.
    val alarmValue = current ?: return
    // An alarm linked to a rotation or timetable job takes its time and weekdays from that link,
    // so the time button and weekday chips are disabled for it.
    val isStandalone = alarmValue.rotationId == null && alarmValue.timetableJobId == null
    Scaffold(
        topBar = { TopAppBar(title = { Text("Wecker bearbeiten") }, navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.Close, "Back") } }, actions = { TextButton(onClick = { model.save(alarmValue); onBack() }) { Text("Speichern") } }) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
        item {
            // Every keystroke replaces current with a copy that carries the new label.
            OutlinedTextField(
                value = alarmValue.label, onValueChange = { current = alarmValue.copy(label = it) },
                label = { Text("Bezeichnung") }, modifier = Modifier.fillMaxWidth())
        }
        item { Text("Datum wählen", style = MaterialTheme.typography.labelLarge) }
        item {
            // A one-time alarm keeps no weekdays, so the scheduler rings it once.
            DateModeSelector(mode = alarmValue.dateMode, onModeChange = {
                current = alarmValue.copy(dateMode = it, repeatDays = if (it == AlarmDateMode.ONE_TIME) 0 else alarmValue.repeatDays)
            })
        }

        item {
            when (alarmValue.dateMode) {
                AlarmDateMode.WEEKDAYS -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        val dayNames = listOf("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So")
                        dayNames.forEachIndexed { idx, day ->
                            val isSelected = ((alarmValue.repeatDays ushr idx) and 1) == 1
                            FilterChip(
                                selected = isSelected,
                                enabled = isStandalone,
                                onClick = {
                                    val newMask = if (isSelected) {
                                        // Clears the day's bit: with repeatDays = 5 and idx = 0, 5
                                        // and (1).inv() gives 4, leaving only Mi.
                                        alarmValue.repeatDays and (1 shl idx).inv()
                                    } else {
                                        // Sets the day's bit: with repeatDays = 4 and idx = 6, 4
                                        // or 64 gives 68, adding So.
                                        alarmValue.repeatDays or (1 shl idx)
                                    }
                                    current = alarmValue.copy(repeatDays = newMask)
                                },
                                label = { Text(day) }
                            )
                            // Dividers go only between chips, giving six dividers for seven days.
                            if (idx < dayNames.size - 1) {
                                VerticalDivider(
                                    modifier = Modifier
                                        .padding(horizontal = 4.dp)
                                        .height(40.dp)
                                        .padding(vertical = 8.dp)
                                )
                            }
                        }
                    }
                    if (!isStandalone) {
                        Text("Wird ignoriert, solange eine Schicht/ein Stundenplan verknüpft ist",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                AlarmDateMode.ONE_TIME -> {
                    Text(
                        text = alarmValue.scheduleReadable(),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                // DATE_RANGE shows the same summary as ONE_TIME, and scheduleReadable picks the
                // text from repeatDays, so a range with no weekdays set reads as a one-time alarm.
                AlarmDateMode.DATE_RANGE -> {
                    Text(
                        text = alarmValue.scheduleReadable(),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }
        }

        item {
            OutlinedButton(
                onClick = { showTimePicker = true },
                enabled = isStandalone,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Zero-pads both parts, so hour 7 and minute 5 show as 07:05.
                val time = "${alarmValue.hour.toString().padStart(2, '0')}:${alarmValue.minute.toString().padStart(2, '0')}"
                Text(time, style = MaterialTheme.typography.headlineMedium)
            }
            if (!isStandalone) {
                Text("Uhrzeit folgt der Schicht/dem Stundenplan",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }

        item {
            // The slider position is kept in local state and written to current only when the drag
            // ends, so one copy is made per gesture rather than per frame. It is seeded from
            // alarmValue when this item is first composed. toInt truncates, so 37.8 is stored as
            // 37 minutes.
            var autoDismiss by remember { mutableStateOf(alarmValue.autoDismissMinutes.toFloat()) }
            Text("Weckdauer: ${autoDismiss.toInt()} Minuten", style = MaterialTheme.typography.labelLarge)
            Slider(
                value = autoDismiss,
                onValueChange = { autoDismiss = it },
                valueRange = 1f..120f,
                onValueChangeFinished = { current = alarmValue.copy(autoDismissMinutes = autoDismiss.toInt()) }
            )
        }

        item {
            Text("Sound", style = MaterialTheme.typography.labelLarge)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onPickSound(alarmValue.soundUri) }
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.MusicNote, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(end = 8.dp))
                // The label comes from pickerLabel, which falls back to the default tone name when
                // soundUri is null.
                Text(pickerLabel(alarmValue.soundUri), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary)
            }
        }

        item {
            Text("Smart-Home", style = MaterialTheme.typography.labelLarge)
            // Asks the view model to reload the data points before the dialog opens; the dialog
            // then shows whatever ioBrokerDataPoints emits.
            OutlinedButton(
                onClick = {
                    model.refreshIoBrokerDataPoints()
                    showLampDialog = true
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    text = alarmValue.lampDataPointName ?: "Nicht angebunden",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        item {
            // Works the same way as the ring-duration slider: changes are committed on release,
            // truncated to an Int in 0 to 255.
            var lampBri by remember { mutableStateOf(alarmValue.lampBri.toFloat()) }
            Text("Lampenstärke / Helligkeit: ${lampBri.toInt()}", style = MaterialTheme.typography.labelLarge)
            Slider(
                value = lampBri,
                onValueChange = { lampBri = it },
                valueRange = 0f..255f,
                onValueChangeFinished = { current = alarmValue.copy(lampBri = lampBri.toInt()) }
            )
        }

        item {
            Text("Rotation / Stundenplan", style = MaterialTheme.typography.labelLarge)
            OutlinedButton(onClick = { showRotationDialog = true }, modifier = Modifier.fillMaxWidth()) {
                // currentRotationLabel shows the linked entry's label, or a fallback text when
                // none is linked or matched.
                Text(currentRotationLabel(alarmValue, rotationOptions))
            }
        }

        item {
            // Does the same as the top bar's Speichern action: it passes the current copy to save
            // and then leaves the screen.
            Button(
                onClick = { model.save(alarmValue); onBack() },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer
                )
            ) {
                Text("Wecker speichern")
            }
        }

        item { Divider() }

        item {
            OutlinedButton(
                onClick = { model.setEnabled(alarmValue, false); onBack() },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
            ) {
                Text("Alarm deaktivieren")
            }
        }

        item {
            OutlinedButton(
                onClick = { model.delete(alarmValue); onBack() },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
            ) {
                Text("Alarm löschen")
            }
        }

        item { Spacer(Modifier.height(24.dp)) }
        }
    }

    // Confirming replaces only hour and minute; dismissing leaves current unchanged.
    if (showTimePicker) {
        NocturnTimePickerDialog(
            initialHour = alarmValue.hour,
            initialMinute = alarmValue.minute,
            onDismiss = { showTimePicker = false },
            onConfirm = { h, m ->
                current = alarmValue.copy(hour = h, minute = m)
                showTimePicker = false
            }
        )
    }

    if (showRotationDialog) {
        // Choosing an option stores both of its IDs. Choosing null clears both, which makes the
        // alarm standalone again and re-enables the time and weekday controls.
        RotationLinkDialog(
            options = rotationOptions,
            selectedRotationId = alarmValue.rotationId,
            selectedTimetableJobId = alarmValue.timetableJobId,
            onSelect = {
                current = alarmValue.copy(rotationId = it?.rotationId, timetableJobId = it?.timetableJobId)
                showRotationDialog = false
            },
            onDismiss = { showRotationDialog = false }
        )
    }

    if (showLampDialog) {
        // Stores the data point's ID and name together, so the Smart-Home button can show the name
        // without a lookup. A null choice clears both.
        LampDataPointDialog(
            connected = ioBrokerConnected,
            dataPoints = ioBrokerDataPoints,
            selectedId = alarmValue.lampDataPointId,
            onSelect = {
                current = alarmValue.copy(lampDataPointId = it?.id, lampDataPointName = it?.name)
                showLampDialog = false
            },
            onDismiss = { showLampDialog = false }
        )
    }
}

/**
 * Lets the user pick one ioBroker data point, or none, from a searchable list. The query filter,
 * the "not connected" message and the check marks are all derived from the parameters on each
 * recomposition. Every choice goes through onSelect, and the confirm button only dismisses.
 */
@Composable
private fun LampDataPointDialog(
    connected: Boolean,
    dataPoints: List<IoBrokerDataPoint>,
    selectedId: String?,
    onSelect: (IoBrokerDataPoint?) -> Unit,
    onDismiss: () -> Unit
) {
    var query by remember { mutableStateOf("") }
    // Matching ignores case and looks for the query inside either the name or the ID. For example,
    // "küche" matches a point named "Küche Licht". A blank or whitespace-only query shows every
    // point.
    val visible = if (query.isBlank()) dataPoints
        else dataPoints.filter { it.name.contains(query, ignoreCase = true) || it.id.contains(query, ignoreCase = true) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Abbrechen") } },
        title = { Text("ioBroker-Datenpunkt wählen") },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                if (!connected) {
                    Text("Noch kein ioBroker-Server verbunden. Unter dem 3-Punkte-Menü \"Smart-Home (ioBroker)\" zuerst eine Verbindung einrichten.")
                    // Leaves the Column early, so neither the search field nor the list is shown
                    // while disconnected.
                    return@Column
                }
                OutlinedTextField(value = query, onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    label = { Text("Suchen") }, singleLine = true)
                // The check mark marks "not linked" as the current state when no data point ID is
                // stored.
                TextButton(onClick = { onSelect(null) }) { Text(if (selectedId == null) "Nicht angebunden ✓" else "Nicht angebunden") }
                if (visible.isEmpty()) {
                    Text("Keine Datenpunkte gefunden", style = MaterialTheme.typography.bodySmall)
                } else {
                    // Caps the list at 320 dp, so a long list scrolls inside the dialog instead of
                    // stretching it.
                    LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                        items(visible) { point ->
                            TextButton(onClick = { onSelect(point) }) {
                                Text(buildString {
                                    // Shows each point as "name (id)", prefixed with a check mark
                                    // when its ID equals selectedId.
                                    if (point.id == selectedId) append("✓ ")
                                    append("${point.name} (${point.id})")
                                })
                            }
                        }
                    }
                }
            }
        }
    )
}

/**
 * Offers "Keine" plus one entry per RotationOption and hands the choice to onSelect. An entry is
 * marked selected when its rotation ID or its timetable job ID matches the alarm's.
 */
@Composable
private fun RotationLinkDialog(
    options: List<RotationOption>,
    selectedRotationId: Long?,
    selectedTimetableJobId: Long?,
    onSelect: (RotationOption?) -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Abbrechen") } },
        title = { Text("Rotation wählen") },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                TextButton(onClick = { onSelect(null) }) {
                    Text(if (selectedRotationId == null && selectedTimetableJobId == null) "Keine ✓" else "Keine")
                }
                options.forEach { option ->
                    val selected = (option.rotationId != null && option.rotationId == selectedRotationId) ||
                        (option.timetableJobId != null && option.timetableJobId == selectedTimetableJobId)
                    TextButton(onClick = { onSelect(option) }) {
                        val label = option.label
                        Text(text = if (selected) "\u2713 $label" else label)
                    }
                }
            }
        }
    )
}

/**
 * Draws one chip per AlarmDateMode entry in declaration order, with the chip for mode selected.
 * The when has to cover every entry, so adding a mode without a label does not compile.
 */
@Composable
private fun DateModeSelector(mode: AlarmDateMode, onModeChange: (AlarmDateMode) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        AlarmDateMode.entries.forEach { m ->
            FilterChip(
                selected = m == mode,
                onClick = { onModeChange(m) },
                label = {
                    Text(when (m) {
                        AlarmDateMode.WEEKDAYS -> "Wochentage"
                        AlarmDateMode.ONE_TIME -> "Einmalig"
                        AlarmDateMode.DATE_RANGE -> "Zeitraum"
                    })
                }
            )
        }
    }
}

/** Readable schedule: a one-time alarm names the day it rings next, others their weekdays. */
internal fun AlarmEntity.scheduleReadable(): String =
    if (dateMode == AlarmDateMode.ONE_TIME || repeatDays == 0) {
        "Einmalig am " + AlarmRepeat.nextTrigger(hour, minute, 0)
            .format(DateTimeFormatter.ofPattern("EEE, d. MMM", Locale.GERMAN))
    } else {
        // Reached for WEEKDAYS or DATE_RANGE with at least one weekday bit set. A WEEKDAYS alarm
        // with repeatDays = 0 takes the one-time branch above.
        AlarmRepeat.describe(repeatDays)
    }

/** Text of the sound row: default tone, bundled tone, Lethe stream or the picked file's name. */
private fun pickerLabel(soundUri: String?): String {
    // A null soundUri means the default tone.
    val uri = soundUri?.let(Uri::parse) ?: return "Standard-Weckton"
    // Any scheme other than android.resource, http or https shows the text after the last '/' and
    // ':' of the last path segment. For example, a segment "primary:Music/wake.mp3" shows
    // "wake.mp3". Without a last segment the whole URI string is shown.
    return when (uri.scheme) {
        "android.resource" -> {
            // Matches the URI's last segment, read as a numeric resource ID, against the bundled
            // tones in order. The third entry shows as "Wecker-Ton 3". A segment that is not a
            // number, or does not match any entry, shows the default tone name.
            val index = listOf(R.raw.alarm_ton_1, R.raw.alarm_ton_2, R.raw.alarm_ton_3, R.raw.alarm_ton_4, R.raw.alarm_ton_5)
                .indexOf(uri.lastPathSegment?.toIntOrNull())
            if (index >= 0) "Wecker-Ton ${index + 1}" else "Standard-Weckton"
        }
        "http", "https" -> "Lethe-Titel"
        else -> uri.lastPathSegment?.substringAfterLast('/')?.substringAfterLast(':') ?: soundUri
    }
}

/**
 * Returns the label of the first option whose rotation ID or timetable job ID equals the alarm's
 * non-null ID of the same kind. The null checks keep an unlinked alarm from matching an option
 * that has no ID of that kind.
 */
private fun currentRotationLabel(alarm: AlarmEntity, options: List<RotationOption>): String {
    val current = options.firstOrNull { o ->
        (o.rotationId == alarm.rotationId && alarm.rotationId != null) ||
                (o.timetableJobId == alarm.timetableJobId && alarm.timetableJobId != null)
    }
    // This fallback also appears when the alarm holds an ID that no entry in
    // the options matches.
    return current?.label ?: "Nicht mit Schicht/Stundenplan verknüpft"
}
