/*
 * Converts between Date and epoch milliseconds stored as Long for Room columns; null maps to null
 * in both directions.
 */
package com.evdarel.lead.app.callserver.database;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {

    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

}
