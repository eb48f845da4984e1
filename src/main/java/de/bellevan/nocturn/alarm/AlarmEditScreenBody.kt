package de.bellevan.nocturn.alarm

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarViewMonth
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.bellevan.nocturn.data.db.AlarmEntity

import java.time.DayOfWeek

/** Weckzeit + Wiederholung + Lampe + Weckton + Verknuepfung. */
private class AlarmEditScreenBody(private val c: AlarmEntity,
                                  private val onPickSound: (String) -> Unit,
                                  private val vm: AlarmListViewModel,
                                  private val showTimeEdit: MutableState<Boolean>,
                                  private val edited: MutableState<AlarmEntity?>,
                                  private val showRotationPicker: MutableState<Boolean>,
                                  private val rotationList: State<List<RotationOption>>,
                                  private val showIoBrokerPicker: MutableState<Boolean>) {
    /**
     * The form never changes c. Each edit puts a modified copy of c into edited, and the time,
     * rotation and ioBroker pickers are only opened through their flags.
     */
    @Composable operator fun invoke(inner: PaddingValues) {
        val c = c
    val onPickSound = onPickSound
            // Alarms linked to a rotation or timetable job follow that schedule, so the time and
            // weekday chips below are editable only when neither ID is set.
            val aloneManaged = c.rotationId == null && c.timetableJobId == null
                Column(Modifier.padding(inner).padding(16.dp)) {
                    // Uhrzeit (nur im "alleesteher"-Modus editierbar).
                    Text("%02d:%02d".format(c.hour, c.minute),
                        style = MaterialTheme.typography.displaySmall,
                        modifier = Modifier.clickable(enabled = aloneManaged) { showTimeEdit.value = true })
                    if (!aloneManaged) {
                        Text("Uhrzeit folgt der Schicht/dem Stundenplan",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }

                    // Every keystroke replaces edited with a copy of c that carries the new label.
                    OutlinedTextField(
                        value = c.label, onValueChange = { edited.value = c.copy(label = it) },
                        label = { Text("Bezeichnung") }, modifier = Modifier.fillMaxWidth().padding(top = 16.dp))

                    Text("Wiederholung", Modifier.padding(top = 24.dp, bottom = 8.dp))
                    Row {
                        // The chips always run Monday to Sunday, whatever the locale's first day
                        // of the week.
                        listOf(DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
                            DayOfWeek.THURSDAY, DayOfWeek.FRIDAY, DayOfWeek.SATURDAY, DayOfWeek.SUNDAY)
                            .forEach { d ->
                                FilterChip(selected = AlarmRepeat.isSet(c.repeatDays, d),
                                    enabled = aloneManaged,
                                    onClick = { edited.value = c.copy(repeatDays = AlarmRepeat.toggle(c.repeatDays, d)) },
                                    label = { WeekdayLabel(d) },
                                    modifier = Modifier.padding(end = 4.dp))
                            }
                    }
                    // This hint shows while a link exists, because repeatDays are then disregarded
                    // even though they stay stored.
                    if (!aloneManaged) {
                        Text("Wird ignoriert, solange eine Schicht/ein Stundenplan verknüpft ist",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }

                    Row(Modifier.fillMaxWidth().padding(top = 24.dp)
                            .clickable { onPickSound(c.soundUri) },
                        verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.MusicNote, contentDescription = null)
                        Text("Weckton wählen", Modifier.padding(start = 16.dp))
                    }

                    // Gemeinsamer Picker für Schicht/Stundenplan.
                    Row(Modifier.fillMaxWidth().padding(top = 16.dp)
                            .clickable { showRotationPicker.value = true },
                        verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.CalendarViewMonth, contentDescription = null)
                        // The non-null checks keep an unlinked alarm from matching an option whose
                        // ID is also null. The rotation ID is compared before the timetable job
                        // ID.
                        val current = rotationList.value.firstOrNull { o ->
                            (o.rotationId == c.rotationId && c.rotationId != null) ||
                                    (o.timetableJobId == c.timetableJobId && c.timetableJobId != null)
                        }
                        // This fallback also appears when the alarm holds an ID that no entry in
                        // rotationList matches.
                        Text(current?.label ?: "Nicht mit Schicht/Stundenplan verknüpft",
                            Modifier.padding(start = 16.dp))
                    }

                    // Lampe gezielt aus ioBroker steuern.
                    Row(Modifier.fillMaxWidth().padding(top = 16.dp)
                            .clickable {
                                // The data points are refreshed on every tap, before the picker is
                                // shown.
                                vm.refreshIoBrokerDataPoints()
                                showIoBrokerPicker.value = true
                            },
                        verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Lightbulb, contentDescription = null)
                        // When lampDataPointName is null, no lamp is shown as assigned.
                        Text(c.lampDataPointName?.let { "Lampe bei Notfall-Alarm: $it" }
                                ?: "Keine Lampe/Steckdose bei Notfall-Alarm",
                            Modifier.padding(start = 16.dp))
                    }
                }
    }
}
