/*
 * Shows a full-screen dialog for creating or editing one shift of a job and returns the result as
 * a new ShiftEntity through onConfirm. Each form field lives in its own remembered state, seeded
 * from the given shift or from defaults. Chips, color swatches, text fields, a switch and three
 * time pickers change that state. save() then turns the start and end times into a duration, caps
 * the latest wake offset, and hands the entity to the caller. The private composables below build
 * the frame, cards and rows that the form is made of.
 */
package de.bellevan.nocturn.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import de.bellevan.nocturn.alarm.NocturnTimePickerDialog
import de.bellevan.nocturn.data.db.ShiftEntity

/**
 * Shown as chips in this order. Only Früh, Spät and Nacht have default times. Urlaub and
 * Freischicht instead reset the wake settings when chosen.
 */
private val SHIFT_NAME_SUGGESTIONS = listOf("Urlaub", "Freischicht", "Früh", "Nacht", "Spät")

/**
 * Each array holds startHour, startMinute, endHour, endMinute in that order. For Nacht the end of
 * 06:00 lies before the 22:00 start, so save() takes it as crossing midnight: 360 - 1320 = -960,
 * plus 1440 gives 480 minutes.
 */
private val SHIFT_DEFAULT_TIMES = mapOf(
    "Früh" to intArrayOf(6, 0, 14, 0),
    "Spät" to intArrayOf(14, 0, 22, 0),
    "Nacht" to intArrayOf(22, 0, 6, 0),
)

/**
 * A null shift means a new one. It gets the title "Neue Schicht" and id 0L in the saved entity.
 * Otherwise the shift's id is kept.
 */
