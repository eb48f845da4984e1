/*
 * Shows the detail screen for one job, where the user switches between shift-worker and student
 * modes, and the mode is stored through JobDetailViewModel. The screen then shows either a weekday
 * lesson timetable or tabs for shifts and rotations. Each list reads a StateFlow from the view
 * model with collectAsState, shows an empty-state message or a keyed LazyColumn of cards, and
 * sends saves and deletes back to the view model. Lessons and shifts are edited in dialogs driven
 * by local remembered flags. Rotations are edited outside this screen through
 * onOpenRotationEditor, which receives null for a new rotation.
 */
package de.bellevan.nocturn.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.bellevan.nocturn.data.db.JobMode
import de.bellevan.nocturn.data.db.LessonEntity
import de.bellevan.nocturn.data.db.RotationEntity
import de.bellevan.nocturn.data.db.ShiftEntity

/**
 * Limit on lessons per weekday, enforced only by hiding the add button. Existing lessons can still
 * be opened and edited when a day is full.
 */
private const val MAX_LESSONS_PER_DAY = 12

/**
 * A tab's position is used directly as LessonEntity.weekday, so the first label maps to weekday 0
 * and the last to 6.
 */
private val WEEKDAY_TAB_LABELS = listOf("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JobDetailScreen(
    jobName: String,
    onOpenRotationEditor: (Long?) -> Unit,
    onOpenPhotoImport: () -> Unit,
    onBack: () -> Unit,
    model: JobDetailViewModel = hiltViewModel(),
) {
    // This is held with remember rather than rememberSaveable, so it goes back to 0 whenever the
    // composition is recreated.
    var selectedTab by remember { mutableIntStateOf(0) }
    val currentJob by model.job.collectAsState()
    // The mode is stored as the enum's name string. A null job, which can occur before loading, or
    // any other mode string counts as not student, so the shift UI is the default.
    val isStudent = currentJob?.mode == JobMode.STUDENT.name
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(jobName) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
                },
                actions = {
                    IconButton(onClick = onOpenPhotoImport) { Icon(Icons.Default.PhotoCamera, "Foto-Import") }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Mode switch: the same job can be edited as a shift worker or student.
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                // itemShape(index, count) rounds only the outer corners, so the buttons use
                // positions 0 of 2 and 1 of 2.
                SegmentedButton(selected = !isStudent, onClick = { model.setMode(JobMode.SHIFT) }, shape = SegmentedButtonDefaults.itemShape(0, 2)) { Text("Schichtarbeit") }
                SegmentedButton(selected = isStudent, onClick = { model.setMode(JobMode.STUDENT) }, shape = SegmentedButtonDefaults.itemShape(1, 2)) { Text("Schule / Uni") }
            }
            // selectedTab lives at this level, so the chosen shifts or rotations tab is kept while
            // the student timetable is showing.
            if (isStudent) {
                StudentTimetable(model)
            } else {
                TabRow(selectedTabIndex = selectedTab) {
                    Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = { Text("Schichten") })
                    Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = { Text("Rotationen") })
                }
                // Any index other than 0 falls through to rotations.
                when (selectedTab) {
                    0 -> ShiftsTab(model)
                    else -> RotationsTab(model, onOpenRotationEditor)
                }
            }
        }
    }
}

/** Weekly lesson timetable for a student job. */
@Composable
private fun StudentTimetable(model: JobDetailViewModel) {
    // Lessons for all weekdays arrive in one list and are filtered per day below.
    val lessons by model.lessons.collectAsState()
    var selectedDay by remember { mutableIntStateOf(0) }
    // A null value means the dialog creates a new lesson. showEditor is kept separate so a new
    // lesson can be added with editing still null.
    var editing by remember { mutableStateOf<LessonEntity?>(null) }
    var showEditor by remember { mutableStateOf(false) }
    // This is recomputed on every recomposition and sorted by minutes since midnight. For example,
    // 08:30 gives 510 and 10:05 gives 605, so 08:30 comes first.
    val lessonsToday = lessons.filter { it.weekday == selectedDay }.sortedBy { it.startHour * 60 + it.startMinute }

    Column(Modifier.fillMaxSize()) {
        TabRow(selectedTabIndex = selectedDay) {
            WEEKDAY_TAB_LABELS.forEachIndexed { index, label ->
                Tab(selected = selectedDay == index, onClick = { selectedDay = index }, text = { Text(label) })
            }
        }
        Box(Modifier.fillMaxSize()) {
            if (lessonsToday.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Noch keine Unterrichtsstunden an diesem Tag") }
            } else {
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Keying by id keeps each row's identity across inserts and deletes, which
                    // requires lesson ids to be unique within the day.
                    items(lessonsToday, key = { it.id }) { lesson ->
                        LessonCard(lesson, { editing = lesson; showEditor = true }, { model.deleteLesson(lesson) })
                    }
                }
            }
            // The add button is hidden once a day holds MAX_LESSONS_PER_DAY lessons.
            if (lessonsToday.size < MAX_LESSONS_PER_DAY) {
                FloatingActionButton(
                    onClick = { editing = null; showEditor = true },
                    modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
                ) { Icon(Icons.Default.Add, "Hinzufügen") }
            }
        }
    }

    // The dialog receives the visible day, so a new lesson lands on the tab the user is viewing.
    // onConfirm saves first and then closes the dialog.
    if (showEditor) {
        LessonEditDialog(
            jobId = model.jobId,
            weekday = selectedDay,
            existing = editing,
            onDismiss = { showEditor = false },
            onConfirm = { model.saveLesson(it); showEditor = false },
        )
    }
}

