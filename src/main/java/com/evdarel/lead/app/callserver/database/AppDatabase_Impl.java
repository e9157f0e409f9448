/*
 * Implements AppDatabase on top of Room's open-helper machinery. createOpenHelper wraps a delegate
 * that can create and drop both SMS tables, run callbacks on create and open, and check the
 * migrated schema. RoomOpenHelper matches the schema identity hash against the row stored in
 * room_master_table. The two DAO accessors each build their DAO once and cache it in a volatile
 * field. clearAllTables empties both tables in one transaction, then checkpoints the write-ahead
 * log and compacts the file.
 */
package com.evdarel.lead.app.callserver.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.evdarel.lead.app.callserver.dao.InboxSMSDao;
import com.evdarel.lead.app.callserver.dao.InboxSMSDao_Impl;
import com.evdarel.lead.app.callserver.dao.SentSMSDao;
import com.evdarel.lead.app.callserver.dao.SentSMSDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so a DAO assigned inside the synchronized block is visible to threads that read the
   * field without taking the lock.
   */
  private volatile SentSMSDao _sentSMSDao;

  private volatile InboxSMSDao _inboxSMSDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed here is 2, matching the @Database version. The first hash string at the
    // end is the same value createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // project_id is nullable here, matching what MIGRATION_1_2 adds, so new and migrated files
        // end up with the same columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sent_sms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sequence_id` TEXT NOT NULL, `sms_id` TEXT, `sms_status` INTEGER, `customer_id` INTEGER, `project_id` INTEGER, `notified_sent_result` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `inbox_sms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sequence_id` TEXT NOT NULL, `sms_id` TEXT NOT NULL, `notified` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one identity row, even when this runs
        // again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8abe5b628a5f82bdab807981c8f127c6\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `sent_sms`");
        _db.execSQL("DROP TABLE IF EXISTS `inbox_sms`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered on the builder; AppDatabase's
        // builder registers none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker and the user callbacks run,
        // so both can already use it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected column set for sent_sms. In each Column, the third argument is NOT
        // NULL and the fourth is the position in the primary key: 1 for id and 0 for all other
        // columns.
        final HashMap<String, TableInfo.Column> _columnsSentSms = new HashMap<String, TableInfo.Column>(8);
        _columnsSentSms.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSentSms.put("sequence_id", new TableInfo.Column("sequence_id", "TEXT", true, 0));
        _columnsSentSms.put("sms_id", new TableInfo.Column("sms_id", "TEXT", false, 0));
        _columnsSentSms.put("sms_status", new TableInfo.Column("sms_status", "INTEGER", false, 0));
        _columnsSentSms.put("customer_id", new TableInfo.Column("customer_id", "INTEGER", false, 0));
        _columnsSentSms.put("project_id", new TableInfo.Column("project_id", "INTEGER", false, 0));
        _columnsSentSms.put("notified_sent_result", new TableInfo.Column("notified_sent_result", "INTEGER", true, 0));
        _columnsSentSms.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSentSms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSentSms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSentSms = new TableInfo("sent_sms", _columnsSentSms, _foreignKeysSentSms, _indicesSentSms);
        // Reads the table as it actually exists after migration, so the comparison catches a wrong
        // type or nullability.
        final TableInfo _existingSentSms = TableInfo.read(_db, "sent_sms");
        // For example, if the migration had added project_id as TEXT, the column types would
        // differ and opening the database would fail with this exception.
        if (! _infoSentSms.equals(_existingSentSms)) {
          throw new IllegalStateException("Migration didn't properly handle sent_sms(com.evdarel.lead.app.callserver.entity.SentSMS).\n"
                  + " Expected:\n" + _infoSentSms + "\n"
                  + " Found:\n" + _existingSentSms);
        }
        final HashMap<String, TableInfo.Column> _columnsInboxSms = new HashMap<String, TableInfo.Column>(5);
        _columnsInboxSms.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsInboxSms.put("sequence_id", new TableInfo.Column("sequence_id", "TEXT", true, 0));
        _columnsInboxSms.put("sms_id", new TableInfo.Column("sms_id", "TEXT", true, 0));
        _columnsInboxSms.put("notified", new TableInfo.Column("notified", "INTEGER", true, 0));
        _columnsInboxSms.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInboxSms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInboxSms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInboxSms = new TableInfo("inbox_sms", _columnsInboxSms, _foreignKeysInboxSms, _indicesInboxSms);
        final TableInfo _existingInboxSms = TableInfo.read(_db, "inbox_sms");
        if (! _infoInboxSms.equals(_existingInboxSms)) {
          throw new IllegalStateException("Migration didn't properly handle inbox_sms(com.evdarel.lead.app.callserver.entity.InboxSMS).\n"
                  + " Expected:\n" + _infoInboxSms + "\n"
                  + " Found:\n" + _existingInboxSms);
        }
      }
    }, "8abe5b628a5f82bdab807981c8f127c6", "f81452c33943bd2ca93a8a4bac8f34e3");
    // The file name comes from the configuration, which here is "call_server_app" as given to the
    // builder.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Tells Room's change tracker to watch both tables, so writes to either one notify observers.
    return new InvalidationTracker(this, "sent_sms","inbox_sms");
  }

  @Override
  public void clearAllTables() {
    // Applies Room's thread check before touching the writable database.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so a failure in the second leaves both tables
      // untouched after rollback.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `sent_sms`");
      _db.execSQL("DELETE FROM `inbox_sms`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is always closed. The FULL checkpoint
      // copies the write-ahead log into the main file before VACUUM reclaims space.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside an open transaction, so it is skipped when an outer transaction
      // is still active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SentSMSDao sentSMSDao() {
    if (_sentSMSDao != null) {
      return _sentSMSDao;
    } else {
      // Double-checked locking: the second null test inside the lock stops two threads from each
      // creating a DAO.
      synchronized(this) {
        if(_sentSMSDao == null) {
          _sentSMSDao = new SentSMSDao_Impl(this);
        }
        return _sentSMSDao;
      }
    }
  }

  @Override
  public InboxSMSDao inboxSMSDao() {
    if (_inboxSMSDao != null) {
      return _inboxSMSDao;
    } else {
      synchronized(this) {
        if(_inboxSMSDao == null) {
          _inboxSMSDao = new InboxSMSDao_Impl(this);
        }
        return _inboxSMSDao;
      }
    }
  }
}
