/*
 * Gives the color palette and the emoji set that the generator draws from. Shape puzzles need the
 * ten colors to give up to ten distinct colors.
 */
package de.bellevan.nocturn.emergency.puzzle

import androidx.compose.ui.graphics.Color

val PUZZLE_COLORS = listOf(
    Color(0xFF2196F3), Color(0xFFFFC107), Color(0xFFE91E63),
    Color(0xFF4CAF50), Color(0xFFFF9800), Color(0xFF9C27B0),
    Color(0xFF00BCD4), Color(0xFFF44336), Color(0xFF3F51B5),
    Color(0xFFCDDC39),
)

val PUZZLE_EMOJIS = listOf(
    "😀", "😎", "😡", "😭", "😴",
    "🤢", "🥳", "😱", "🤔", "😇",
)
