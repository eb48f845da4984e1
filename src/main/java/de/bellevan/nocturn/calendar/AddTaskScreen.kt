/*
 * Form for creating a task with a title, notes, a due date and either an all-day flag or a clock
 * time. All input lives in remembered local state. The date is held as an epoch day and turned
 * into a LocalDate on each recomposition. The shared date and time picker dialogs open from
 * tappable rows. Speichern hands everything to AddTaskViewModel.save, together with onClose for it
 * to call once saved.
 */
package de.bellevan.nocturn.calendar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.bellevan.nocturn.alarm.NocturnTimePickerDialog
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Adds a task due on a day, all day or at a time. */
@Composable
fun AddTaskScreen(
    initialDate: Long,
    onBack: () -> Unit,
    onClose: () -> Unit,
    model: AddTaskViewModel = hiltViewModel(),
) {
    var title by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    var allDay by remember { mutableStateOf(true) }
    var epochDay by remember { mutableLongStateOf(initialDate) }
    // A new task starts at 09:00 until the time picker changes it.
    var hour by remember { mutableIntStateOf(9) }
    var minute by remember { mutableIntStateOf(0) }
    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    val date = LocalDate.ofEpochDay(epochDay)

    Scaffold(topBar = { TopAppBar(title = { Text("Aufgabe anlegen") }, navigationIcon = { NavigationIconContent(onBack)() }) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("Titel") }, singleLine = true)
            OutlinedTextField(notes, { notes = it }, Modifier.fillMaxWidth(), label = { Text("Notizen") })
            Row(Modifier.fillMaxWidth().clickable { showDatePicker = true }) {
                Text("Fällig am", Modifier.weight(1f))
                // Day and month are zero-padded, followed by a four-digit year.
                Text(date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")))
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Ganztägig", Modifier.weight(1f))
                Switch(checked = allDay, onCheckedChange = { allDay = it })
            }
            // The time row only appears for tasks that are not all-day; the chosen hour and minute
            // are kept while it is hidden.
            if (!allDay) {
                Row(Modifier.fillMaxWidth().clickable { showTimePicker = true }) {
                    Text("Uhrzeit", Modifier.weight(1f))
                    // Both parts are padded to two digits, so hour 9 and minute 5 show as 09:05.
                    Text("%02d:%02d".format(hour, minute))
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onBack) { Text("Abbrechen") }
                // The millis always come from the date plus hour and minute in the device's time
                // zone, even for an all-day task, where they still hold 09:00 or the last picked
                // time; the allDay flag is passed alongside. Title and notes are trimmed first,
                // and the screen stays open until the model calls onSaved.
                TextButton(onClick = {
                    val millis = date.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                    model.save(title.trim(), notes.trim(), epochDay, millis, allDay, onSaved = onClose)
                }) { Text("Speichern") }
            }
        }
    }
    if (showDatePicker) {
        // Confirming stores the picked date as an epoch day and hides the dialog.
        NocturnDatePickerDialog(
            initialDate = date,
            onConfirm = { epochDay = it.toEpochDay(); showDatePicker = false },
            onDismiss = { showDatePicker = false },
        )
    }
    if (showTimePicker) {
        // The picker opens on the current hour and minute; confirming stores both and hides it.
        NocturnTimePickerDialog(
            initialHour = hour,
            initialMinute = minute,
            onConfirm = { h, m -> hour = h; minute = m; showTimePicker = false },
            onDismiss = { showTimePicker = false },
        )
    }
}
