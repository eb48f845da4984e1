/*
 * Draws a three-tab bottom navigation bar that can also switch tabs by dragging horizontally
 * across it. The caller owns the selected tab and the change callback; the bar itself keeps only
 * the drag distance summed over one gesture. Each drag event adds to that sum, and when the drag
 * ends the sum is compared with the threshold to step one place in TAB_ORDER. Tapping an item
 * calls onSelect with that tab directly.
 */
package de.bellevan.nocturn.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Alarm
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import de.bellevan.nocturn.R

// Drag-Schwelle, ab der ein Wischen als Tab-Wechsel zählt.
private const val BOTTOM_BAR_SWIPE_THRESHOLD_PX = 80f

// Feste Tab-Reihenfolge für den Swipe-Tab-Wechsel.
private val TAB_ORDER = listOf(NocturnTab.WECKER, NocturnTab.WETTER, NocturnTab.KALENDER)

/** Die Bottom-NavigationBar mit den drei Tabs plus horizontalem Wischen für Swipe-Tab-Wechsel. */
@Composable
fun NocturnBottomBar(selected: NocturnTab, onSelect: (NocturnTab) -> Unit) {
    // Summed horizontal drag in pixels, negative for leftward; reset on end and cancel so each
    // gesture starts from zero.
    var drag by remember { mutableStateOf(0f) }
    // Der Detector startet nur neu, wenn sich der ausgewählte Tab ändert.
    val swipeModifier = Modifier.pointerInput(selected) {
        // Each change is consumed so other pointer handlers see the drag as already used.
        detectHorizontalDragGestures(
            onDragEnd = {
                val current = TAB_ORDER.indexOf(selected)
                val target = when {
                    // A left drag moves forward in TAB_ORDER, e.g. -120 px from WETTER (index 1)
                    // gives index 2, KALENDER.
                    drag <= -BOTTOM_BAR_SWIPE_THRESHOLD_PX -> current + 1
                    // A right drag moves back; from WECKER this gives -1, so getOrNull returns
                    // null and no tab is selected.
                    drag >= BOTTOM_BAR_SWIPE_THRESHOLD_PX -> current - 1
                    else -> current
                }
                // `getOrNull` ist null-safe gegen `target < 0` oder `target > 2`.
                TAB_ORDER.getOrNull(target)?.takeIf { it != selected }?.let(onSelect)
                drag = 0f
            },
            onDragCancel = { drag = 0f },
            onHorizontalDrag = { change, amount ->
                change.consume()
                drag += amount
            },
        )
    }
    // The modifier covers the whole bar, so drags that start on an item are also detected.
    NavigationBar(modifier = swipeModifier) {
        // Remembered per onSelect, so the click lambda is reused across recompositions until the
        // callback changes.
        val onSelectWecker = remember(onSelect) { { onSelect(NocturnTab.WECKER) } }
        NavigationBarItem(
            selected = selected == NocturnTab.WECKER,
            onClick = onSelectWecker,
            icon = { Icon(Icons.Outlined.Alarm, contentDescription = null) },
            label = { Text(stringResource(R.string.tab_wecker)) },
        )
        val onSelectWetter = remember(onSelect) { { onSelect(NocturnTab.WETTER) } }
        NavigationBarItem(
            selected = selected == NocturnTab.WETTER,
            onClick = onSelectWetter,
            icon = { Icon(Icons.Outlined.WbSunny, contentDescription = null) },
            label = { Text(stringResource(R.string.tab_wetter)) },
        )
        val onSelectKalender = remember(onSelect) { { onSelect(NocturnTab.KALENDER) } }
        NavigationBarItem(
            selected = selected == NocturnTab.KALENDER,
            onClick = onSelectKalender,
            icon = { Icon(Icons.Outlined.CalendarMonth, contentDescription = null) },
            label = { Text(stringResource(R.string.tab_kalender)) },
        )
    }
}
