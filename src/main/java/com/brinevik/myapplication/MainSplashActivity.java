package com.brinevik.myapplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Launch screen: checks permissions and GPS, loads user data, and allows the main screen once per
 * calendar day in production.
 */
public class MainSplashActivity extends AppCompatActivity {

    // Get if app is running in production
    Boolean blnProd = ProdDevSet.blnProd;

    // Get and set an array for user info
    private String[] strUserInfo = new String [9]; // DEV: Change array size if needed.
    private String strDate = "";
    private String strLastIncDate = "";

    final InfoCord objInfo = new InfoCord();
    /**
     * Captured once per instance; used to request permissions again on start only from API 23 up.
     */
    final int SDK_INT = Build.VERSION.SDK_INT;
    /**
     * Built during field initialization with this activity, before onCreate runs.
     */
    final PermCheckAllow objPerm = new PermCheckAllow(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Setup onCreate
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_splash);

        // Make sure end-user has assign permissions.
        Thread threadCheckPerm = new Thread(new Runnable() {
            public void run() {
                objPerm.CheckPerms();
            }
        });
        threadCheckPerm.start();

        // Make sure GPS is on.
        LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location alone still shows the prompt.
        boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Check if enabled and if not send user to the GSP settings
        if (!enabled) {
            showGPSDisabledAlertToUser();
        }

        // Get user information
        strUserInfo = objInfo.getUserInfo(this);

        // Send the todays date and the last incident date.
        setLastIncDateAndTodayDate();

        // hide the actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // If its NOT production show the demo button
        if (blnProd == Boolean.FALSE){
            View btnDemoAttnyIntro = findViewById(R.id.btnDemoAttnyOpen);
            btnDemoAttnyIntro.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {// Verify user information on start and click of start button.
        // Super start
        super.onStart();

        // Verify user data was entered
        verifyUserData();

        // Make sure end-user has assign update permission.
        if (SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Thread threadCheckPerm = new Thread(new Runnable() {
                public void run() {
                    objPerm.CheckPerms();
                }
            });
            threadCheckPerm.start();
        }
    }

    // The framework hands permission results to the activity, on the requesting thread when it
    // cancels a request; PermCheckAllow shows the warning on the UI thread.
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        runOnUiThread(new Runnable() {
            public void run() {
                objPerm.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });
    }

    public void setLastIncDateAndTodayDate(){

        // Get todays date
        strDate = objInfo.getDateTime().get("date");

        // Query the incident records; the last one gives the last incident date.
        Cursor curIncInfo = objInfo.getUserInfoDb(this).qryIncRecord();

        // Set cursor on first record of the query
        curIncInfo.moveToFirst();

        // Run a while loop over the incident records
        while (curIncInfo.isAfterLast() == false) {

            // Set the date of the incident record
            strLastIncDate = curIncInfo.getString(1);

            // Continue to the execute the query until
            // there are no more query fields. ie. the last row of the query
            curIncInfo.moveToNext();
        }

        // Close the cursor and the user info DB
        curIncInfo.close();
        objInfo.getUserInfoDb(this).close();
    }

    // This method is called when the user presses the main app button
    public void openMainApp(View v){

        // If production then check  if there is already an entry for today
        if(blnProd == Boolean.TRUE){
            // Compares date strings; a record saved today blocks opening the main screen again
            // until the date string changes.
            if(!strDate.equals(strLastIncDate)){

                Intent intent = new Intent(this, MainAppScreenActivity.class);
                startActivity(intent);

                finish();
            }

            else{
               setPopOk();
            }
        }

        else {

            Intent intent = new Intent(this, MainAppScreenActivity.class);
            startActivity(intent);

            finish();
        }
    }

    // This method is called when the user presses the attorney info button
    public void openDemoAttny(View v){
        Intent intent = new Intent(this, DemoAttnyActivity.class);
        startActivity(intent);
    }

    // This method verifies that the user has entered their info
    // and if not open the user data entry screen
    public void verifyUserData() {
        if (strUserInfo[0].equals("")){
            openUserData();
        }

        else if (strUserInfo[2].equals("")){
            openUserData();
        }

        else if (strUserInfo[3].equals("")){
            openUserData();
        }

        else if (strUserInfo[4].equals("")){
            openUserData();
        }

        else if (strUserInfo[5].equals("")){
            openUserData();
        }

        else if (strUserInfo[6].equals("")){
            openUserData();
        }
    }

    public void openUserData(){
        Intent intent = new Intent(this, UserDataEntryScreenActivity.class);
        startActivity(intent);

        finish();
    }

    // This  method sets a pop up alert:
    // when the app was already used today.
    public void setPopOk(){

        // This is the pop up alert settings
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ALREADY USED TODAY");
        builder.setMessage("This app can only be used one time in a calendar day.");

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // Opens the directions page in the browser.
    public void getDirections(View v){

        // This method calls browser and sends the url as a intent
        Uri uri = Uri.parse("http://www.example-app.example/pdirdis/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    // This method is called if GPS is disabled
    // It will prompt the user to enable GPS then send them to the settings
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage("GPS is disabled on your device. This app requires it.  Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Enable GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Stop the activity
                        finish();
                        dialog.cancel();

                    }
                });

        // Not cancelable, so the user must choose Enable or Cancel; Cancel closes the splash
        // screen.
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

}
