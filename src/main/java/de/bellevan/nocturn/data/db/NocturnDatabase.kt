/*
 * Declares the Room database with its fifteen entity tables and one abstract accessor per DAO,
 * which Room implements when it builds the database.
 */
package de.bellevan.nocturn.data.db

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * If a listed entity's columns change, version must be raised and a migration supplied, or Room
 * refuses to open the old file; with exportSchema on, Room writes each version's schema as JSON.
 */
@Database(
    entities = [
        ShiftEntity::class,
        AlarmEntity::class,
        CalDavAccountEntity::class,
        AppointmentEntity::class,
        HolidaySettingsEntity::class,
        HolidayEntity::class,
        TaskEntity::class,
        SyncedEventEntity::class,
        JobEntity::class,
        ManualShiftEntryEntity::class,
        LessonEntity::class,
        RotationEntity::class,
        RotationDayEntity::class,
        CalendarEntryEntity::class,
        IoBrokerAccountEntity::class
    ],
    version = 9,
    exportSchema = true
)
/**
 * RotationDayEntity has no DAO of its own, so rotationDao reads and writes both the rotations and
 * the rotation_days tables.
 */
abstract class NocturnDatabase : RoomDatabase() {
    abstract fun shiftDao(): ShiftDao
    abstract fun alarmDao(): AlarmDao
    abstract fun calDavAccountDao(): CalDavAccountDao
    abstract fun appointmentDao(): AppointmentDao
    abstract fun holidaySettingsDao(): HolidaySettingsDao
    abstract fun holidayDao(): HolidayDao
    abstract fun taskDao(): TaskDao
    abstract fun syncedEventDao(): SyncedEventDao
    abstract fun jobDao(): JobDao
    abstract fun manualShiftEntryDao(): ManualShiftEntryDao
    abstract fun lessonDao(): LessonDao
    abstract fun rotationDao(): RotationDao
    abstract fun calendarEntryDao(): CalendarEntryDao
    abstract fun ioBrokerAccountDao(): IoBrokerAccountDao
}
