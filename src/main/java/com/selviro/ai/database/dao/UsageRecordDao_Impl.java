/*
 * Maps UsageRecordEntity objects to and from rows of the usage_record table for the UsageRecordDao
 * interface. The constructor builds one statement adapter per write: insert-or-replace, delete by
 * id, update by id, and bulk delete of uploaded rows. Each write method runs its adapter inside
 * its own transaction, which commits only when no exception escapes. Reads copy rows from a cursor
 * column by column and turn the usage_type text back into a UsageType through the private
 * converter pair, which must list the same constants in both directions. The upload_status value
 * splits rows: status 0 is returned by getPendingRecords, and status 1 is removed by
 * deleteUploadedRecords.
 */
package com.selviro.ai.database.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.selviro.ai.constant.UsageType;
import com.selviro.ai.database.entity.UsageRecordEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UsageRecordDao_Impl implements UsageRecordDao {
  // Every adapter is built on this same database, so all statements and transactions here go
  // through one connection source.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UsageRecordEntity> __insertionAdapterOfUsageRecordEntity;

  private final EntityDeletionOrUpdateAdapter<UsageRecordEntity> __deletionAdapterOfUsageRecordEntity;

  private final EntityDeletionOrUpdateAdapter<UsageRecordEntity> __updateAdapterOfUsageRecordEntity;

  // Shared statement that is handed out by acquire and must be given back by release after each
  // use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUploadedRecords;

  public UsageRecordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUsageRecordEntity = new EntityInsertionAdapter<UsageRecordEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database assigns the key; any other id is
        // inserted as given. With OR REPLACE, an entity with id 7 overwrites an existing row 7
        // instead of failing.
        return "INSERT OR REPLACE INTO `usage_record` (`id`,`record_id`,`feature_id`,`usage_type`,`value`,`start_time`,`end_time`,`upload_status`,`create_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UsageRecordEntity entity) {
        // Bind positions 1 to 9 must follow the column order written in the query above.
        statement.bindLong(1, entity.getId());
        // Only record_id and usage_type are checked for null; every other field goes straight to
        // bindLong.
        if (entity.getRecordId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRecordId());
        }
        statement.bindLong(3, entity.getFeatureId());
        if (entity.getUsageType() == null) {
          statement.bindNull(4);
        } else {
          // The enum is stored as the text of its constant name, for example TOKEN becomes
          // "TOKEN".
          statement.bindString(4, __UsageType_enumToString(entity.getUsageType()));
        }
        statement.bindLong(5, entity.getValue());
        statement.bindLong(6, entity.getStartTime());
        statement.bindLong(7, entity.getEndTime());
        statement.bindLong(8, entity.getUploadStatus());
        statement.bindLong(9, entity.getCreateTime());
      }
    };
    this.__deletionAdapterOfUsageRecordEntity = new EntityDeletionOrUpdateAdapter<UsageRecordEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only the entity's id is used; its other fields are ignored when deleting.
        return "DELETE FROM `usage_record` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UsageRecordEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfUsageRecordEntity = new EntityDeletionOrUpdateAdapter<UsageRecordEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The id appears twice, in SET and in WHERE, and both take getId(), so an update never
        // changes a row's key. If no row has that id, nothing is changed and no error is raised.
        return "UPDATE OR ABORT `usage_record` SET `id` = ?,`record_id` = ?,`feature_id` = ?,`usage_type` = ?,`value` = ?,`start_time` = ?,`end_time` = ?,`upload_status` = ?,`create_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UsageRecordEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getRecordId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRecordId());
        }
        statement.bindLong(3, entity.getFeatureId());
        if (entity.getUsageType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, __UsageType_enumToString(entity.getUsageType()));
        }
        statement.bindLong(5, entity.getValue());
        statement.bindLong(6, entity.getStartTime());
        statement.bindLong(7, entity.getEndTime());
        statement.bindLong(8, entity.getUploadStatus());
        statement.bindLong(9, entity.getCreateTime());
        // Position 10 is the WHERE id, bound after the nine SET values.
        statement.bindLong(10, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteUploadedRecords = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deletes every uploaded row at once, with no filter on time or feature.
        final String _query = "DELETE FROM usage_record WHERE upload_status = 1";
        return _query;
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because the enum is converted by the two private methods at
    // the end of this class.
    return Collections.emptyList();
  }

  @Override
  public long insertRecord(final UsageRecordEntity record) {
    // Guards this blocking call from being made while a suspending transaction is open.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id the database used; for an entity with id 0 this is the newly assigned
      // key, which this method does not copy back into the entity.
      final long _result = __insertionAdapterOfUsageRecordEntity.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // In finally, so the transaction rolls back if any earlier step threw, for example when
      // binding an unlisted UsageType.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecord(final UsageRecordEntity record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the entity's id and runs the delete; how many rows were removed is not returned to
      // the caller.
      __deletionAdapterOfUsageRecordEntity.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecord(final UsageRecordEntity record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUsageRecordEntity.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUploadedRecords() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released in finally after it
    // closes, so it goes back to the shared pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUploadedRecords.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUploadedRecords.release(_stmt);
    }
  }

  @Override
  public List<UsageRecordEntity> getPendingRecords() {
    // Returns only rows not yet uploaded, oldest create_time first.
    final String _sql = "SELECT * FROM usage_record WHERE upload_status = 0 ORDER BY create_time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop; a missing column throws before any row
      // is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
      final int _cursorIndexOfFeatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_id");
      final int _cursorIndexOfUsageType = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_type");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      // Sized from the row count; when no row matches, an empty list is returned, never null.
      final List<UsageRecordEntity> _result = new ArrayList<UsageRecordEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UsageRecordEntity _item;
        _item = new UsageRecordEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        final String _tmpRecordId;
        // A NULL record_id stays null instead of being read as text.
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        _item.setRecordId(_tmpRecordId);
        _item.setFeatureId(_cursor.getInt(_cursorIndexOfFeatureId));
        final UsageType _tmpUsageType;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfUsageType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfUsageType);
        }
        // NULL text becomes a null UsageType; unknown text throws and ends the whole read, while
        // finally still closes the cursor.
        _tmpUsageType = __UsageType_stringToEnum(_tmp);
        _item.setUsageType(_tmpUsageType);
        _item.setValue(_cursor.getLong(_cursorIndexOfValue));
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        _item.setUploadStatus(_cursor.getInt(_cursorIndexOfUploadStatus));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally on every path, including a failed
      // enum conversion.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UsageRecordEntity getRecord(final long id) {
    final String _sql = "SELECT * FROM usage_record WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
      final int _cursorIndexOfFeatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_id");
      final int _cursorIndexOfUsageType = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_type");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final UsageRecordEntity _result;
      // Only the first row is read, since id selects at most one row; when no row matches, null is
      // returned.
      if (_cursor.moveToFirst()) {
        _result = new UsageRecordEntity();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        final String _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        _result.setRecordId(_tmpRecordId);
        _result.setFeatureId(_cursor.getInt(_cursorIndexOfFeatureId));
        final UsageType _tmpUsageType;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfUsageType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfUsageType);
        }
        _tmpUsageType = __UsageType_stringToEnum(_tmp);
        _result.setUsageType(_tmpUsageType);
        _result.setValue(_cursor.getLong(_cursorIndexOfValue));
        _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _result.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        _result.setUploadStatus(_cursor.getInt(_cursorIndexOfUploadStatus));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // A null value maps to null. Any UsageType constant not listed here reaches the default and
  // throws IllegalArgumentException, so writing such a record fails and its transaction rolls
  // back.
  private String __UsageType_enumToString(final UsageType _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case TIME: return "TIME";
      case TOKEN: return "TOKEN";
      case PIECE: return "PIECE";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Matching is exact and case-sensitive: "TIME" maps to UsageType.TIME, but "time" throws
  // IllegalArgumentException.
  private UsageType __UsageType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "TIME": return UsageType.TIME;
      case "TOKEN": return UsageType.TOKEN;
      case "PIECE": return UsageType.PIECE;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
