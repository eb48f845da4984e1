/*
 * The two modes a job can have, stored by name in JobEntity.mode.
 */
package de.bellevan.nocturn.data.db

enum class JobMode { SHIFT, STUDENT }
