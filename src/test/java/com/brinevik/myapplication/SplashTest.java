/*
 * Robolectric tests for MainSplashActivity's launch flow. With no saved user, the splash asks for
 * permissions, starts data entry and finishes itself. With a saved user it stays open, and
 * development mode (blnProd false, set before setup) shows the demo attorney button. Other cases
 * cover the GPS-off prompt, the once-a-day limit on opening the main app (based on whether an
 * incident row has today's date), the directions link, and the order in which permissions are
 * requested. The permission check goes on to UserDataEntryScreenActivity to show that a denied
 * permission is requested again there.
 */
package com.brinevik.myapplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

    private MainSplashActivity launch() {
        return Robolectric.buildActivity(MainSplashActivity.class).setup().get();
    }

    @Test
    public void launchOfNewInstallAsksPermissionsAndOpensDataEntry() throws Exception {
        MainSplashActivity splash = launch();

        // Without a saved user the first activity started is data entry, and the splash finishes
        // rather than staying behind it.
        assertStarted(UserDataEntryScreenActivity.class, nextStarted(splash));
        assertTrue(splash.isFinishing());
        assertFalse(splash.getSupportActionBar().isShowing());
        assertEquals(View.GONE, splash.findViewById(R.id.btnDemoAttnyOpen).getVisibility());
        assertTrue(shadowOf(splash).getLastRequestedPermission() != null);
    }

    @Test
    public void launchWithSavedUserStaysAndDevelopmentShowsDemoButton() {
        saveUser("NO");
        ActivityController<MainSplashActivity> controller = Robolectric.buildActivity(MainSplashActivity.class);
        // Set on the unstarted activity so onCreate sees development mode when it decides whether
        // to show the demo button.
        controller.get().blnProd = false;
        MainSplashActivity splash = controller.setup().get();

        assertNull(nextStarted(splash));
        assertFalse(splash.isFinishing());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btnDemoAttnyOpen).getVisibility());

        click(splash, R.id.btnDemoAttnyOpen);
        assertStarted(DemoAttnyActivity.class, nextStarted(splash));
    }

    @Test
    public void gpsOffPromptOpensLocationSettingsOrCloses() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        saveUser("NO");

        MainSplashActivity splash = launch();
        AlertDialog prompt = dialog("");
        // Only the message prefix is checked. The positive button must lead to the location source
        // settings screen.
        assertTrue(String.valueOf(shadowOf(prompt).getMessage()).startsWith("GPS is disabled"));
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        // GPS is still disabled, so a fresh launch shows the prompt again. Its negative button
        // finishes the splash.
        MainSplashActivity second = launch();
        press(dialog(""), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
    }

    @Test
    public void openMainAppOnlyOncePerDayInProduction() {
        saveUser("NO");
        UserInfoDbHelper db = new UserInfoDbHelper(app);
        // A row dated 2000-01-01 is not today, so the first launch still opens the main app.
        db.addIncRecord("2000-01-01", "10:00:00", "100000000001", "32.95", "-96.85");
        MainSplashActivity splash = launch();
        click(splash, R.id.btnOpenMainApp);
        assertStarted(MainAppScreenActivity.class, nextStarted(splash));

        // The date comes from InfoCord.getDateTime(), the same source the app uses, so it matches
        // "today" exactly. After this row exists, the button shows the dialog and starts nothing.
        db.addIncRecord(new InfoCord().getDateTime().get("date"), "10:00:00", "100000000001", "32.95", "-96.85");
        db.close();
        MainSplashActivity today = launch();
        click(today, R.id.btnOpenMainApp);
        dialog("ALREADY USED TODAY");
        assertNull(nextStarted(today));
    }

    @Test
    public void directionsOpenInBrowser() {
        MainSplashActivity splash = launch();
        click(splash, R.id.btnDirections);
        Intent intent;
        // Earlier starts, such as data entry for this unsaved user, are skipped until the browser
        // intent appears. If none appears, getNextStartedActivity returns null and the test fails
        // with an exception instead of looping forever.
        while (!Intent.ACTION_VIEW.equals((intent = shadowOf(splash).getNextStartedActivity()).getAction())) {
        }
        assertEquals(Uri.parse("http://www.example-app.example/pdirdis/"), intent.getData());
    }

    @Test
    public void permissionsAreAskedInTurnADenialWarnsAndIsAskedAgain() throws Exception {
        String sms = "android.permission.SEND_SMS";
        saveUser("NO");
        MainSplashActivity splash = launch();
        Set<String> asked = new HashSet<String>();
        String permission;
        // Each pending request is answered, with SEND_SMS passed as the special one, until none is
        // left. A permission asked a second time fails at once through the Set.add result.
        while ((permission = answer(splash, sms)) != null) {
            assertTrue(permission + " asked twice", asked.add(permission));
        }
        assertEquals(new HashSet<String>(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO", sms, "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.INTERNET", "android.permission.READ_PHONE_STATE")), asked);
        // The six permissions led to exactly one warning, which came from the single denial.
        assertEquals(1, warnings());

        // Once the system reports that a rationale should be shown for SMS, data entry asks for it
        // again and warns a second time.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(sms, true);
        UserDataEntryScreenActivity entry = Robolectric.buildActivity(UserDataEntryScreenActivity.class).setup().get();
        assertEquals(sms, answer(entry, sms));
        assertEquals(2, warnings());
    }
}
