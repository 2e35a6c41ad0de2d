/*
 * Supplies Room's runtime hooks for FeatureAiDatabase by hand. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops, opens and validates the tables usage_record,
 * record_info and call_trans_info, plus Room's room_master_table. The CREATE statements, the
 * column arrays in onValidateSchema, and the table names in dropAllTables,
 * createInvalidationTracker and clearAllTables must all name the same tables and columns; if they
 * drift apart, opening an existing database fails validation. Each DAO is created lazily, once,
 * under the instance lock, and all of them share this database object.
 */
package com.selviro.ai.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.selviro.ai.database.dao.CallTransInfoDao;
import com.selviro.ai.database.dao.CallTransInfoDao_Impl;
import com.selviro.ai.database.dao.RecordInfoDao;
import com.selviro.ai.database.dao.RecordInfoDao_Impl;
import com.selviro.ai.database.dao.UsageRecordDao;
import com.selviro.ai.database.dao.UsageRecordDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * FeatureAiDatabase in the form Room generates (Room.databaseBuilder finds it by name). The
 * schema's columns follow the entities; a changed schema needs a new version and identity hash.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FeatureAiDatabase_Impl extends FeatureAiDatabase {
  // Written to room_master_table row 42 and passed to RoomOpenHelper as both the identity hash and
  // the legacy hash. Room compares it with the stored value when it opens an existing file, so it
  // must change together with the schema and the version.
  private static final String IDENTITY_HASH = "5d1c0f7a3e2b4c6d8e9f0a1b2c3d4e5f";

  // Column types and NOT NULL flags here must match the _usageRecord array in onValidateSchema, or
  // opening an existing database reports a mismatch.
  private static final String CREATE_USAGE_RECORD = "CREATE TABLE IF NOT EXISTS `usage_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `record_id` TEXT, `feature_id` INTEGER NOT NULL, `usage_type` TEXT, `value` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `upload_status` INTEGER NOT NULL, `create_time` INTEGER NOT NULL)";

  private static final String CREATE_RECORD_INFO = "CREATE TABLE IF NOT EXISTS `record_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `text_data` TEXT, `list_data` TEXT, `lang` TEXT, `file_path` TEXT, `duration` INTEGER NOT NULL, `add_time` INTEGER NOT NULL)";

  private static final String CREATE_CALL_TRANS_INFO = "CREATE TABLE IF NOT EXISTS `call_trans_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `text_data` TEXT, `list_data` TEXT, `lang_our` TEXT, `lang_other` TEXT, `file_path` TEXT, `duration` INTEGER NOT NULL, `add_time` INTEGER NOT NULL, `record_type` INTEGER NOT NULL)";

  // Volatile, so the unlocked first read in usageRecordDao sees a fully built DAO that another
  // thread created.
  private volatile UsageRecordDao _usageRecordDao;

  private volatile RecordInfoDao _recordInfoDao;

  private volatile CallTransInfoDao _callTransInfoDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) is schema version 1, matching the @Database version. This class declares no
    // auto-migrations, so a different stored version has nothing here to migrate it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL(CREATE_USAGE_RECORD);
        db.execSQL(CREATE_RECORD_INFO);
        db.execSQL(CREATE_CALL_TRANS_INFO);
        // Room reads the identity hash from the row with fixed id 42; INSERT OR REPLACE keeps that
        // row unique.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops only the entity tables; createAllTables later overwrites the room_master_table
        // row.
        db.execSQL("DROP TABLE IF EXISTS `usage_record`");
        db.execSQL("DROP TABLE IF EXISTS `record_info`");
        db.execSQL("DROP TABLE IF EXISTS `call_trans_info`");
        // May be null when the builder registered no callbacks.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase and the invalidation tracker are set up before the user onOpen callbacks run,
        // so those callbacks see a ready database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes Room's FTS sync triggers before migrating; no entity here is FTS, so there is
        // normally nothing to remove.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Each row is {name, type, notNull "1"/"0", primary-key position}; only id has position 1.
        // Columns are matched by name through a map, so the row order does not matter.
        final String[][] _usageRecord = {{"id", "INTEGER", "1", "1"}, {"record_id", "TEXT", "0", "0"},
            {"feature_id", "INTEGER", "1", "0"}, {"usage_type", "TEXT", "0", "0"}, {"value", "INTEGER", "1", "0"},
            {"start_time", "INTEGER", "1", "0"}, {"end_time", "INTEGER", "1", "0"},
            {"upload_status", "INTEGER", "1", "0"}, {"create_time", "INTEGER", "1", "0"}};
        final String[][] _recordInfo = {{"id", "INTEGER", "1", "1"}, {"title", "TEXT", "0", "0"},
            {"text_data", "TEXT", "0", "0"}, {"list_data", "TEXT", "0", "0"}, {"lang", "TEXT", "0", "0"},
            {"file_path", "TEXT", "0", "0"}, {"duration", "INTEGER", "1", "0"}, {"add_time", "INTEGER", "1", "0"}};
        final String[][] _callTransInfo = {{"id", "INTEGER", "1", "1"}, {"title", "TEXT", "0", "0"},
            {"text_data", "TEXT", "0", "0"}, {"list_data", "TEXT", "0", "0"}, {"lang_our", "TEXT", "0", "0"},
            {"lang_other", "TEXT", "0", "0"}, {"file_path", "TEXT", "0", "0"}, {"duration", "INTEGER", "1", "0"},
            {"add_time", "INTEGER", "1", "0"}, {"record_type", "INTEGER", "1", "0"}};
        // Stops at the first invalid table, so the message names only that one; for example, a
        // broken record_info means call_trans_info is never checked.
        RoomOpenHelper.ValidationResult _result = validate(db, "usage_record", _usageRecord, "UsageRecordEntity");
        if (_result.isValid) _result = validate(db, "record_info", _recordInfo, "RecordInfoEntity");
        if (_result.isValid) _result = validate(db, "call_trans_info", _callTransInfo, "CallTransInfoEntity");
        return _result;
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from config.name; Room uses a null name for in-memory databases.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The expected table has no foreign keys or indices, so an index added to the real table makes
  // the comparison fail.
  private static RoomOpenHelper.ValidationResult validate(final SupportSQLiteDatabase db, final String table,
      final String[][] columns, final String entity) {
    final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(columns.length);
    for (String[] c : columns) {
      // Any flag other than "1" counts as nullable; a non-numeric position throws
      // NumberFormatException.
      _columns.put(c[0], new TableInfo.Column(c[0], c[1], "1".equals(c[2]), Integer.parseInt(c[3]), null, TableInfo.CREATED_FROM_ENTITY));
    }
    final TableInfo _info = new TableInfo(table, _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
    final TableInfo _existing = TableInfo.read(db, table);
    if (!_info.equals(_existing)) {
      return new RoomOpenHelper.ValidationResult(false, table + "(com.selviro.ai.database.entity." + entity + ").\n"
          + " Expected:\n" + _info + "\n"
          + " Found:\n" + _existing);
    }
    return new RoomOpenHelper.ValidationResult(true, null);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to these three tables notify observers; there are no FTS shadow tables or views, so
    // both maps are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "usage_record", "record_info", "call_trans_info");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so a failure rolls back every table.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `usage_record`");
      _db.execSQL("DELETE FROM `record_info`");
      _db.execSQL("DELETE FROM `call_trans_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves the deletions into the main file, then VACUUM shrinks it.
      // VACUUM cannot run inside a transaction, so it is skipped while an outer one is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO _Impl reports the type converters it needs.
    _typeConvertersMap.put(UsageRecordDao.class, UsageRecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RecordInfoDao.class, RecordInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CallTransInfoDao.class, CallTransInfoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The schema has no auto-migrations, so this set and the migration list below stay empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public UsageRecordDao usageRecordDao() {
    // Double-checked creation: an unlocked fast path, then a second null check under the lock, so
    // two threads never build two DAOs.
    if (_usageRecordDao != null) {
      return _usageRecordDao;
    } else {
      synchronized(this) {
        if(_usageRecordDao == null) {
          _usageRecordDao = new UsageRecordDao_Impl(this);
        }
        return _usageRecordDao;
      }
    }
  }

  @Override
  public RecordInfoDao recordInfoDao() {
    // Uses the same lazy, locked creation as usageRecordDao.
    if (_recordInfoDao != null) {
      return _recordInfoDao;
    } else {
      synchronized(this) {
        if(_recordInfoDao == null) {
          _recordInfoDao = new RecordInfoDao_Impl(this);
        }
        return _recordInfoDao;
      }
    }
  }

  @Override
  public CallTransInfoDao callTransInfoDao() {
    // Uses the same lazy, locked creation as usageRecordDao.
    if (_callTransInfoDao != null) {
      return _callTransInfoDao;
    } else {
      synchronized(this) {
        if(_callTransInfoDao == null) {
          _callTransInfoDao = new CallTransInfoDao_Impl(this);
        }
        return _callTransInfoDao;
      }
    }
  }
}
