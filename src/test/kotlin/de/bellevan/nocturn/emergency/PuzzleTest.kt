/*
 * Checks the emergency puzzle in three parts. The first is the shape of PuzzleGenerator's output,
 * the second the matches rule between elements, and the third that PuzzleScreen draws a circle
 * shape as a disc. The generator runs on fixed seeds, so any failure repeats with the same seed.
 * Native graphics mode makes drawing the view yield real pixels to count.
 */
package de.bellevan.nocturn.emergency

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import de.bellevan.nocturn.emergency.puzzle.PuzzleElement
import de.bellevan.nocturn.emergency.puzzle.PuzzleElement.NumberElement
import de.bellevan.nocturn.emergency.puzzle.PuzzleElement.ShapeElement
import de.bellevan.nocturn.emergency.puzzle.Puzzle
import de.bellevan.nocturn.emergency.puzzle.PuzzleGenerator
import de.bellevan.nocturn.emergency.puzzle.PuzzleScreen
import de.bellevan.nocturn.emergency.puzzle.PuzzleShape
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class)
class PuzzleTest {

    @Test
    fun generatedPuzzlesHoldTheSequenceAmongFourDistinctDistractors() {
        val kinds = mutableSetOf<Class<*>>()
        // Seeds 0 to 299 give the same puzzles on every run.
        repeat(300) { seed ->
            val puzzle = PuzzleGenerator.generate(Random(seed))
            assertTrue(puzzle.sequence.size in 4..6)
            // Four distractors on top of the sequence.
            assertEquals(puzzle.sequence.size + 4, puzzle.pool.size)
            assertTrue(puzzle.pool.containsAll(puzzle.sequence))
            // Every required element is matched by exactly one pool element, so a distractor never fits.
            puzzle.sequence.forEach { required -> assertEquals(1, puzzle.pool.count { it.matches(required) }) }
            // Records the class of each puzzle's first element; exactly three classes must turn up
            // across the 300 seeds.
            kinds += puzzle.sequence.first().javaClass
        }
        assertEquals(3, kinds.size)
    }

    @Test
    fun shapesMatchByColourAndNumbersByNumberAndColour() {
        val red = Color(0xFFF44336)
        val blue = Color(0xFF2196F3)
        // The shape itself is ignored: a star matches a circle of the same colour.
        assertTrue(ShapeElement(PuzzleShape.STAR, red).matches(ShapeElement(PuzzleShape.CIRCLE, red)))
        assertFalse(ShapeElement(PuzzleShape.STAR, red).matches(ShapeElement(PuzzleShape.STAR, blue)))
        assertTrue(NumberElement(7, red).matches(NumberElement(7, red)))
        assertFalse(NumberElement(7, blue).matches(NumberElement(7, red)))
        // A number does not match an emoji with the same text.
        assertFalse(NumberElement(7, red).matches(PuzzleElement.EmojiElement("7")))
    }

    @Test
    fun aCircleIsDrawnRoundNotAsItsSquare() {
        val red = Color(0xFFF44336)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The pool holds only a black number, so every red pixel comes from the circle.
        activity.setContent { PuzzleScreen(Puzzle(listOf(ShapeElement(PuzzleShape.CIRCLE, red)), listOf(NumberElement(1, Color.Black))), onSolved = {}) }
        // Idling the main looper lets composition, layout and drawing finish before the view is
        // captured.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val page = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        val pixels = IntArray(page.width * page.height).also { page.getPixels(it, 0, page.width, 0, 0, page.width, page.height) }
        // The exact comparison counts only pixels of the pure colour, so blended edge pixels are
        // left out and the fill comes out slightly low.
        val redAt = pixels.indices.filter { pixels[it] == red.toArgb() }
        val xs = redAt.map { it % page.width }
        val ys = redAt.map { it / page.width }
        // A circle fills about π/4 of the square around it.
        val fill = redAt.size.toDouble() / ((xs.max() - xs.min() + 1) * (ys.max() - ys.min() + 1))
        assertTrue("fill $fill", fill in 0.7..0.85)
    }
}
