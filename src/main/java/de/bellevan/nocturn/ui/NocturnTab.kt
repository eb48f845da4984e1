package de.bellevan.nocturn.ui

/** Tabs der Bottom-Navigation. */
enum class NocturnTab { WECKER, WETTER, KALENDER }
