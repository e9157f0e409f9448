/*
 * Tests MainActivity's launch-time update check against the servers that StandIns.start brings up.
 * setUp grants external storage writes, creates the download folder, fixes the apk file name it
 * expects and starts CallService. Each test then launches MainActivity and tells whether a check
 * or a download ran from four signals: the update dialog, the progress bar, UpdateServer's request
 * counter and the stored lastCheckTime.
 */
package com.evdarel.lead.app.callserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandIns;
import standin.UpdateServer;

/**
 * Robolectric's package manager reads the served apk but verifies no signature (GET_SIGNATURES
 * gives none), so the download ends in the signature mismatch branch: no installer is started.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private Application app;
    private MainActivity main;
    private File apk;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "TelForce");
        // mkdirs returns false when the folder already exists, so setUp requires an empty external
        // storage directory for each test.
        assertTrue(folder.mkdirs());
        // The name the download is expected to be saved under: the package name followed by
        // "_2.apk".
        apk = new File(folder, app.getPackageName() + "_2.apk");
        Host.runCallService(app);
    }

    private Dialog openDialog() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        // The dialog is raised by the check that runs when MainActivity starts.
        Host.idleUntil("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private long lastCheckTime() {
        // Gives 0 when no check time has been stored yet.
        return app.getSharedPreferences("call_server", Context.MODE_PRIVATE).getLong("lastCheckTime", 0);
    }

    @Test
    public void newerVersionIsDownloadedAndItsSignatureChecked() throws Exception {
        Dialog dialog = openDialog();
        // The message is version_up_msg filled with the version that the server's version file
        // offers.
        assertEquals(app.getString(R.string.version_up_msg, "1.3.0"),
                ((TextView) dialog.findViewById(R.id.dialog_confirm_msg_value)).getText().toString());
        dialog.findViewById(R.id.dialog_ok_bt).performClick();
        View progress = main.findViewById(R.id.progress_bar);
        // The bar must be visible right after OK is clicked, and the download counts as finished
        // once it turns GONE.
        assertEquals(View.VISIBLE, progress.getVisibility());
        Host.idleUntil("download", () -> progress.getVisibility() == View.GONE);
        // The saved file must match the served apk byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("target/stand-in/callserver-2.apk")), Files.readAllBytes(apk.toPath()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void cancelDownloadsNothing() throws Exception {
        Dialog dialog = openDialog();
        // The counter is read just before the click, so requests made earlier do not count and
        // only one sent because of Cancel would change it.
        int requests = UpdateServer.requests.get();
        dialog.findViewById(R.id.dialog_cancel_bt).performClick();
        Host.idleUntil("dismissed", () -> !dialog.isShowing());
        // The server answers on its own threads, so 300 ms of real time gives any request that was
        // started the chance to be counted before the comparison.
        Thread.sleep(300);
        assertEquals(requests, UpdateServer.requests.get());
        assertFalse(apk.exists());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // Raising the installed versionCode to 2 means the check finds nothing newer and shows no
        // dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        main = Robolectric.setupActivity(MainActivity.class);
        // The log path is read by reflection from Log's private static LOGFILE. The check counts
        // as done once the log holds "[GetAppCheck] code=200".
        Field logFile = Log.class.getDeclaredField("LOGFILE");
        logFile.setAccessible(true);
        File log = new File((String) logFile.get(null));
        Host.idleUntil("version check", () -> log.exists() && new String(readAll(log)).contains("[GetAppCheck] code=200"));
        // A completed check stores a positive time.
        assertTrue(lastCheckTime() > 0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkWithinADaySendsNoRequest() throws Exception {
        // 60 * 60 * 1000 = 3,600,000 ms, one hour ago, so on launch the check is expected to be
        // skipped.
        long lastCheck = System.currentTimeMillis() - 60 * 60 * 1000;
        app.getSharedPreferences("call_server", Context.MODE_PRIVATE).edit().putLong("lastCheckTime", lastCheck).commit();
        int requests = UpdateServer.requests.get();
        main = Robolectric.setupActivity(MainActivity.class);
        // The real-time sleep gives a background request time to arrive, and idle() runs any
        // pending main-looper work before the assertions.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The stored time is unchanged, so no check overwrote it.
        assertEquals(lastCheck, lastCheckTime());
        assertEquals(requests, UpdateServer.requests.get());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Turns IOException into AssertionError, so callers need not handle a checked exception and a
     * failed read fails the test.
     */
    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
