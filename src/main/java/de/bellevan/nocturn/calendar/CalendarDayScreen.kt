/*
 * Shows one day's entries from CalendarDayViewModel and lets the user add new ones. The view
 * model's item list is split in two: plain entries become cards, and tasks follow under their own
 * heading. Each task card toggles completion through the view model. The add button opens a type
 * dialog. Choosing rotation opens a second dialog, where an existing or newly created job leads to
 * job detail for student jobs and to shift setup for all others.
 */
package de.bellevan.nocturn.calendar

import androidx.compose.foundation.Image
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.bellevan.nocturn.data.db.JobMode
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Agenda of one day: shifts, appointments, holidays and birthdays, then the day's tasks, which a
 * tap ticks off. The add button offers the same entry kinds as the month view.
 */
@Composable
fun CalendarDayScreen(
    onBack: () -> Unit,
    onAddAppointment: (LocalDate) -> Unit,
    onAddTask: (LocalDate) -> Unit,
    onAddShift: (LocalDate) -> Unit,
    onShiftSetup: (Long) -> Unit,
    onJobDetail: (Long, String) -> Unit,
    viewModel: CalendarDayViewModel = hiltViewModel(),
) {
    // Both flows are collected as state, so the screen recomposes when the day's items or the job
    // list change.
    val items by viewModel.items.collectAsState()
    val jobs by viewModel.jobs.collectAsState()
    var showAddDialog by remember { mutableStateOf(false) }
    var showRotationPicker by remember { mutableStateOf(false) }
    val date = viewModel.date
    // Both filters keep the view model's order, and every item lands in exactly one of the two
    // lists.
    val agenda = items.filter { it !is TaskAgendaItem }
    val tasks = items.filterIsInstance<TaskAgendaItem>()

    // The title spells out weekday and month in German, whatever the device locale.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(date.format(DateTimeFormatter.ofPattern("EEEE, d. MMMM yyyy", Locale.GERMAN))) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück") }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { showAddDialog = true }) { Icon(Icons.Default.Add, contentDescription = "Neu anlegen") }
        },
    ) { padding ->
        if (items.isEmpty()) {
            // The empty message appears only when there are neither entries nor tasks.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("Keine Einträge an diesem Tag")
            }
        } else {
            LazyColumn(
                Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                items(agenda) { item -> AgendaCard(item) }
                if (tasks.isNotEmpty()) {
                    // The heading is emitted only when there is at least one task.
                    item { Text("Aufgaben", style = MaterialTheme.typography.titleSmall) }
                }
                items(tasks.size) { index ->
                    val task = tasks[index]
                    // Keyed on both so a slot that now shows a different task gets a new handler,
                    // while recomposition reuses the same one.
                    val onClick = remember(viewModel, task) { TaskClickHandler(viewModel, task) }
                    TaskCard(task, onClick)
                }
            }
        }
    }

    // Appointment, task and shift go straight to their editors. Rotation first asks which job
    // to use.
    if (showAddDialog) {
        AddEntryTypeDialog(
            onPickAppointment = { showAddDialog = false; onAddAppointment(date) },
            onPickTask = { showAddDialog = false; onAddTask(date) },
            onPickShift = { showAddDialog = false; onAddShift(date) },
            onPickRotation = { showAddDialog = false; showRotationPicker = true },
            onDismiss = { showAddDialog = false },
        )
    }
    if (showRotationPicker) {
        // A job's mode is stored as the JobMode name, so the existing-job branch compares strings:
        // a job whose mode equals STUDENT opens job detail, and every other value opens shift
        // setup.
        RotationEntryPickerDialog(
            jobs = jobs,
            onPickExistingJob = { job ->
                showRotationPicker = false
                if (job.mode == JobMode.STUDENT.name) onJobDetail(job.id, job.name) else onShiftSetup(job.id)
            },
            onCreateJob = { name, mode ->
                viewModel.createJob(name, mode) { id ->
                    showRotationPicker = false
                    // Here mode is the JobMode chosen in the dialog. The picker only closes once
                    // createJob reports the new id, and job detail gets the trimmed name.
                    if (mode == JobMode.STUDENT) onJobDetail(id, name.trim()) else onShiftSetup(id)
                }
            },
            onDismiss = { showRotationPicker = false },
        )
    }
}

/** Ticks a task off, or back on. */
private class TaskClickHandler(
    private val viewModel: CalendarDayViewModel,
    private val task: TaskAgendaItem,
) : () -> Unit {
    /**
     * The new state is the inverse of the completed flag in the task snapshot captured when this
     * handler was made.
     */
    override fun invoke() = viewModel.toggleTaskCompleted(task.taskId, !task.completed)
}

@Composable
private fun TaskCard(task: TaskAgendaItem, onClick: () -> Unit) {
    // The card and its checkbox share one handler; the checkbox ignores the value it offers and
    // toggles from task.completed instead.
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = task.completed, onCheckedChange = { onClick() })
            Column(Modifier.weight(1f)) {
                // Completed tasks are drawn struck through.
                Text(
                    task.title,
                    style = MaterialTheme.typography.titleMedium,
                    textDecoration = if (task.completed) TextDecoration.LineThrough else null,
                )
                // A task without a subtitle shows its title only.
                task.subtitle?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            }
        }
    }
}

@Composable
private fun AgendaCard(item: DayAgendaItem) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only birthday entries carry a photo uri; for all other items it is null and no load
            // runs.
            val photoUri = (item as? BirthdayAgendaItem)?.photoUri
            val context = LocalContext.current
            // The photo is read off the main thread; a missing or unreadable one shows the dot.
            val photo by produceState<ImageBitmap?>(null, photoUri) {
                // withContext moves the read to the IO dispatcher, and a null uri leaves the value
                // null. produceState restarts when photoUri changes, and the value starts null, so
                // the dot shows until the photo arrives.
                value = photoUri?.let { withContext(Dispatchers.IO) { ContactPhotoLoader(context, it)(this) } }
            }
            // A loaded photo shows as a 40 dp circle; otherwise the entry gets a 16 dp dot in the
            // item's colour.
            photo?.let { Image(it, contentDescription = null, modifier = Modifier.size(40.dp).clip(CircleShape)) }
                ?: Box(Modifier.size(16.dp).background(Color(item.colorArgb), CircleShape))
            Column(Modifier.padding(start = 16.dp).weight(1f)) {
                Text(item.title, style = MaterialTheme.typography.titleMedium)
                // Timed entries show start and end, all-day ones show Ganztägig, and anything else
                // shows no time line; a start minute of 1290 gives 21:30.
                val time = when (item) {
                    // Minutes past midnight wrap to the clock, so a night shift ending at 1830 shows 06:30.
                    is TimedAgendaItem -> "%02d:%02d–%02d:%02d".format(
                        item.startMinuteOfDay / 60 % 24, item.startMinuteOfDay % 60,
                        item.endMinuteOfDay / 60 % 24, item.endMinuteOfDay % 60,
                    )
                    is AllDayAgendaItem -> "Ganztägig"
                    else -> null
                }
                // listOfNotNull drops a missing time or subtitle, so an entry may show its title
                // alone.
                listOfNotNull(time, item.subtitle).forEach { Text(it, style = MaterialTheme.typography.bodyMedium) }
            }
        }
    }
}
