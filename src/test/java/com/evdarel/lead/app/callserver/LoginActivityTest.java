/*
 * Runs LoginActivity with all four permissions granted so that no prompt appears. It checks that a
 * good login stores the settings, starts CallService and opens MainActivity, and that empty or
 * unknown input keeps the form open with an error.
 */
package com.evdarel.lead.app.callserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.evdarel.lead.app.callserver.constant.DefinedTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        // Granting every permission in LoginActivity's list leaves none missing, so onCreate
        // requests nothing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    private EditText type(int id, String text) {
        EditText field = login.findViewById(id);
        field.setText(text);
        return field;
    }

    @Test
    public void loginThroughUsersApiStartsServiceAndMain() throws Exception {
        type(R.id.host, "acme");
        type(R.id.login_id, "agent1");
        type(R.id.password, "secret1");
        login.findViewById(R.id.login_button).performClick();
        // The lookup runs on a worker thread, so the test idles until onWsHost has finished the
        // activity.
        Host.idleUntil("login", () -> login.isFinishing());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("acme", prefs.getString(DefinedTable.WebAuth.KEY_HOST_ONLY, null));
        // The full host is the typed host plus the domain suffix; the call server host checked
        // below is the one the lookup returns for agent1.
        assertEquals("acme.vendor.example", prefs.getString(DefinedTable.WebAuth.KEY_HOST, null));
        assertEquals("agent1", prefs.getString(DefinedTable.WebAuth.KEY_USERID, null));
        assertEquals("secret1", prefs.getString(DefinedTable.WebAuth.KEY_PASSWORD, null));
        assertEquals("ws1.callcenter.example", prefs.getString(DefinedTable.WebAuth.KEY_CALL_SERVER_HOST, null));
        assertTrue(prefs.getBoolean(DefinedTable.System.KEY_IS_LOGIN, false));
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrUnknownLoginIsRefusedOnScreen() throws Exception {
        type(R.id.host, "acme");
        EditText loginId = type(R.id.login_id, "nobody");
        EditText password = type(R.id.password, "");
        login.findViewById(R.id.login_button).performClick();
        // Only the empty password is flagged; the login id keeps no error and no lookup has
        // started, so this check needs no waiting.
        assertEquals(app.getString(R.string.error_field_required), password.getError().toString());
        assertNull(loginId.getError());

        type(R.id.password, "secret1");
        login.findViewById(R.id.login_button).performClick();
        // An unknown id yields no call server host, so onWsHost marks the login id and neither
        // finishes the activity nor starts the service.
        Host.idleUntil("refusal", () -> loginId.getError() != null);
        assertEquals(app.getString(R.string.error_login_failed), loginId.getError().toString());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
