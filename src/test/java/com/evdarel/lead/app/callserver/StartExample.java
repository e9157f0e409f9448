/*
 * Walks the app from the manifest's launcher intent through each activity it starts, in
 * Robolectric with native graphics so that the decor view can really be drawn into a bitmap. Each
 * round builds the activity named by the current intent, advances the main looper, and takes that
 * activity's next started intent as the following round's input. The activity of the last round is
 * the one whose texts are printed and whose window is saved.
 */
package com.evdarel.lead.app.callserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandIns;

/**
 * The start: Robolectric is the host. Brings the stand-ins up, launches the launcher activity from
 * the manifest, lets the splash run, then prints the screen that shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        StandIns.start();
        // The device's part: a service that is not running is not bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), CallService.class));
        // If the package has no launcher intent this is null, the loop never runs, and activity
        // stays null, so the getWindow call below throws.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // The walk stops when an activity starts nothing further, or when it starts an intent that
        // has no explicit component.
        while (intent != null && intent.getComponent() != null) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(next, intent).setup().get();
            // 1500 ms of looper time lets delayed main-thread work, such as a splash timer, run
            // before the test checks what was started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            // Only the first activity started in this round is followed; any others stay queued
            // and are ignored.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // createBitmap throws IllegalArgumentException when the width or height is 0, that is,
        // when the decor view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileNotFoundException is thrown.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * Depth-first walk in child order. Each shown TextView, which includes buttons and edit
     * fields, prints its text, and its hint in brackets whenever a hint is set, even when the text
     * is not empty.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
