/*
 * Implements CalDavAccountDao on SQLite through Room, moving rows of caldav_accounts to and from
 * CalDavAccountEntity. Insert, update and delete each run one prebuilt statement inside its own
 * transaction on Room's executor, so a failing statement leaves the table untouched. Both reads
 * take the first row that LIMIT 1 returns. getAccountOnce answers once and frees its pooled
 * statement, while observeAccount keeps its statement for a Flow that re-queries after every
 * change to the table. Booleans are stored as 0 and 1, and a missing last-sync error as SQL NULL.
 */
package de.bellevan.nocturn.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for caldav_accounts. The reads take the first row only, since the app keeps
 * at most one account.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CalDavAccountDao_Impl implements CalDavAccountDao {
  // Database shared by every adapter, read and transaction in this class.
  private final RoomDatabase db;

  private final EntityInsertionAdapter<CalDavAccountEntity> calDavAccountInsertionAdapter;

  private final EntityDeletionOrUpdateAdapter<CalDavAccountEntity> calDavAccountDeletionAdapter;

  private final EntityDeletionOrUpdateAdapter<CalDavAccountEntity> calDavAccountUpdateAdapter;

  // Builds the insert, delete and update statements once. The column order in each SQL string must
  // match the bind indexes that follow it.
  public CalDavAccountDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.calDavAccountInsertionAdapter = new EntityInsertionAdapter<CalDavAccountEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif stores a bound id of 0 as NULL, so a new account gets a fresh key. A nonzero id
        // that already exists aborts the insert.
        return "INSERT OR ABORT INTO `caldav_accounts` (`id`,`serverUrl`,`username`,`calendarHref`,`calendarDisplayName`,`syncAppointments`,`syncShifts`,`lastSyncEpochMillis`,`lastSyncError`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, CalDavAccountEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getServerUrl());
        statement.bindString(3, entity.getUsername());
        statement.bindString(4, entity.getCalendarHref());
        statement.bindString(5, entity.getCalendarDisplayName());
        // syncAppointments and syncShifts are written as 1 for true and 0 for false.
        final int _tmp = entity.getSyncAppointments() ? 1 : 0;
        statement.bindLong(6, _tmp);
        final int _tmp_1 = entity.getSyncShifts() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        statement.bindLong(8, entity.getLastSyncEpochMillis());
        // A null error is bound as SQL NULL rather than a string, so reads can give it back as
        // null.
        if (entity.getLastSyncError() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getLastSyncError());
        }
      }
    };
    this.calDavAccountDeletionAdapter = new EntityDeletionOrUpdateAdapter<CalDavAccountEntity>(__db) {
      @Override
      protected String createQuery() {
        // Only the id picks the row; an id with no row deletes nothing and raises no error.
        return "DELETE FROM `caldav_accounts` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, CalDavAccountEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.calDavAccountUpdateAdapter = new EntityDeletionOrUpdateAdapter<CalDavAccountEntity>(__db) {
      @Override
      protected String createQuery() {
        // Sets all nine columns of the row with the given id, the id to itself. A missing row
        // means zero rows change and no error.
        return "UPDATE OR ABORT `caldav_accounts` SET `id` = ?,`serverUrl` = ?,`username` = ?,`calendarHref` = ?,`calendarDisplayName` = ?,`syncAppointments` = ?,`syncShifts` = ?,`lastSyncEpochMillis` = ?,`lastSyncError` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, CalDavAccountEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getServerUrl());
        statement.bindString(3, entity.getUsername());
        statement.bindString(4, entity.getCalendarHref());
        statement.bindString(5, entity.getCalendarDisplayName());
        final int _tmp = entity.getSyncAppointments() ? 1 : 0;
        statement.bindLong(6, _tmp);
        final int _tmp_1 = entity.getSyncShifts() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        statement.bindLong(8, entity.getLastSyncEpochMillis());
        if (entity.getLastSyncError() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getLastSyncError());
        }
        // The WHERE key, the same id already bound to the first placeholder.
        statement.bindLong(10, entity.getId());
      }
    };
  }

  // Suspends until the row is committed and returns its key, a fresh one when the entity's id was
  // 0.
  @Override
  public Object insert(final CalDavAccountEntity account,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          Long _result = calDavAccountInsertionAdapter.insertAndReturnId(account);
          // Reached only if the insert returned. A constraint failure skips this line, so
          // endTransaction rolls back and the exception reaches the caller.
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspends until the delete has committed; the count of removed rows is dropped.
  @Override
  public Object delete(final CalDavAccountEntity account,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          calDavAccountDeletionAdapter.handle(account);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspends until the update has committed. Any change written through here, such as a new
  // lastSyncEpochMillis or lastSyncError, makes observeAccount emit again.
  @Override
  public Object update(final CalDavAccountEntity account,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          calDavAccountUpdateAdapter.handle(account);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Flow of the account row. It emits null while the table is empty, then a new value after each
  // insert, update or delete on caldav_accounts.
  @Override
  public Flow<CalDavAccountEntity> observeAccount() {
    final String _sql = "SELECT * FROM caldav_accounts LIMIT 1";
    // No arguments to bind. The pooled statement stays held for the Flow's lifetime and is freed
    // in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(db, false, new String[] {"caldav_accounts"}, new Callable<CalDavAccountEntity>() {
      @Override
      public CalDavAccountEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfServerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "serverUrl");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfCalendarHref = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarHref");
          final int _cursorIndexOfCalendarDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarDisplayName");
          final int _cursorIndexOfSyncAppointments = CursorUtil.getColumnIndexOrThrow(_cursor, "syncAppointments");
          final int _cursorIndexOfSyncShifts = CursorUtil.getColumnIndexOrThrow(_cursor, "syncShifts");
          final int _cursorIndexOfLastSyncEpochMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncEpochMillis");
          final int _cursorIndexOfLastSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncError");
          final CalDavAccountEntity _result;
          // An empty table gives no first row, so that emission is null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpServerUrl;
            _tmpServerUrl = _cursor.getString(_cursorIndexOfServerUrl);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final String _tmpCalendarHref;
            _tmpCalendarHref = _cursor.getString(_cursorIndexOfCalendarHref);
            final String _tmpCalendarDisplayName;
            _tmpCalendarDisplayName = _cursor.getString(_cursorIndexOfCalendarDisplayName);
            final boolean _tmpSyncAppointments;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSyncAppointments);
            // Any nonzero value reads as true, here and for syncShifts.
            _tmpSyncAppointments = _tmp != 0;
            final boolean _tmpSyncShifts;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSyncShifts);
            _tmpSyncShifts = _tmp_1 != 0;
            final long _tmpLastSyncEpochMillis;
            _tmpLastSyncEpochMillis = _cursor.getLong(_cursorIndexOfLastSyncEpochMillis);
            final String _tmpLastSyncError;
            if (_cursor.isNull(_cursorIndexOfLastSyncError)) {
              _tmpLastSyncError = null;
            } else {
              _tmpLastSyncError = _cursor.getString(_cursorIndexOfLastSyncError);
            }
            _result = new CalDavAccountEntity(_tmpId,_tmpServerUrl,_tmpUsername,_tmpCalendarHref,_tmpCalendarDisplayName,_tmpSyncAppointments,_tmpSyncShifts,_tmpLastSyncEpochMillis,_tmpLastSyncError);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closes the cursor after each run but keeps the statement for the next one.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Suspends and returns the account once, or null when there is none; later changes are not
  // followed.
  @Override
  public Object getAccountOnce(final Continuation<? super CalDavAccountEntity> $completion) {
    final String _sql = "SELECT * FROM caldav_accounts LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets Room cancel the query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<CalDavAccountEntity>() {
      @Override
      public CalDavAccountEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfServerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "serverUrl");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfCalendarHref = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarHref");
          final int _cursorIndexOfCalendarDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarDisplayName");
          final int _cursorIndexOfSyncAppointments = CursorUtil.getColumnIndexOrThrow(_cursor, "syncAppointments");
          final int _cursorIndexOfSyncShifts = CursorUtil.getColumnIndexOrThrow(_cursor, "syncShifts");
          final int _cursorIndexOfLastSyncEpochMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncEpochMillis");
          final int _cursorIndexOfLastSyncError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncError");
          final CalDavAccountEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpServerUrl;
            _tmpServerUrl = _cursor.getString(_cursorIndexOfServerUrl);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final String _tmpCalendarHref;
            _tmpCalendarHref = _cursor.getString(_cursorIndexOfCalendarHref);
            final String _tmpCalendarDisplayName;
            _tmpCalendarDisplayName = _cursor.getString(_cursorIndexOfCalendarDisplayName);
            final boolean _tmpSyncAppointments;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSyncAppointments);
            _tmpSyncAppointments = _tmp != 0;
            final boolean _tmpSyncShifts;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSyncShifts);
            _tmpSyncShifts = _tmp_1 != 0;
            final long _tmpLastSyncEpochMillis;
            _tmpLastSyncEpochMillis = _cursor.getLong(_cursorIndexOfLastSyncEpochMillis);
            final String _tmpLastSyncError;
            if (_cursor.isNull(_cursorIndexOfLastSyncError)) {
              _tmpLastSyncError = null;
            } else {
              _tmpLastSyncError = _cursor.getString(_cursorIndexOfLastSyncError);
            }
            _result = new CalDavAccountEntity(_tmpId,_tmpServerUrl,_tmpUsername,_tmpCalendarHref,_tmpCalendarDisplayName,_tmpSyncAppointments,_tmpSyncShifts,_tmpLastSyncEpochMillis,_tmpLastSyncError);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the single-use statement to the pool once the cursor is closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  // No type converters are needed, because every column is a long, an integer flag or a string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