@Composable
private fun LessonCard(lesson: LessonEntity, onClick: () -> Unit, onDelete: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // A small dot in the lesson's own colour, built from the stored ARGB value.
            Box(Modifier.size(16.dp).background(Color(lesson.colorArgb), CircleShape))
            Column(Modifier.padding(start = 16.dp).weight(1f)) {
                Text(lesson.name, style = MaterialTheme.typography.titleMedium)
                // End time is computed as minutes since midnight plus duration.
                val endMinutes = lesson.startHour * 60 + lesson.startMinute + lesson.durationMinutes
                // Hours wrap modulo 24 with no day marker. For example, start 23:30 with 90
                // minutes gives 1410 + 90 = 1500, and 1500 / 60 = 25 % 24 = 1 and 1500 % 60 = 0,
                // so the card shows 01:00.
                val (endH, endM) = endMinutes / 60 % 24 to endMinutes % 60
                val start = "%02d:%02d".format(lesson.startHour, lesson.startMinute)
                val end = "%02d:%02d".format(endH, endM)
                Text("$start–$end", style = MaterialTheme.typography.bodyMedium)
            }
            IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, null) }
        }
    }
}

@Composable
private fun ShiftsTab(model: JobDetailViewModel) {
    // The shifts tab follows the same pattern as the timetable, but the add button is always shown
    // because shifts have no cap.
    val shifts by model.shifts.collectAsState()
    var editing by remember { mutableStateOf<ShiftEntity?>(null) }
    var showEditor by remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize()) {
        // The empty-state hint points the user to the add button below.
        if (shifts.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    "Noch keine Schichten angelegt. Tippe auf „+“, um deine erste Schicht anzulegen.",
                    modifier = Modifier.padding(32.dp),
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                items(shifts, key = { it.id }) { shift ->
                    ShiftCard(shift, { editing = shift; showEditor = true }, { model.deleteShift(shift) })
                }
            }
        }
        FloatingActionButton(onClick = { editing = null; showEditor = true }, modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)) { Icon(Icons.Default.Add, "Hinzufügen") }
    }
    if (showEditor) {
        // The dialog receives the tapped shift, or null to create one. Saving and closing happen
        // in that order, as in the lesson dialog.
        ShiftEditDialog(jobId = model.jobId, shift = editing, onDismiss = { showEditor = false }, onConfirm = { model.saveShift(it); showEditor = false })
    }
}

@Composable
fun ShiftCard(shift: ShiftEntity, onClick: () -> Unit, onDelete: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(16.dp).background(Color(shift.colorArgb), CircleShape))
            Column(Modifier.padding(start = 16.dp).weight(1f)) {
                Text(shift.name, style = MaterialTheme.typography.titleMedium)
                // This uses the same end-time arithmetic as LessonCard, so a shift running past
                // midnight shows a wrapped end hour, for example 22:00 plus 480 minutes gives
                // 06:00.
                val endMinutes = shift.startHour * 60 + shift.startMinute + shift.durationMinutes
                val (endH, endM) = endMinutes / 60 % 24 to endMinutes % 60
                Text("%02d:%02d–%02d:%02d".format(shift.startHour, shift.startMinute, endH, endM), style = MaterialTheme.typography.bodyMedium)
            }
            IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, null) }
        }
    }
}

@Composable
private fun RotationsTab(model: JobDetailViewModel, onOpenRotationEditor: (Long?) -> Unit) {
    // Rotations are only listed and deleted here. Creating and editing them happens in a separate
    // editor reached through the callback.
    val rotations by model.rotations.collectAsState()
    Box(Modifier.fillMaxSize()) {
        if (rotations.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Noch keine Rotation angelegt") }
        } else {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                items(rotations, key = { it.id }) { rotation ->
                    RotationCard(rotation, { onOpenRotationEditor(rotation.id) }, { model.deleteRotation(rotation) })
                }
            }
        }
        // Passing null tells the editor to start a new rotation.
        FloatingActionButton(onClick = { onOpenRotationEditor(null) }, modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)) { Icon(Icons.Default.Add, "Hinzufügen") }
    }
}

@Composable
private fun RotationCard(rotation: RotationEntity, onClick: () -> Unit, onDelete: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The accent bar uses the theme's primary colour because no rotation colour is read
            // here.
            Box(Modifier.size(width = 8.dp, height = 40.dp).background(MaterialTheme.colorScheme.primary, RoundedCornerShape(4.dp)))
            Column(Modifier.padding(start = 16.dp).weight(1f)) {
                Text(rotation.name, style = MaterialTheme.typography.titleMedium)
                // The subtitle is fixed text for every rotation, describing it as a template that
                // is assigned to a period in the calendar.
                Text("Vorlage – im Kalender einem Zeitraum zuweisen", style = MaterialTheme.typography.bodyMedium)
            }
            IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, null) }
            // The chevron only decorates the card. Taps are handled by the card's clickable
            // modifier.
            Icon(Icons.Default.ChevronRight, contentDescription = null)
        }
    }
}
