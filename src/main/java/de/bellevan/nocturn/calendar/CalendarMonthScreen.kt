/*
 * Draws the month calendar screen and runs the multi-step dialog flow that writes a shift rotation
 * into the calendar. CalendarMonthScreen collects month, entries, rotations, jobs and a share URI
 * from CalendarMonthViewModel, and keeps all dialog state in remembered nullable values: a
 * non-null value means that dialog is showing. Picking a rotation in the drawer arms
 * pendingRotation, and the next tapped day in CalendarMonthGrid runs runDayRotationQuery. That
 * leads either straight to RotationDurationDialog or through the today-shift, Friday or
 * next-occurrence dialogs, whose suspend helpers ask the ViewModel for a phase index before the
 * duration dialog calls applyRotation. monthGridStart and monthGridWeeks fix a Monday-first grid
 * that DayCell fills with day numbers and entry labels.
 */
package de.bellevan.nocturn.calendar

import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.bellevan.nocturn.R
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.JobMode
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.ui.NocturnBottomBar
import de.bellevan.nocturn.ui.NocturnTab
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import kotlinx.coroutines.launch


/**
 * Package checked on the device when a month is shared; if it has an activity for the share
 * intent, that app is placed first in the chooser while every other app stays available.
 */
private const val LETHE_PACKAGE_NAME = "com.Lethe.app"

/**
 * Column headers, Monday first, matching the Monday start computed by monthGridStart, so header
 * index 5 and 6 sit above Saturday and Sunday.
 */
private val WEEKDAY_HEADERS = listOf("M", "D", "M", "D", "F", "S", "S")

/**
 * Choices shown in RotationDurationDialog as label to month count; the count becomes a number of
 * calendar days only when the rotation is applied, by adding months to the start date.
 */
private val ROTATION_DURATION_OPTIONS = listOf(
    "1 Monat" to 1,
    "3 Monate" to 3,
    "6 Monate" to 6,
    "1 Jahr" to 12,
    "2 Jahre" to 24,
)

/**
 * Lower bound on a cell's height; the rows otherwise share the grid's height evenly through
 * weight, so on a short screen the grid can grow past it.
 */
private val DAY_CELL_MIN_HEIGHT = 48.dp

/**
 * DayCell draws at most this many entry labels and shows the rest as a count, so a day with five
 * entries shows three labels and "+2".
 */
private const val MAX_ENTRIES_PER_DAY = 3

/**
 * Distance in raw pixels, not scaled by screen density, that the accumulated horizontal swipe
 * offset must reach before the month changes in either direction.
 */
private const val SWIPE_THRESHOLD_PX = 120f

/** Test tags of the month screen. */
internal object UiTags {
    const val FabAddEntry = "calendar_fab_add_entry"
}

/** Fixed texts of the month screen's dialogs. */
private object UiStrings {
    /**
     * Label of the confirm button in the next-occurrence date picker; the cancel text below is
     * used by the same dialog.
     */
    const val CALENDAR_PREVIEW_USE_START_DATE = "Datum übernehmen"
    const val BUTTON_CANCEL = "Abbrechen"
}

