package de.bellevan.nocturn.calendar

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Button that dismisses the "no job" tip.
 */
@Composable
private fun ShowNoJobTipButtonContent(showNoJobTip: MutableState<Boolean>) {
    // This only clears the shared flag; the tip's visibility is decided wherever that flag is
    // read.
    TextButton(onClick = { showNoJobTip.value = false }) { Text("OK") }
}
