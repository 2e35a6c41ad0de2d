/*
 * Implements the recording transcript DAO by hand with Room's runtime classes. The constructor
 * prepares two reusable pieces: an insertion adapter that binds an entity's eight columns, and a
 * shared delete statement. Each public method runs one of them inside its own transaction. The
 * delete statement is borrowed from its holder and returned around every call.
 */
package com.selviro.ai.database.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.selviro.ai.database.entity.RecordInfoEntity;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO for record_info, in the form Room generates (the build runs no annotation processor).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordInfoDao_Impl implements RecordInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecordInfoEntity> __insertionAdapterOfRecordInfoEntity;

  // Caches one compiled DELETE; acquire and release must be paired so later calls can reuse the
  // statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteRecordInfo;

  public RecordInfoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordInfoEntity = new EntityInsertionAdapter<RecordInfoEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // An id of 0 becomes NULL through nullif, so SQLite picks a new key instead of replacing
        // row 0.
        return "INSERT OR REPLACE INTO `record_info` (`id`,`title`,`text_data`,`list_data`,`lang`,`file_path`,`duration`,`add_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RecordInfoEntity entity) {
        // Positions 1 to 8 match the column order in the INSERT above.
        statement.bindLong(1, entity.getId());
        bindText(statement, 2, entity.getTitle());
        bindText(statement, 3, entity.getTextData());
        bindText(statement, 4, entity.getListData());
        bindText(statement, 5, entity.getLang());
        bindText(statement, 6, entity.getFilePath());
        statement.bindLong(7, entity.getDuration());
        statement.bindLong(8, entity.getAddTime());
      }
    };
    this.__preparedStmtOfDeleteRecordInfo = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM record_info WHERE id = ?";
      }
    };
  }

  private static void bindText(final SupportSQLiteStatement statement, final int index, final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insertRecordInfo(final RecordInfoEntity recordInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfRecordInfoEntity.insertAndReturnId(recordInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteRecordInfo(final long id) {
    __db.assertNotSuspendingTransaction();
    // The id is bound before the transaction opens; only the execute step runs inside it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecordInfo.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Returns the count of deleted rows, which is 0 when no row has that id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after endTransaction on every path, including a throwing execute, so the holder
      // never keeps a borrowed statement.
      __preparedStmtOfDeleteRecordInfo.release(_stmt);
    }
  }
}