/** Root month calendar (job selector, add sheet, rotation dialogs). */
@Composable
fun CalendarMonthScreen(
    onBack: () -> Unit,
    onAddAppointment: (LocalDate) -> Unit,
    onAddShift: (LocalDate) -> Unit,
    onAddTask: (LocalDate) -> Unit,
    onOpenDay: (LocalDate) -> Unit,
    onOpenExport: () -> Unit,
    onOpenCalendarTemplates: () -> Unit,
    onOpenHolidaySettings: () -> Unit,
    onOpenNextcloudSync: () -> Unit,
    onOpenRotationEditor: (jobId: Long) -> Unit,
    onOpenJobTimetable: (jobId: Long, jobName: String) -> Unit,
    onSelectTab: (NocturnTab) -> Unit,
    model: CalendarMonthViewModel = hiltViewModel(),
) {
    // Each collected flow recomposes the screen on a new value; month drives the title and grid,
    // rotations fill the drawer, jobs fill the menu and job picker.
    val month by model.month.collectAsState()
    val entriesByDay by model.entriesByDay.collectAsState()
    val rotations by model.rotations.collectAsState()
    val jobs by model.jobs.collectAsState()
    val shareFileUri by model.shareFileUri.collectAsState()
    // Day last tapped in the grid; it stays null until a tap, and the add actions then fall back
    // to today's date.
    var selectedDay by remember { mutableStateOf<LocalDate?>(null) }
    var showAddDialog by remember { mutableStateOf(false) }
    // Opened from the add dialog's rotation choice; it picks an existing job or creates one before
    // the rotation editor or timetable opens.
    var showRotationPicker by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The rotation picked in the drawer; the next tapped day becomes its start day.
    var pendingRotation by remember { mutableStateOf<RotationOption?>(null) }
    // Last stage of the rotation flow; every path through the query helpers ends by setting it,
    // and RotationDurationDialog applies the rotation and resets it to null.
    var durationDialogFor by remember { mutableStateOf<RotationApplyRequest?>(null) }
    // Set by runDayRotationQuery when more than one phase could start on the tapped day; its
    // dialog asks which shift applies that day.
    var phaseQueryFor by remember { mutableStateOf<RotationTodayShiftQueryState?>(null) }
    // Set by applyTodayShiftQuery when several phases still match today's shift and the ViewModel
    // does not ask for a date.
    var fridayQueryFor by remember { mutableStateOf<RotationFridayQueryState?>(null) }
    // Set by applyTodayShiftQuery when the ViewModel asks for the date of the next occurrence of a
    // distinguishing shift instead of the Friday question.
    var nextOccurrenceQueryFor by remember {
        mutableStateOf<RotationNextOccurrenceQueryState?>(null)
    }
    // Rotation awaiting confirmation to remove only its days from the calendar; the next state
    // holds one awaiting deletion of its template together with its days.
    var pendingDeleteRotation by remember { mutableStateOf<RotationOption?>(null) }
    var pendingDeleteRotationTemplate by remember { mutableStateOf<RotationOption?>(null) }
    // Held here and passed to CalendarTopBar so the overflow menu's open state survives
    // recomposition and every menu item can close it.
    var showOverflowMenu by remember { mutableStateOf(false) }
    // Starts closed; the top bar's menu icon opens it and back or any drawer action closes it.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val drawerScope = rememberCoroutineScope()
    // Shown when the timetable menu entry is chosen while no job exists.
    var showNoJobTip by remember { mutableStateOf(false) }
    // Used to query the package manager for the share target and to start the chooser and the
    // airplane mode settings.
    val context = LocalContext.current

    // Der Drawer schliesst bei Zurueck statt den Monat zu verlassen.
    BackHandler(enabled = drawerState.isOpen) {
        // Closing animates the drawer and is a suspend call, so it runs in a coroutine; while the
        // drawer is closed this handler is disabled and back leaves the screen as usual.
        drawerScope.launch { drawerState.close() }
    }

    // Exportierte .ics an den Android-Teilen-Dialog übergeben; ist die Ziel-App installiert,
    // wird sie als zusätzliches Ziel vorangestellt, alle anderen Apps bleiben wählbar.
    // Runs again whenever shareFileUri changes; while it is null nothing is launched.
    LaunchedEffect(shareFileUri) {
        shareFileUri?.let { uri ->
            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                // iCalendar MIME type; the read grant lets the receiving app open the content URI
                // passed as the stream extra.
                type = "text/calendar"
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // The copy constructor duplicates the send intent, and setPackage binds the copy to
            // LETHE_PACKAGE_NAME; queryIntentActivities returns an empty list when that package
            // has no activity for it.
            val lethePick = Intent(sendIntent).setPackage(LETHE_PACKAGE_NAME)
            val sharePackages = context.packageManager.queryIntentActivities(lethePick, 0)
            val letheInstalled = sharePackages.isNotEmpty()
            val chooser = Intent.createChooser(sendIntent, "Kalender teilen")
            // EXTRA_INITIAL_INTENTS adds the package-bound intent at the front of the chooser;
            // without a match the chooser lists only the apps found for the plain send intent.
            if (letheInstalled) chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(lethePick))
            context.startActivity(chooser)
            // Reports the share as handled to the model; if that clears shareFileUri, the effect
            // restarts with null and launches nothing, so one export opens the chooser once.
            model.consumeShareFile()
        }
    }

    // Every drawer callback launches the drawer close and then acts at once without awaiting it,
    // so navigation or state changes start while the drawer animates shut. Picking a rotation only
    // arms pendingRotation; nothing is written until a day is tapped.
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
        rotations = rotations,
        onApplyRotation = {
            drawerScope.launch { drawerState.close() }
            pendingRotation = it
        },
        onDeleteRotation = {
            drawerScope.launch { drawerState.close() }
            pendingDeleteRotation = it
        },
        onDeleteRotationTemplate = {
            drawerScope.launch { drawerState.close() }
            pendingDeleteRotationTemplate = it
        },
    ) {
        // Month navigation from the top bar arrows and from the grid swipe both go to the same
        // model calls, so the two stay in step; the floating button only opens the add dialog.
        Scaffold(
            topBar = {
                CalendarTopBar(
                    month = month,
                    onPreviousMonth = { model.previousMonth() },
                    onNextMonth = { model.nextMonth() },
                    onToday = { model.goToCurrentMonth() },
                    onLogoClick = {
                        drawerScope.launch { drawerState.open() }
                    },
                    onSettingsClick = { showOverflowMenu = true },
                    jobs = jobs,
                    onTimetableClick = { job ->
                        if (job == null) {
                            // Without a job there is no timetable to open, so a tip dialog points
                            // to the templates instead of navigating.
                            showNoJobTip = true
                        } else {
                            // Passes the job's id and name, the same pair the job picker passes
                            // when a student job is chosen.
                            onOpenJobTimetable(job.id, job.name)
                        }
                    },
                    onHolidaySettings = onOpenHolidaySettings,
                    onCalendarTemplates = onOpenCalendarTemplates,
                    onNextcloudSync = onOpenNextcloudSync,
                    onExport = onOpenExport,
                    onShareMonth = { model.shareMonth() },
                    menuExpanded = showOverflowMenu,
                    onMenuExpandedChange = { showOverflowMenu = it },
                )
            },
            bottomBar = {
                NocturnBottomBar(
                    selected = NocturnTab.KALENDER,
                    onSelect = onSelectTab,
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
                        contentDescription = "Eintrag hinzufügen",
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
                onPreviousMonth = { model.previousMonth() },
                onNextMonth = { model.nextMonth() },
                pendingRotation = pendingRotation,
                onRotationStartDay = { pending, date ->
                    pendingRotation = null
                    scope.launch {
                        // pendingRotation was cleared before this call, so further taps select
                        // days normally. The query suspends on ViewModel calls and runs in scope,
                        // which is bound to this composable, and it sets either the duration state
                        // or the today-shift state.
                        runDayRotationQuery(
                            day = date,
                            viewModel = model,
                            option = pending,
                            durationDialogFor = { durationDialogFor = it },
                            phaseQueryFor = { phaseQueryFor = it },
                        )
                    }
                },
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize(),
            )
        }

        // Confirm closes the tip and opens the templates, where a job can be created; dismiss and
        // OK only close it.
        if (showNoJobTip) {
            AlertDialog(
                onDismissRequest = { showNoJobTip = false },
                title = {
                    Text(
                        text = "Lege zuerst einen Job an",
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                },
                text = {
                    Text(
                        text = "Öffne über das Menü die Kalendervorlagen und lege deinen ersten Job an.",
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
                        Text("Kalendervorlage benutzen")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showNoJobTip = false }) {
                        Text("OK")
                    }
                },
            )
        }

        // Appointment, task and shift choices close the dialog and navigate with the selected day,
        // or today if none was tapped; the rotation choice opens the job picker instead.
        if (showAddDialog) {
            AddEntryTypeDialog(
                onPickAppointment = {
                    showAddDialog = false
                    val day = selectedDay ?: LocalDate.now()
                    onAddAppointment(day)
                },
                onPickTask = {
                    showAddDialog = false
                    val day = selectedDay ?: LocalDate.now()
                    onAddTask(day)
                },
                onPickShift = {
                    showAddDialog = false
                    val day = selectedDay ?: LocalDate.now()
                    onAddShift(day)
                },
                onPickRotation = {
                    showAddDialog = false
                    showRotationPicker = true
                },
                onDismiss = { showAddDialog = false },
            )
        }

        if (showRotationPicker) {
            RotationEntryPickerDialog(
                jobs = jobs,
                onPickExistingJob = { job ->
                    showRotationPicker = false
                    if (job.mode == JobMode.STUDENT.name) {
                        // A stored job keeps its mode as the enum name string, so only STUDENT
                        // jobs go to the timetable and every other mode goes to the rotation
                        // editor.
                        onOpenJobTimetable(job.id, job.name)
                    } else {
                        onOpenRotationEditor(job.id)
                    }
                },
                onCreateJob = { name, mode ->
                    model.createJob(name, mode) { id ->
                        showRotationPicker = false
                        // Here mode is the JobMode chosen in the form; the picker stays open until
                        // createJob reports the new id through its callback, and only then
                        // navigates.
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

        // Confirming clears this state before the suspend step runs, and the step then opens
        // exactly one of the duration, Friday or next-occurrence dialogs. Dismissing ends the
        // rotation flow without writing anything.
        phaseQueryFor?.let { state ->
            RotationTodayShiftQueryDialog(
                state = state,
                onConfirm = { shiftId ->
                    phaseQueryFor = null
                    scope.launch {
                        applyTodayShiftQuery(
                            state = state,
                            viewModel = model,
                            todayShiftId = shiftId,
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

        // The Friday answer lets applyFridayQuery resolve the phase, and it always continues to
        // the duration dialog.
        fridayQueryFor?.let { state ->
            RotationFridayQueryDialog(
                state = state,
                onConfirm = { shiftId ->
                    fridayQueryFor = null
                    scope.launch {
                        applyFridayQuery(
                            viewModel = model,
                            state = state,
                            nextFridayShiftId = shiftId,
                            durationDialogFor = {
                                durationDialogFor = it
                            },
                        )
                    }
                },
                onDismiss = { fridayQueryFor = null },
            )
        }

        // The chosen date lets applyNextOccurrenceQuery resolve the phase, and it always continues
        // to the duration dialog.
        nextOccurrenceQueryFor?.let { state ->
            RotationNextOccurrenceDateDialog(
                state = state,
                onConfirm = { nextOccurrenceDate ->
                    nextOccurrenceQueryFor = null
                    scope.launch {
                        applyNextOccurrenceQuery(
                            viewModel = model,
                            state = state,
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

        // The month count becomes a day count by adding calendar months to the start date, so "3
        // Monate" covers 89 to 92 days depending on the months crossed, and plusMonths clamps to a
        // shorter month's last day. applyRotation then gets the start epoch day, that day count
        // and the resolved phase index.
        durationDialogFor?.let { pending ->
            RotationDurationDialog(
                rotationName = pending.rotation.name,
                startDate = pending.startDate,
                onPickMonths = { months ->
                    val end = pending.startDate.plusMonths(months.toLong())
                    val days = (end.toEpochDay() - pending.startDate.toEpochDay()).toInt()
                    model.applyRotation(
                        rotationId = pending.rotation.id,
                        startEpochDay = pending.startDate.toEpochDay(),
                        totalDays = days,
                        phaseStartIndex = pending.phaseStartIndex,
                    )
                    durationDialogFor = null
                },
                onDismiss = { durationDialogFor = null },
            )
        }

        // This removes only the days of one applied rotation. The template itself is kept.
        pendingDeleteRotation?.let { rotation ->
            AlertDialog(
                onDismissRequest = { pendingDeleteRotation = null },
                title = { Text("Rotation „${rotation.name}“ aus dem Kalender entfernen?") },
                text = {
                    Text(
                        "Alle Tage dieser Rotation werden aus dem Kalender entfernt. Die Vorlage bleibt erhalten.",
                    )
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            pendingDeleteRotation = null
                            model.removeRotationEntries(rotation.id)
                        },
                    ) {
                        Text("Entfernen")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { pendingDeleteRotation = null }) {
                        Text("Abbrechen")
                    }
                },
            )
        }

        // Unlike the dialog above, confirming calls deleteRotationTemplate, which the dialog text
        // presents as removing the template and also every calendar day made from it.
        pendingDeleteRotationTemplate?.let { rotation ->
            AlertDialog(
                onDismissRequest = { pendingDeleteRotationTemplate = null },
                title = { Text("Vorlage „${rotation.name}“ samt Einträgen löschen?") },
                text = {
                    Text(
                        "Die Vorlage wird vollständig entfernt. Alle Tage im Kalender aus dieser Vorlage werden ebenfalls gelöscht.",
                    )
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            pendingDeleteRotationTemplate = null
                            model.deleteRotationTemplate(rotation.id)
                        },
                    ) {
                        Text("Löschen")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { pendingDeleteRotationTemplate = null }) {
                        Text("Abbrechen")
                    }
                },
            )
        }
    }
}

/**
 * Drawer of the month screen: calendar settings, airplane mode, the rotations that can be applied
 * to the calendar (the "Kalender-Seitenleiste") and the holiday colours.
 */
@Composable
private fun NocturnNavigationDrawer(
    drawerState: DrawerState,
    onCalendarSettings: () -> Unit,
    onAirplaneModeSettings: () -> Unit,
    rotations: List<RotationOption>,
    onApplyRotation: (RotationOption) -> Unit,
    onDeleteRotation: (RotationOption) -> Unit,
    onDeleteRotationTemplate: (RotationOption) -> Unit,
    content: @Composable () -> Unit,
) {
    // The sheet scrolls because the rotation list can be of any length; content is the scaffold
    // passed in by CalendarMonthScreen and stays behind the drawer.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(modifier = Modifier.verticalScroll(rememberScrollState())) {
                Text("NocTurn", modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.titleLarge)
                NavigationDrawerItem(label = { Text("Kalendervorlagen") }, selected = false, onClick = onCalendarSettings)
                NavigationDrawerItem(label = { Text("Flugmodus") }, selected = false, onClick = onAirplaneModeSettings)
                Divider()
                Text("Rotationen", modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.titleSmall)
                // Tapping a rotation starts applying it; the icons remove its days or the template.
                rotations.forEach { rotation ->
                    NavigationDrawerItem(
                        label = { Text("${rotation.name} (${rotation.jobName})") },
                        selected = false,
                        onClick = { onApplyRotation(rotation) },
                        badge = {
                            Row {
                                // The two icons lead to separate confirmation dialogs: one removes
                                // only the rotation's days from the calendar, the other deletes
                                // the template as well.
                                IconButton(onClick = { onDeleteRotation(rotation) }) {
                                    Icon(Icons.Default.EventBusy, contentDescription = "Aus Kalender entfernen: ${rotation.name}")
                                }
                                IconButton(onClick = { onDeleteRotationTemplate(rotation) }) {
                                    Icon(Icons.Default.Delete, contentDescription = "Vorlage löschen: ${rotation.name}")
                                }
                            }
                        },
                    )
                }
                Divider()
                // The legend uses the same ARGB constants that DayCell uses to tint holidays, so
                // the dot colours match the grid.
                HolidayLegendRow(Color(PUBLIC_HOLIDAY_COLOR_ARGB), "Feiertag")
                HolidayLegendRow(Color(SCHOOL_HOLIDAY_COLOR_ARGB), "Schulferien")
            }
        },
        content = content,
    )
}

/**
 * Top bar of [CalendarMonthScreen]: month title, drawer navigation and the action slots
 * (previous, next, today, more), coloured in the theme's primary-container colours.
 */
@Composable
private fun CalendarTopBar(
    month: YearMonth,
    onPreviousMonth: () -> Unit,
    onNextMonth: () -> Unit,
    onToday: () -> Unit,
    onLogoClick: () -> Unit,
    onSettingsClick: () -> Unit,
    jobs: List<JobEntity>,
    onTimetableClick: (JobEntity?) -> Unit,
    onHolidaySettings: () -> Unit,
    onCalendarTemplates: () -> Unit,
    onNextcloudSync: () -> Unit,
    onExport: () -> Unit,
    onShareMonth: () -> Unit,
    menuExpanded: Boolean,
    onMenuExpandedChange: (Boolean) -> Unit,
) {
    // Month names come from a resource array indexed by monthValue - 1, so the array needs twelve
    // names in January-to-December order; March has monthValue 3 and reads index 2.
    val monthNames = stringArrayResource(R.array.month_full_names)
    // Every content color is onPrimaryContainer so title and icons contrast with the
    // primaryContainer background.
    TopAppBar(
        title = { Text("${monthNames[month.monthValue - 1]} ${month.year}") },
        navigationIcon = {
            IconButton(onClick = onLogoClick) {
                Icon(Icons.Default.Menu, contentDescription = "Seitenleiste öffnen")
            }
        },
        actions = {
            // Month changes go straight to the ViewModel. The bar keeps no month of its own.
            IconButton(onClick = onPreviousMonth) {
                Icon(Icons.Default.KeyboardArrowLeft, contentDescription = "Vorheriger Monat")
            }
            IconButton(onClick = onNextMonth) {
                Icon(Icons.Default.KeyboardArrowRight, contentDescription = "Nächster Monat")
            }
            IconButton(onClick = onToday) {
                Icon(Icons.Default.Today, contentDescription = "Heute")
            }
            IconButton(onClick = onSettingsClick) {
                Icon(Icons.Default.MoreVert, contentDescription = "Mehr")
            }

            // Dismissing by tapping outside or going back sets the shared flag to false. Each
            // entry closes the menu first.
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { onMenuExpandedChange(false) },
            ) {
                // The list is rebuilt on every recomposition from jobs: with jobs A and B it shows
                // "Stundenplan: A" and "Stundenplan: B" and then the five fixed entries; with no
                // job a single "Stundenplan" entry passes null.
                val items = buildList<Pair<String, () -> Unit>> {
                    // Without a job the timetable entry shows the tip that leads to the templates.
                    if (jobs.isEmpty()) add("Stundenplan" to { onTimetableClick(null) })
                    jobs.forEach { job -> add("Stundenplan: ${job.name}" to { onTimetableClick(job) }) }
                    add("Kalendervorlagen" to onCalendarTemplates)
                    add("Feiertage" to onHolidaySettings)
                    add("Nextcloud-Sync" to onNextcloudSync)
                    add("Exportieren" to onExport)
                    add("Monat teilen" to onShareMonth)
                }
                items.forEach { (label, action) ->
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = {
                            onMenuExpandedChange(false)
                            action()
                        },
                    )
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
            navigationIconContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
            titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
            actionIconContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
        ),
    )
}

/**
 * Inhalt des Monatsgitter-Scaffolds: Rotations-Karte, Wochentagskopf und 7×N-Gitter.
 */
@Composable
private fun CalendarMonthGrid(
    month: YearMonth,
    selectedDay: LocalDate?,
    entriesByDay: Map<LocalDate, List<CalendarDayEntry>>,
    onDaySelected: (LocalDate) -> Unit,
    onDayOverview: (LocalDate) -> Unit,
    onPreviousMonth: () -> Unit,
    onNextMonth: () -> Unit,
    pendingRotation: RotationOption?,
    onRotationStartDay: (RotationOption, LocalDate) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The gesture block outlives recompositions, so it calls the latest callbacks.
    val currentOnPreviousMonth by rememberUpdatedState(onPreviousMonth)
    val currentOnNextMonth by rememberUpdatedState(onNextMonth)
    // Holds the horizontal distance summed over one gesture; it is remembered so a remainder
    // larger than the grid width can carry into the next gesture.
    val swipeOffsetPx =
        remember {
            mutableStateOf(0f)
        }
    Column(
        modifier =
            modifier
                .padding(horizontal = 8.dp)
                // Horizontale Wischgeste sammelt den Versatz und wechselt danach den Monat.
                .pointerInput(Unit) {
                    // Runs once per gesture and waits for the first touch even if a day cell
                    // already consumed it, so swipes that start on a cell still count.
                    awaitEachGesture {
                        val down = awaitFirstDown(requireUnconsumed = false)
                        // The loop ends only when no pointer is pressed; events that do not carry
                        // the first pointer are skipped.
                        while (true) {
                            val event = awaitPointerEvent()
                            val changes = event.changes
                            if (changes.none { it.pressed }) break
                            val primary = changes.firstOrNull { it.id == down.id } ?: continue
                            var dx = 0f
                            var dy = 0f
                            // Adds the movement of every pointer in the event, so two fingers
                            // moving together add twice the distance.
                            for (c in changes) {
                                dx += c.position.x - c.previousPosition.x
                                dy += c.position.y - c.previousPosition.y
                            }
                            // Only motion that is horizontal by more than 4 px beyond its vertical
                            // part is added, and only then is the first pointer's change consumed;
                            // vertical or diagonal moves are left to the cells.
                            if (kotlin.math.abs(dx) > kotlin.math.abs(dy) + 4f) {
                                swipeOffsetPx.value += dx
                                primary.consume()
                            }
                        }
                        // Clamping to 1 guards the carry below against a zero width.
                        val w = size.width.coerceAtLeast(1)
                        val dx = swipeOffsetPx.value
                        when {
                            // A swipe of SWIPE_THRESHOLD_PX changes the month, so a slightly
                            // moving tap does not; a leftward (negative) offset moves forward.
                            dx <= -SWIPE_THRESHOLD_PX -> currentOnNextMonth()
                            dx >= SWIPE_THRESHOLD_PX -> currentOnPreviousMonth()
                        }
                        // After the check the offset is pulled one grid width toward zero and
                        // stops at zero. With a width of 1080 px an offset of 300 becomes 0, while
                        // 1500 leaves 420 for the next gesture to start from.
                        swipeOffsetPx.value =
                            if (swipeOffsetPx.value >= 0f) {
                                (swipeOffsetPx.value - w).coerceAtLeast(0f)
                            } else {
                                (swipeOffsetPx.value + w).coerceAtMost(0f)
                            }
                    }
                },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // While a rotation is armed, a card above the weekday header shows RotationHint for it;
        // the card disappears once a day is tapped and pendingRotation is cleared.
        val pendingForCard = pendingRotation
        if (pendingForCard != null) {
            Card(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
                RotationHint(rotation = pendingForCard)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            WEEKDAY_HEADERS.forEach { w ->
                Text(
                    text = w,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        // Dates fill the grid row by row from gridStart; today is read during composition, so the
        // today border moves only when the grid recomposes.
        val gridStart = monthGridStart(month)
        val today = LocalDate.now()
        val numRows = monthGridWeeks(month)
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each week row takes an equal share of the remaining height and is followed by a
            // divider.
            for (weekIndex in 0 until numRows) {
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    for (col in 0 until 7) {
                        // For a month whose 1st is a Wednesday, gridStart is the Monday two days
                        // earlier, so row 0, column 2 is the 1st and row 1, column 0 is the 6th.
                        val date = gridStart.plusDays((weekIndex * 7 + col).toLong())
                        val inVisibleMonth = YearMonth.from(date) == month
                        // Columns 5 and 6 are Saturday and Sunday because every row starts on
                        // Monday; they get the weekend tint.
                        val isWeekend = col >= 5
                        val isToday = date == today
                        val isSelected = date == selectedDay
                        val dayEntries = entriesByDay[date] ?: emptyList()
                        DayCell(
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                            date = date,
                            inMonth = inVisibleMonth,
                            highlighted = isWeekend,
                            isToday = isToday,
                            isSelected = isSelected,
                            entries = dayEntries,
                            onClick = {
                                val pending = pendingRotation
                                if (pending != null) {
                                    // While a rotation is armed, a tap only reports the start day;
                                    // the day is not selected and no overview opens.
                                    onRotationStartDay(pending, date)
                                } else {
                                    // Every other tap selects the day, but the overview opens only
                                    // for days that have entries in the map captured at
                                    // composition.
                                    onDaySelected(date)
                                    if (entriesByDay[date].orEmpty().isNotEmpty()) {
                                        onDayOverview(date)
                                    }
                                }
                            },
                        )
                    }
                }
                Divider()
            }
        }
    }
}

/**
 * First step after the start day of a rotation was tapped. A single (or no) candidate phase needs
 * no query and goes straight to the duration dialog; otherwise the today's-shift question follows.
 */
internal suspend fun runDayRotationQuery(
    day: LocalDate,
    viewModel: CalendarMonthViewModel,
    option: RotationOption,
    durationDialogFor: (RotationApplyRequest) -> Unit,
    phaseQueryFor: (RotationTodayShiftQueryState) -> Unit,
) {
    val dateEpochDay = day.toEpochDay()
    // The values are phase indices the ViewModel offers for this start day; whichever becomes
    // phaseStartIndex is used later by applyRotation.
    val candidates = viewModel.rotationPhaseCandidates(
        option.id, dateEpochDay,
    )
    // A single (or no) candidate phase needs no query; go straight to the duration dialog.
    if (candidates.size <= 1) {
        // With an empty candidate list the phase index falls back to 0, the first phase of the
        // rotation.
        durationDialogFor(RotationApplyRequest(
            option, day,
            phaseStartIndex = candidates.firstOrNull() ?: 0,
        ))
        return
    }

    // Shift choices and their usage counts fill the chips of the today-shift dialog; they are
    // loaded only when that question is asked.
    val shiftOptions = viewModel.getRotationShiftOptions(option.id)
    val counts = viewModel.getRotationShiftUsageCounts(option.id)

    phaseQueryFor(RotationTodayShiftQueryState(
        rotation = option,
        startDate = day,
        shiftOptions = shiftOptions,
        usageCounts = counts
    ))
}

/**
 * Einstiegspunkt für eine Rotation-Übernahme an einem Tag, an dem bereits eine
 * Schicht steht. Passt höchstens eine Phase der Rotation zur heutigen Schicht,
 * geht es direkt in die Dauer-Nachfrage. Sonst folgt entweder die Freitags-Nachfrage
 * oder, falls das ViewModel eine Datums-Nachfrage verlangt, die Frage nach dem
 * nächsten Auftreten einer unterscheidenden Schicht.
 *
 * Sets exactly one of the three dialog states per call and leaves the other two untouched.
 * It suspends because each ViewModel query suspends.
 */
internal suspend fun applyTodayShiftQuery(
    state: RotationTodayShiftQueryState,
    viewModel: CalendarMonthViewModel,
    todayShiftId: Long?,
    durationDialogFor: (RotationApplyRequest) -> Unit,
    nextOccurrenceQueryFor: (RotationNextOccurrenceQueryState) -> Unit,
    fridayQueryFor: (RotationFridayQueryState) -> Unit,
) {
    val epochDay = state.startDate.toEpochDay()
    // Narrows the phases using the user's answer; a null todayShiftId is the answer given by the
    // "Frei" chip.
    val matchingIds = viewModel.candidatesMatchingTodayShift(
        rotationId = state.rotation.id,
        startEpochDay = epochDay,
        todayShiftId = todayShiftId,
    )
    // One match or none ends the questions: the first match, or 0 without one, becomes the phase
    // index for the duration dialog.
    if (matchingIds.size <= 1) {
        durationDialogFor(RotationApplyRequest(
            rotation = state.rotation,
            startDate = state.startDate,
            phaseStartIndex = matchingIds.firstOrNull() ?: 0,
        ))
        return
    }

    // The ViewModel chooses the follow-up: false leads to the Friday question, true to the
    // question for the next date of a distinguishing shift.
    val needsDateQuery = viewModel.needsNextOccurrenceDateQuery(
        rotationId = state.rotation.id,
        startEpochDay = epochDay,
        todayShiftId = todayShiftId,
    )
    if (!needsDateQuery) {
        // Shift options and counts are passed on unchanged, so the Friday dialog shows the same
        // chips as the today-shift dialog.
        fridayQueryFor(RotationFridayQueryState(
            rotation = state.rotation,
            startDate = state.startDate,
            todayShiftId = todayShiftId,
            shiftOptions = state.shiftOptions,
            usageCounts = state.usageCounts,
        ))
        return
    }

    // The ViewModel names the shift whose next date should tell the remaining phases apart; the
    // date dialog asks for it by name.
    val distinguishingShiftId = viewModel.findDistinguishingShiftForOccurrenceQuery(
        rotationId = state.rotation.id,
        startEpochDay = epochDay,
        todayShiftId = todayShiftId,
    )
    // The label is the name of the option whose id equals distinguishingShiftId; a null option
    // matches a null id and has no name, and an id without an option finds nothing, so both cases
    // show "Frei".
    nextOccurrenceQueryFor(RotationNextOccurrenceQueryState(
        rotation = state.rotation,
        startDate = state.startDate,
        todayShiftId = todayShiftId,
        queryShiftId = distinguishingShiftId,
        shiftLabel =
            state.shiftOptions.firstOrNull { it?.id == distinguishingShiftId }
                ?.name ?: "Frei",
    ))
}

/**
 * Final step after the Friday question: the ViewModel resolves the phase index from the start day,
 * today's shift and the Friday shift, and the duration dialog opens with it.
 */
internal suspend fun applyFridayQuery(
    viewModel: CalendarMonthViewModel,
    state: RotationFridayQueryState,
    nextFridayShiftId: Long?,
    durationDialogFor: (RotationApplyRequest) -> Unit,
) {
    durationDialogFor(RotationApplyRequest(
        rotation = state.rotation,
        startDate = state.startDate,
        phaseStartIndex = viewModel.resolveRotationPhase(
            rotationId = state.rotation.id,
            startEpochDay = state.startDate.toEpochDay(),
            todayShiftId = state.todayShiftId,
            nextFridayShiftId = nextFridayShiftId,
        ),
    ))
}

/**
 * Final step after the next-occurrence question: the phase comes from today's shift and the date
 * the distinguishing shift comes next, then the duration dialog opens.
 */
internal suspend fun applyNextOccurrenceQuery(
    viewModel: CalendarMonthViewModel,
    state: RotationNextOccurrenceQueryState,
    nextOccurrenceDate: LocalDate,
    durationDialogFor: (RotationApplyRequest) -> Unit,
) {
    // Start and next occurrence both go in as epoch days, the same day numbering that
    // applyRotation receives as its start.
    durationDialogFor(RotationApplyRequest(
        rotation = state.rotation,
        startDate = state.startDate,
        phaseStartIndex = viewModel.resolveRotationPhaseByNextOccurrence(
            rotationId = state.rotation.id,
            startEpochDay = state.startDate.toEpochDay(),
            todayShiftId = state.todayShiftId,
            queryShiftId = state.queryShiftId,
            nextOccurrenceEpochDay = nextOccurrenceDate.toEpochDay(),
        ),
    ))
}

// Always strictly after [date]: a Friday yields the Friday of the following week.
private fun nextFriday(date: LocalDate): LocalDate {
    val dow = date.dayOfWeek.value // 1 = Mon ... 7 = Sun
    // Days to the next Friday, from 0 to 6; the +7 keeps the sum non-negative before the modulo.
    // Monday (1) gives 4, Saturday (6) gives (5 - 6 + 7) % 7 = 6, and Friday gives 0, which is
    // replaced by 7 below.
    val delta = (5 - dow + 7) % 7
    return date.plusDays(if (delta == 0) 7L else delta.toLong())
}

/**
 * Asks how long to write the rotation. There is no confirm button because each duration button
 * applies at once through onPickMonths, and Abbrechen drops the pending request without writing
 * anything.
 */
@Composable
private fun RotationDurationDialog(
    rotationName: String,
    startDate: LocalDate,
    onPickMonths: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Abbrechen")
            }
        },
        title = {
            Text("„$rotationName“ ab $startDate anwenden")
        },
        text = {
            Column {
                Text(
                    "Wie lange soll die Rotation ab diesem Tag in den Kalender eingetragen " +
                            "werden?",
                    modifier = Modifier.padding(bottom = 8.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
                // remember keyed on the callback and the month count keeps one lambda per button
                // across recompositions, making a new one only when either key changes.
                ROTATION_DURATION_OPTIONS.forEach { (label, months) ->
                    val onClick = remember(onPickMonths, months) { { onPickMonths(months) } }
                    TextButton(
                        onClick = onClick,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(label, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Start)
                    }
                }
            }
        }
    )
}

/**
 * Dialog für [RotationTodayShiftQueryState]: fragt, welche Schicht am
 * Starttag der Rotation gilt. Vorgewählt ist keine Schicht.
 */
@Composable
private fun RotationTodayShiftQueryDialog(
    state: RotationTodayShiftQueryState,
    onConfirm: (Long?) -> Unit,
    onDismiss: () -> Unit
) {
    // `selected` wird erst durch einen Tap auf einen Chip true und aktiviert
    // damit den Bestätigen-Button; `selectedShiftId` allein kann `null` als
    // Antwort nicht von "noch nichts gewählt" unterscheiden.
    var selected by remember { mutableStateOf(false) }
    var selectedShiftId by remember { mutableStateOf<Long?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(selectedShiftId) },
                enabled = selected
            ) { Text("Vorschau zeigen") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Abbrechen") }
        },
        title = { Text("Wo stehst du in \u201e${state.rotation.name}\u201c?") },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Diese Rotation wiederholt sich über mehr als eine Woche — " +
                        "damit sie ab ${state.startDate} richtig weiterläuft, " +
                        "sag uns kurz, welche Schicht an diesem Tag gilt.",
                    modifier = Modifier.padding(bottom = 12.dp),
                    style = MaterialTheme.typography.bodySmall
                )
                Text(
                    text = "Welche Schicht hast du am ${state.startDate}?",
                    style = MaterialTheme.typography.labelLarge
                )
                // Each tap, including one on the "Frei" chip with its null id, marks a pick and
                // stores the id, which "Vorschau zeigen" then passes to onConfirm.
                ShiftChipRow(
                    state.shiftOptions,
                    selectedShiftId,
                    selected,
                    {
                        selected = true
                        selectedShiftId = it
                    },
                    state.usageCounts
                )
            }
        }
    )
}

/**
 * Asks for the date of the next occurrence of the distinguishing shift; only days after the start
 * date can be picked, and the earliest of them is preselected.
 */
@Composable
private fun RotationNextOccurrenceDateDialog(
    state: RotationNextOccurrenceQueryState,
    onConfirm: (LocalDate) -> Unit,
    onDismiss: () -> Unit,
) {
    // The Material date picker works with milliseconds at UTC midnight, so converting with UTC in
    // both directions returns the picked calendar day unchanged.
    val zoneId = remember { ZoneId.of("UTC") }
    // Earliest pickable day: a start date on a Monday makes Tuesday the first choice.
    val minDate = remember(state.startDate) { state.startDate.plusDays(1) }
    // This value is both the preselected day and the lower bound of selectableDates, so the
    // preselection is always pickable.
    val initialMillis = remember(minDate) {
        minDate.atStartOfDay(zoneId).toInstant().toEpochMilli()
    }
    // Days up to the start date would resolve to a meaningless phase, so they cannot be picked.
    val pickerState = rememberDatePickerState(
        initialSelectedDateMillis = initialMillis,
        selectableDates = remember(initialMillis) {
            object : SelectableDates {
                override fun isSelectableDate(utcTimeMillis: Long) = utcTimeMillis >= initialMillis
            }
        },
    )
    // If the picker state holds no selection, confirming falls back to the minimum date, so
    // onConfirm always receives a day after the start date.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val millis = pickerState.selectedDateMillis
                    val selectedDate = Instant.ofEpochMilli(millis ?: initialMillis)
                        .atZone(zoneId)
                        .toLocalDate()
                    onConfirm(selectedDate)
                }
            ) {
                Text(UiStrings.CALENDAR_PREVIEW_USE_START_DATE)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(UiStrings.BUTTON_CANCEL)
            }
        }
    ) {
        DatePicker(
            state = pickerState,
            title = {
                Text(
                    "Um genau bestimmen zu können, wo du dich in „${state.rotation.name}“ befindest, " +
                        "müssen wir wissen: Wann ist deine nächste Schicht „${state.shiftLabel}“?",
                    modifier = Modifier.padding(start = 24.dp, top = 16.dp, end = 12.dp, bottom = 12.dp),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        )
    }
}

/**
 * One chip per shift option, with a null option standing for a day off and shown as "Frei". A chip
 * is marked only when selectionActive is true and its id equals selectedId, so before the first
 * tap the "Frei" chip is not marked although selectedId also starts as null. counts uses the same
 * nullable ids: no count hides the second line, 1 shows "1 Tag", 4 shows "4 Tage".
 */
@Composable
private fun ShiftChipRow(
    shifts: List<ShiftEntity?>,
    selectedId: Long?,
    selectionActive: Boolean,
    onShiftSelected: (Long?) -> Unit,
    counts: Map<Long?, Int> = emptyMap()
) {
    // Chips are top-aligned; a label may carry a second line with the day count.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        shifts.forEach { shift ->
            val count = counts[shift?.id]
            val selected = selectionActive && selectedId == shift?.id
            FilterChip(
                selected = selected,
                onClick = { onShiftSelected(shift?.id) },
                label = {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = shift?.name ?: "Frei"
                        )
                        if (count != null) {
                            Text(
                                text = if (count == 1) "1 Tag" else "$count Tage",
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
            )
        }
    }
}

/**
 * Drawer legend entry: a 12 dp dot in the given colour followed by its label.
 */
@Composable
private fun HolidayLegendRow(color: Color, text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(12.dp)
                .background(color, shape = CircleShape)
        )
        Text(
            text = text,
            modifier = Modifier.padding(start = 12.dp),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Lets the user choose what to create; it only reports the choice, and the caller closes it and
 * decides the day. There is no confirm button because each choice acts directly.
 */
@Composable
fun AddEntryTypeDialog(
    onPickAppointment: () -> Unit,
    onPickTask: () -> Unit,
    onPickShift: () -> Unit,
    onPickRotation: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Schließen") }
        },
        title = { Text("Neu anlegen") },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Was möchtest du anlegen?",
                    modifier = Modifier.padding(bottom = 8.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
                TextButton(
                    onClick = onPickAppointment,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Termin") }
                TextButton(
                    onClick = onPickTask,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Aufgabe") }
                TextButton(
                    onClick = onPickShift,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Schicht") }
                TextButton(
                    onClick = onPickRotation,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Dienstplan (Rotation)") }
            }
        }
    )
}

/** Grid start for the month: Monday on or before the 1st. */
internal fun monthGridStart(month: YearMonth): LocalDate {
    // Steps back to Monday: a 1st on a Sunday (value 7) goes back 6 days, a 1st on a Monday goes
    // back 0 days.
    val first = month.atDay(1)
    val back = (first.dayOfWeek.value - 1) // Mon=1..Sun=7
    return first.minusDays(back.toLong())
}

/**
 * Row count of the grid: the days from gridStart to the month's last day, rounded up to whole
 * weeks, plus one more row. A 31-day month starting on a Wednesday gives back 2, days 33, (33 + 6)
 * / 7 = 5 and returns 6; a 28-day month starting on a Monday returns 5.
 */
internal fun monthGridWeeks(month: YearMonth): Int {
    val first = month.atDay(1)
    val back = (first.dayOfWeek.value - 1)
    val days = back + month.lengthOfMonth()
    // Adding 6 before the integer division rounds up, so 29 days make 5 weeks while 28 make 4.
    val weeks = (days + 6) / 7
    return weeks + 1
}

/** One cell of the month grid: the day number and up to three entry labels. */
@Composable
private fun DayCell(
    date: LocalDate,
    inMonth: Boolean,
    highlighted: Boolean,
    isSelected: Boolean,
    isToday: Boolean,
    entries: List<CalendarDayEntry>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Holidays that are not school holidays tint the day number
    val isPublicHoliday = entries.any { it is HolidayDayEntry && !it.isSchoolHoliday }
    // Days outside the visible month are drawn faded: text and entry colours at 35 % alpha, and
    // the weekend tint at 0.2 instead of 0.55.
    val outAlphaMultiplier = if (inMonth) 1f else 0.35f
    val baseAlpha = if (inMonth) 0.55f else 0.2f
    val bg = MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = baseAlpha)
    // Background and border each take the first matching case: selection beats the weekend tint,
    // and the yellow selection border beats the today border, so a selected today shows only the
    // yellow border.
    Column(
        modifier = modifier
            .heightIn(min = DAY_CELL_MIN_HEIGHT)
            .background(
                when {
                    isSelected -> MaterialTheme.colorScheme.surfaceVariant
                    highlighted -> bg
                    else -> Color.Transparent
                },
                RoundedCornerShape(6.dp),
            )
            .then(
                when {
                    isSelected -> Modifier.border(1.dp, Color(NEON_YELLOW_ARGB), RoundedCornerShape(6.dp))
                    isToday -> Modifier.border(1.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(6.dp))
                    else -> Modifier
                },
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 2.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The number takes the public holiday colour at full alpha only inside the visible month;
        // otherwise it uses onSurface, faded outside the month.
        Text(
            text = date.dayOfMonth.toString(),
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.titleSmall,
            color = (if (isPublicHoliday && inMonth) Color(PUBLIC_HOLIDAY_COLOR_ARGB) else MaterialTheme.colorScheme.onSurface)
                .copy(alpha = if (isPublicHoliday && inMonth) 1f else outAlphaMultiplier),
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center,
        )
        Column(
            modifier = Modifier.padding(top = 3.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Entries keep their list order; each drawn label is one line and is cut with an
            // ellipsis when it does not fit the cell's width.
            entries.take(MAX_ENTRIES_PER_DAY).forEach { entry ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = Color(entry.colorArgb).copy(alpha = outAlphaMultiplier),
                            shape = RoundedCornerShape(4.dp),
                        ),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = entry.label,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 2.dp, vertical = 2.dp),
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.White.copy(alpha = outAlphaMultiplier),
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            if (entries.size > MAX_ENTRIES_PER_DAY) {
                Text(
                    text = "+${entries.size - MAX_ENTRIES_PER_DAY}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = outAlphaMultiplier),
                )
            }
        }
    }
}

/**
 * Asks which shift the user works on the first Friday from the start date, when several
 * positions in the rotation pattern still match. Confirming is only possible once a shift
 * has been picked.
 */
@Composable
private fun RotationFridayQueryDialog(
    state: RotationFridayQueryState,
    onConfirm: (shiftId: Long?) -> Unit,
    onDismiss: () -> Unit,
) {
    val pendingShiftId = remember { mutableStateOf<Long?>(null) }
    val shiftPicked = remember { mutableStateOf(false) }
    // nextFriday is strictly after the start date, so a Friday start asks about the Friday one
    // week later; the date is remembered per start date.
    val friday = remember(state.startDate) { nextFriday(state.startDate) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(pendingShiftId.value) },
                enabled = shiftPicked.value,
            ) { Text("Übernehmen") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Abbrechen") }
        },
        title = { Text("Rotationsmuster bestätigen") },
        text = {
            Column {
                Text(
                    "Mehrere Stellen im Muster passen noch zu deiner Antwort. " +
                        "Welche Schicht hast du am $friday?",
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(bottom = 12.dp),
                )
                // Any chip selection sets shiftPicked to true. That flag starts false and
                // gates the confirm button, so onConfirm cannot run until a shift has been picked.
                ShiftChipRow(
                    shifts = state.shiftOptions,
                    selectedId = pendingShiftId.value,
                    selectionActive = shiftPicked.value,
                    onShiftSelected = { id ->
                        shiftPicked.value = true
                        pendingShiftId.value = id
                    },
                    counts = state.usageCounts,
                )
            }
        },
    )
}

/**
 * Chooses the job a rotation or timetable belongs to: a list of existing jobs with a create entry,
 * or the create form. It only reports the pick or the new name and mode; the caller closes it and
 * routes by job mode.
 */
@Composable
fun RotationEntryPickerDialog(
    jobs: List<JobEntity>,
    onPickExistingJob: (JobEntity) -> Unit,
    onCreateJob: (name: String, mode: JobMode) -> Unit,
    onDismiss: () -> Unit,
) {
    // Anlege-Formular direkt zeigen, wenn noch keine Jobs existieren.
    var showCreateForm by remember { mutableStateOf(jobs.isEmpty()) }
    // Form fields for a new job; the mode starts as SHIFT, so a student job needs an explicit
    // pick.
    var newJobName by remember { mutableStateOf("") }
    var newJobMode by remember { mutableStateOf(JobMode.SHIFT) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (showCreateForm) {
                // The confirm button appears only in form mode; it sends the trimmed name and
                // stays disabled while the name is blank, so input of only spaces cannot be sent.
                TextButton(
                    onClick = { onCreateJob(newJobName.trim(), newJobMode) },
                    enabled = newJobName.isNotBlank(),
                ) { Text("Anlegen und weiter") }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Abbrechen") } },
        title = { Text("Rotation oder Stundenplan") },
        text = {
            if (showCreateForm) {
                Column {
                    Text(
                        text = "Rotationen und Stundenpläne gehören zu einem Job. Lege dafür " +
                            "zuerst einen an:",
                        modifier = Modifier.padding(bottom = 8.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    OutlinedTextField(
                        value = newJobName,
                        onValueChange = { newJobName = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Name des Jobs") },
                        singleLine = true,
                    )
                    Spacer(Modifier.height(12.dp))
                    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                        // One segment per JobMode value in declaration order; itemShape gets the
                        // index and the count so the outer segments get the rounded ends.
                        JobMode.entries.forEachIndexed { index, mode ->
                            SegmentedButton(
                                selected = newJobMode == mode,
                                onClick = { newJobMode = mode },
                                shape = SegmentedButtonDefaults.itemShape(index, JobMode.entries.size),
                            ) { Text(if (mode == JobMode.STUDENT) "Schüler/Student" else "Schichtarbeit") }
                        }
                    }
                }
            } else {
                Column {
                    Text(
                        text = "Für welchen Job soll eine Rotation oder ein Stundenplan angelegt werden?",
                        modifier = Modifier.padding(bottom = 8.dp),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    jobs.forEach { job ->
                        TextButton(
                            onClick = { onPickExistingJob(job) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // Stored jobs keep the mode as a string, compared with the enum name
                            // as in CalendarMonthScreen; any mode other than STUDENT is labelled
                            // as shift work.
                            val mode = if (job.mode == JobMode.STUDENT.name) "Schüler/Student" else "Schichtarbeit"
                            Text("${job.name} ($mode)", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Start)
                        }
                    }
                    // Switches this dialog from the job list to the create form.
                    TextButton(
                        onClick = { showCreateForm = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Neuen Job anlegen …") }
                }
            }
        },
    )
}
