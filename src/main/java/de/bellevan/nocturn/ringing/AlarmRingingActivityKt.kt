@file:JvmName("AlarmRingingActivityKt")

package de.bellevan.nocturn.ringing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds no state; the caller's callbacks decide what Snooze and Stop do.
 */
@Composable
internal fun RingingScreen(
    hour: Int,
    minute: Int,
    label: String,
    onSnooze: () -> Unit,
    onStop: () -> Unit,
) {
    Scaffold { innerPadding ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = String.format("%02d:%02d", hour, minute),
                style = MaterialTheme.typography.displayLarge,
            )
            // A blank or whitespace-only label leaves out the second line.
            if (label.isNotBlank()) {
                Text(label, style = MaterialTheme.typography.titleMedium)
            }
            Spacer(Modifier.height(48.dp))
            OutlinedButton(onClick = onSnooze) { Text("Snooze") }
            Spacer(Modifier.height(16.dp))
            Button(onClick = onStop) { Text("Stop") }
        }
    }
}
