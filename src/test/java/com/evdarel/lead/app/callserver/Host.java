/*
 * Test helpers that run the main looper until a condition holds and that make a created
 * CallService look running and bindable, as it would be on a device.
 */
package com.evdarel.lead.app.callserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The device's part in tests. */
public final class Host {

    private Host() {
    }

    /** Idles the paused main looper until a condition holds, within a real-time deadline. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Real time is used because socket traffic runs on threads outside the paused looper;
        // after 20 s the assertion fails with the name of the awaited step.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            // Sleeping 20 ms between checks gives those threads time to deliver.
            Thread.sleep(20);
        }
    }

    /** Creates CallService, lists it as running and hands its real binder to bindService. */
    public static ServiceController<CallService> runCallService(Application app) {
        // The service is only created, so no connection is made until the caller runs
        // startCommand.
        ServiceController<CallService> service = Robolectric.buildService(CallService.class).create();
        ComponentName name = new ComponentName(app, CallService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(null));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        return service;
    }
}
