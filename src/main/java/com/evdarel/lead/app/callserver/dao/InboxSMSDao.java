/*
 * Declares Room operations on the inbox_sms table, implemented by InboxSMSDao_Impl.
 */
package com.evdarel.lead.app.callserver.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.evdarel.lead.app.callserver.entity.InboxSMS;

import java.util.List;

@Dao
public interface InboxSMSDao {
    @Insert
    long insert(InboxSMS inboxSMS);

    @Delete
    void delete(InboxSMS inboxSMS);

    @Update
    void update(InboxSMS inboxSMS);

    @Query("SELECT * FROM inbox_sms")
    List<InboxSMS> getAll();

    /**
     * LIKE treats % and _ in the argument as wildcards and matches ASCII letters
     * case-insensitively.
     */
    @Query("SELECT * FROM inbox_sms WHERE sms_id LIKE :sms_id")
    InboxSMS findBySmsId(String sms_id);

    @Query("SELECT * FROM inbox_sms WHERE notified LIKE :notified")
    List<InboxSMS> findByNotified(boolean notified);

    /**
     * Counts every row in the table, with no filter.
     */
    @Query("SELECT COUNT(*) from inbox_sms")
    int countUnhandledInboxSMSs();
}
