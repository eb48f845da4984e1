package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import de.bellevan.nocturn.data.db.JobEntity

/**
 * Aktions-Slots der `TopAppBar` für [CalendarMonthScreen]: Monatsnavigation,
 * Sprung auf heute und das Overflow-Menü.
 */
internal class CalendarMonthTopBarActions(
    private val viewModel: CalendarMonthViewModel,
    private val showOverflowMenu: MutableState<Boolean>,
    private val jobs: State<List<JobEntity>>,
    private val onOpenJobTimetable: (jobId: Long, jobName: String) -> Unit,
    private val onOpenCalendarTemplates: () -> Unit,
    private val onOpenHolidaySettings: () -> Unit,
    private val onOpenNextcloudSync: () -> Unit,
    private val onOpenExport: () -> Unit,
    private val showNoJobTip: MutableState<Boolean>,
) {
    /**
     * The RowScope receiver ties this to a row slot such as the TopAppBar actions. Buttons appear
     * in call order: previous, next, today, more.
     */
    @Composable
    fun RowScope.Content() {
        // Month changes go straight to the ViewModel. This class keeps no month of its own.
        IconButton(onClick = viewModel::decrementMonth) {
            Icon(Icons.Default.KeyboardArrowLeft, contentDescription = "Vorheriger Monat")
        }
        IconButton(onClick = viewModel::incrementMonth) {
            Icon(Icons.Default.KeyboardArrowRight, contentDescription = "Nächster Monat")
        }
        IconButton(onClick = viewModel::jumpToToday) {
            Icon(Icons.Default.Today, contentDescription = "Heute")
        }
        // The open flag is shared state owned by the caller, not local state, so it can be read
        // and reset from outside this composable.
        IconButton(onClick = { showOverflowMenu.value = true }) {
            Icon(Icons.Default.MoreVert, contentDescription = "Mehr")
        }

        // Dismissing by tapping outside or going back sets the shared flag to false.
        DropdownMenu(
            expanded = showOverflowMenu.value,
            onDismissRequest = { showOverflowMenu.value = false },
        ) {
            // The menu entries get the same open flag and tip flag passed through.
            overflowMenuContent(
                jobs = jobs,
                onOpenJobTimetable = onOpenJobTimetable,
                onOpenCalendarTemplates = onOpenCalendarTemplates,
                onOpenHolidaySettings = onOpenHolidaySettings,
                onOpenNextcloudSync = onOpenNextcloudSync,
                onOpenExport = onOpenExport,
                showOverflowMenu = showOverflowMenu,
                showNoJobTip = showNoJobTip,
            )
        }
    }
}
