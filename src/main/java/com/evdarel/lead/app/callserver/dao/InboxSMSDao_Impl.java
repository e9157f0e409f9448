/*
 * Implements InboxSMSDao against Room. Three statement adapters, built once in the constructor,
 * bind an InboxSMS to insert, delete and update SQL, and each write runs inside its own
 * transaction. Queries acquire a pooled RoomSQLiteQuery, read the cursor by column name into
 * InboxSMS objects, and close the cursor and release the statement in finally. Booleans are stored
 * as 1 or 0, and dates pass through DateConverter as nullable longs, so writes and reads must keep
 * the same mappings.
 */
package com.evdarel.lead.app.callserver.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdarel.lead.app.callserver.database.DateConverter;
import com.evdarel.lead.app.callserver.entity.InboxSMS;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public final class InboxSMSDao_Impl implements InboxSMSDao {
    /**
     * The database that every adapter and query runs against; the DAO holds no other state.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and shared by all calls to the matching write method.
     */
    private final EntityInsertionAdapter __insertionAdapterOfInboxSMS;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfInboxSMS;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfInboxSMS;

    public InboxSMSDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfInboxSMS = new EntityInsertionAdapter<InboxSMS>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) inserts an id of 0 as NULL so the database generates the key for a
                // new row, while a nonzero id such as 42 is inserted as 42. OR ABORT makes a
                // constraint clash throw and undo the statement.
                return "INSERT OR ABORT INTO `inbox_sms`(`id`,`sequence_id`,`sms_id`,`notified`,`created_at`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InboxSMS value) {
                // Parameter indexes follow the column order in the INSERT: 1 id, 2 sequence_id, 3
                // sms_id, 4 notified, 5 created_at.
                stmt.bindLong(1, value.id);
                // Null strings must be bound with bindNull, because bindString does not accept
                // null.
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

                final int _tmp;
                // notified is stored as 1 for true and 0 for false, matching the != 0 test used
                // when reading.
                _tmp = value.notified ? 1 : 0;
                stmt.bindLong(4, _tmp);

                final Long _tmp_1;
                // DateConverter yields a Long or null; null is written as SQL NULL and read back
                // as a null createdAt.
                _tmp_1 = DateConverter.fromDate(value.createdAt);
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_1);
                }
            }
        };
        this.__deletionAdapterOfInboxSMS = new EntityDeletionOrUpdateAdapter<InboxSMS>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched only by id, so the other fields of the passed entity do not
                // affect which row is removed.
                return "DELETE FROM `inbox_sms` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InboxSMS value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfInboxSMS = new EntityDeletionOrUpdateAdapter<InboxSMS>(__db) {
            @Override
            public String createQuery() {
                // Rewrites every column of the row whose id equals the entity's id; if no row
                // matches, nothing changes.
                return "UPDATE OR ABORT `inbox_sms` SET `id` = ?,`sequence_id` = ?,`sms_id` = ?,`notified` = ?,`created_at` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InboxSMS value) {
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

                final int _tmp;
                _tmp = value.notified ? 1 : 0;
                stmt.bindLong(4, _tmp);

                final Long _tmp_1;
                _tmp_1 = DateConverter.fromDate(value.createdAt);
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_1);
                }

                // The sixth parameter is the WHERE key; binding the same id as the first keeps the
                // key unchanged.
                stmt.bindLong(6, value.id);
            }
        };
    }

    @Override
    public long insert(InboxSMS inboxSMS) {
        // The transaction commits only if setTransactionSuccessful runs; an exception from the
        // adapter skips it, so endTransaction rolls back.
        __db.beginTransaction();
        try {
            // Returns the rowid SQLite assigned to the inserted row.
            long _result = __insertionAdapterOfInboxSMS.insertAndReturnId(inboxSMS);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(InboxSMS inboxSMS) {
        __db.beginTransaction();
        try {
            // handle binds and runs the DELETE; deleting an entity that is absent from the table
            // is not an error.
            __deletionAdapterOfInboxSMS.handle(inboxSMS);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(InboxSMS inboxSMS) {
        __db.beginTransaction();
        try {
            __updateAdapterOfInboxSMS.handle(inboxSMS);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<InboxSMS> getAll() {
        final String _sql = "SELECT * FROM inbox_sms";
        // Statements come from a shared pool; the argument count here is 0, and the release in
        // finally returns the statement to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop, and this throws if the
            // table lacks a column.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSequenceId = _cursor.getColumnIndexOrThrow("sequence_id");
            final int _cursorIndexOfSmsId = _cursor.getColumnIndexOrThrow("sms_id");
            final int _cursorIndexOfNotified = _cursor.getColumnIndexOrThrow("notified");
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
            // Sized from the row count so the list does not grow while filling; an empty table
            // gives an empty list, never null.
            final List<InboxSMS> _result = new ArrayList<InboxSMS>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final InboxSMS _item;
                final String _tmpSequenceId;
                _tmpSequenceId = _cursor.getString(_cursorIndexOfSequenceId);
                final String _tmpSmsId;
                _tmpSmsId = _cursor.getString(_cursorIndexOfSmsId);
                // The constructor takes only the two strings; id, notified and createdAt are
                // assigned on the instance afterward.
                _item = new InboxSMS(_tmpSequenceId,_tmpSmsId);
                _item.id = _cursor.getLong(_cursorIndexOfId);
                final boolean _tmpNotified;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNotified);
                _tmpNotified = _tmp != 0;
                _item.notified = _tmpNotified;
                final Date _tmpCreatedAt;
                final Long _tmp_1;
                // isNull is checked first because getLong would read a NULL as 0 rather than null.
                if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
                }
                _tmpCreatedAt = DateConverter.toDate(_tmp_1);
                _item.createdAt = _tmpCreatedAt;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement in finally frees both even when
            // mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public InboxSMS findBySmsId(String sms_id) {
        final String _sql = "SELECT * FROM inbox_sms WHERE sms_id LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null argument binds NULL; LIKE NULL is never true, so the result is null.
        if (sms_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sms_id);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSequenceId = _cursor.getColumnIndexOrThrow("sequence_id");
            final int _cursorIndexOfSmsId = _cursor.getColumnIndexOrThrow("sms_id");
            final int _cursorIndexOfNotified = _cursor.getColumnIndexOrThrow("notified");
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
            final InboxSMS _result;
            // Only the first matching row is read; no match returns null.
            if(_cursor.moveToFirst()) {
                final String _tmpSequenceId;
                _tmpSequenceId = _cursor.getString(_cursorIndexOfSequenceId);
                final String _tmpSmsId;
                _tmpSmsId = _cursor.getString(_cursorIndexOfSmsId);
                _result = new InboxSMS(_tmpSequenceId,_tmpSmsId);
                _result.id = _cursor.getLong(_cursorIndexOfId);
                final boolean _tmpNotified;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNotified);
                _tmpNotified = _tmp != 0;
                _result.notified = _tmpNotified;
                final Date _tmpCreatedAt;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
                }
                _tmpCreatedAt = DateConverter.toDate(_tmp_1);
                _result.createdAt = _tmpCreatedAt;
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
    public List<InboxSMS> findByNotified(boolean notified) {
        final String _sql = "SELECT * FROM inbox_sms WHERE notified LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final int _tmp;
        // The flag is bound as 1 or 0, the same encoding that insert and update store.
        _tmp = notified ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSequenceId = _cursor.getColumnIndexOrThrow("sequence_id");
            final int _cursorIndexOfSmsId = _cursor.getColumnIndexOrThrow("sms_id");
            final int _cursorIndexOfNotified = _cursor.getColumnIndexOrThrow("notified");
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
            final List<InboxSMS> _result = new ArrayList<InboxSMS>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final InboxSMS _item;
                final String _tmpSequenceId;
                _tmpSequenceId = _cursor.getString(_cursorIndexOfSequenceId);
                final String _tmpSmsId;
                _tmpSmsId = _cursor.getString(_cursorIndexOfSmsId);
                _item = new InboxSMS(_tmpSequenceId,_tmpSmsId);
                _item.id = _cursor.getLong(_cursorIndexOfId);
                final boolean _tmpNotified;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfNotified);
                _tmpNotified = _tmp_1 != 0;
                _item.notified = _tmpNotified;
                final Date _tmpCreatedAt;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedAt);
                }
                _tmpCreatedAt = DateConverter.toDate(_tmp_2);
                _item.createdAt = _tmpCreatedAt;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countUnhandledInboxSMSs() {
        final String _sql = "SELECT COUNT(*) from inbox_sms";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
                // COUNT(*) yields one row whose column 0 holds the total, for example 3 for three
                // stored messages.
                _result = _cursor.getInt(0);
            } else {
                // Fallback used when the cursor has no row.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