@Composable
fun ShiftEditDialog(
    jobId: Long,
    shift: ShiftEntity?,
    onConfirm: (ShiftEntity) -> Unit,
    onDismiss: () -> Unit,
) {
    // These remember calls have no keys, so the fields take their values from shift only on first
    // composition. A different shift passed later does not reset them.
    var name by remember { mutableStateOf(shift?.name ?: "") }
    var colorArgb by remember { mutableStateOf(shift?.colorArgb ?: DEFAULT_SHIFT_COLOR_ARGB) }
    var startHour by remember { mutableStateOf(shift?.startHour ?: 6) }
    var startMinute by remember { mutableStateOf(shift?.startMinute ?: 0) }
    // The end time is not stored but rebuilt from start plus duration, wrapped to a day. With a
    // start of 22:00 and 480 minutes, endTotal is 1800, so endHour is 30 % 24 = 6 and endMinute is
    // 0. With no shift the defaults give 06:00 plus 480, which is 14:00.
    var endHour by remember {
        mutableStateOf(
            run {
                val endTotal = (shift?.startHour ?: 6) * 60 + (shift?.startMinute ?: 0) + (shift?.durationMinutes ?: 480)
                (endTotal / 60) % 24
            },
        )
    }
    var endMinute by remember {
        mutableStateOf(
            run {
                val endTotal = (shift?.startHour ?: 6) * 60 + (shift?.startMinute ?: 0) + (shift?.durationMinutes ?: 480)
                endTotal % 60
            },
        )
    }

    var showStartPicker by remember { mutableStateOf(false) }
    var showEndPicker by remember { mutableStateOf(false) }

    // The offsets are kept as text so a field can be empty while typing. They are parsed to Int
    // only for the headers and in save().
    var earliestText by remember { mutableStateOf((shift?.earliestWakeOffsetMinutes ?: 0).toString()) }
    var latestText by remember { mutableStateOf((shift?.latestWakeupOffsetMinutes ?: 0).toString()) }

    // The feature counts as enabled only when the stored latestWakeupHour is non-null. The minute
    // falls back to 0 on its own.
    var latestWakeEnabled by remember { mutableStateOf(shift?.latestWakeupHour != null) }
    // Falls back to startHour, which at this point is the remembered initial start value.
    var latestWakeHour by remember { mutableStateOf(shift?.latestWakeupHour ?: startHour) }
    var latestWakeMinute by remember { mutableStateOf(shift?.latestWakeupMinute ?: 0) }
    var showLatestWakePicker by remember { mutableStateOf(false) }

    fun save() {
        // The duration is the end minus the start in minutes of the day. For 14:00 to 22:00 that
        // is 1320 - 840 = 480. Equal start and end give 0, which the next step turns into 1440, a
        // full day.
        var durationMinutes = (endHour * 60 + endMinute) - (startHour * 60 + startMinute)
        // A shift ending at or before its start runs past midnight.
        if (durationMinutes <= 0) durationMinutes += 24 * 60
        val earliest = earliestText.toIntOrNull() ?: 0
        // Empty or unparsable text counts as 0, and the latest offset is capped at the earliest.
        // Earliest 30 with latest 45 saves 30. Earliest empty with latest 20 saves 0.
        val latest = (latestText.toIntOrNull() ?: 0).coerceAtMost(earliest)
        // The latest wake hour and minute are written only while the switch is on. Turning it off
        // saves both as null, even though the picked time stays in state.
        onConfirm(
            ShiftEntity(
                id = shift?.id ?: 0L,
                jobId = jobId,
                name = name.trim(),
                colorArgb = colorArgb,
                startHour = startHour,
                startMinute = startMinute,
                durationMinutes = durationMinutes,
                earliestWakeOffsetMinutes = earliest,
                latestWakeupOffsetMinutes = latest,
                latestWakeupHour = if (latestWakeEnabled) latestWakeHour else null,
                latestWakeupMinute = if (latestWakeEnabled) latestWakeMinute else null,
            ),
        )
    }

    // usePlatformDefaultWidth = false lets the scaffold inside, which uses fillMaxSize, take the
    // whole window instead of the platform's dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Saving is blocked while the name is blank. save() also trims it, so leading and trailing
        // spaces are never stored.
        ShiftDialogScaffold(
            title = if (shift == null) "Neue Schicht" else "Schicht bearbeiten",
            confirmEnabled = name.isNotBlank(),
            onConfirm = ::save,
            onDismiss = onDismiss,
        ) {
            ShiftFormSection {
                ShiftTextFieldRow(value = name, onValueChange = { name = it })

                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A chip always replaces the name. It sets start and end only when the
                    // suggestion has default times, and it clears the offsets and the latest wake
                    // switch only for Urlaub and Freischicht. Every other field keeps its current
                    // value, so Urlaub leaves the previous times unchanged.
                    items(SHIFT_NAME_SUGGESTIONS) { suggestion ->
                        AssistChip(
                            onClick = {
                                name = suggestion
                                SHIFT_DEFAULT_TIMES[suggestion]?.let {
                                    startHour = it[0]; startMinute = it[1]
                                    endHour = it[2]; endMinute = it[3]
                                }
                                if (suggestion in setOf("Urlaub", "Freischicht")) {
                                    earliestText = "0"; latestText = "0"
                                    latestWakeEnabled = false
                                }
                            },
                            label = { Text(suggestion) },
                        )
                    }
                }

                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // A swatch is marked selected by comparing the stored ARGB int with
                    // swatch.toArgb(). A stored color that matches no palette entry therefore
                    // highlights nothing until one is tapped.
                    items(SHIFT_COLOR_PALETTE.size) { index ->
                        val swatch = SHIFT_COLOR_PALETTE[index]
                        ColorSwatch(
                            color = swatch,
                            selected = colorArgb == swatch.toArgb(),
                            onClick = { colorArgb = swatch.toArgb() },
                        )
                    }
                }

                // Tapping only raises a flag. The picker itself is composed further down, outside
                // the Dialog content.
                ShiftFormRow(
                    title = "Beginn",
                    onClick = { showStartPicker = true },
                    subtitle = formatHourMinute(startHour, startMinute),
                )

                ShiftFormRow(
                    title = "Ende",
                    onClick = { showEndPicker = true },
                    subtitle = formatHourMinute(endHour, endMinute),
                )
            }

            ShiftFormSection(
                header = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Wecker vor Schichtbeginn")
                        Text(
                            buildString {
                                append(" (")
                                // The header shows the parsed value, so an empty field reads as 0
                                // Min.
                                append(earliestText.toIntOrNull() ?: 0)
                                append(" Min.)")
                            },
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                    }
                },
            ) {
                // Input is filtered to digits, so a typed "-5" becomes "5". A digit string too
                // long for Int still fails toIntOrNull and is treated as 0 both here and in
                // save().
                ShiftTextFieldRow(
                    value = earliestText,
                    onValueChange = { earliestText = it.filter(Char::isDigit) },
                    label = "Minuten",
                    keyboardType = KeyboardType.Number,
                )
            }

            ShiftFormSection(
                header = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Spätester Wecker")
                        Text(
                            buildString {
                                append(" (")
                                // This repeats the capping done in save(), so the header shows the
                                // value that will actually be stored, not the raw input.
                                append((latestText.toIntOrNull() ?: 0).coerceAtMost(earliestText.toIntOrNull() ?: 0))
                                append(" Min.)")
                            },
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                    }
                },
            ) {
                ShiftTextFieldRow(
                    value = latestText,
                    onValueChange = { latestText = it.filter(Char::isDigit) },
                    label = "Minuten (max. über Sperrzeit)",
                    keyboardType = KeyboardType.Number,
                )

                // The row for picking the latest wake time exists only while the switch below is
                // on.
                if (latestWakeEnabled) {
                    ShiftFormRow(
                        title = "Schichtbeginn",
                        onClick = { showLatestWakePicker = true },
                        showChevron = true,
                        subtitle = formatHourMinute(latestWakeHour, latestWakeMinute),
                    )
                }

                ShiftSwitchRow(
                    title = "Maximale Verzögerung",
                    checked = latestWakeEnabled,
                    onCheckedChange = { enabled ->
                        latestWakeEnabled = enabled
                        if (enabled) {
                            // Switching on resets the latest wake time to the current start time,
                            // discarding any earlier pick. Switching off leaves the values alone,
                            // but save() ignores them.
                            latestWakeHour = startHour
                            latestWakeMinute = startMinute
                        }
                    },
                )
            }
        }
    }

    // Each picker is composed as a sibling of the Dialog and only while its flag is set. Both
    // confirm and dismiss clear the flag, and only confirm copies the picked hour and minute into
    // state.
    if (showStartPicker) {
        NocturnTimePickerDialog(
            startHour,
            startMinute,
            onConfirm = { hour, minute ->
                startHour = hour
                startMinute = minute
                showStartPicker = false
            },
            onDismiss = { showStartPicker = false },
        )
    }

    if (showEndPicker) {
        NocturnTimePickerDialog(
            endHour,
            endMinute,
            onConfirm = { hour, minute ->
                endHour = hour
                endMinute = minute
                showEndPicker = false
            },
            onDismiss = { showEndPicker = false },
        )
    }

    if (showLatestWakePicker) {
        NocturnTimePickerDialog(
            latestWakeHour,
            latestWakeMinute,
            onConfirm = { hour, minute ->
                latestWakeHour = hour
                latestWakeMinute = minute
                showLatestWakePicker = false
            },
            onDismiss = { showLatestWakePicker = false },
        )
    }
}

