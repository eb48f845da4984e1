/*
 * Identifies a rotation by id, with its display name and job name.
 */
package de.bellevan.nocturn.calendar

data class RotationOption(val id: Long, val name: String, val jobName: String)
