package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.RotationEntity

internal class RotationOptionsMapper {
    internal operator fun invoke(rotations: List<RotationEntity>, jobs: List<JobEntity>): List<RotationOption> {
        // A rotation with an unknown jobId still appears, with an empty job name. If job ids
        // repeat, the last job wins.
        val jobsById = jobs.associateBy(JobEntity::id)
        return rotations.map { rotation -> RotationOption(rotation.id, rotation.name, jobsById[rotation.jobId]?.name.orEmpty()) }
    }
}
