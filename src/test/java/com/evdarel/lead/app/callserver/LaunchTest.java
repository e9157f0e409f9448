/*
 * Checks launch without a running CallService: SplashActivity derives KEY_HOST from KEY_HOST_ONLY
 * and, after its delay, opens MainActivity, which then finishes and sends the user to
 * LoginActivity.
 */
package com.evdarel.lead.app.callserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.evdarel.lead.app.callserver.constant.DefinedTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashThenMainThenLoginWithoutRunningService() {
        // As on a device, a service that is not running is not bound with flags 0.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), CallService.class));
        // Only the bare host is stored, so the splash has to compute the full one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(DefinedTable.WebAuth.KEY_HOST_ONLY, "acme").commit();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // KEY_HOST is expected to be the stored host plus the domain suffix, the same form
        // LoginActivity writes.
        assertEquals("acme.vendor.example", PreferenceManager.getDefaultSharedPreferences(splash)
                .getString(DefinedTable.WebAuth.KEY_HOST, null));

        // Nothing has started at 1400 ms but MainActivity has started by 1500 ms, so the splash
        // delay lies between those two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent; with no service listed as running, MainActivity is
        // expected to finish at once and open LoginActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
