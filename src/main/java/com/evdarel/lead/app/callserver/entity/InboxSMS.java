/*
 * A Room row in inbox_sms that records a received message's sequence and SMS ids, whether it has
 * been notified, and when it was created.
 */
package com.evdarel.lead.app.callserver.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "inbox_sms")
public class InboxSMS {

    @PrimaryKey(autoGenerate = true)
    public long id;

    @NonNull
    @ColumnInfo(name = "sequence_id")
    public String sequenceId;

    @NonNull
    @ColumnInfo(name = "sms_id")
    public String smsId;

    @ColumnInfo(name = "notified")
    public boolean notified;

    @ColumnInfo(name = "created_at")
    public Date createdAt;

    public InboxSMS(@NonNull String sequenceId, @NonNull String smsId){
        this.sequenceId = sequenceId;
        this.smsId = smsId;
        this.notified = false;
        this.createdAt = new Date();
    }

}
