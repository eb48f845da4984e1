package de.bellevan.nocturn.calendar

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Inhalt des Monatsgitter-Scaffolds: Rotations-Karte, Wochentagskopf und 7×N-Gitter.
 */
internal class CalendarMonthContent(
    private val viewModel: CalendarMonthViewModel,
    private val pendingRotation: MutableState<RotationOption?>,
    private val month: State<YearMonth>,
    private val scope: CoroutineScope,
    private val entriesByDay: State<Map<LocalDate, List<CalendarDayEntry>>>,
    private val onOpenDay: (LocalDate) -> Unit,
    private val selectedDay: MutableState<LocalDate?>,
    private val durationDialogFor: MutableState<RotationApplyRequest?>,
    private val phaseQueryFor: MutableState<RotationTodayShiftQueryState?>,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The offset is remembered across gestures because the pointer block reads and resets it
        // only at gesture end.
        val stripDupOffsetPx =
            remember {
                mutableStateOf(0f)
            }
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(horizontal = 8.dp)
                    // Horizontale Wischgeste sammelt den Versatz und wechselt danach den Monat.
                    .pointerInput(Unit) {
                        awaitEachGesture {
                            // Down events already consumed by a child, such as a day cell's click,
                            // still start the gesture. This lets a swipe begin on a cell.
                            val down = awaitFirstDown(requireUnconsumed = false)
                            while (true) {
                                val event = awaitPointerEvent()
                                val changes = event.changes
                                if (changes.none { it.pressed }) break
                                // Events that no longer include the first pointer are skipped. The
                                // loop keeps waiting until every pointer is up.
                                val primary = changes.firstOrNull { it.id == down.id } ?: continue
                                var dx = 0f
                                var dy = 0f
                                // Deltas are summed over all pointers, so a multi-finger drag adds
                                // up their movement.
                                for (c in changes) {
                                    dx += c.position.x - c.previousPosition.x
                                    dy += c.position.y - c.previousPosition.y
                                }
                                // Movement counts as horizontal only when it beats the vertical
                                // part by more than 4 px. Only then is the primary pointer
                                // consumed, so vertical or diagonal drags stay available to other
                                // handlers.
                                if (kotlin.math.abs(dx) > kotlin.math.abs(dy) + 4f) {
                                    stripDupOffsetPx.value += dx
                                    primary.consume()
                                }
                            }
                            // Clamping to 1 keeps the thresholds above zero. Otherwise a zero
                            // offset would satisfy "dx <= -0" and shift the month on a plain tap.
                            val w = size.width.coerceAtLeast(1)
                            val dx = stripDupOffsetPx.value
                            when {
                                // A swipe of 2% of the width is enough to change month. With w =
                                // 1000 that is 20 px; a leftward (negative) offset moves forward
                                // one month.
                                dx <= -w / 50f -> viewModel.shiftVisibleMonthBy(1)
                                dx >= w / 50f -> viewModel.shiftVisibleMonthBy(-1)
                            }
                            // Carries only the overshoot past one full width into the next
                            // gesture. With w = 1000, an offset of 1500 leaves 500 and an offset
                            // of 300 leaves 0, so a normal swipe always resets.
                            stripDupOffsetPx.value =
                                if (stripDupOffsetPx.value >= 0f) {
                                    (stripDupOffsetPx.value - w).coerceAtLeast(0f)
                                } else {
                                    (stripDupOffsetPx.value + w).coerceAtMost(0f)
                                }
                        }
                    },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val pendingForCard = pendingRotation.value
            if (pendingForCard != null) {
                Card(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
                    RotationOptionCard(option = pendingForCard)
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                de.bellevan.nocturn.calendar.WEEKDAY_HEADERS.forEach { w ->
                    Text(
                        text = w,
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            val grid = monthGridStart(month.value)
            val today = LocalDate.now()
            val numRows = monthGridWeeks(month.value)
            Column(
                modifier =
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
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
                            // Cells are offset from the grid start row by row. Week 1, column 2 is
                            // start + 9 days.
                            val date = grid.plusDays((weekIndex * 7 + col).toLong())
                            // Leading and trailing days from neighbouring months are drawn and
                            // clickable, only flagged as outside the month.
                            val inVisibleMonth = YearMonth.from(date) == month.value
                            // Columns 5 and 6 are treated as the weekend.
                            val isWeekend = col >= 5
                            val isToday = date == today
                            val isSelected = date == selectedDay.value
                            val dayDisplays = entriesByDay.value[date] ?: emptyList()
                            DayCell(
                                modifier = Modifier.weight(1f).fillMaxHeight(),
                                date = date,
                                inVisibleMonth = inVisibleMonth,
                                weekend = isWeekend,
                                today = isToday,
                                selected = isSelected,
                                dayDisplays = dayDisplays,
                                onClick = {
                                    val pending = pendingRotation.value
                                    if (pending != null) {
                                        // Clearing the pending option before launching hides the
                                        // card. A second tap then selects a day instead of running
                                        // the query again.
                                        pendingRotation.value = null
                                        scope.launch {
                                            runDayRotationQuery(
                                                day = date,
                                                viewModel = viewModel,
                                                option = pending,
                                                durationDialogFor = durationDialogFor,
                                                phaseQueryFor = phaseQueryFor,
                                            )
                                        }
                                    } else {
                                        selectedDay.value = date
                                        // Selection always changes, but the day only opens when it
                                        // has entries.
                                        if (entriesByDay.value[date].orEmpty().isNotEmpty()) {
                                            onOpenDay(date)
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
}