/**
 * With a null subtitle the title is shown again on the right in the onSurfaceVariant color. A
 * non-null subtitle uses onSurface. The chevron is shown by default.
 */
@Composable
private fun ShiftFormRow(
    title: String,
    subtitle: String?,
    onClick: () -> Unit,
    showChevron: Boolean = true,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Text(
            text = subtitle ?: title,
            style = MaterialTheme.typography.bodyLarge,
            color = if (subtitle != null) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        if (showChevron) {
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = null,
                modifier = Modifier.padding(start = 4.dp),
            )
        }
    }
}

/**
 * An empty Column serves only as a 28dp circle drawn by its modifiers. When selected it gets a 3dp
 * black ring; otherwise the border width is 0dp.
 */
@Composable
fun ColorSwatch(color: Color, selected: Boolean, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .size(28.dp)
            .background(color, CircleShape)
            .border(if (selected) 3.dp else 0.dp, Color.Black, CircleShape)
            .clickable(onClick = onClick),
    ) {}
}

/**
 * Full-screen frame of the shift editor: a close button, the title and a confirm action above the
 * scrolling form.
 */
@Composable
private fun ShiftDialogScaffold(
    title: String,
    confirmEnabled: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // innerPadding comes before the 16dp padding and the scroll, so the content starts below the
    // bar and scrolls inside both paddings.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = "Schließen") }
                },
                actions = {
                    TextButton(onClick = onConfirm, enabled = confirmEnabled) { Text("Speichern") }
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}

/** One card of the form, with an optional header line above it. */
@Composable
private fun ShiftFormSection(
    header: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Without a header no spacing is added above the card. A header gets titleSmall as its default
    // text style, which its Text calls inherit unless they override it.
    if (header != null) {
        Box(Modifier.padding(top = 24.dp, bottom = 8.dp, start = 4.dp)) {
            ProvideTextStyle(MaterialTheme.typography.titleSmall, header)
        }
    }
    // The card's content lambda runs in ColumnScope, so the rows passed in stack vertically.
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), content = content)
}

/**
 * With no label given, the field is labeled "Name". singleLine keeps Enter from adding line breaks
 * to the name or the minute values.
 */
@Composable
private fun ShiftTextFieldRow(
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "Name",
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
    )
}

/**
 * The title takes all remaining width through weight(1f), which pushes the switch to the end of
 * the row. The switch shows checked but holds no state, so the caller must update it.
 */
@Composable
private fun ShiftSwitchRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * Pads both parts to two digits, so 6 and 0 give "06:00". Values are not wrapped, so an hour of 24
 * or more would print as is.
 */
private fun formatHourMinute(hour: Int, minute: Int): String = "%02d:%02d".format(hour, minute)
