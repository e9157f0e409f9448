/*
 * Tests AppDatabase's sent and inbox SMS DAOs and the opening of a version-1 database file.
 * forgetInstance runs both before and after every test: it closes the cached AppDatabase.INSTANCE
 * and clears it by reflection, so that getAppDatabase builds a fresh instance for each test.
 */
package com.evdarel.lead.app.callserver.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.evdarel.lead.app.callserver.dao.InboxSMSDao;
import com.evdarel.lead.app.callserver.dao.SentSMSDao;
import com.evdarel.lead.app.callserver.entity.InboxSMS;
import com.evdarel.lead.app.callserver.entity.SentSMS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SmsStoreTest {

    private Application app;

    /** The database is a process-wide singleton; each test opens its own file. */
    @Before
    @After
    public void forgetInstance() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // The instance is closed before being cleared, so its file handle is released before a
        // test reopens the file or writes it directly.
        if (instance.get(null) != null) {
            ((AppDatabase) instance.get(null)).close();
            instance.set(null, null);
        }
    }

    @Test
    public void sentSmsRules() {
        SentSMSDao dao = AppDatabase.getAppDatabase(app).sentSMSDao();
        SentSMS first = new SentSMS("seq-1");
        first.smsId = "SM-1";
        first.createdAt = new Date(1500);
        long firstId = dao.insert(first);
        long secondId = dao.insert(new SentSMS("seq-2"));
        // Autoincrement ids start above 0 and grow with each insert.
        assertTrue(firstId > 0 && secondId > firstId);
        assertEquals(2, dao.countSentSMSs());

        // Looking up "sm-1" finds the row stored as "SM-1", so findBySmsId is expected to match
        // regardless of letter case.
        SentSMS read = dao.findBySmsId("sm-1");
        assertEquals(firstId, read.id);
        // createdAt round-trips to the exact millisecond, and the fields that were never set come
        // back as null.
        assertEquals(new Date(1500), read.createdAt);
        assertNull(read.smsStatus);
        assertNull(read.customerId);
        assertNull(read.projectId);
        // An id that is not stored gives null, not an exception.
        assertNull(dao.findBySmsId("SM-9"));

        read.notifiedSentResult = true;
        read.projectId = 7L;
        // read still holds firstId, so this update changes the first row and leaves the second one
        // alone.
        dao.update(read);
        assertEquals(Long.valueOf(7), dao.findBySmsId("SM-1").projectId);
        assertEquals(firstId, dao.findByNotified(true).get(0).id);
        // Only the second row, still not notified, remains on the false side.
        assertEquals(1, dao.findByNotified(false).size());

        dao.delete(read);
        assertEquals(1, dao.countSentSMSs());
    }

    @Test
    public void inboxSmsRules() {
        InboxSMSDao dao = AppDatabase.getAppDatabase(app).inboxSMSDao();
        long id = dao.insert(new InboxSMS("seq-1", "IN-1"));
        dao.insert(new InboxSMS("seq-2", "IN-2"));
        // Both rows count as unhandled while neither is notified.
        assertEquals(2, dao.countUnhandledInboxSMSs());
        InboxSMS read = dao.findBySmsId("in-1");
        assertEquals(id, read.id);
        // A new InboxSMS starts with notified set to false.
        assertFalse(read.notified);

        read.notified = true;
        dao.update(read);
        assertEquals(id, dao.findByNotified(true).get(0).id);
        assertEquals("IN-2", dao.findByNotified(false).get(0).smsId);
        dao.delete(read);
        assertEquals(1, dao.getAll().size());
    }

    @Test
    public void versionOneFileOpensThroughMigration() {
        // Builds a raw file under the name the app opens, with the version-1 tables, which lack
        // project_id. Because INSTANCE was cleared, the getAppDatabase call below must open this
        // file and upgrade it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("call_server_app"), null);
        old.execSQL("CREATE TABLE `sent_sms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sequence_id` TEXT NOT NULL, `sms_id` TEXT, `sms_status` INTEGER, `customer_id` INTEGER, `notified_sent_result` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE `inbox_sms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sequence_id` TEXT NOT NULL, `sms_id` TEXT NOT NULL, `notified` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)");
        old.execSQL("INSERT INTO `sent_sms` (`sequence_id`, `sms_id`, `notified_sent_result`, `created_at`) VALUES (?, ?, 0, ?)",
                new Object[]{"seq-old", "SM-OLD", 1500});
        // user_version 1 is what makes the next open treat the file as version 1. Closing it lets
        // AppDatabase open it.
        old.setVersion(1);
        old.close();

        SentSMSDao dao = AppDatabase.getAppDatabase(app).sentSMSDao();
        SentSMS kept = dao.findBySmsId("SM-OLD");
        assertEquals("seq-old", kept.sequenceId);
        // The old row survives the upgrade with the new projectId column null, and the next lines
        // show that the column can be written.
        assertNull(kept.projectId);
        kept.projectId = 3L;
        dao.update(kept);
        assertEquals(Long.valueOf(3), dao.findBySmsId("SM-OLD").projectId);
    }
}
