package de.bellevan.nocturn.data.db

/** Distinguishes public holidays from school holidays. */
enum class HolidayType { PUBLIC, SCHOOL }
