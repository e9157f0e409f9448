/*
 * Declares Room insert, delete, update and query operations on the sent_sms table.
 */
package com.evdarel.lead.app.callserver.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.evdarel.lead.app.callserver.entity.SentSMS;

import java.util.List;

@Dao
public interface SentSMSDao {
    @Insert
    long insert(SentSMS sentSMS);

    @Delete
    void delete(SentSMS sentSMS);

    @Update
    void update(SentSMS sentSMS);

    @Query("SELECT * FROM sent_sms")
    List<SentSMS> getAll();

    /**
     * LIKE lets % and _ in sms_id match other ids; when several rows match, one row is returned.
     */
    @Query("SELECT * FROM sent_sms WHERE sms_id LIKE :sms_id")
    SentSMS findBySmsId(String sms_id);

    @Query("SELECT * FROM sent_sms WHERE notified LIKE :notified")
    List<SentSMS> findByNotified(boolean notified);

    /**
     * Counts all rows in sent_sms, with no filter.
     */
    @Query("SELECT COUNT(*) from sent_sms")
    int countSentSMSs();
}
