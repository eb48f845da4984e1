/*
 * Shows a weather screen built from a view model's state flows: current conditions, an optional
 * hourly strip and a list of daily forecasts, framed by a top bar with a back button and the
 * shared bottom bar. WeatherScreen collects five flows and picks one of three bodies. It shows the
 * content whenever current weather exists, a spinner while loading, and otherwise a hint text.
 * Tapping a daily row stores that day in local state, which opens a detail dialog until it is
 * dismissed. Private composables lay out the cards and stats, and plain functions turn epoch
 * milliseconds into local clock times and German day labels using the device's time zone.
 */
package de.bellevan.nocturn.weather

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import de.bellevan.nocturn.ui.NocturnBottomBar
import de.bellevan.nocturn.ui.NocturnTab
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

/**
 * Entry composable for the weather tab. The order of the `when` branches matters: weather is
 * tested before loading, so if loading is true while weather is already present, the content stays
 * visible instead of being replaced by the spinner.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WeatherScreen(
    onBack: () -> Unit,
    onSelectTab: (NocturnTab) -> Unit,
    model: WeatherViewModel = hiltViewModel()
) {
    val weather by model.weather.collectAsState()
    val dailyForecasts by model.forecast.collectAsState()
    val hourlyForecasts by model.hourly.collectAsState()
    val loading by model.loading.collectAsState()
    val forecastError by model.forecastError.collectAsState()
    // Selection lives in composition state, not in the view model, so it resets when this
    // composable leaves the composition. Null means no dialog is open.
    var selectedDay by remember { mutableStateOf<DailyForecast?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Wetter") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer
                )
            )
        },
        bottomBar = { NocturnBottomBar(NocturnTab.WETTER, onSelectTab) }
    ) { padding ->
        when {
            weather != null -> {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // A delegated state property cannot be smart-cast, so the non-null check of
                    // the branch is restated with `!!`.
                    item { CurrentWeatherCard(weather!!) }
                    // The hourly heading and card are left out entirely when the list is empty,
                    // while the daily heading below is always shown.
                    if (hourlyForecasts.isNotEmpty()) {
                        item { Text("Stündliche Vorhersagen", style = MaterialTheme.typography.titleMedium) }
                        item { HourlyForecastCard(hourlyForecasts) }
                    }
                    item { Text("4-Tage-Vorhersage", style = MaterialTheme.typography.titleMedium) }
                    // An empty daily list shows the view model's error text, or the fixed fallback
                    // when that error is null.
                    if (dailyForecasts.isEmpty()) {
                        item {
                            Text(
                                text = forecastError ?: "4-Tage-Vorhersage nicht verfügbar.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    } else {
                        item {
                            // All daily rows sit in one card inside a single lazy item, so they
                            // are composed together rather than one item per day.
                            Card(modifier = Modifier.fillMaxWidth()) {
                                Column(modifier = Modifier.padding(vertical = 4.dp)) {
                                    dailyForecasts.forEachIndexed { index, day ->
                                        if (index > 0) {
                                            // Dividers go only between rows because the first
                                            // index is skipped. For example, four days produce
                                            // three dividers.
                                            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                                        }
                                        // Storing the tapped day triggers recomposition, and the
                                        // dialog opens at the end of this function.
                                        ForecastRow(day, onClick = { selectedDay = day })
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when weather is null, so the spinner never hides existing data.
            loading -> Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center
            ) { CircularProgressIndicator() }
            else -> Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                // Shown when there is no weather and nothing is loading. This covers both a failed
                // load and the state before any load has started.
                Text(
                    "Wetter aktuell nicht verfügbar. Standort-Berechtigung und Internetverbindung prüfen.",
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }

    // The dialog is composed outside the Scaffold. Every dismiss path sets the selection back to
    // null, which removes the dialog.
    selectedDay?.let { day ->
        DayDetailDialog(day) { selectedDay = null }
    }
}

/**
 * Stacks the city, emoji, temperature, description, extremes and a row of stats. Numeric fields
 * are interpolated as they are, so their own types decide how they appear (for example, whether
 * decimals show).
 */
@Composable
private fun CurrentWeatherCard(weather: DetailedWeather) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A blank city name drops both the text and its spacer, so nothing is left as an empty
            // gap.
            if (weather.cityName.isNotBlank()) {
                Text(weather.cityName, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(4.dp))
            }
            Text(weather.emoji, style = MaterialTheme.typography.displayMedium)
            Text("${weather.temperatureCelsius}°", style = MaterialTheme.typography.displayLarge)
            Text(weather.description, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(4.dp))
            Text(
                "Gefühlt ${weather.feelsLikeCelsius}° · Max ${weather.tempMaxCelsius}° · Min ${weather.tempMinCelsius}°",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(20.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                WeatherStat("Luftfeuchtigkeit", "${weather.humidityPercent} %")
                WeatherStat("Wind", "${weather.windSpeedKmh} km/h")
                WeatherStat("Luftdruck", "${weather.pressureHpa} hPa")
            }
            // Sunrise and sunset appear only when both timestamps are positive, so a value of zero
            // or less in either one hides the whole row.
            if (weather.sunriseEpochMillis > 0L && weather.sunsetEpochMillis > 0L) {
                Spacer(Modifier.height(16.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    WeatherStat("Sonnenaufgang", formatTime(weather.sunriseEpochMillis))
                    WeatherStat("Sonnenuntergang", formatTime(weather.sunsetEpochMillis))
                }
            }
        }
    }
}

