/*
 * Renders the alarm list screen: a top bar with weather, calendar and an overflow menu, a banner
 * for the exact-alarm permission, a lazy list of alarm cards and a button that starts creating an
 * alarm. Alarm, weather-toggle and weather values come from the view model's flows as Compose
 * state, and user actions go back through its methods (setEnabled, createAlarm, loadWeather) or
 * through the navigation callbacks. Creating an alarm takes two dialogs in a fixed order: the time
 * picker stores hour and minute, then the weekday dialog passes the chosen days to createAlarm
 * together with that stored time. Each card gets its toggle and edit callbacks from the list, and
 * editing is withheld from auto-shifted alarms.
 */
package de.bellevan.nocturn.alarm

import android.app.AlarmManager
import android.content.Intent
import android.net.Uri
import android.provider.Settings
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import de.bellevan.nocturn.data.db.AlarmEntity
import de.bellevan.nocturn.ui.NocturnBottomBar
import de.bellevan.nocturn.ui.NocturnTab
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Holds only local UI state (dialog flags, menu flag, picked time); all alarm data lives in the
 * view model, and every screen change leaves through a callback.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlarmListScreen(
    onEditAlarm: (Long) -> Unit,
    onOpenCalendarMonth: () -> Unit,
    onOpenPermissions: () -> Unit,
    onOpenHealthConnectStatus: () -> Unit,
    onOpenIoBrokerSettings: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenWeather: () -> Unit,
    onSelectTab: (NocturnTab) -> Unit,
    model: AlarmListViewModel = hiltViewModel(),
) {
    // collectAsState without an initial value works only on StateFlow, so each of these starts
    // from the flow's current value, and the screen recomposes whenever one of them emits.
    val alarms by model.alarms.collectAsState()
    val weatherEnabled by model.weatherEnabled.collectAsState()
    val weather by model.weather.collectAsState()
    var showTimePicker by remember { mutableStateOf(false) }
    // Overflow-Menü in der TopAppBar geöffnet?
    var showOverflowMenu by remember { mutableStateOf(false) }
    // Vom TimePicker übernommene Uhrzeit, bis der Nutzer Wochentage wählt und bestätigt.
    var hour by remember { mutableIntStateOf(0) }
    var minute by remember { mutableIntStateOf(0) }
    // Together with showTimePicker this flag drives the creation flow; the time picker's confirm
    // sets this one only after clearing its own, so the two dialogs never show at once.
    var showDialog by remember { mutableStateOf(false) }

    // Wetter nur laden, wenn der Toggle an ist.
    LaunchedEffect(weatherEnabled) {
        // The effect restarts whenever weatherEnabled changes and when the screen enters
        // composition, so turning the toggle on loads at once; turning it off cancels a load still
        // running but keeps the last weather value.
        if (weatherEnabled) model.loadWeather()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Wecker") },
                actions = {
                    if (weatherEnabled) {
                        // Shown only while weather is enabled; the tap navigates, and the icon
                        // shows the weather emoji or a fallback.
                        IconButton(onClick = onOpenWeather) {
                            // Reading the weather here makes the icon recompose when the weather
                            // value changes.
                            val wx = weather
                            // Falls back to the sun icon while no weather value exists yet, for
                            // example before the first loadWeather result arrives.
                            if (wx != null) {
                                Text(text = wx.emoji, style = MaterialTheme.typography.titleLarge)
                            } else {
                                Icon(
                                    imageVector = Icons.Filled.WbSunny,
                                    contentDescription = "Wetter",
                                )
                            }
                        }
                    }
                    IconButton(onClick = onOpenCalendarMonth) {
                        // Calendar opens straight away; no local state changes here.
                        Icon(Icons.Filled.DateRange, contentDescription = "Kalender")
                    }
                    IconButton(onClick = { showOverflowMenu = true }) {
                        Icon(
                            imageVector = Icons.Filled.MoreVert,
                            contentDescription = "Mehr",
                            tint = MaterialTheme.colorScheme.onPrimaryContainer,
                        )
                    }
                    DropdownMenu(
                        expanded = showOverflowMenu,
                        onDismissRequest = { showOverflowMenu = false },
                    ) {
                        // Each item closes the menu before navigating, so it is not left open when
                        // this screen is shown again. Items appear top to bottom in the order
                        // written here.
                        DropdownMenuItem(
                            text = { Text("Health Connect") },
                            onClick = {
                                showOverflowMenu = false
                                onOpenHealthConnectStatus()
                            },
                            leadingIcon = { Icon(Icons.Filled.HealthAndSafety, contentDescription = null) },
                        )
                        // Permissions entry.
                        DropdownMenuItem(
                            text = { Text("Berechtigungen") },
                            onClick = {
                                showOverflowMenu = false
                                onOpenPermissions()
                            },
                            leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) },
                        )
                        // ioBroker entry.
                        DropdownMenuItem(
                            text = { Text("ioBroker") },
                            onClick = {
                                showOverflowMenu = false
                                onOpenIoBrokerSettings()
                            },
                            leadingIcon = { Icon(Icons.Filled.Home, contentDescription = null) },
                        )
                        // Settings entry, the last one in the menu.
                        DropdownMenuItem(
                            text = { Text("Einstellungen") },
                            onClick = {
                                showOverflowMenu = false
                                onOpenSettings()
                            },
                            leadingIcon = { Icon(Icons.Filled.Settings, contentDescription = null) },
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                ),
            )
        },
        bottomBar = {
            NocturnBottomBar(NocturnTab.WECKER, onSelectTab)
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { showTimePicker = true }) {
                // Only opens the time picker; nothing is saved until the weekday dialog is
                // confirmed.
                Icon(Icons.Filled.Add, contentDescription = "Neuen Wecker anlegen")
            }
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // Emits nothing once the permission is granted, so it takes no space above the list.
            ExactAlarmPermissionBanner()

            // The placeholder shows whenever the list is empty, with the banner above it if
            // needed.
            if (alarms.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("Noch keine Alarme")
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // LazyColumn needs unique keys and throws on duplicates, so alarm ids must be
                    // unique within the list; keying by id also keeps each card's state with its
                    // alarm when the list reorders.
                    items(alarms, key = { it.id }) { alarm ->
                        // No edit action while an auto-shifted wakeup day is set
                        val onEditClick = if (alarm.autoShiftWakeupEpochDay == null)
                            // With a null edit action the card has no edit click. The action is remembered per
                            // onEditAlarm and alarm, and recreated when either changes.
                            // Passes only the captured alarm's id, never the entity itself.
                            remember(onEditAlarm, alarm) { { onEditAlarm(alarm.id) } } else null
                        // Keyed on alarm, so a changed alarm value gets a new callback rather than toggling an
                        // older copy. Always acts on the alarm captured at construction.
                        val onEnableClick = remember(model, alarm) {
                            { enabled: Boolean -> model.setEnabled(alarm, enabled) }
                        }
                        // The card gets a null onClick for auto-shifted alarms, which drops its
                        // click handling entirely.
                        AlarmCard(
                            entity = alarm,
                            onToggle = onEnableClick,
                            onClick = onEditClick,
                        )
                    }
                }
            }
        }
    }

    // The picker starts at the current local time; opened at 07:42, it shows hour 7 and minute 42.
    if (showTimePicker) {
        val now = LocalTime.now()
        // On confirm, hour and minute are stored before the weekday dialog opens, because that
        // dialog's confirm reads them; dismissing ends the flow with nothing created.
        NocturnTimePickerDialog(
            initialHour = now.hour,
            initialMinute = now.minute,
            onConfirm = { h, m ->
                hour = h
                minute = m
                showTimePicker = false
                showDialog = true
            },
            onDismiss = { showTimePicker = false },
        )
    }
    // Dismissing here drops the creation; the stored hour and minute stay but are overwritten by
    // the next time-picker confirm before they are read again.
    if (showDialog) {
        // The dialog leaves composition whenever showDialog is false, so each opening starts with
        // no day chosen.
        WeekdayPickerDialog(
            onConfirm = { repeatDays ->
                model.createAlarm(hour, minute, repeatDays)
                showDialog = false
            },
            onDismiss = { showDialog = false },
        )
    }
}

