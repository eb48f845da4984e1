package de.bellevan.nocturn.alarm

/**
 * How an alarm picks its days. Names are stored in AlarmEntity.dateMode, so renaming a constant
 * orphans stored rows.
 */
enum class AlarmDateMode { WEEKDAYS, ONE_TIME, DATE_RANGE }
