/*
 * Defines the Room database that stores sent and received SMS records in two tables at schema
 * version 2, converting Date fields through DateConverter. getAppDatabase builds the database on
 * its first call and returns that same instance on later calls. Opening a version 1 file runs
 * MIGRATION_1_2 before use.
 */
package com.evdarel.lead.app.callserver.database;

import android.content.Context;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.evdarel.lead.app.callserver.dao.InboxSMSDao;
import com.evdarel.lead.app.callserver.dao.SentSMSDao;
import com.evdarel.lead.app.callserver.entity.InboxSMS;
import com.evdarel.lead.app.callserver.entity.SentSMS;

@Database(
        entities = {SentSMS.class, InboxSMS.class},
        version = 2,
        exportSchema = true
)
@TypeConverters({DateConverter.class})
public abstract class AppDatabase extends RoomDatabase {

    // Holds the single shared database; it stays null until the first getAppDatabase call.
    private static AppDatabase INSTANCE;

    public abstract SentSMSDao sentSMSDao();
    public abstract InboxSMSDao inboxSMSDao();


    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d("AppDatabase", "MIGRATION_1_2");
            // The column is added as a nullable INTEGER because the version 2 schema check expects
            // project_id with that type and no NOT NULL constraint.
            database.execSQL("ALTER TABLE 'sent_sms' ADD COLUMN 'project_id' INTEGER");
        }
    };


    public static AppDatabase getAppDatabase(Context context){
        if (INSTANCE == null){
            // Queries are allowed on the main thread, so DAO calls made from UI code do not throw.
            INSTANCE = Room.databaseBuilder(context,
                    AppDatabase.class,
                    "call_server_app")

                    // Database migration 를 사용할 경우 사용 함.
                    .addMigrations(MIGRATION_1_2)

                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE;
    }

}
