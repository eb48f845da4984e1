package de.bellevan.nocturn.calendar

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import de.bellevan.nocturn.data.db.JobMode

/**
 * One [SegmentedButton] per [JobMode] for a new job; the selection follows
 * [newJobMode].
 */
@Composable
private fun SingleChoiceSegmentedButtonRowScope.RotationEntryPickerModeButtons(newJobMode: MutableState<JobMode>) {
    // itemShape's index and count set the outer corners. Count 2 must change if another JobMode
    // gets a button here.
    SegmentedButton(
        selected = newJobMode.value == JobMode.SHIFT,
        onClick = { newJobMode.value = JobMode.SHIFT },
        shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
    ) {
        Text("Schichtarbeit")
    }
    // Each button is selected exactly when the state holds its mode, so only one shows as
    // selected.
    SegmentedButton(
        selected = newJobMode.value == JobMode.STUDENT,
        onClick = { newJobMode.value = JobMode.STUDENT },
        shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
    ) {
        Text("Schüler/Student")
    }
}
