package com.brinevik.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for a run (the README's start command), not a test: under Robolectric it
 * launches the manifest's launcher activity and, as the system would, starts each activity that
 * the app starts in turn, printing each screen's visible views (id and text) and its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        while (intent != null) {
            // The started component must be an Activity class on this classpath, or the cast
            // fails.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs work posted during start-up so the printed views and dialog show the settled
            // screen.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("== screen " + cls.getSimpleName());
            print(activity.getWindow().getDecorView());
            // The latest dialog may belong to an earlier screen; only one still showing is
            // printed.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   dialog: " + shadowOf(dialog).getTitle());
            }

            // The app's own activities are started in turn; the system's are only named.
            intent = null;
            // A sorted set prints each outside action once, in a fixed order; a null action prints
            // as "null".
            Set<String> system = new TreeSet<String>();
            Intent started;
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                if (started.getComponent() != null
                        && started.getComponent().getPackageName().equals(context.getPackageName())) {
                    // Only the first activity of the app is followed; later ones in the same round
                    // are drained and dropped.
                    intent = intent == null ? started : intent;
                } else {
                    system.add(String.valueOf(started.getAction()));
                }
            }
            for (String action : system) {
                System.out.println("   started outside the app: " + action);
            }
        }
    }

    private void print(View view) {
        // Skips the whole subtree of an invisible or gone view, as a user could not see it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with no id (ids not above zero) have no entry name and are left out.
        if (view instanceof TextView && view.getId() > 0) {
            System.out.println("   " + view.getResources().getResourceEntryName(view.getId()) + ": "
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
