package de.bellevan.nocturn.calendar

import androidx.compose.ui.unit.dp

private const val LETHE_PACKAGE_NAME = "com.Lethe.app"

/**
 * The week starts on Monday.
 */
private val WEEKDAY_HEADERS = listOf("M", "D", "M", "D", "F", "S", "S")

/**
 * Values count months, so "1 Jahr" is 12.
 */
private val ROTATION_DURATION_OPTIONS = listOf(
    "1 Monat" to 1,
    "3 Monate" to 3,
    "6 Monate" to 6,
    "1 Jahr" to 12,
    "2 Jahre" to 24,
)

private val DAY_CELL_MIN_HEIGHT = 48.dp

private const val MAX_ENTRIES_PER_DAY = 3

private const val SWIPE_THRESHOLD_PX = 120f
