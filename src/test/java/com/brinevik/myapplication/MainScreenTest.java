/*
 * Exercises the main screen with permissions granted and fixed SIM values. It checks the opening
 * telemetry post and the redirect when no complete user is saved, then the start of a recording
 * and the incident place found from the last known location. Stopping must send a text to the
 * attorney, make the DuiIncident post, write an incident row and open an e-mail chooser with the
 * recording attached. The helpers set one location on every provider, save a complete user, and
 * for a started recording click the main button and wait for the background lookup to fill
 * strIncCounty.
 */
package com.brinevik.myapplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    @Before
    public void phone() {
        // The five permissions the screen uses are granted up front, so that no request dialog
        // interrupts a test.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_PHONE_STATE", "android.permission.SEND_SMS",
                "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Known SIM values let the posts be checked field by field, for example imeiSim1 in the
        // opening post.
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setLine1Number("5550009999");
        shadowOf(telephony).setNetworkOperatorName("ExampleTel");
    }

    private MainAppScreenActivity open(double lat, double lon, boolean prod) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Every provider gets the same location, so it does not matter which provider the activity
        // reads.
        for (String provider : manager.getAllProviders()) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
        saveUser("NO");
        ActivityController<MainAppScreenActivity> controller = Robolectric.buildActivity(MainAppScreenActivity.class);
        // blnProd is set on the controller's activity before setup so that creation already sees
        // it; it selects between the 30-minute and 1-minute auto stop.
        controller.get().blnProd = prod;
        return controller.setup().get();
    }

    private MainAppScreenActivity start(double lat, double lon, boolean prod) throws Exception {
        MainAppScreenActivity main = open(lat, lon, prod);
        click(main, R.id.btnMain);
        // strIncCounty starts as "", and the lookup sets it to a county or to "None", so this wait
        // ends in both cases.
        waitFor(() -> !main.strIncCounty.equals(""));
        return main;
    }

    private static ShadowSmsManager.TextSmsParams sms() throws Exception {
        // The text is sent from a background thread, so the test polls until one has been sent.
        waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void openingPostsTelemetryAndIncompleteUserGoesToDataEntry() throws Exception {
        // No user is saved yet, so the screen starts data entry and finishes itself.
        MainAppScreenActivity incomplete = Robolectric.buildActivity(MainAppScreenActivity.class).setup().get();
        assertStarted(UserDataEntryScreenActivity.class, nextStarted(incomplete));
        assertTrue(incomplete.isFinishing());

        saveUser("NO");
        MainAppScreenActivity main = Robolectric.buildActivity(MainAppScreenActivity.class).setup().get();
        assertNull(nextStarted(main));
        assertFalse(main.getSupportActionBar().isShowing());
        Map<String, String> post = post("OpenMainApp");
        assertEquals("356938035643809", post.get("imeiSim1"));

        click(main, R.id.btnUserInfo);
        assertStarted(UserDataEntryScreenActivity.class, nextStarted(main));
    }

    @Test
    public void recordingStartsAndFindsIncidentCounty() throws Exception {
        MainAppScreenActivity main = start(32.95, -96.85, true);

        assertTrue(main.getIfRecording());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnMain).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnStop).getVisibility());
        // The recording goes to Download under a name stamped with getDateTime's filenamedt value.
        assertTrue(shadowOf(main.objRecorder.recorder).getOutputPath().matches(".*/Download/BrineVik-[-_0-9]+\\.m4a"));
        // In the test attorney data, 32.95, -96.85 falls in zip 75001 of SAMPLE county, while
        // 33.05 gives 75002.
        assertEquals("SAMPLE", main.strIncCounty);
        assertEquals("TX", main.strIncState);
        assertEquals("75001", main.strIncZip);
    }

    @Test
    public void stopAsksThenTextsPostsSavesAndMailsTheAttorney() throws Exception {
        MainAppScreenActivity main = start(33.05, -96.85, true);
        click(main, R.id.btnStop);
        // Declining the stop dialog keeps the recording going.
        press(dialog("STOP RECORDING"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.getIfRecording());

        click(main, R.id.btnStop);
        press(dialog("STOP RECORDING"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(main.getIfRecording());

        ShadowSmsManager.TextSmsParams sms = sms();
        // The saved firm ID is "NO", so the text goes to the phone of the attorney found by
        // location, firm 100000000001.
        assertEquals("5550100001", sms.getDestinationAddress());
        assertEquals("BrineVik SMS: Name: Jane Doe Phone: 5550001111 County: SAMPLE State: TX. Contact ASAP!", sms.getText());

        Map<String, String> post = post("DuiIncident");
        assertEquals("100000000001", post.get("strAttnyName"));
        assertEquals("75002", post.get("strIncZip"));
        assertEquals("33.05", post.get("strUserLat"));
        assertEquals("5550009999", post.get("phoneNumberSim1"));

        UserInfoDbHelper db = new UserInfoDbHelper(app);
        // The incident row is written off the main thread, so the test waits for it; column 1
        // holds today's date and column 3 the attorney's firm ID.
        waitFor(() -> db.qryIncRecord().getCount() == 1);
        Cursor record = db.qryIncRecord();
        record.moveToFirst();
        assertEquals(new InfoCord().getDateTime().get("date"), record.getString(1));
        assertEquals("100000000001", record.getString(3));
        record.close();

        Intent[] chooser = new Intent[1];
        // Other activity starts may come before the chooser, so they are consumed until a chooser
        // intent appears.
        waitFor(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        Intent email = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"ann@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("County SAMPLE State TX"));
        Uri attachment = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment must be the very file the recorder wrote.
        assertEquals(shadowOf(main.objRecorder.recorder).getOutputPath(), attachment.getPath());
    }

    @Test
    public void incidentOutsideEveryZipBoxSendsCoordinates() throws Exception {
        // 40.5 lies outside every zip box, so the county is "None" and the text carries
        // coordinates; onClickbtnStop is called directly, with no confirmation dialog.
        MainAppScreenActivity main = start(40.5, -96.85, true);
        assertEquals("None", main.strIncCounty);
        main.onClickbtnStop();

        assertEquals("BrineVik SMS: Name: Jane Doe Phone: 5550001111 Latitude: 40.5 Longitude: -96.85. Contact ASAP!",
                sms().getText());
        assertEquals("5550100001", sms().getDestinationAddress());
    }

    @Test
    public void startWithoutLocationPermissionLeavesThePlaceUnknownAndThrowsNothing() throws Exception {
        shadowOf(app).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected, and the old handler is restored in
        // finally so that later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            MainAppScreenActivity noLocation = open(32.95, -96.85, true);
            click(noLocation, R.id.btnMain);
            noLocation.onClickbtnStop();
            assertEquals("", noLocation.strIncCounty);
            assertEquals(Collections.emptyList(), thrown);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void autoStopAfterThirtyMinutesInProductionAndOneInDevelopment() throws Exception {
        MainAppScreenActivity prod = start(32.95, -96.85, true);
        // idleFor advances Robolectric's clock: at 29 minutes the recording is still running, and
        // one more minute stops it and sends the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertTrue(prod.getIfRecording());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(prod.getIfRecording());
        sms();

        MainAppScreenActivity dev = start(32.95, -96.85, false);
        // With blnProd false, 61 s is enough for the auto stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(dev.getIfRecording());
    }
}
