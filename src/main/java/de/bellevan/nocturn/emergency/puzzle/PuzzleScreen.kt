/*
 * Runs a drag-and-drop ordering puzzle: it shows the target sequence, a row of empty slots, and a
 * pool of elements that can be dragged onto those slots. Each slot reports its window bounds into
 * a shared slotRects map. A dragged element checks its own centre against that map when released.
 * PuzzleScreen accepts a drop only if the slot is still empty and the element matches the sequence
 * entry for that slot. It then moves the element from the pool into solved and calls onSolved once
 * every slot is filled.
 */
package de.bellevan.nocturn.emergency.puzzle

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

private const val POOL_COLUMNS = 5
private val MAX_ELEMENT_SIZE = 56.dp
private val MIN_ELEMENT_SIZE = 30.dp
private val ELEMENT_SPACING = 4.dp
private val SCREEN_PADDING = 24.dp

@Composable
fun PuzzleScreen(
    puzzle: Puzzle,
    onSolved: () -> Unit
) {
    // All three states are keyed on puzzle, so passing a new puzzle resets progress, the pool and
    // the measured slot bounds.
    val pool = remember(puzzle) { mutableStateOf(puzzle.pool) }
    val solved = remember(puzzle) { mutableStateMapOf<Int, PuzzleElement>() }
    val slotRects = remember(puzzle) { mutableStateMapOf<Int, Rect>() }
    // The width is sized for whichever is wider, the sequence or the first pool row. For example,
    // 4 slots and 8 pool items give max(4, min(8, 5)) = 5 columns.
    val columns = puzzle.sequence.size.coerceAtLeast(pool.value.size.coerceAtMost(POOL_COLUMNS))

    BoxWithConstraints(
        modifier = Modifier.fillMaxWidth().padding(SCREEN_PADDING)
    ) {
        // Every element has ELEMENT_SPACING padding on both sides, so 2 × spacing per column is
        // subtracted first. For example, 360dp with 5 columns gives 360 − 40 = 320, then 320 / 5 =
        // 64, which is clamped to 56dp.
        val availableWidth = maxWidth - (ELEMENT_SPACING * 2 * columns)
        val elementSize = (availableWidth / columns).coerceIn(MIN_ELEMENT_SIZE, MAX_ELEMENT_SIZE)
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "Notfall-Alarm! Sortiere die Elemente in der vorgegebenen Reihenfolge ein.",
                style = MaterialTheme.typography.titleMedium
            )
            Text("Vorgabe", modifier = Modifier.padding(top = 24.dp, bottom = 8.dp), style = MaterialTheme.typography.labelLarge)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                puzzle.sequence.forEach { element ->
                    ElementVisual(element, size = elementSize, modifier = Modifier.padding(ELEMENT_SPACING))
                }
            }

            Text("Ziel", modifier = Modifier.padding(top = 24.dp, bottom = 8.dp), style = MaterialTheme.typography.labelLarge)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                puzzle.sequence.forEachIndexed { index, _ ->
                    Box(
                        modifier = Modifier
                            .padding(ELEMENT_SPACING)
                            .size(elementSize)
                            .border(2.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(8.dp))
                            .onGloballyPositioned { slotRects[index] = it.boundsInWindow() },
                        contentAlignment = Alignment.Center
                    ) {
                        solved[index]?.let { ElementVisual(it, size = elementSize) }
                    }
                }
            }

            Text("Auswahl", modifier = Modifier.padding(top = 32.dp, bottom = 8.dp), style = MaterialTheme.typography.labelLarge)
            FlowPool(
                items = pool.value,
                size = elementSize,
                slotRects = slotRects
            ) { element, slotIndex ->
                if (slotIndex != null && solved[slotIndex] == null) {
                    val expected = puzzle.sequence[slotIndex]
                    if (element.matches(expected)) {
                        solved[slotIndex] = element
                        // A new list is assigned instead of mutating in place, so the state change
                        // triggers recomposition. remove drops the first entry equal to element.
                        pool.value = pool.value.toMutableList().also { it.remove(element) }
                        // Each slot can be filled only once because of the null check above. So
                        // the size reaches the sequence length exactly when all slots are filled,
                        // and onSolved fires on that drop.
                        if (solved.size == puzzle.sequence.size) {
                            onSolved()
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun FlowPool(
    items: List<PuzzleElement>,
    size: Dp,
    slotRects: Map<Int, Rect>,
    onDropped: (PuzzleElement, Int?) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        items.chunked(POOL_COLUMNS).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { element ->
                    DraggableElement(element, size, slotRects) { slotIndex ->
                        onDropped(element, slotIndex)
                    }
                }
            }
        }
    }
}

@Composable
private fun DraggableElement(
    element: PuzzleElement,
    size: Dp,
    slotRects: Map<Int, Rect>,
    onDropped: (Int?) -> Unit
) {
    // The drag state is keyed on element.key, so it resets whenever this position shows an element
    // with a different key.
    var dragOffset by remember(element.key) { mutableStateOf(Offset.Zero) }
    val currentRect = remember(element.key) { mutableStateOf<Rect?>(null) }
    var dragging by remember(element.key) { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .padding(ELEMENT_SPACING)
            .zIndex(if (dragging) 1f else 0f)
            .offset { IntOffset(dragOffset.x.roundToInt(), dragOffset.y.roundToInt()) }
            .onGloballyPositioned {
                // This modifier comes after offset, so the measured bounds include the current
                // drag offset and follow the finger during a drag.
                currentRect.value = it.boundsInWindow()
            }
            .pointerInput(element.key) {
                detectDragGestures(
                    onDragStart = {
                        dragging = true
                    },
                    onDragEnd = {
                        dragging = false
                        // Drop target is the first slot whose bounds contain the element's center
                        val center = currentRect.value?.center
                        val target = center?.let { pos ->
                            slotRects.filter { (_, r) -> r.contains(pos) }.keys.firstOrNull()
                        }
                        onDropped(target)
                        dragOffset = Offset.Zero
                    },
                    onDragCancel = {
                        dragging = false
                        dragOffset = Offset.Zero
                    }
                ) { change, dragAmount ->
                    change.consume()
                    // The offset accumulates each drag delta. The offset lambda reads it during
                    // layout, so dragging moves the element without a full recomposition.
                    dragOffset += dragAmount
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        ElementVisual(element, size = size)
    }
}

@Composable
private fun ElementVisual(
    element: PuzzleElement,
    size: Dp = MAX_ELEMENT_SIZE,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center
    ) {
        // The when is exhaustive over the three element kinds handled here. Shapes are drawn at a
        // scale relative to the cell size, while emoji and numbers use the headline text style.
        when (element) {
            is PuzzleElement.EmojiElement -> Text(element.emoji, style = MaterialTheme.typography.headlineSmall)
            is PuzzleElement.ShapeElement -> ShapeVisual(element.shape, element.color, size)
            is PuzzleElement.NumberElement -> Text(
                element.number.toString(),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = element.color
            )
        }
    }
}

@Composable
private fun ShapeVisual(shape: PuzzleShape, color: Color, size: Dp) {
    // The shape fills 82% of the cell, leaving a margin. For example, a 56dp cell gives a shape
    // about 45.9dp wide.
    val base = Modifier.size(size * 0.82f)
    when (shape) {
        PuzzleShape.CIRCLE -> Box(base.clip(CircleShape).background(color))
        PuzzleShape.SQUARE -> Box(base.background(color))
        // The y axis points down, so −90° puts the first vertex straight above the centre. This
        // makes the triangle point upward and the 4-gon stand as a diamond instead of a square.
        PuzzleShape.TRIANGLE -> Box(base.clip(polygonShape(3, rotationDegrees = -90f)).background(color))
        PuzzleShape.DIAMOND -> Box(base.clip(polygonShape(4, rotationDegrees = -90f)).background(color))
        PuzzleShape.HEXAGON -> Box(base.clip(polygonShape(6)).background(color))
        PuzzleShape.STAR -> Box(base.clip(starShape()).background(color))
    }
}

/**
 * The vertices are spaced evenly on a circle inscribed in the smaller dimension. The first vertex
 * starts the path and the rest are joined by straight lines.
 */
private fun polygonShape(sides: Int, rotationDegrees: Float = 0f): GenericShape = GenericShape { size, _ ->
    val radius = min(size.width, size.height) / 2
    val center = Offset(size.width / 2, size.height / 2)
    val angleOffset = Math.toRadians(rotationDegrees.toDouble())
    for (i in 0 until sides) {
        val angle = (2 * PI * i) / sides + angleOffset
        val point = Offset(
            x = center.x + radius * cos(angle).toFloat(),
            y = center.y + radius * sin(angle).toFloat()
        )
        if (i == 0) moveTo(point.x, point.y) else lineTo(point.x, point.y)
    }
    // close adds the last edge back to the first vertex.
    close()
}

private fun starShape(points: Int = 5): GenericShape = GenericShape { size, _ ->
    val outerRadius = min(size.width, size.height) / 2
    val innerRadius = outerRadius * 0.45f
    val center = Offset(size.width / 2, size.height / 2)
    val angleOffset = Math.toRadians(-90.0)
    // Outer and inner points alternate, so the angle advances by half a point's span each step.
    // With 5 points the step is 36°, giving 10 vertices.
    val step = PI / points
    for (i in 0 until points * 2) {
        // Even indices are the tips at the full radius and odd ones are the notches at 45% of it.
        // Because the offset is −90°, tip 0 sits at the top.
        val radius = if (i % 2 == 0) outerRadius else innerRadius
        val angle = angleOffset + i * step
        val point = Offset(
            x = center.x + radius * cos(angle).toFloat(),
            y = center.y + radius * sin(angle).toFloat()
        )
        if (i == 0) moveTo(point.x, point.y) else lineTo(point.x, point.y)
    }
    close()
}
