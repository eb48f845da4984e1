package de.bellevan.nocturn.calendar

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Button in the "no job" tip that hides the tip and then opens the
 * calendar templates.
 */
@Composable
private fun CalendarTemplatesButtonContent(
    onOpenCalendarTemplates: () -> Unit,
    showNoJobTip: MutableState<Boolean>,
) {
    // The tip flag is cleared before the callback runs, so opening the templates always dismisses
    // the tip too.
    TextButton(
        onClick = {
            showNoJobTip.value = false
            onOpenCalendarTemplates()
        },
    ) {
        Text("Kalendervorlage benutzen")
    }
}
