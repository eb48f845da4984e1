package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.bellevan.nocturn.data.db.ShiftEntity

/**
 * Stateless form: the caller owns every field as MutableState, so edits survive recomposition and
 * the top bar and the cards share the same values.
 */
@Composable
internal fun ShiftEditDialogContent(
    onDismiss: () -> Unit,
    onConfirm: (ShiftEntity) -> Unit,
    existing: ShiftEntity?,
    jobId: Long,
    endHour: MutableState<Int>,
    endMinute: MutableState<Int>,
    startHour: MutableState<Int>,
    startMinute: MutableState<Int>,
    earliestWakeOffsetText: MutableState<String>,
    latestWakeupOffsetText: MutableState<String>,
    name: MutableState<String>,
    colorArgb: MutableState<Int>,
    wakeupAlarmEnabled: MutableState<Boolean>,
    wakeupAlarmHour: MutableState<Int>,
    wakeupAlarmMinute: MutableState<Int>,
    showStartPicker: MutableState<Boolean>,
    showEndPicker: MutableState<Boolean>,
    showWakeupAlarmPicker: MutableState<Boolean>,
) {
    // The top bar gets onConfirm and every field state except the picker flags, so confirming
    // reads whatever the cards last wrote. innerPadding comes before the 16dp padding and the
    // scroll, so the content starts below the bar and scrolls inside both paddings.
    Scaffold(
        topBar = {
            ShiftEditDialogTopBar(
                onDismiss = onDismiss,
                onConfirm = onConfirm,
                existing = existing,
                jobId = jobId,
                endHour = endHour,
                endMinute = endMinute,
                startHour = startHour,
                startMinute = startMinute,
                earliestWakeOffsetText = earliestWakeOffsetText,
                latestWakeupOffsetText = latestWakeupOffsetText,
                name = name,
                colorArgb = colorArgb,
                wakeupAlarmEnabled = wakeupAlarmEnabled,
                wakeupAlarmHour = wakeupAlarmHour,
                wakeupAlarmMinute = wakeupAlarmMinute,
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
        ) {
            Card(shape = RoundedCornerShape(16.dp)) {
                // Start and end states are passed here too; they are the same objects the
                // Standardwerte card edits.
                ShiftNameAndColorContent(
                    name = name,
                    startHour = startHour,
                    startMinute = startMinute,
                    endHour = endHour,
                    endMinute = endMinute,
                    colorArgb = colorArgb,
                )
            }
            Text(
                text = "Standardwerte",
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(top = 24.dp, bottom = 8.dp, start = 4.dp),
            )
            Card(shape = RoundedCornerShape(16.dp)) {
                // The picker visibility flags go only to this card and to the wake-up alarm card.
                // Their state stays with the caller.
                ShiftStartEndContent(
                    startHour = startHour,
                    startMinute = startMinute,
                    showStartPicker = showStartPicker,
                    endHour = endHour,
                    endMinute = endMinute,
                    showEndPicker = showEndPicker,
                )
            }
            // The offsets stay as raw text here and are not parsed in this composable. The label
            // states that 0 means waking exactly at shift start.
            Text(
                text = "Weckzeit-Abstand vor Schichtbeginn (0 = genau zum Schichtbeginn)",
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(top = 24.dp, bottom = 8.dp, start = 4.dp),
            )
            Card(shape = RoundedCornerShape(16.dp)) {
                ShiftWakeOffsetContent(
                    earliestWakeOffsetText = earliestWakeOffsetText,
                    latestWakeupOffsetText = latestWakeupOffsetText,
                )
            }
            Text(
                text = "Automatischer Wecker im Wecker-Screen (optional)",
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(top = 24.dp, bottom = 8.dp, start = 4.dp),
            )
            Card(shape = RoundedCornerShape(16.dp)) {
                ShiftWakeupAlarmContent(
                    wakeupAlarmEnabled = wakeupAlarmEnabled,
                    wakeupAlarmHour = wakeupAlarmHour,
                    wakeupAlarmMinute = wakeupAlarmMinute,
                    showWakeupAlarmPicker = showWakeupAlarmPicker,
                )
            }
            // Leaves room below the last card at the end of the scroll.
            Spacer(Modifier.height(24.dp))
        }
    }
}
