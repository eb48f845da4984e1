/*
 * Shows a full-screen alarm that can appear over the lock screen and turn the display on, reading
 * the hour, minute and label from the launching intent. The activity draws RingingScreen inside
 * the app theme. The Snooze and Stop buttons each send their action to AlarmRingingService through
 * startService and then close the activity.
 */
package de.bellevan.nocturn.ringing

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.bellevan.nocturn.ui.theme.NocTurnTheme

class AlarmRingingActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the window show above the keyguard and switch the screen on.
        showOverLockScreen()

        // Missing extras fall back to an empty label and 00:00, so a bare intent still shows a
        // screen.
        val label = intent.getStringExtra(EXTRA_LABEL) ?: ""
        val hour = intent.getIntExtra(EXTRA_HOUR, 0)
        val minute = intent.getIntExtra(EXTRA_MINUTE, 0)

        setContent {
            NocTurnTheme {
                RingingScreen(
                    hour = hour,
                    minute = minute,
                    label = label,
                    onSnooze = {
                        sendServiceAction(ACTION_SNOOZE)
                        finish()
                    },
                    onStop = {
                        sendServiceAction(ACTION_STOP)
                        finish()
                    },
                )
            }
        }
    }

    private fun showOverLockScreen() {
        setShowWhenLocked(true)
        setTurnScreenOn(true)
    }

    private fun sendServiceAction(action: String) {
        val intent = Intent(this, AlarmRingingService::class.java).setAction(action)
        // The intent carries only the action string, so the service can tell which button was
        // pressed only from that action.
        startService(intent)
    }
}

/**
 * Keeps no state of its own. It renders the given values and passes button taps to the callbacks.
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
            // Zero-pads both fields, so hour 7 and minute 5 show as 07:05. Values appear as given,
            // with no range check or 12-hour conversion.
            Text(
                text = String.format("%02d:%02d", hour, minute),
                style = MaterialTheme.typography.displayLarge,
            )
            // Blank labels, including the empty fallback, are left out rather than drawn as an
            // empty line.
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