/**
 * Wochentags-Picker als Material-3-`AlertDialog` mit `FilterChip`s; liefert die
 * gewählten Tage als Bitmaske an [onConfirm].
 */
@Composable
private fun WeekdayPickerDialog(
    onConfirm: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // Starts at 0 each time the dialog appears; confirming without touching a chip passes 0 to
    // onConfirm.
    var repeatDays by remember { mutableStateOf(0) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(repeatDays) }) { Text("OK") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Abbrechen") }
        },
        title = { Text("Wiederholung") },
        text = {
            Column {
                // Recomputed on every chip tap, so the header always describes the current
                // selection.
                Text(
                    text = AlarmRepeat.describe(repeatDays),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(bottom = 12.dp),
                )
                Row {
                    // Fixed Monday-to-Sunday order; each chip flips only its own day through
                    // AlarmRepeat.toggle.
                    listOf(
                        DayOfWeek.MONDAY,
                        DayOfWeek.TUESDAY,
                        DayOfWeek.WEDNESDAY,
                        DayOfWeek.THURSDAY,
                        DayOfWeek.FRIDAY,
                        DayOfWeek.SATURDAY,
                        DayOfWeek.SUNDAY,
                    ).forEach { day ->
                        FilterChip(
                            selected = AlarmRepeat.isSet(repeatDays, day),
                            onClick = { repeatDays = AlarmRepeat.toggle(repeatDays, day) },
                            label = {
                                Text(
                                    when (day) {
                                        // The when covers every DayOfWeek value, so it needs no
                                        // else branch.
                                        DayOfWeek.MONDAY -> "Mo"
                                        DayOfWeek.TUESDAY -> "Di"
                                        DayOfWeek.WEDNESDAY -> "Mi"
                                        DayOfWeek.THURSDAY -> "Do"
                                        DayOfWeek.FRIDAY -> "Fr"
                                        DayOfWeek.SATURDAY -> "Sa"
                                        DayOfWeek.SUNDAY -> "So"
                                    }
                                )
                            },
                            modifier = Modifier.padding(end = 4.dp),
                        )
                    }
                }
            }
        },
    )
}

