package com.brinevik.myapplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
 * Main screen: starts a microphone recording, works out where the incident happened, and on stop
 * notifies the attorney by SMS and email, posts telemetry and stores an incident record.
 */
public class MainAppScreenActivity extends AppCompatActivity {

    private LocationManager locationManager = null;

    /**
     * Boxed Boolean compared with == against Boolean.TRUE/FALSE below; that holds only while
     * values come from autoboxing or the Boolean constants.
     */
    Boolean blnRecording = false;

    // Defind if its prod or dev environment
    Boolean blnProd = ProdDevSet.blnProd;

    // Defind the directory to save the audio recordings
    private static String RECORD_DIR = "/Download/";

    // Set the class for the voice recorder
    Recorder objRecorder = new Recorder();

    /**
     * Written from the location thread; the lookup waits for that thread, and stop waits for the
     * lookup before the SMS, email and post threads read it.
     */
    private String strUserLat = "";
    private String strUserLon = "";

    // Get and set an array for user info
    private String[] strUserInfo = new String [9]; // DEV: Change array size if needed.

    // Get and set an array for attorney info
    private String[] strAttorneyInfo = new String [15]; // DEV: Change array size if needed.

    /**
     * Static, so the name set when recording starts is the one sendMail attaches after stop; a new
     * start overwrites it.
     */
    private static String RECORD_NAME = "";

    // These will be the store the values for the exact location
    // of the incident.  This is called by the get state and county
    // method
    String strIncZip = "";
    String strIncPriCity = "";
    String strIncState = "";
    String strIncCounty = "";

    // The location thread and the incident lookup thread, joined by the code that reads their fields.
    private Thread threadGetLocation = null;
    private Thread threadStateAndCounty = null;

    /**
     * Shared by the UI thread and every worker thread started below.
     */
    final InfoCord objInfo = new InfoCord();

    // Method to hide the main button and show the stop button
    public void makeVisible(View v){

        View mainApp = findViewById(R.id.btnMain);
        mainApp.setVisibility(View.INVISIBLE);

        View stopApp = findViewById(R.id.btnStop);
        stopApp.setVisibility(View.VISIBLE);
    }

    // Method to make the elemente in-visible
    public void makeInVisible(){

        View stopApp = findViewById(R.id.btnStop);
        stopApp.setVisibility(View.INVISIBLE);

        View userInfoApp = findViewById(R.id.btnUserInfo);
        userInfoApp.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Setup onCreate
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById is used in the button handlers.
        setContentView(R.layout.activity_main_app_screen);

        // Get user information
        strUserInfo = objInfo.getUserInfo(this);

        // Make sure all user data was entered
        verifyUserData();


        // hide the actionbar
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null when the theme has no action bar, which would throw
        // here.
        actionBar.hide();

        // setup location manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Lifts StrictMode limits so network or disk calls made on the main thread do not throw.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Location is read off the UI thread; strUserLat/strUserLon stay "" until it finishes.
        threadGetLocation = new Thread(new Runnable() {
            public void run() {
                // Get the latitude/logitude
                getLocation();
            }
        });
        threadGetLocation.start();

        // Read once on the UI thread so the worker only sees a final local.
        final String strImeiTemp = objInfo.getDeviceIdFromSim(this);

        // Setup a new thread to send the app-open telemetry
        Thread threadSendPostOpen = new Thread(new Runnable() {
            public void run() {
                objInfo.sendPostDataTelemetry("OpenMainApp", strImeiTemp, "", "");
            }
        });
        threadSendPostOpen.start();


    }


    // Open user data entry screen
    // Opens if bad user info
    public void openUserDataBadUserInfo(){
        Intent intent = new Intent(this, UserDataEntryScreenActivity.class);
        startActivity(intent);

        finish();
    }

    // Open user data entry screen
    public void openUserData(View v){
        Intent intent = new Intent(this, UserDataEntryScreenActivity.class);
        startActivity(intent);

        finish();
    }

