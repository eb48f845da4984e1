package de.bellevan.nocturn.calendar

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.lifecycle.viewmodel.compose.viewModel
import de.bellevan.nocturn.data.db.JobMode
import de.bellevan.nocturn.ui.NocturnTab
import java.time.LocalDate
import kotlinx.coroutines.launch

/** Root month calendar (job selector, add sheet, rotation dialogs). */
@Composable
fun CalendarMonthScreen(
    onAddAppointment: (LocalDate) -> Unit,
    onAddTask: (LocalDate) -> Unit,
    onAddShift: (LocalDate) -> Unit,
    onOpenJobTimetable: (jobId: Long, jobName: String) -> Unit,
    onOpenRotationEditor: (jobId: Long) -> Unit,
    onOpenDay: (LocalDate) -> Unit,
    onOpenCalendarTemplates: () -> Unit,
    onOpenHolidaySettings: () -> Unit,
    onOpenNextcloudSync: () -> Unit,
    onOpenExport: () -> Unit,
    onSelectTab: (NocturnTab) -> Unit = {},
    viewModel: CalendarMonthViewModel = viewModel(),
) {
    // currentMonth is read as Compose state, not collected from a flow. Month navigation
    // recomposes the grid and the top bar together.
    val month by viewModel.currentMonth
    var selectedDay by remember { mutableStateOf<LocalDate?>(null) }
    val entriesByDay by viewModel.entriesByDay.collectAsState()
    var showAddDialog by remember { mutableStateOf(false) }
    var showRotationPicker by remember { mutableStateOf(false) }
    val jobs by viewModel.jobs.collectAsState()
    // This scope runs the suspended rotation queries. It is cancelled when the screen leaves
    // composition, so a query still pending at that point never opens its follow-up dialog.
    val scope = rememberCoroutineScope()
    var durationDialogFor by remember { mutableStateOf<RotationApplyRequest?>(null) }
    var phaseQueryFor by remember { mutableStateOf<RotationTodayShiftQueryState?>(null) }
    var fridayQueryFor by remember { mutableStateOf<RotationFridayQueryState?>(null) }
    var nextOccurrenceQueryFor by remember {
        mutableStateOf<RotationNextOccurrenceQueryState?>(null)
    }
    var pendingDeleteRotation by remember { mutableStateOf<RotationOption?>(null) }
    var pendingDeleteRotationTemplate by remember { mutableStateOf<RotationOption?>(null) }
    var showOverflowMenu by remember { mutableStateOf(false) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // This separate scope only animates the drawer. Navigation callbacks fire right after
    // launching the close and do not wait for the animation to finish.
    val drawerScope = rememberCoroutineScope()
    var showNoJobTip by remember { mutableStateOf(false) }
    val context = LocalContext.current

    // Both drawer actions close the drawer before leaving the screen. Otherwise the drawer would
    // still be open when the user comes back.
    NocturnNavigationDrawer(
        drawerState = drawerState,
        onCalendarSettings = {
            drawerScope.launch { drawerState.close() }
            onOpenCalendarTemplates()
        },
        onAirplaneModeSettings = {
            drawerScope.launch { drawerState.close() }
            context.startActivity(Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS))
        },
    ) {
        Scaffold(
            topBar = {
                CalendarTopBar(
                    month = month,
                    onPreviousMonth = { viewModel.previousMonth() },
                    onNextMonth = { viewModel.nextMonth() },
                    onToday = { viewModel.goToToday() },
                    onLogoClick = {
                        drawerScope.launch { drawerState.open() }
                    },
                    onSettingsClick = { showOverflowMenu = true },
                    jobs = jobs,
                    onTimetableClick = { job ->
                        if (job == null) {
                            // Without a job there is no timetable to open, so a tip pointing to
                            // the job templates is shown instead.
                            showNoJobTip = true
                        } else {
                            onOpenJobTimetable(job.id, job.name)
                        }
                    },
                    onHolidaySettings = onOpenHolidaySettings,
                    onCalendarTemplates = onOpenCalendarTemplates,
                    onNextcloudSync = onOpenNextcloudSync,
                    onExport = onOpenExport,
                    menuExpanded = showOverflowMenu,
                    onMenuExpandedChange = { showOverflowMenu = it },
                )
            },
            bottomBar = {
                NocturnBottomNav(
                    selectedTab = NocturnTab.Calendar,
                    onTabSelected = onSelectTab,
                )
            },
            floatingActionButton = {
                FloatingActionButton(
                    modifier = Modifier
                        .testTag(UiTags.FabAddEntry)
                        .semantics { testTag = UiTags.FabAddEntry },
                    onClick = { showAddDialog = true },
                ) {
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = "Add calendar entry",
                    )
                }
            },
        ) { innerPadding ->
            CalendarMonthGrid(
                month = month,
                selectedDay = selectedDay,
                entriesByDay = entriesByDay,
                onDaySelected = { date ->
                    selectedDay = date
                },
                onDayOverview = { date -> onOpenDay(date) },
                onPreviousMonth = { viewModel.previousMonth() },
                onNextMonth = { viewModel.nextMonth() },
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize(),
            )
        }

        // Every dialog below is drawn only while its flag or pending value is set. Each exit path,
        // including dismissal, resets that value.
        if (showNoJobTip) {
            AlertDialog(
                onDismissRequest = { showNoJobTip = false },
                title = {
                    Text(
                        text = "Create a job first",
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                },
                text = {
                    Text(
                        text = "Tap the domino icon in the app bar or the area left of the date to open Job Calendar Templates and add your first job.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            showNoJobTip = false
                            onOpenCalendarTemplates()
                        },
                    ) {
                        Text("Open templates")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showNoJobTip = false }) {
                        Text("OK")
                    }
                },
            )
        }

        // Appointment, task and shift go straight to their editors. Rotation first asks which job
        // to use.
        if (showAddDialog) {
            AddEntryTypeDialog(
                onAppointment = {
                    showAddDialog = false
                    val day = selectedDay ?: LocalDate.now()
                    onAddAppointment(day)
                },
                onTask = {
                    showAddDialog = false
                    val day = selectedDay ?: LocalDate.now()
                    onAddTask(day)
                },
                onShift = {
                    showAddDialog = false
                    val day = selectedDay ?: LocalDate.now()
                    onAddShift(day)
                },
                onRotation = {
                    showAddDialog = false
                    showRotationPicker = true
                },
                onDismiss = { showAddDialog = false },
            )
        }

        // Picking a job or creating one closes the picker before navigating.
        if (showRotationPicker) {
            RotationEntryPickerDialog(
                jobs = jobs,
                onJobPicked = { job ->
                    showRotationPicker = false
                    if (job.mode == "STUDENT") {
                        onOpenJobTimetable(job.id, job.name)
                    } else {
                        onOpenRotationEditor(job.id)
                    }
                },
                onNewJob = { name, mode ->
                    viewModel.createJob(name, mode) { id ->
                        showRotationPicker = false
                        // This applies the same routing rule as for existing jobs, using the name
                        // that was just entered instead of a stored one.
                        if (mode == JobMode.STUDENT) {
                            onOpenJobTimetable(id, name)
                        } else {
                            onOpenRotationEditor(id)
                        }
                    }
                },
                onDismiss = { showRotationPicker = false },
            )
        }

        // This dialog starts a chain of dialogs. applyTodayShiftQuery receives setters for the
        // duration, next-occurrence and Friday dialogs, so answering this dialog may open any one
        // of them next.
        phaseQueryFor?.let { state ->
            RotationTodayShiftQueryDialog(
                state = state,
                onPicked = { millis ->
                    val queryState = state
                    phaseQueryFor = null
                    scope.launch {
                        applyTodayShiftQuery(
                            state = queryState,
                            viewModel = viewModel,
                            pickedDateMillis = millis,
                            durationDialogFor = {
                                durationDialogFor = it
                            },
                            nextOccurrenceQueryFor = {
                                nextOccurrenceQueryFor = it
                            },
                            fridayQueryFor = {
                                fridayQueryFor = it
                            },
                        )
                    }
                },
                onDismiss = { phaseQueryFor = null },
            )
        }

        fridayQueryFor?.let { state ->
            RotationFridayQueryDialog(
                state = state,
                onPicked = { millis ->
                    val queryState = state
                    fridayQueryFor = null
                    scope.launch {
                        applyFridayQuery(
                            viewModel = viewModel,
                            state = queryState,
                            pickedDateMillis = millis,
                            durationDialogFor = {
                                durationDialogFor = it
                            },
                        )
                    }
                },
                onDismiss = { fridayQueryFor = null },
            )
        }

        nextOccurrenceQueryFor?.let { state ->
            RotationNextOccurrenceDateDialog(
                state = state,
                onConfirm = { nextOccurrenceDate ->
                    val queryState = state
                    nextOccurrenceQueryFor = null
                    scope.launch {
                        applyNextOccurrenceQuery(
                            viewModel = viewModel,
                            state = queryState,
                            nextOccurrenceDate = nextOccurrenceDate,
                            durationDialogFor = {
                                durationDialogFor = it
                            },
                        )
                    }
                },
                onDismiss = { nextOccurrenceQueryFor = null },
            )
        }

        // This is the last step of every rotation query chain. The template is applied from
        // startDate (sent as an epoch day) for the chosen span, starting at
        // pending.phaseStartIndex.
        durationDialogFor?.let { pending ->
            RotationDurationDialog(
                rotationName = pending.rotation.name,
                startDate = pending.startDate,
                onConfirm = { months ->
                    val end = pending.startDate.plusMonths(months.toLong())
                    val days = (end.toEpochDay() - pending.startDate.toEpochDay()).toInt()
                    viewModel.applyRotation(
                        rotationTemplateId = pending.rotation.id,
                        startDate = pending.startDate.toEpochDay(),
                        durationDays = days,
                        phaseStartIndex = pending.phaseStartIndex,
                    )
                    durationDialogFor = null
                },
                onDismiss = { durationDialogFor = null },
            )
        }

        // This removes only the days of one applied rotation, identified by its instance id. The
        // template itself is kept.
        pendingDeleteRotation?.let { rotation ->
            AlertDialog(
                onDismissRequest = { pendingDeleteRotation = null },
                title = { Text("Delete green rotation “${rotation.name}”?") },
                text = {
                    Text(
                        "All WORK, DUTY, STANDBY, SICK, VACATION, WEEKEND, and REST days from this rotation will be removed from the calendar.",
                    )
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            pendingDeleteRotation = null
                            viewModel.deleteRotationInstance(rotation.id)
                        },
                    ) {
                        Text("Delete")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { pendingDeleteRotation = null }) {
                        Text("Cancel")
                    }
                },
            )
        }

        // Unlike the instance dialog above, this removes the template itself along with every day
        // applied from it.
        pendingDeleteRotationTemplate?.let { rotation ->
            AlertDialog(
                onDismissRequest = { pendingDeleteRotationTemplate = null },
                title = { Text("Delete template \"${rotation.name}\" and applications?") },
                text = {
                    Text(
                        "The template will be removed completely. All days on the calendar from this template will also be deleted.",
                    )
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            pendingDeleteRotationTemplate = null
                            viewModel.deleteRotationTemplate(rotation.id)
                        },
                    ) {
                        Text("Delete")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { pendingDeleteRotationTemplate = null }) {
                        Text("Cancel")
                    }
                },
            )
        }
    }
}
