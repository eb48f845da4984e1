package de.bellevan.nocturn.ringing

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import de.bellevan.nocturn.ui.theme.NocTurnTheme

class AlarmRingingActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the window is already set to show over the lock screen and
        // turn the screen on when it first draws.
        showOverLockScreen()

        // A missing extra gives a blank label and a 00:00 display instead of failing.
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

    /**
     * The service handles snooze and stop through intents; the activity only finishes afterwards.
     */
    private fun sendServiceAction(action: String) {
        val intent = Intent(this, AlarmRingingService::class.java).setAction(action)
        startService(intent)
    }
}
