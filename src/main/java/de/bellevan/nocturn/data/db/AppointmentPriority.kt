package de.bellevan.nocturn.data.db

/**
 * Names are stored in AppointmentEntity.priority, so renaming a constant orphans stored rows.
 */
enum class AppointmentPriority { LOW, NORMAL, HIGH }
