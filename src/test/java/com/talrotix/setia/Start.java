/*
 * Starts the local backend, then drives the app inside Robolectric. Each launched activity is
 * built and set up, the main looper is drained, and the next activity it started is launched in
 * turn until none is left. The last activity's shown view tree is printed depth first.
 */
package com.talrotix.setia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The start (not a test: the README's start command runs it alone): launches the launcher
 * activity that the manifest names, follows the activities it starts and prints the screen
 * that it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The backend must be listening before the first activity runs; a second start call does
        // nothing.
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Draining the looper runs posted main-thread work, so an activity that starts another
            // from a posted task is still followed.
            shadowOf(Looper.getMainLooper()).idle();
            // This consumes the recorded intent; null, or an intent without a component, ends the
            // loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("Landed on " + activity.getClass().getSimpleName() + " (" + activity.getClass().getName() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so returning here skips every descendant too.
        if (!view.isShown()) {
            return;
        }
        // Only ids in the app's own resource package (0x7f) are printed, so framework views such
        // as the decor's are left out.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            // Buttons and edit fields extend TextView, so their text is printed too.
            String text = view instanceof TextView ? "  \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + " " + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
