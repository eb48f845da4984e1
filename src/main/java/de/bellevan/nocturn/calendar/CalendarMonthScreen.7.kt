package de.bellevan.nocturn.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.YearMonth

/** Grid start for the month: Monday on or before the 1st. */
internal fun monthGridStart(month: YearMonth): LocalDate {
    val first = month.atDay(1)
    // Days to step back to Monday: a Sunday 1st gives 7 - 1 = 6.
    val back = (first.dayOfWeek.value - 1) // Mon=1..Sun=7
    return first.minusDays(back.toLong())
}

internal fun monthGridWeeks(month: YearMonth): Int {
    val first = month.atDay(1)
    // Same offset as monthGridStart, so the row count lines up with the grid start.
    val back = (first.dayOfWeek.value - 1)
    val days = back + month.lengthOfMonth()
    // Rounds up to whole weeks, then adds one more row. For a 28-day month starting on a Monday:
    // back 0, days 28, weeks 4, result 5.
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
    // Days outside the month fade their text and entry colours to 35% opacity.
    val outAlphaMultiplier = if (inMonth) 1f else 0.35f
    val baseAlpha = if (inMonth) 0.55f else 0.2f
    val bg = MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = baseAlpha)
    Column(
        modifier = modifier
            .heightIn(min = DAY_CELL_MIN_HEIGHT)
            .background(
                when {
                    // Selection also takes precedence over highlighting for the background.
                    isSelected -> MaterialTheme.colorScheme.surfaceVariant
                    highlighted -> bg
                    else -> Color.Transparent
                },
                RoundedCornerShape(6.dp),
            )
            .then(
                when {
                    // Selection is checked first, so a selected today shows the fixed selection
                    // border, not the primary one.
                    isSelected -> Modifier.border(1.dp, Color(0xFFEEFF00.toInt()), RoundedCornerShape(6.dp))
                    isToday -> Modifier.border(1.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(6.dp))
                    else -> Modifier
                },
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 2.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The holiday red applies only to in-month days, at full alpha; other day numbers use
        // outAlphaMultiplier.
        Text(
            text = date.dayOfMonth.toString(),
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.titleSmall,
            color = (if (isPublicHoliday && inMonth) Color(0xFFE53935.toInt()) else MaterialTheme.colorScheme.onSurface)
                .copy(alpha = if (isPublicHoliday && inMonth) 1f else outAlphaMultiplier),
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center,
        )
        Column(
            modifier = Modifier.padding(top = 3.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // At most three labels are shown so cells keep a steady height.
            entries.take(3).forEach { entry ->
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
            // The remainder is counted: five entries show three labels and "+2".
            if (entries.size > 3) {
                Text(
                    text = "+${entries.size - 3}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = outAlphaMultiplier),
                )
            }
        }
    }
}

private val DAY_CELL_MIN_HEIGHT = 48.dp
