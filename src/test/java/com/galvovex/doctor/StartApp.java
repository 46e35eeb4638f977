/*
 * Runs the app from its launcher activity and prints to standard output the server URL, the first
 * activity, the one it leads to, and every visible non-empty text on that screen. The main looper
 * is idled until an activity start is recorded or 10 s pass. The recorded intent is then built
 * into a live activity, and its view tree is walked depth first.
 */
package com.galvovex.doctor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the backend stand-in, launches the app from its launcher
 * under Robolectric and prints the screen it lands on with the texts it shows.
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        Activity splash = startApp();
        System.out.println("backend stand-in: " + server.url());
        System.out.println("started: " + splash.getClass().getName());
        Intent next = null;
        long end = System.currentTimeMillis() + 10_000;
        while (next == null && System.currentTimeMillis() < end) {
            // Each pass runs the main looper's pending work, then takes the next recorded activity
            // start if one exists.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // With no start within 10 s, the first activity is reported as the landing screen.
        if (next == null) {
            System.out.println("landed: " + splash.getClass().getName());
            return;
        }
        // setup() takes the activity through create, start and resume, so its views carry their
        // texts.
        Activity landed = org.robolectric.Robolectric.buildActivity(activityClass(next), next).setup().get();
        System.out.println("landed: " + landed.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collect(landed.getWindow().getDecorView(), texts);
        System.out.println("shows: " + texts);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Loads the class named by the intent's component; a name that cannot be loaded fails
            // the run as an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE hides its whole subtree, so neither it nor its children are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // The separator goes only between entries, so a single text gets no leading " | ".
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
