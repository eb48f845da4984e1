package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import de.bellevan.nocturn.data.db.JobEntity

/**
 * Label of a selectable [JobEntity]: its name followed by the German name
 * of its mode.
 */
@Composable
private fun RotationEntryJobLabelContent(job: JobEntity) {
    // Any mode string other than "STUDENT", including unknown ones, is labelled as shift work.
    val mode = if (job.mode == "STUDENT") "Schüler/Student" else "Schichtarbeit"
    Text("${job.name} ($mode)", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Start)
}
