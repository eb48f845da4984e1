package de.bellevan.nocturn.calendar

/**
 * Packed as 0xAARRGGBB; toInt keeps the bits, so full alpha yields a negative Int.
 */
const val NEON_YELLOW_ARGB = 0xFFEEFF00.toInt()

const val PUBLIC_HOLIDAY_COLOR_ARGB = 0xFFE53935.toInt()

const val SCHOOL_HOLIDAY_COLOR_ARGB = 0xFF43A047.toInt()

const val BIRTHDAY_COLOR_ARGB = 0xFF8E24AA.toInt()
