/*
 * Drives CallService and MainActivity under Robolectric against CallServer. setUp stores the login
 * id and call server host; each test then stores a password, creates the service through Host,
 * builds MainActivity and only then runs startCommand to connect. The tests send server commands
 * or set the shadow phone state, then wait with Host.idleUntil for the screen, wake lock,
 * microphone and broadcasts to reflect each step.
 */
package com.evdarel.lead.app.callserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.evdarel.lead.app.callserver.constant.DefinedTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import standin.CallServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DefinedTable.WebAuth.KEY_USERID, "agent1")
                .putString(DefinedTable.WebAuth.KEY_CALL_SERVER_HOST, "ws1.callcenter.example").commit();
    }

    /**
     * The password decides whether the login succeeds; the test that uses a wrong one expects
     * error 401. MainActivity is set up before startCommand, so it already exists when connect
     * emits PREPARE.
     */
    private ServiceController<CallService> startServiceAndMain(String password) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DefinedTable.WebAuth.KEY_PASSWORD, password).commit();
        ServiceController<CallService> service = Host.runCallService(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return service.startCommand(0, 1);
    }

    private String stateText() {
        return ((TextView) main.findViewById(R.id.state_text)).getText().toString();
    }

    private void setCallState(int state, String number) {
        // Robolectric's TelephonyManager shadow passes the state to registered listeners, which is
        // how CallService.onPhoneState is reached here.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
    }

    private int imageOf(int id) {
        // Returns the resource id the ImageView's drawable was created from, so the connection
        // image can be compared with a drawable id.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectionCommandsAndCallState() throws Exception {
        ServiceController<CallService> service = startServiceAndMain("secret1");
        String idle = app.getString(R.string.state_idle);
        // Ready is expected to show the idle text, hide the progress view and show the connected
        // image.
        Host.idleUntil("ready", () -> idle.equals(stateText()));
        assertEquals(View.GONE, main.findViewById(R.id.login_progress).getVisibility());
        assertEquals(R.drawable.record_successful_connection_bg, imageOf(R.id.signalCircleImg));

        // dial on the server's command, then the phone goes off hook
        CallServer.command("agent1", "call", "tel", "0312345678");
        Intent[] dialled = new Intent[1];
        Host.idleUntil("ACTION_CALL", () -> (dialled[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CALL, dialled[0].getAction());
        assertEquals("tel:0312345678", dialled[0].getDataString());
        // The listener number is empty, yet the expected text ends with the dialled number,
        // because dial left mDialing set and the off-hook case keeps mLastCallNo.
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        String calling = app.getString(R.string.message_call) + " : 0312345678";
        Host.idleUntil("call", () -> calling.equals(stateText()));
        // The test expects a wake lock to be held for the length of a call and released at
        // hang-up.
        PowerManager.WakeLock proximity = ShadowPowerManager.getLatestWakeLock();
        assertTrue(proximity.isHeld());
        assertEquals(CallService.CallReason.OUTGOING, service.get().getLastCallReason());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        CallServer.command("agent1", "hold");
        // Hold mutes the microphone and shows the on-hold text; unhold unmutes it and shows the
        // number again.
        Host.idleUntil("hold", () -> app.getString(R.string.message_onhold).equals(stateText()));
        assertTrue(audio.isMicrophoneMute());
        CallServer.command("agent1", "unhold");
        Host.idleUntil("unhold", () -> "0312345678".equals(stateText()));
        assertFalse(audio.isMicrophoneMute());

        setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        Host.idleUntil("hangup", () -> idle.equals(stateText()));
        assertFalse(proximity.isHeld());

        // An unanswered incoming ring: RINGING sets INCOMING, and the IDLE that follows still
        // counts as a hang-up because mRinging was set.
        setCallState(TelephonyManager.CALL_STATE_RINGING, "09011112222");
        String ringing = app.getString(R.string.state_call_in) + " : 09011112222";
        Host.idleUntil("ringing", () -> ringing.equals(stateText()));
        assertTrue(proximity.isHeld());
        assertEquals(CallService.CallReason.INCOMING, service.get().getLastCallReason());
        setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        Host.idleUntil("ring ended", () -> idle.equals(stateText()));
        assertFalse(proximity.isHeld());

        // an answered incoming call: ringing then off hook, one hang-up frees the proximity lock
        setCallState(TelephonyManager.CALL_STATE_RINGING, "09011112222");
        Host.idleUntil("ringing again", () -> ringing.equals(stateText()));
        // Going off hook after a ring keeps the ringing number, since mRinging was true.
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        String answered = app.getString(R.string.message_call) + " : 09011112222";
        Host.idleUntil("answered", () -> answered.equals(stateText()));
        setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        Host.idleUntil("answered call ended", () -> idle.equals(stateText()));
        assertFalse(proximity.isHeld());

        // a dropped connection shows the DOWN look and the offline snackbar, then connects again
        CallServer.drop("agent1");
        Host.idleUntil("down", () -> main.findViewById(R.id.login_progress).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.record_connection_error_circle_bg, imageOf(R.id.signalCircleImg));
        TextView snackbar = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.offline), snackbar.getText().toString());
        // onClose cleared mReady before emitting DOWN.
        assertFalse(service.get().isReady());
        // Advancing the paused looper by 3 s runs the reconnect that was posted with
        // RECONNECT_DELAY_MS of 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.idleUntil("ready again", () -> idle.equals(stateText()) && service.get().isReady());
        service.destroy();
    }

    private static long timerThreads() {
        // java.util.Timer threads are named Timer- followed by a number by default, so this counts
        // the live timers in the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void networkCheckRunsOnlyWhileResumed() throws Exception {
        Host.runCallService(app);
        long before = timerThreads();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Two pause cycles must leave no extra timer running, and the one resume afterwards must
        // start exactly one.
        controller.pause().resume().pause();
        // Waited for rather than checked at once, because a cancelled Timer's thread ends
        // asynchronously.
        Host.idleUntil("network checks stopped", () -> timerThreads() == before);
        controller.resume();
        assertEquals(before + 1, timerThreads());
    }

    @Test
    public void refusedLoginLogsOut() throws Exception {
        // With the wrong password, the test expects an ERROR broadcast with errno 401 followed by
        // logout, which finishes MainActivity and opens LoginActivity.
        startServiceAndMain("wrong");
        Host.idleUntil("logout", () -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Broadcasts carry the event name as their action and each Key name as an extra.
        Intent error = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> CallService.Event.ERROR.name().equals(intent.getAction())).findFirst().get();
        assertEquals("401", error.getStringExtra(CallService.Key.ERRNO.name()));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> CallService.Event.DISCONNECT.name().equals(intent.getAction())));
    }
}
