/*
 * Implements the call translation insert by hand with Room's runtime classes. The constructor
 * builds one insertion adapter that owns the SQL and maps an entity onto its ten placeholders.
 * insertCallTransInfo runs that adapter inside a transaction and returns the row id of the
 * inserted row.
 */
package com.selviro.ai.database.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.selviro.ai.database.entity.CallTransInfoEntity;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO for call_trans_info, in the form Room generates (the build runs no annotation processor).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CallTransInfoDao_Impl implements CallTransInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CallTransInfoEntity> __insertionAdapterOfCallTransInfoEntity;

  public CallTransInfoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallTransInfoEntity = new EntityInsertionAdapter<CallTransInfoEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns the next key; e.g. an unsaved
        // entity with id 0 gets a fresh id, while an entity with id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `call_trans_info` (`id`,`title`,`text_data`,`list_data`,`lang_our`,`lang_other`,`file_path`,`duration`,`add_time`,`record_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CallTransInfoEntity entity) {
        // Indexes follow the column list in the query above; changing one side without the other
        // writes values into the wrong columns.
        statement.bindLong(1, entity.getId());
        bindText(statement, 2, entity.getTitle());
        bindText(statement, 3, entity.getTextData());
        bindText(statement, 4, entity.getListData());
        bindText(statement, 5, entity.getLangOur());
        bindText(statement, 6, entity.getLangOther());
        bindText(statement, 7, entity.getFilePath());
        statement.bindLong(8, entity.getDuration());
        statement.bindLong(9, entity.getAddTime());
        statement.bindLong(10, entity.getRecordType());
      }
    };
  }

  // Maps a null field to SQL NULL rather than passing null to bindString.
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
  public long insertCallTransInfo(final CallTransInfoEntity callTransInfo) {
    __db.assertNotSuspendingTransaction();
    // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in the
    // finally block rolls the insert back.
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfCallTransInfoEntity.insertAndReturnId(callTransInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