/**
 * A horizontally scrolling row of hourly columns inside a card. Items are composed lazily as they
 * scroll into view.
 */
@Composable
private fun HourlyForecastCard(hourly: List<HourlyForecast>) {
    Card(modifier = Modifier.fillMaxWidth()) {
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // The first entry is the current hour
            itemsIndexed(hourly) { index, forecast ->
                HourlyColumn(forecast, now = index == 0)
            }
        }
    }
}

/**
 * The fixed 48dp width keeps every column the same width, whatever its text. The bottom label
 * reads "Jetzt" for the first entry and a local HH:mm time for the others.
 */
@Composable
private fun HourlyColumn(forecast: HourlyForecast, now: Boolean) {
    Column(modifier = Modifier.width(48.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("${forecast.temperatureCelsius}°", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(6.dp))
        Text(forecast.emoji, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(6.dp))
        // A probability of zero or less hides this line. The spacer below still remains, so that
        // column is one text line shorter.
        if (forecast.precipitationProbabilityPercent > 0) {
            Text(
                "${forecast.precipitationProbabilityPercent}%",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Spacer(Modifier.height(6.dp))
        Text(
            if (now) "Jetzt" else formatHourLabel(forecast.timeEpochMillis),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * The whole row is clickable. The day label (72dp) and the emoji (36dp) have fixed widths, and the
 * description takes the remaining space through its weight, so the rain and temperature values
 * line up at the right edge.
 */
@Composable
private fun ForecastRow(forecast: DailyForecast, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            formatDayLabel(forecast.dateEpochMillis),
            modifier = Modifier.width(72.dp),
            style = MaterialTheme.typography.bodyLarge
        )
        Text(forecast.emoji, modifier = Modifier.width(36.dp), style = MaterialTheme.typography.titleLarge)
        Text(forecast.description, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        // Rain probability shows only when it is above zero.
        if (forecast.precipitationProbabilityPercent > 0) {
            Text(
                "💧${forecast.precipitationProbabilityPercent}%",
                modifier = Modifier.padding(end = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Text("${forecast.maxCelsius}°", style = MaterialTheme.typography.bodyLarge)
        // The two leading spaces separate the minimum from the maximum, because the row has no
        // spacing arrangement.
        Text("  ${forecast.minCelsius}°", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Shows one day in full. A back press, a tap outside the dialog and the close button all call the
 * same onDismiss.
 */
@Composable
private fun DayDetailDialog(day: DailyForecast, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(formatFullDayLabel(day.dateEpochMillis), style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(12.dp))
                Text(day.emoji, style = MaterialTheme.typography.displayMedium)
                Text(day.description, style = MaterialTheme.typography.bodyLarge)
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    WeatherStat("Max", "${day.maxCelsius}°")
                    WeatherStat("Min", "${day.minCelsius}°")
                }
                if (day.precipitationProbabilityPercent > 0) {
                    Spacer(Modifier.height(8.dp))
                    WeatherStat("Regenwahrscheinlichkeit", "${day.precipitationProbabilityPercent} %")
                }
                Spacer(Modifier.height(16.dp))
                TextButton(onClick = onDismiss) { Text("Schließen") }
            }
        }
    }
}

/**
 * Shows the value above a smaller, muted label, both centered horizontally.
 */
@Composable
private fun WeatherStat(label: String, value: String) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(value, style = MaterialTheme.typography.titleMedium)
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Converts to the device's default zone and formats with the 24-hour pattern. For example, epoch 0
 * in Europe/Berlin gives "01:00".
 */
private fun formatTime(epochMillis: Long): String {
    val instant = Instant.ofEpochMilli(epochMillis)
    return TIME_FORMATTER.format(instant.atZone(ZoneId.systemDefault()))
}

/**
 * Applies the same zone conversion and HH:mm pattern as formatTime, and supplies the labels of the
 * hourly columns.
 */
private fun formatHourLabel(epochMillis: Long): String {
    val instant = Instant.ofEpochMilli(epochMillis)
    return TIME_FORMATTER.format(instant.atZone(ZoneId.systemDefault()))
}

/**
 * Converts to a local date in the device zone and compares it with today's date in that same zone.
 * Today becomes "Heute", and a Tuesday the 5th becomes "Di. 5.".
 */
private fun formatDayLabel(epochMillis: Long): String {
    val date = Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).toLocalDate()
    if (date == LocalDate.now()) return "Heute"
    // replaceFirstChar uppercases only the first letter of the platform's weekday name.
    val name = date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.GERMAN)
        .replaceFirstChar { it.uppercase(Locale.ROOT) }
    // The platform's short German names may already end in a dot ("Mo."), which is not doubled.
    return "${name.removeSuffix(".")}. ${date.dayOfMonth}."
}

/**
 * Builds the full label for the dialog title, such as "Dienstag, 5. März", and adds the prefix
 * "Heute, " when the date is today. The day of the month has no leading zero.
 */
private fun formatFullDayLabel(epochMillis: Long): String {
    val date = Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).toLocalDate()
    val today = LocalDate.now()
    val name = date.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.GERMAN)
        .replaceFirstChar { it.uppercase(Locale.ROOT) }
    val relative = if (date == today) "Heute, " else ""
    return "$relative$name, ${date.dayOfMonth}. ${date.month.getDisplayName(TextStyle.FULL, Locale.GERMAN)}"
}

/**
 * Shared by both time formatters. DateTimeFormatter is immutable, so one instance can serve every
 * call; HH is the hour from 00 to 23.
 */
private val TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm")
