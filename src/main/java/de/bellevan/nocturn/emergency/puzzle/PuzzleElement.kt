/*
 * Defines the three kinds of puzzle element that a puzzle can hold. Each kind gives a string key
 * built from its fields. Each kind also has a matching rule that checks a picked element against
 * the one the sequence requires.
 */
package de.bellevan.nocturn.emergency.puzzle

import androidx.compose.ui.graphics.Color

sealed class PuzzleElement {
    /**
     * Prefixed by element kind, so keys of different kinds never collide.
     */
    abstract val key: String
    abstract fun matches(required: PuzzleElement): Boolean

    data class EmojiElement(val emoji: String) : PuzzleElement() {
        override val key: String
            get() = "EMOJI_$emoji"
        override fun matches(required: PuzzleElement): Boolean =
            required is EmojiElement && required.emoji == emoji
    }

    data class NumberElement(val number: Int, val color: Color) : PuzzleElement() {
        /**
         * color.value is the packed color value, so equal numbers with different colors get
         * different keys.
         */
        override val key: String
            get() = "NUMBER_${number}_${color.value}"
        override fun matches(required: PuzzleElement): Boolean =
            required is NumberElement && required.number == number && required.color == color
    }

    data class ShapeElement(val shape: PuzzleShape, val color: Color) : PuzzleElement() {
        override val key: String
            get() = "SHAPE_${shape.name}_${color.value}"
        /**
         * Only the color is compared, so a ShapeElement of any shape with the required color
         * counts as a match.
         */
        override fun matches(required: PuzzleElement): Boolean =
            required is ShapeElement && required.color == color
    }
}
