/*
 * Thin layer over AlarmDao. Reads and the observed flow pass straight through, while save chooses
 * between insert and update based on the entity's id.
 */
package de.bellevan.nocturn.data.repository

import de.bellevan.nocturn.data.db.AlarmDao
import de.bellevan.nocturn.data.db.AlarmEntity
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject

class AlarmRepository @Inject constructor(
    private val alarmDao: AlarmDao
) {
    fun observeAll(): Flow<List<AlarmEntity>> = alarmDao.observeAll()

    suspend fun getById(id: Long): AlarmEntity? = alarmDao.getById(id)

    suspend fun getAutoShiftWakeupAlarm(): AlarmEntity? = alarmDao.getAutoShiftWakeupAlarm()

    /**
     * An id of 0 marks an unsaved alarm, which is inserted, and the new row id is returned; any
     * other id is updated in place and returned unchanged.
     */
    suspend fun save(alarm: AlarmEntity): Long =
        if (alarm.id == 0L) alarmDao.insert(alarm)
        else { alarmDao.update(alarm); alarm.id }

    suspend fun delete(alarm: AlarmEntity) {
        alarmDao.delete(alarm)
    }
}
