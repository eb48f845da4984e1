package de.bellevan.nocturn.calendar

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectMonthSwipe(
    model: CalendarMonthViewModel,
    dragAccumulated: MutableState<Float>,
) {
    // Only the drag total at release counts: at least 120 px left moves forward, 120 px right
    // moves back. It resets on end or cancel.
    detectHorizontalDragGestures(
        onDragEnd = {
            val total = dragAccumulated.value
            if (total <= -120f) {
                model.nextMonth()
            } else if (total >= 120f) {
                model.previousMonth()
            }
            dragAccumulated.value = 0f
        },
        onDragCancel = { dragAccumulated.value = 0f },
        onHorizontalDrag = { change, dragAmount ->
            change.consume()
            dragAccumulated.value += dragAmount
        },
    )
}
