/*
 * Builds a random puzzle in three steps: pick a sequence length, pick one of the three kinds with
 * equal odds, then hand off to that kind's builder. Every builder returns the sequence elements
 * plus up to four distractors, shuffled together into the pool. The sequence keeps its own order,
 * while the pool is shuffled separately.
 */
package de.bellevan.nocturn.emergency.puzzle

import kotlin.random.Random

/**
 * Generates [Puzzle] instances whose sequence length is picked at random
 * between [MIN_SEQUENCE_LENGTH] and [MAX_SEQUENCE_LENGTH].
 */
object PuzzleGenerator {

    private const val MIN_SEQUENCE_LENGTH   = 4
    private const val MAX_SEQUENCE_LENGTH   = 6
    private const val DISTRACTOR_COUNT      = 4
    private const val MAX_TWO_DIGIT_NUMBER  = 99

    /**
     * @param random source of randomness for the puzzle kind, length and contents.
     */
    fun generate(random: Random = Random.Default): Puzzle {
        // The upper bound is exclusive, so the length is 4, 5 or 6.
        val sequenceLength = random.nextInt(MIN_SEQUENCE_LENGTH, MAX_SEQUENCE_LENGTH + 1)

        // entries.random gives each of the three kinds the same chance.
        return when (PuzzleKind.entries.random(random)) {
            PuzzleKind.SHAPES  -> generateShapePuzzle(sequenceLength, random)
            PuzzleKind.EMOJIS  -> generateEmojiPuzzle(sequenceLength, random)
            PuzzleKind.NUMBERS -> generateNumberPuzzle(sequenceLength, random)
        }
    }

    private fun generateShapePuzzle(sequenceLength: Int, random: Random): Puzzle {
        // Enough distinct colors for sequence + distractors (10 available)
        val colors = PUZZLE_COLORS.shuffled(random)
        // The colors are shuffled and distinct, so each sequence element has its own color. That
        // matters because ShapeElement matching compares only color.
        val sequenceColors  = colors.take(sequenceLength)
        // Distractors take the next four colors, so they never share a color with the sequence.
        // With length 6, all 10 colors are used; with length 4, two are left over.
        val distractorColors = colors.drop(sequenceLength).take(DISTRACTOR_COUNT)

        val shapes = PuzzleShape.entries

        val sequenceElements = sequenceColors.map { color ->
            PuzzleElement.ShapeElement(
                shape = shapes.random(random),
                color = color,
            )
        }
        val distractors = distractorColors.map { color ->
            PuzzleElement.ShapeElement(
                shape = shapes.random(random), // same shape allowed — only color disambiguates
                color = color,
            )
        }

        return Puzzle(
            sequence = sequenceElements,
            pool     = (sequenceElements + distractors).shuffled(random),
        )
    }

    private fun generateEmojiPuzzle(sequenceLength: Int, random: Random): Puzzle {
        // The largest total is 6 + 4 = 10, which equals the list size. The cap keeps take within
        // bounds if the list shrinks.
        val total = (sequenceLength + DISTRACTOR_COUNT).coerceAtMost(PUZZLE_EMOJIS.size)
        val selected = PUZZLE_EMOJIS.shuffled(random).take(total)

        // The sequence is the first sequenceLength emojis; the remaining ones act as distractors
        // in the pool.
        val sequenceElements = selected.take(sequenceLength).map { PuzzleElement.EmojiElement(it) }
        val allElements      = selected.map { PuzzleElement.EmojiElement(it) }

        return Puzzle(
            sequence = sequenceElements,
            pool     = allElements.shuffled(random),
        )
    }

    private fun generateNumberPuzzle(sequenceLength: Int, random: Random): Puzzle {
        val total = sequenceLength + DISTRACTOR_COUNT

        // Numbers are drawn without repeats from 0..99, but colors may repeat. Matching needs both
        // the number and the color to agree.
        val elements = (0..MAX_TWO_DIGIT_NUMBER).shuffled(random).take(total).map { number ->
            PuzzleElement.NumberElement(number = number, color = PUZZLE_COLORS.random(random))
        }

        // The pool reshuffles all the elements, so the pool order does not reveal the sequence.
        return Puzzle(
            sequence = elements.take(sequenceLength),
            pool     = elements.shuffled(random),
        )
    }
}
