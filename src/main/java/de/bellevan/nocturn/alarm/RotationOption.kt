package de.bellevan.nocturn.alarm

/**
 * A choice in the alarm's link dialog: either a rotation ([rotationId]) or the timetable of a
 * student-mode job ([timetableJobId]); the other id stays null.
 */
data class RotationOption(
    val label: String,
    val rotationId: Long? = null,
    val timetableJobId: Long? = null,
)
