package de.bellevan.nocturn.emergency

import androidx.compose.ui.graphics.Color
import de.bellevan.nocturn.emergency.puzzle.PuzzleElement
import de.bellevan.nocturn.emergency.puzzle.PuzzleElement.NumberElement
import de.bellevan.nocturn.emergency.puzzle.PuzzleElement.ShapeElement
import de.bellevan.nocturn.emergency.puzzle.PuzzleGenerator
import de.bellevan.nocturn.emergency.puzzle.PuzzleShape
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PuzzleTest {

    @Test
    fun generatedPuzzlesHoldTheSequenceAmongFourDistinctDistractors() {
        val kinds = mutableSetOf<Class<*>>()
        repeat(300) { seed ->
            val puzzle = PuzzleGenerator.generate(Random(seed))
            assertTrue(puzzle.sequence.size in 4..6)
            assertEquals(puzzle.sequence.size + 4, puzzle.pool.size)
            assertTrue(puzzle.pool.containsAll(puzzle.sequence))
            // Every required element is matched by exactly one pool element, so a distractor never fits.
            puzzle.sequence.forEach { required -> assertEquals(1, puzzle.pool.count { it.matches(required) }) }
            kinds += puzzle.sequence.first().javaClass
        }
        assertEquals(3, kinds.size)
    }

    @Test
    fun shapesMatchByColourAndNumbersByNumberAndColour() {
        val red = Color(0xFFF44336)
        val blue = Color(0xFF2196F3)
        assertTrue(ShapeElement(PuzzleShape.STAR, red).matches(ShapeElement(PuzzleShape.CIRCLE, red)))
        assertFalse(ShapeElement(PuzzleShape.STAR, red).matches(ShapeElement(PuzzleShape.STAR, blue)))
        assertTrue(NumberElement(7, red).matches(NumberElement(7, red)))
        assertFalse(NumberElement(7, blue).matches(NumberElement(7, red)))
        assertFalse(NumberElement(7, red).matches(PuzzleElement.EmojiElement("7")))
    }
}
