/*
 * Stores and reads SMS-sending records in the `sent_sms` table of a Room database, mapping each
 * row to a SentSMS object column by column. The writes (insert, update, delete) each run their
 * adapter inside their own transaction, so a failure rolls back that single call. The reads
 * acquire a pooled RoomSQLiteQuery, bind their arguments, walk the cursor and always close the
 * cursor and release the query in a finally block. Dates pass through DateConverter in both
 * directions, and booleans are stored as 1 or 0.
 */
package com.evdarel.lead.app.callserver.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdarel.lead.app.callserver.database.DateConverter;
import com.evdarel.lead.app.callserver.entity.SentSMS;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SentSMSDao_Impl implements SentSMSDao {
  // The database shared by all three adapters and every query below; all statements run against
  // it.
  private final RoomDatabase __db;

  // Insert adapter: bind fills the eight placeholders in the same order as the column list in
  // createQuery, so both must change together.
  private final EntityInsertionAdapter __insertionAdapterOfSentSMS;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSentSMS;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSentSMS;

  public SentSMSDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Nullable boxed fields bind SQL NULL rather than being unboxed, which would throw on null.
    this.__insertionAdapterOfSentSMS = new EntityInsertionAdapter<SentSMS>(__db) {
      public void bind(SupportSQLiteStatement stmt, SentSMS value) {
        stmt.bindLong(1, value.id);
        if (value.sequenceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sequenceId);
        }
        if (value.smsId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.smsId);
        }
        if (value.smsStatus == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.smsStatus);
        }
        if (value.customerId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.customerId);
        }
        if (value.projectId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.projectId);
        }
        final int _tmp;
        // The flag is stored as 1 for true and 0 for false; the read paths turn any non-zero value
        // back into true.
        _tmp = value.notifiedSentResult ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final Long _tmp_1;
        // The date goes through DateConverter; a null result is bound as SQL NULL at placeholder
        // 8.
        _tmp_1 = DateConverter.fromDate(value.createdAt);
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
      }

      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so an object that was never saved (id 0) does not
        // insert the literal key 0. OR ABORT makes a constraint violation throw and undo this
        // statement.
        return "INSERT OR ABORT INTO `sent_sms`(`id`,`sequence_id`,`sms_id`,`sms_status`,`customer_id`,`project_id`,`notified_sent_result`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }
    };
    // Delete adapter binds only the id, so the row is matched by key alone and the other fields of
    // the passed object play no part.
    this.__deletionAdapterOfSentSMS = new EntityDeletionOrUpdateAdapter<SentSMS>(__db) {
      public void bind(SupportSQLiteStatement stmt, SentSMS value) {
        stmt.bindLong(1, value.id);
      }

      public String createQuery() {
        return "DELETE FROM `sent_sms` WHERE `id` = ?";
      }
    };
    // Update adapter binds the same eight values as the insert at placeholders 1-8, then the id
    // again at 9 for the WHERE clause. For example, id 7 is bound at 1 and 9, so only the row with
    // id 7 is rewritten, and its key stays 7.
    this.__updateAdapterOfSentSMS = new EntityDeletionOrUpdateAdapter<SentSMS>(__db) {
      public void bind(SupportSQLiteStatement stmt, SentSMS value) {
        stmt.bindLong(1, value.id);
        if (value.sequenceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sequenceId);
        }
        if (value.smsId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.smsId);
        }
        if (value.smsStatus == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.smsStatus);
        }
        if (value.customerId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.customerId);
        }
        if (value.projectId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.projectId);
        }
        final int _tmp;
        _tmp = value.notifiedSentResult ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final Long _tmp_1;
        _tmp_1 = DateConverter.fromDate(value.createdAt);
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        stmt.bindLong(9, value.id);
      }

      public String createQuery() {
        return "UPDATE OR ABORT `sent_sms` SET `id` = ?,`sequence_id` = ?,`sms_id` = ?,`sms_status` = ?,`customer_id` = ?,`project_id` = ?,`notified_sent_result` = ?,`created_at` = ? WHERE `id` = ?";
      }
    };
  }

  // Returns the row id that insertAndReturnId reports for the new row. If the insert throws,
  // setTransactionSuccessful is skipped, endTransaction rolls back, and the exception reaches the
  // caller.
  @Override
  public long insert(SentSMS ss) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSentSMS.insertAndReturnId(ss);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose id equals ss.id; when no row matches, nothing changes and no error is
  // raised.
  @Override
  public void delete(SentSMS ss) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfSentSMS.handle(ss);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites every column of the row with key ss.id. The count of changed rows from handle is
  // discarded, so a missing row goes unreported.
  @Override
  public void update(SentSMS ss) {
    __db.beginTransaction();
    try {
      __updateAdapterOfSentSMS.handle(ss);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SentSMS> getAll() {
    // Runs without an explicit transaction, as do the other reads.
    final String _sql = "SELECT * FROM sent_sms";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up once before the loop; getColumnIndexOrThrow throws if the
      // table lacks a column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSequenceId = _cursor.getColumnIndexOrThrow("sequence_id");
      final int _cursorIndexOfSmsId = _cursor.getColumnIndexOrThrow("sms_id");
      final int _cursorIndexOfSmsStatus = _cursor.getColumnIndexOrThrow("sms_status");
      final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customer_id");
      final int _cursorIndexOfProjectId = _cursor.getColumnIndexOrThrow("project_id");
      final int _cursorIndexOfNotifiedSentResult = _cursor.getColumnIndexOrThrow("notified_sent_result");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      // The list is pre-sized to the row count; an empty table gives an empty list, never null.
      final List<SentSMS> _result = new ArrayList<SentSMS>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpSequenceId;
        _tmpSequenceId = _cursor.getString(_cursorIndexOfSequenceId);
        // sequence_id is passed to the SentSMS constructor, and every other field is assigned
        // after construction.
        final SentSMS _item = new SentSMS(_tmpSequenceId);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.smsId = _cursor.getString(_cursorIndexOfSmsId);
        // Nullable integer columns are checked with isNull first, because getInt or getLong would
        // turn NULL into 0.
        if (_cursor.isNull(_cursorIndexOfSmsStatus)) {
          _item.smsStatus = null;
        } else {
          _item.smsStatus = _cursor.getInt(_cursorIndexOfSmsStatus);
        }
        if (_cursor.isNull(_cursorIndexOfCustomerId)) {
          _item.customerId = null;
        } else {
          _item.customerId = _cursor.getLong(_cursorIndexOfCustomerId);
        }
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _item.projectId = null;
        } else {
          _item.projectId = _cursor.getLong(_cursorIndexOfProjectId);
        }
        final int _tmp;
        // A NULL in notified_sent_result reads as 0, so it yields false.
        _tmp = _cursor.getInt(_cursorIndexOfNotifiedSentResult);
        _item.notifiedSentResult = _tmp != 0;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        // A NULL created_at reaches DateConverter.toDate as a null Long.
        _item.createdAt = DateConverter.toDate(_tmp_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement back to Room's query pool happen even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SentSMS findBySmsId(String smsId) {
    // LIKE treats % and _ in the argument as wildcards; SQLite's LIKE also ignores case for ASCII
    // letters.
    final String _sql = "SELECT * FROM sent_sms WHERE sms_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null smsId is bound as NULL; `sms_id LIKE NULL` matches no row, so the method returns
    // null.
    if (smsId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, smsId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSequenceId = _cursor.getColumnIndexOrThrow("sequence_id");
      final int _cursorIndexOfSmsId = _cursor.getColumnIndexOrThrow("sms_id");
      final int _cursorIndexOfSmsStatus = _cursor.getColumnIndexOrThrow("sms_status");
      final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customer_id");
      final int _cursorIndexOfProjectId = _cursor.getColumnIndexOrThrow("project_id");
      final int _cursorIndexOfNotifiedSentResult = _cursor.getColumnIndexOrThrow("notified_sent_result");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final SentSMS _result;
      // Only the first matching row is mapped, and any further matches are ignored. An empty
      // result returns null, so callers must handle null.
      if(_cursor.moveToFirst()) {
        final String _tmpSequenceId;
        _tmpSequenceId = _cursor.getString(_cursorIndexOfSequenceId);
        _result = new SentSMS(_tmpSequenceId);
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.smsId = _cursor.getString(_cursorIndexOfSmsId);
        if (_cursor.isNull(_cursorIndexOfSmsStatus)) {
          _result.smsStatus = null;
        } else {
          _result.smsStatus = _cursor.getInt(_cursorIndexOfSmsStatus);
        }
        if (_cursor.isNull(_cursorIndexOfCustomerId)) {
          _result.customerId = null;
        } else {
          _result.customerId = _cursor.getLong(_cursorIndexOfCustomerId);
        }
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _result.projectId = null;
        } else {
          _result.projectId = _cursor.getLong(_cursorIndexOfProjectId);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNotifiedSentResult);
        _result.notifiedSentResult = _tmp != 0;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _result.createdAt = DateConverter.toDate(_tmp_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SentSMS> findByNotified(boolean notified) {
    // The boolean is compared with LIKE against the stored 1 or 0; the integer is matched through
    // its text form.
    final String _sql = "SELECT * FROM sent_sms WHERE notified_sent_result LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    // Bound the same way as in the write adapters: true becomes 1 and false becomes 0, so
    // findByNotified(false) selects rows holding 0.
    _tmp = notified ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSequenceId = _cursor.getColumnIndexOrThrow("sequence_id");
      final int _cursorIndexOfSmsId = _cursor.getColumnIndexOrThrow("sms_id");
      final int _cursorIndexOfSmsStatus = _cursor.getColumnIndexOrThrow("sms_status");
      final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customer_id");
      final int _cursorIndexOfProjectId = _cursor.getColumnIndexOrThrow("project_id");
      final int _cursorIndexOfNotifiedSentResult = _cursor.getColumnIndexOrThrow("notified_sent_result");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final List<SentSMS> _result = new ArrayList<SentSMS>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpSequenceId;
        _tmpSequenceId = _cursor.getString(_cursorIndexOfSequenceId);
        final SentSMS _item = new SentSMS(_tmpSequenceId);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.smsId = _cursor.getString(_cursorIndexOfSmsId);
        if (_cursor.isNull(_cursorIndexOfSmsStatus)) {
          _item.smsStatus = null;
        } else {
          _item.smsStatus = _cursor.getInt(_cursorIndexOfSmsStatus);
        }
        if (_cursor.isNull(_cursorIndexOfCustomerId)) {
          _item.customerId = null;
        } else {
          _item.customerId = _cursor.getLong(_cursorIndexOfCustomerId);
        }
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _item.projectId = null;
        } else {
          _item.projectId = _cursor.getLong(_cursorIndexOfProjectId);
        }
        // Named _tmp_1 because _tmp already holds the bound argument in this method.
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNotifiedSentResult);
        _item.notifiedSentResult = _tmp_1 != 0;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        // Like the other reads, a null created_at is handed to toDate unchanged.
        _item.createdAt = DateConverter.toDate(_tmp_2);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countSentSMSs() {
    // COUNT(*) returns one row even when the table is empty, so the result there is 0.
    final String _sql = "SELECT COUNT(*) from sent_sms";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // Reached only if the cursor has no row; this also yields 0.
        _result = 0;
      }
      return _result;
    } finally {
      // Cursor and pooled statement are released in the same way as in the other reads.
      _cursor.close();
      _statement.release();
    }
  }
}
