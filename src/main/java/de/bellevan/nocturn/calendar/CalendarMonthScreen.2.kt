package de.bellevan.nocturn.calendar

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import de.bellevan.nocturn.ui.NocturnTab
import java.time.LocalDate
import kotlinx.coroutines.launch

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
    onOpenRotationEditor: (Long) -> Unit,
    onOpenJobTimetable: (Long, String) -> Unit,
    onSelectTab: (NocturnTab) -> Unit,
    model: CalendarMonthViewModel = hiltViewModel(),
) {
    val month by model.month.collectAsState()
    val entriesByDay by model.entriesByDay.collectAsState()
    val rotations by model.rotations.collectAsState()
    val jobs by model.jobs.collectAsState()
    val shareFileUri by model.shareFileUri.collectAsState()
    // These flags use remember, not rememberSaveable, so they reset on configuration changes.
    var selectedDay by remember { mutableStateOf<LocalDate?>(null) }
    var addMenuOpen by remember { mutableStateOf(false) }
    var exportDialogOpen by remember { mutableStateOf(false) }
    var syncDialogOpen by remember { mutableStateOf(false) }
    var tabMenuOpen by remember { mutableStateOf(false) }
    var selectedEntry by remember { mutableStateOf<CalendarTabEntry?>(null) }
    var editEntry by remember { mutableStateOf<Appointment?>(null) }
    var editRotation by remember { mutableStateOf<RotationModel?>(null) }
    var editJob by remember { mutableStateOf<Job?>(null) }
    var selectedTask by remember { mutableStateOf<Task?>(null) }
    var pendingDelete by remember { mutableStateOf<CalendarTabEntry?>(null) }
    var pendingShift by remember { mutableStateOf<Shift?>(null) }
    var pendingTemplate by remember { mutableStateOf<CalendarTemplate?>(null) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val drawerScope = rememberCoroutineScope()
    val actionScope = rememberCoroutineScope()

    // Der Drawer schliesst bei Zurueck statt den Monat zu verlassen.
    BackHandler(enabled = drawerState.isOpen) {
        // close() suspends while it animates, so it needs a coroutine scope.
        drawerScope.launch { drawerState.close() }
    }

    // Exportierte .ics an den Android-Teilen-Dialog übergeben; ist die Ziel-App installiert,
    // wird sie als zusätzliches Ziel vorangestellt, alle anderen Apps bleiben wählbar.
    val shareContext = LocalContext.current
    // Runs again whenever shareFileUri changes; while it is null nothing is launched.
    LaunchedEffect(shareFileUri) {
        shareFileUri?.let { uri ->
            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/calendar"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Without this read grant the receiving app cannot open the content URI behind
                // EXTRA_STREAM.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Copy of the send intent limited to one package; it serves both as the install check
            // and as the extra chooser target.
            val lethePick = Intent(sendIntent).setPackage("com.Lethe.app")
            // The result is empty when the package is missing or not visible to this app.
            val sharePackages = shareContext.packageManager.queryIntentActivities(lethePick, 0)
            val letheInstalled = sharePackages.isNotEmpty()
            val chooser = Intent.createChooser(sendIntent, "Kalender teilen")
            // EXTRA_INITIAL_INTENTS puts this target ahead of the normal chooser list, and only
            // when it resolves.
            if (letheInstalled) chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(lethePick))
            shareContext.startActivity(chooser)
            // Called only after the chooser has been started, so the URI is handed over before the
            // model is told it was used.
            model.consumeShareFile()
        }
    }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = { CalendarMonthScreenDrawerSheet(drawerScope, drawerState, onBack, rotations, editRotation, selectedEntry, editJob, editEntry) },
    ) {
        CalendarMonthScreenContent(onAddAppointment, onAddTask, onAddShift, onOpenJobTimetable, onOpenRotationEditor, model, month, drawerScope, drawerState, syncDialogOpen, jobs, onOpenCalendarTemplates, onOpenHolidaySettings, onOpenNextcloudSync, onOpenExport, tabMenuOpen, onSelectTab, addMenuOpen, selectedEntry, actionScope, entriesByDay, onOpenDay, selectedDay, selectedTask, pendingDelete, exportDialogOpen, pendingTemplate, pendingShift, editEntry, editJob)
    }
}