    // This runs when the user presses the
    // arrested button on the main screen
    public void onClickbtnMain(View v){

        // Ignores presses while a recording is running, so only one recording starts at a time.
        if(blnRecording == Boolean.FALSE){

            // Name is fixed before recording starts, because sendMail rebuilds the same path from
            // it.
            RECORD_NAME = setRecordingName();

            // Get the boolean value about the if the recording.
            blnRecording = objRecorder.startRecord(blnRecording, RECORD_DIR, RECORD_NAME);

            // Hide the main button and show the stop button
            makeVisible(v);

            // Auto stop the recording after 30min
            AutoStopRecord();

            // getStateAndCounty waits for getLocation, then parses strUserLat/strUserLon as numbers;
            // with "No Perm" or "No location data" the incident place stays unknown.
            threadStateAndCounty = new Thread(new Runnable() {
                public void run() {
                    // Get the state and county of the incident
                    getStateAndCounty();
                }
            });
            threadStateAndCounty.start();

        }
    }

    // This runs when the user presses the
    // stop recording button on the main screen
    public void onClickbtnStop(){

        // Get IMEI from 1 sim
        final String strSimImei = objInfo.getDeviceIdFromSim(this);
        // Read before the threads start so each Runnable captures final values.
        final String strSimPhone = objInfo.getPhoneNumberFromSim(this);
        final String strSimNetOp = objInfo.getNetOperatorFromSim(this);

        // Only acts once; a second call after stop (timer or dialog) sees false and does nothing.
        if(blnRecording == Boolean.TRUE) {
            //stop recording of parallel voice
            blnRecording = objRecorder.stopRecord(blnRecording);

            // Needs strIncState/strIncCounty from getStateAndCounty, so wait for the lookup first.
            try {
                threadStateAndCounty.join();
            } catch (InterruptedException e) {
                Log.e("MainAppScreen", "Interrupted waiting for the incident lookup");
            }
            strAttorneyInfo = objInfo.setAttnyStringValues(strIncState,strIncCounty,strUserInfo[8],strUserInfo[5],this);

            makeInVisible();

            // setup a new threat for sending SMS message
            // Send a SMS message to the attorney
            Thread threadSendSMS = new Thread(new Runnable() {
                public void run() {
                    // The thread needs a Looper because sendSMSMessage shows Toasts; the loop is quit
                    // once the Toast's long duration (3.5 s) is over, so this thread ends.
                    Looper.prepare();
                    sendSMSMessage();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Looper.myLooper().quit();
                        }
                    }, 5000);
                    Looper.loop();
                }
            });
            threadSendSMS.start();

            // Setup a new thread to send the incident data
            Thread threadSendPost = new Thread(new Runnable() {
                public void run() {
                    // call the send post method
                    objInfo.sendPostDataVer2(
                            "DuiIncident",//requestType
                            strAttorneyInfo[0],//strAttnyName
                            strUserInfo[0],//strName
                            strUserInfo[1],//strDOB
                            strUserInfo[2],//strPhone
                            strUserInfo[5],//strState
                            strUserLat,//strUserLat
                            strUserLon, //strUserLon
                            strIncZip, //strIncZip
                            strIncPriCity, //strIncPriCity
                            strIncCounty, //strIncCounty
                            strIncState, //strIncState
                            strSimImei, //imeiSim1
                            strSimPhone, //phoneNumberSim1
                            strSimNetOp); //networkOperatorSim1
                }
            });
            threadSendPost.start();

            // Setup a new thread to save the incident record
            Thread threadSaveIncRecord = new Thread(new Runnable() {
                public void run() {
                    saveIncedentRecord();
                }
            });
            threadSaveIncRecord.start();

            // setup a new thread to send email message
            Thread threadSendMail = new Thread(new Runnable() {
                public void run() {
                    sendMail();
                }
            });
            threadSendMail.start();

        }
    }

    // This method sets the format of the SMS message.
    public String makeSmsMessage(String strUserName, String strUserPhone,String strIncCounty,String strIncState,String strUserLat, String strUserLon){

        String strMsg = "";

        // "None" is the marker getStateAndCounty writes when a zip row does not contain the point;
        // then raw coordinates are sent instead of county and state.
        if(strIncCounty.equals("None") || strIncState.equals("None")){
            strMsg = String.format("BrineVik SMS: Name: %s Phone: %s " +
                            "Latitude: %s Longitude: %s. Contact ASAP!", strUserName,strUserPhone,strUserLat,strUserLon);
        }

        else{
            strMsg = String.format("BrineVik SMS: Name: %s Phone: %s " +
                            "County: %s State: %s. Contact ASAP!", strUserName,strUserPhone, strIncCounty, strIncState);
        }

        return strMsg;
    }

    // This method sets the format of the email message
    public String makeEmailMessage(String strUserName, String strUserPhone, String strUserAddr, String strUserCity, String strUserState, String strUserZip, String strIncCounty, String strIncState, String strUserLat, String strUserLon){
        String strMsg = "";

        // Same "None" rule as makeSmsMessage; lat/long are placed in the link unencoded.
        if(strIncCounty.equals("None") || strIncState.equals("None")) {

            strMsg = String.format("Hello this is %s. I have been arrested for a DUI, " +
                            "my phone number is %s and my address is %s %s ,%s %s." +
                            "  Please contact me ASAP. Thanks.\n\nPS:  Attached you will find a audio recording of the incident.\n\n" +
                            "Approximate DUI Location: http://www.latlong.net/c/?lat=%s&long=%s" +
                            " \n\nSent By: BrineVik",
                    strUserName, strUserPhone, strUserAddr, strUserCity, strUserState, strUserZip, strUserLat,strUserLon);

        }

        else {

            strMsg = String.format("Hello this is %s. I have been arrested for a DUI, " +
                            "my phone number is %s and my address is %s %s ,%s %s." +
                            "  Please contact me ASAP. Thanks.\n\nPS:  Attached you will find a audio recording of the incident.\n\n" +
                            "Approximate DUI Location: County %s State %s http://www.latlong.net/c/?lat=%s&long=%s" +
                            " \n\nSent By: BrineVik",
                    strUserName, strUserPhone, strUserAddr, strUserCity, strUserState, strUserZip,
                    strIncCounty, strIncState, strUserLat,strUserLon);

        }

        return strMsg;
    }

    // This runs when the recording is stopped. This method sends a SMS message
    // to the attorney.
    public void sendSMSMessage() {

        Log.i("Send SMS", "");
        // Index 3 of the attorney array is used as the SMS number and index 9 as the email
        // address.
        String phoneNo = strAttorneyInfo[3];
        String message = makeSmsMessage(strUserInfo[0], strUserInfo[2], strIncCounty, strIncState, strUserLat,strUserLon);

        try {
            SmsManager smsManager = SmsManager.getDefault();
            // The message is sent as one part; a text too long for a single SMS may fail.
            smsManager.sendTextMessage(phoneNo, null, message, null, null);
            Toast.makeText(getApplicationContext(), "SMS sent.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "SMS faild, please try again.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    // This runs when the recording is stopped. This method sends a email of the
    // parallel voice recording to the attorney.
    public void sendMail() {

        // This is the address that should receive the message.
        String address = strAttorneyInfo[9];
        String subject = "BrineVik DUI Attorney Request";

        // Build the message body from the user and incident info.
        String message = makeEmailMessage(strUserInfo[0],strUserInfo[2],strUserInfo[3],strUserInfo[4],strUserInfo[5],strUserInfo[6],strIncCounty,strIncState,strUserLat,strUserLon);

        // This is the location of the attachment file
        String filePath=RECORD_DIR+RECORD_NAME;

        try {

            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            email.putExtra(Intent.EXTRA_TEXT, message);
            email.setType("message/rfc822");
            // Lets the chosen mail app read the attached file URI.
            email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            // Copy loop stops on read() returning 0 or -1; any failure is only logged and the
            // attachment step continues.
            try {
                InputStream in = getAssets().open(filePath);
                OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), filePath));

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0)
                    out.write(buf, 0, len);
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                // Log.e with a null message (exceptions without one) throws, which falls to the
                // outer Throwable catch.
                Log.e("", e.getMessage());
            }
            // Attachment points at the external-storage copy of the recording.
            Uri path = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filePath));
            email.putExtra(Intent.EXTRA_STREAM, path);
            startActivity(Intent.createChooser(email, "Sending email..."));

        } catch(final Throwable t) {
            // sendMail runs on a worker thread, so the Toast is shown on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MainAppScreenActivity.this, "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    // This runs when the user presses the closed button on the
    // main screen
    public void closeApp(View v){

        // Kill the app and clear memory
        finish();
        // Kills the whole process right after finish, so background threads still sending are
        // stopped too.
        System.exit(0);

    }

    // This  method sets a pop up alert:
    // when a user presses stop recording.
    public void setPopYorNStopRecord(View v){

        // This is the pop up alert settings
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("STOP RECORDING");
        builder.setMessage("Are you sure you want to stop recording?");

        builder.setPositiveButton("YES",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        onClickbtnStop();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }});

        AlertDialog alert = builder.create();
        alert.show();
    }

    // Verify that the user inputted all the user
    // data in the setup screen.
    public void verifyUserData() {

        // Any empty field among indexes 0 and 2-6 sends the user to data entry; index 1 is not
        // checked. A null entry throws instead.
        if (strUserInfo[0].equals("")){
            openUserDataBadUserInfo();
        }

        else if (strUserInfo[2].equals("")){
            openUserDataBadUserInfo();
        }

        else if (strUserInfo[3].equals("")){
            openUserDataBadUserInfo();
        }

        else if (strUserInfo[4].equals("")){
            openUserDataBadUserInfo();
        }

        else if (strUserInfo[5].equals("")){
            openUserDataBadUserInfo();
        }

        else if (strUserInfo[6].equals("")){
            openUserDataBadUserInfo();
        }


    }

    // Save a new incident record in the db
    public void saveIncedentRecord(){
        // getDateTime is called twice, so date and time come from two reads and can differ across
        // a midnight boundary.
        objInfo.getUserInfoDb(this).addIncRecord(objInfo.getDateTime().get("date"),objInfo.getDateTime().get("time"),
                strAttorneyInfo[0],strUserLat,strUserLon);
    }


    protected String provider;
    public void getLocation(){

        Criteria c = new Criteria();
        // enabledOnly=false can return a provider that is switched off; its last known location
        // may be null or stale.
        provider = locationManager.getBestProvider(c, false);
        if (checkPermission("android.permission.ACCESS_FINE_LOCATION", android.os.Process.myPid(), android.os.Process.myUid())==PackageManager.PERMISSION_GRANTED) {

            Location loc = locationManager.getLastKnownLocation(provider);

            if(loc!=null) {
                onLocationChanged(loc);
            }

            else{

                // These marker strings are not numbers; getStateAndCounty cannot parse them.
                strUserLat = "No location data";
                strUserLon = "No location data";

            }

        }
        else {

            strUserLat = "No Perm";
            strUserLon = "No Perm";
        }
    }

    public void onLocationChanged(Location location) {
        // Initialize the location fields
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        strUserLat = String.valueOf(lat);
        strUserLon = String.valueOf(lng);

    }


    // Get if the recorder is running
    public Boolean getIfRecording(){
        return blnRecording;
    }


    // Auto stop the recording after 30min
    public void AutoStopRecord(){

        long lngTimer = 0;

        // Prod waits 1,800,000 ms (30 min), dev 60,000 ms (1 min), ticking every 1000 ms.
        if (blnProd == Boolean.TRUE){
            lngTimer = 1800000;// set to 30min (1000 * 60 * 30) this equals 30min milliseconds to min = 1800000
        }
        else if(blnProd == Boolean.FALSE){
            lngTimer = 60000;// set to 1min (1000 * 60 * 1) this equals 1-min milliseconds = 60000
        }

        // The timer is not kept, so it cannot be cancelled; onFinish still checks the recording
        // flag so a manual stop is not repeated.
        CountDownTimer ctdown = new CountDownTimer(lngTimer, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                    if(getIfRecording() == Boolean.TRUE) {
                        onClickbtnStop();
                    }

            }
        };

        ctdown.start();
    }

    public String setRecordingName(){
        // Below code will add the date and time to the filename automatically
        String strRecName = String.format("BrineVik-%s.m4a",objInfo.getDateTime().get("filenamedt"));

        return strRecName;
    }

    private void getStateAndCounty(){
        // Waits for getLocation; "No Perm" or "No location data" leave the incident place unknown.
        BigDecimal bdUserLat;
        BigDecimal bdUserLon;
        try {
            threadGetLocation.join();
            bdUserLat = new BigDecimal(strUserLat);
            bdUserLon = new BigDecimal(strUserLon);
        } catch (InterruptedException | NumberFormatException e) {
            Log.e("MainAppScreen", "No incident location: " + e);
            return;
        }
        Cursor curZipDbInfo = objInfo.getAttnyInfoDb(this).qryAllzipDb();

        // Set cursor on first record of the query
        curZipDbInfo.moveToFirst();

        // Run a while loop over the zip records of the
        // attorney data base
        while (curZipDbInfo.isAfterLast() == false) {

            // Set the fields retrieved from the attorney data base
            String strGeoZip = curZipDbInfo.getString(0);
            String strGeoPriCity = curZipDbInfo.getString(1);
            String strGeoState = curZipDbInfo.getString(2);
            String strGeoCounty = curZipDbInfo.getString(3);
            String strGeoLatmin = curZipDbInfo.getString(4);
            String strGeoLatmax = curZipDbInfo.getString(5);
            String strGeoLonmin = curZipDbInfo.getString(6);
            String strGeoLonmax = curZipDbInfo.getString(7);


            // Rows with unparsable bounds are skipped silently by the empty catch.
            try {
                BigDecimal bdLatMin = new BigDecimal(strGeoLatmin);
                BigDecimal bdLatMax = new BigDecimal(strGeoLatmax);
                BigDecimal bdLonMin = new BigDecimal(strGeoLonmin);
                BigDecimal bdLonMax = new BigDecimal(strGeoLonmax);

                // Bounds are exclusive: a point exactly on a min or max edge matches no row.
                if (bdUserLat.compareTo(bdLatMin) == 1 && bdUserLat.compareTo(bdLatMax) == -1) {

                    if (bdUserLon.compareTo(bdLonMin) == 1) {

                        if (bdUserLon.compareTo(bdLonMax) == -1) {

                            strIncZip = strGeoZip;
                            strIncPriCity = strGeoPriCity;
                            strIncCounty = strGeoCounty;
                            strIncState = strGeoState;
                            break;

                        }
                    }
                }

                else{
                    // Any non-matching row sets "None", but a later match overwrites it and
                    // breaks; with no match at all the values end as "None" only if the last row
                    // failed on latitude.
                    strIncCounty = "None";
                    strIncState = "None";
                }
            }

            catch (Exception excp){
            }

            // Continue to the execute the query until
            // there are no more query fields. ie. the last row of the query
            curZipDbInfo.moveToNext();
        }

        // Close the cursor, then the attorney database helper it came from.
        curZipDbInfo.close();
        objInfo.getAttnyInfoDb(this).close();
    }
}
