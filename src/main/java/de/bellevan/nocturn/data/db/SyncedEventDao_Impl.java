/*
 * Implements SyncedEventDao on a RoomDatabase by wrapping each suspend call in a Callable that
 * CoroutinesRoom.execute runs before resuming the caller with its result. The constructor builds
 * reusable statements for insert, update and delete by id, plus a shared statement for the
 * per-account bulk delete, and the methods only borrow them. Every write runs its statement in an
 * explicit transaction that commits only after setTransactionSuccessful, so an exception rolls it
 * back. Reads bind their arguments into a pooled RoomSQLiteQuery, map each cursor row column by
 * column into a SyncedEventEntity, and always close the cursor and release the query.
 */
package de.bellevan.nocturn.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room data access for synced_events, which maps local appointments and shift days to their
 * events on the CalDAV server.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncedEventDao_Impl implements SyncedEventDao {
  // Database that every statement here runs against; it also supplies the transaction calls that
  // each write method places around its statement.
  private final RoomDatabase db;

  // Used only by insert; holds the INSERT text and how an entity fills its seven parameters.
  private final EntityInsertionAdapter<SyncedEventEntity> syncedEventInsertionAdapter;

  // Used only by delete; it matches rows by id alone, so the other fields of the passed entity
  // play no part.
  private final EntityDeletionOrUpdateAdapter<SyncedEventEntity> syncedEventDeletionAdapter;

  // Used only by update; it rewrites every column of the row whose id equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<SyncedEventEntity> syncedEventUpdateAdapter;

  // Used only by deleteAllForAccount, which acquires it and must release it on every call.
  private final SharedSQLiteStatement deleteAllForAccountStatement;

  public SyncedEventDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.syncedEventInsertionAdapter = new EntityInsertionAdapter<SyncedEventEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity with the default id gets a fresh rowid
        // from SQLite. An entity with id 5 is stored as row 5, and if row 5 already exists, OR
        // ABORT fails the insert with a constraint error.
        return "INSERT OR ABORT INTO `synced_events` (`id`,`accountId`,`type`,`localKey`,`href`,`etag`,`contentHash`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, SyncedEventEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getAccountId());
        statement.bindString(3, entity.getType());
        statement.bindString(4, entity.getLocalKey());
        statement.bindString(5, entity.getHref());
        statement.bindString(6, entity.getEtag());
        // contentHash is nullable, so null is written as SQL NULL; a value such as 42 is widened
        // and bound as a long.
        if (entity.getContentHash() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getContentHash());
        }
      }
    };
    this.syncedEventDeletionAdapter = new EntityDeletionOrUpdateAdapter<SyncedEventEntity>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `synced_events` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, SyncedEventEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.syncedEventUpdateAdapter = new EntityDeletionOrUpdateAdapter<SyncedEventEntity>(__db) {
      @Override
      protected String createQuery() {
        // id is set to its own value, so the row key never changes; if no row has that id, nothing
        // is changed and no error is raised.
        return "UPDATE OR ABORT `synced_events` SET `id` = ?,`accountId` = ?,`type` = ?,`localKey` = ?,`href` = ?,`etag` = ?,`contentHash` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, SyncedEventEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getAccountId());
        statement.bindString(3, entity.getType());
        statement.bindString(4, entity.getLocalKey());
        statement.bindString(5, entity.getHref());
        statement.bindString(6, entity.getEtag());
        if (entity.getContentHash() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getContentHash());
        }
        // The eighth parameter feeds the WHERE clause after the seven SET values; left unbound, it
        // would be NULL and match no row.
        statement.bindLong(8, entity.getId());
      }
    };
    this.deleteAllForAccountStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every mapping of the account in one statement, appointments and shifts alike.
        final String _query = "DELETE FROM synced_events WHERE accountId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final SyncedEventEntity event,
      final Continuation<? super Long> $completion) {
    // The true flag makes Room treat the Callable as a write transaction; the explicit begin and
    // end below make the commit depend on reaching setTransactionSuccessful.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // Returns the rowid SQLite assigned, so a caller that passed id 0 learns the new key.
          Long _result = syncedEventInsertionAdapter.insertAndReturnId(event);
          // Reached only if the insert returned; an exception skips this line, and endTransaction
          // then rolls back.
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final SyncedEventEntity event,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // Binds the entity's id and runs the DELETE; a row that is already gone is deleted
          // silently and raises no error.
          syncedEventDeletionAdapter.handle(event);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final SyncedEventEntity event,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The affected row count is ignored, so updating a missing row completes without error
          // and changes nothing.
          syncedEventUpdateAdapter.handle(event);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllForAccount(final long accountId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Borrows the shared statement, which may already be compiled from an earlier call; the
        // outer finally returns it.
        final SupportSQLiteStatement _stmt = deleteAllForAccountStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, accountId);
        try {
          // The transaction sits inside the try whose finally releases the statement, so a failed
          // delete still returns it.
          db.beginTransaction();
          try {
            // The count of deleted rows is dropped; an account with no mappings deletes nothing
            // and still commits.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          deleteAllForAccountStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getForAccountAndType(final long accountId, final String type,
      final Continuation<? super List<SyncedEventEntity>> $completion) {
    final String _sql = "SELECT * FROM synced_events WHERE accountId = ? AND type = ?";
    // Borrows a pooled query with room for two arguments; it is bound here, before execution, and
    // released in the Callable's finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    _argIndex = 2;
    _statement.bindString(_argIndex, type);
    // Lets the running SQLite query be cancelled when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a single read runs without a transaction.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<SyncedEventEntity>>() {
      @Override
      public List<SyncedEventEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop; a missing column throws
          // instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfLocalKey = CursorUtil.getColumnIndexOrThrow(_cursor, "localKey");
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
          final int _cursorIndexOfEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
          final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
          // Capacity comes from the row count; with no matching rows the loop never runs, and an
          // empty list is returned instead of null.
          final List<SyncedEventEntity> _result = new ArrayList<SyncedEventEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SyncedEventEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpLocalKey;
            _tmpLocalKey = _cursor.getString(_cursorIndexOfLocalKey);
            final String _tmpHref;
            _tmpHref = _cursor.getString(_cursorIndexOfHref);
            final String _tmpEtag;
            _tmpEtag = _cursor.getString(_cursorIndexOfEtag);
            final Integer _tmpContentHash;
            // isNull is checked first because getInt returns a plain int and cannot report NULL,
            // which would blur "no hash" and a hash of 0.
            if (_cursor.isNull(_cursorIndexOfContentHash)) {
              _tmpContentHash = null;
            } else {
              _tmpContentHash = _cursor.getInt(_cursorIndexOfContentHash);
            }
            _item = new SyncedEventEntity(_tmpId,_tmpAccountId,_tmpType,_tmpLocalKey,_tmpHref,_tmpEtag,_tmpContentHash);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the query to Room's pool after the cursor closes, even when mapping throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByLocalKey(final long accountId, final String type, final String localKey,
      final Continuation<? super SyncedEventEntity> $completion) {
    // LIMIT 1 reads only the first matching row; if several rows share account, type and localKey,
    // SQLite decides which one comes back.
    final String _sql = "SELECT * FROM synced_events WHERE accountId = ? AND type = ? AND localKey = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    _argIndex = 2;
    _statement.bindString(_argIndex, type);
    _argIndex = 3;
    _statement.bindString(_argIndex, localKey);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<SyncedEventEntity>() {
      @Override
      public SyncedEventEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfLocalKey = CursorUtil.getColumnIndexOrThrow(_cursor, "localKey");
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
          final int _cursorIndexOfEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
          final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
          final SyncedEventEntity _result;
          // moveToFirst is false for an empty result, which is how an unmapped local item yields
          // null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpLocalKey;
            _tmpLocalKey = _cursor.getString(_cursorIndexOfLocalKey);
            final String _tmpHref;
            _tmpHref = _cursor.getString(_cursorIndexOfHref);
            final String _tmpEtag;
            _tmpEtag = _cursor.getString(_cursorIndexOfEtag);
            final Integer _tmpContentHash;
            if (_cursor.isNull(_cursorIndexOfContentHash)) {
              _tmpContentHash = null;
            } else {
              _tmpContentHash = _cursor.getInt(_cursorIndexOfContentHash);
            }
            _result = new SyncedEventEntity(_tmpId,_tmpAccountId,_tmpType,_tmpLocalKey,_tmpHref,_tmpEtag,_tmpContentHash);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Empty because every column maps directly to a long, String or Integer, so no type converters
  // are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
