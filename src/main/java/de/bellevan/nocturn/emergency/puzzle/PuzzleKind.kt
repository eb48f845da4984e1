/*
 * Lists the puzzle kinds that the generator chooses from with equal odds.
 */
package de.bellevan.nocturn.emergency.puzzle

internal enum class PuzzleKind { SHAPES, EMOJIS, NUMBERS }
