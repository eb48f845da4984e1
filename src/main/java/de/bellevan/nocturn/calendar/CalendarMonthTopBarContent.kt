package de.bellevan.nocturn.calendar

import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import de.bellevan.nocturn.data.db.JobEntity
import java.time.YearMonth
import kotlinx.coroutines.CoroutineScope

/**
 * Inhalt der `TopAppBar` für [CalendarMonthScreen]: Monatstitel, Drawer-Navigation
 * und die Aktions-Slots aus [CalendarMonthTopBarActions], eingefärbt in den
 * Primary-Container-Farben des Themes.
 */
internal class CalendarMonthTopBarContent(
    private val month: State<YearMonth>,
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState,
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
     * TopAppBar is still marked experimental in Material3, hence the opt-in.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content() {
        // Inside `with`, `Content()` is the RowScope extension of CalendarMonthTopBarActions. The
        // actions slot supplies the RowScope and `with` supplies the instance. That instance only
        // holds references, so rebuilding it on recomposition keeps the menu state. Every content
        // color is onPrimaryContainer so title and icons contrast with the primaryContainer
        // background.
        TopAppBar(
            title = { monthTitle(month) },
            navigationIcon = { drawerNavigation(drawerScope, drawerState) },
            actions = {
                with(
                    CalendarMonthTopBarActions(
                        viewModel = viewModel,
                        showOverflowMenu = showOverflowMenu,
                        jobs = jobs,
                        onOpenJobTimetable = onOpenJobTimetable,
                        onOpenCalendarTemplates = onOpenCalendarTemplates,
                        onOpenHolidaySettings = onOpenHolidaySettings,
                        onOpenNextcloudSync = onOpenNextcloudSync,
                        onOpenExport = onOpenExport,
                        showNoJobTip = showNoJobTip,
                    )
                ) { Content() }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer,
                navigationIconContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                actionIconContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
            ),
        )
    }
}
