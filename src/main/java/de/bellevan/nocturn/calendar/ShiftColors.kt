package de.bellevan.nocturn.calendar

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * The first entry also sets DEFAULT_SHIFT_COLOR_ARGB, so reordering changes the default.
 */
val SHIFT_COLOR_PALETTE = listOf(
    Color(0xFFEF5350), // red
    Color(0xFFFF9800), // orange
    Color(0xFFFFCA28), // amber
    Color(0xFF66BB6A), // green
    Color(0xFF26A69A), // teal
    Color(0xFF42A5F5), // blue
    Color(0xFF5C6BC0), // indigo
    Color(0xFFAB47BC), // purple
    Color(0xFFEC407A), // pink
    Color(0xFF8D6E63), // brown
)

/**
 * first() throws on an empty list, so the palette must stay non-empty.
 */
val DEFAULT_SHIFT_COLOR_ARGB = SHIFT_COLOR_PALETTE.first().toArgb()
