/*
 * Opens an appointment editor from calendar-insert intent extras. It fills in defaults for any
 * extra that is missing and passes the values to AddAppointmentScreen as initial values.
 * Cancelling and saving both just finish the activity.
 */
package de.bellevan.nocturn.calendar

import android.os.Bundle
import android.provider.CalendarContract
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import dagger.hilt.android.AndroidEntryPoint
import de.bellevan.nocturn.ui.theme.NocTurnTheme

@AndroidEntryPoint
class AddAppointmentActivity : Hilt_AddAppointmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing text extras become empty strings rather than null.
        val title = intent.getStringExtra(CalendarContract.Events.TITLE).orEmpty()
        val location = intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION).orEmpty()
        val description = intent.getStringExtra(CalendarContract.Events.DESCRIPTION).orEmpty()
        val allDay = intent.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
        val now = System.currentTimeMillis()
        // Without a begin extra, the event starts at the moment the activity was created.
        val begin = intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, now)
        // End defaults to begin and is never earlier than it. For example, begin 1000 with end 400
        // gives end 1000.
        val end = intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin).coerceAtLeast(begin)
        setContent {
            NocTurnTheme {
                AddAppointmentScreen(
                    initialTitle = title,
                    initialLocation = location,
                    initialDescription = description,
                    initialStart = begin,
                    initialEnd = end,
                    initialAllDay = allDay,
                    onCancelled = { finish() },
                    onSaved = { finish() }
                )
            }
        }
    }
}