/**
 * Stateless card: it shows the entity as given, reports the switch's new value through onToggle
 * and is clickable only when onClick is not null.
 */
@Composable
internal fun AlarmCard(
    entity: AlarmEntity,
    onToggle: (Boolean) -> Unit,
    onClick: (() -> Unit)?,
) {
    // Aktive Alarme heben sich farblich ab: Akzentleiste + gerundete Ecken + Tonal-Elevation.
    // Ausgestellte Alarme werden gedimmt dargestellt.
    val accent = if (entity.enabled) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.outlineVariant
    }
    // Disabled alarms draw their texts at 60 % alpha; the switch and the accent bar are not dimmed
    // by this value.
    val contentAlpha = if (entity.enabled) 1f else 0.6f
    val autoShiftWakeupEpochDay = entity.autoShiftWakeupEpochDay
    // The clickable modifier is added only for a non-null onClick, so cards without an edit action
    // get no click ripple or click semantics.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .let { if (onClick != null) it.clickable(onClick = onClick) else it },
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = if (entity.enabled) 2.dp else 0.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Fixed 8 by 40 dp accent bar in the primary or the outline colour.
            Box(
                modifier = Modifier
                    .size(width = 8.dp, height = 40.dp)
                    .background(color = accent, shape = RoundedCornerShape(4.dp)),
            )
            Column(
                modifier = Modifier
                    .padding(start = 16.dp)
                    .weight(1f),
            ) {
                // %02d pads both fields to two digits: hour 7 and minute 5 give "07:05".
                Text(
                    text = String.format("%02d:%02d", entity.hour, entity.minute),
                    style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = contentAlpha),
                )
                // Three cases in priority order: an auto-shift date always wins and shows label
                // and wake date; otherwise a non-blank label is joined with the repeat text;
                // otherwise only the repeat text shows.
                val subtitle = if (autoShiftWakeupEpochDay != null) {
                    // Automatisch verschobener Alarm: Zieltag des Weckens anzeigen.
                    val autoShiftWakeDate = LocalDate.ofEpochDay(autoShiftWakeupEpochDay)
                        .format(DateTimeFormatter.ofPattern("EEE, d. MMM", Locale.GERMAN))
                    "Automatisch · ${entity.label} · $autoShiftWakeDate"
                } else if (entity.label.isNotBlank()) {
                    "${entity.label} · ${AlarmRepeat.describe(entity.repeatDays)}"
                } else {
                    AlarmRepeat.describe(entity.repeatDays)
                }
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = contentAlpha),
                )
            }
            // The switch mirrors entity.enabled and does not flip by itself; it changes only after
            // onToggle updates the model and a new entity reaches this card.
            Switch(checked = entity.enabled, onCheckedChange = onToggle)
        }
    }
}

/**
 * Zeigt ein Banner, solange die App noch keine Berechtigung für exakte Alarme hat,
 * und einen Knopf, der direkt in die Systemeinstellungen führt.
 */
@Composable
private fun ExactAlarmPermissionBanner() {
    // The context is used both to look up AlarmManager and to start the settings activity.
    val context = LocalContext.current
    // Looked up once while the banner stays in composition; a null result is treated as granted in
    // both checks below.
    val alarmManager = remember {
        context.getSystemService(AlarmManager::class.java)
    }
    // Wird nach dem Öffnen der Einstellungen erneut geprüft.
    var granted by remember { mutableStateOf(alarmManager?.canScheduleExactAlarms() ?: true) }
    // Runs on every resume, so the banner disappears once the user grants the permission in system
    // settings and returns.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        granted = alarmManager?.canScheduleExactAlarms() ?: true
    }

    // Returning early emits no UI at all, which is why the banner takes no space when granted.
    if (granted) return

    // Padded card spanning the full width above the list.
    Card(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Für pünktliches Klingeln wird die Berechtigung für exakte Alarme benötigt.",
                modifier = Modifier.weight(1f),
            )
            // The package: URI points the settings screen at this app's own entry rather than at a
            // general list.
            TextButton(onClick = {
                val intent = Intent(
                    Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    Uri.parse("package:${context.packageName}"),
                )
                context.startActivity(intent)
            }) { Text("Erlauben") }
        }
    }
}
