/*
 * A screen that can light the display and appear above the keyguard, showing a generated puzzle
 * until it is solved or a broadcast closes it. Solving sends a solved action to
 * EmergencyAlarmService, stops PostAlarmMonitoringService and finishes; the broadcast path only
 * finishes.
 */
package de.bellevan.nocturn.emergency

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import de.bellevan.nocturn.emergency.puzzle.PuzzleGenerator
import de.bellevan.nocturn.emergency.puzzle.PuzzleScreen
import de.bellevan.nocturn.monitoring.PostAlarmMonitoringService
import de.bellevan.nocturn.ui.theme.NocTurnTheme

/**
 * Shows the puzzle over the lock screen; solving it ends the emergency alarm and the monitoring,
 * and movement (the auto-resolved broadcast) closes it.
 */
class EmergencyAlarmActivity : ComponentActivity() {

    private val autoResolvedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        // Registered before setContent and unregistered in onDestroy, so the screen can be closed
        // from creation on; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        ContextCompat.registerReceiver(
            this, autoResolvedReceiver, IntentFilter(ACTION_EMERGENCY_AUTO_RESOLVED), ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        setContent {
            NocTurnTheme {
                Surface(Modifier.fillMaxSize()) {
                    // remember keeps one generated puzzle across recompositions; a recreated
                    // activity generates a new one.
                    PuzzleScreen(remember { PuzzleGenerator.generate() }) { onSolved() }
                }
            }
        }
    }

    private fun onSolved() {
        // Sent as a start command carrying the solved action instead of a stop, leaving
        // EmergencyAlarmService to act on it, while the monitoring service is stopped outright.
        startService(Intent(this, EmergencyAlarmService::class.java).setAction(ACTION_EMERGENCY_SOLVED))
        stopService(Intent(this, PostAlarmMonitoringService::class.java))
        finish()
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(autoResolvedReceiver)
        super.onDestroy()
    }
}
