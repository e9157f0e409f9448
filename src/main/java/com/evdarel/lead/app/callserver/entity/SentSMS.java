/*
 * A Room row in sent_sms for an outgoing message. The sequence id is required; the SMS id, status,
 * customer and project are nullable columns. The @Ignore fields exist only in memory, to count
 * message parts and the sent and delivery results checked for them.
 */
package com.evdarel.lead.app.callserver.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "sent_sms")
public class SentSMS {

    @PrimaryKey(autoGenerate = true)
    public long id;

    @NonNull
    @ColumnInfo(name = "sequence_id")
    public String sequenceId;

    @ColumnInfo(name = "sms_id")
    public String smsId;

    @ColumnInfo(name = "sms_status")
    public Integer smsStatus;

    @ColumnInfo(name = "customer_id")
    public Long customerId;

    @ColumnInfo(name = "project_id")
    public Long projectId;

    @ColumnInfo(name = "notified_sent_result")
    public boolean notifiedSentResult;

    /**
     * Not persisted: sentResult stays null until set, and the three counters start at 0 for each
     * new object. Values are lost when a row is reloaded from the database.
     */
    @Ignore
    public Integer sentResult = null;

    @Ignore
    public int numMessageParts = 0;

    @Ignore
    public int numCheckedSentIntent = 0;

    @Ignore
    public int numCheckedDeliveryIntent = 0;


    @ColumnInfo(name = "created_at")
    public Date createdAt;

    /**
     * New rows start with notifiedSentResult false and createdAt set to now. The other columns
     * remain null until assigned.
     */
    public SentSMS(@NonNull String sequenceId){
        this.sequenceId = sequenceId;
        this.notifiedSentResult = false;
        this.createdAt = new Date();
    }

}
