package com.brinevik.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.LinkedList;

/**
 * Requests the app's runtime permissions one at a time on behalf of an activity.
 */
public class PermCheckAllow {

    Activity activity;
    /**
     * Every request uses this same code, so a result cannot tell which permission it answers.
     */
    public static final int MY_PERMISSIONS_REQUEST = 0;

    // Only one request can be pending at a time, so the permissions that come up meanwhile wait
    // here and are asked in turn as each result arrives.
    private String strPending = null;
    private final LinkedList<String> lstWaiting = new LinkedList<String>();

    public PermCheckAllow(Activity activity){
        this.activity = activity;
    }

    /**
     * Checks and requests one permission at construction time.
     */
    public PermCheckAllow(Activity activity, String perm){
        this.activity = activity;

        // Check for specific permission
        CheckSpecificPerm(perm);
    }

    // This method can be used if a method needs to check if a permission is set.
    public void CheckPerms(){

        // Check each permission is set.

        Thread threadCheckPermWrite = new Thread(new Runnable() {
            public void run() {
                CheckPerm("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        });
        threadCheckPermWrite.start();

        Thread threadCheckPermRecord = new Thread(new Runnable() {
            public void run() {
                CheckPerm("android.permission.RECORD_AUDIO");
            }
        });
        threadCheckPermRecord.start();

        Thread threadCheckPermSendSMS = new Thread(new Runnable() {
            public void run() {
                CheckPerm("android.permission.SEND_SMS");
            }
        });
        threadCheckPermSendSMS.start();

        Thread threadCheckPermGPS = new Thread(new Runnable() {
            public void run() {
                CheckPerm("android.permission.ACCESS_FINE_LOCATION");
            }
        });
        threadCheckPermGPS.start();

        Thread threadCheckPermInternet = new Thread(new Runnable() {
            public void run() {
                // INTERNET is a normal permission, so it is usually granted at install and no
                // request is made.
                CheckPerm("android.permission.INTERNET");
            }
        });
        threadCheckPermInternet.start();

        Thread threadCheckPermPhoneState = new Thread(new Runnable() {
            public void run() {
                CheckPerm("android.permission.READ_PHONE_STATE");
            }
        });
        threadCheckPermPhoneState.start();

    }

    // Create a new method to check if a specific permission is set
    // if not then prompt the user to set it.
    private void CheckSpecificPerm(String permission){

        // Request the permission if it is missing.
        if (ContextCompat.checkSelfPermission(activity, permission)!=PackageManager.PERMISSION_GRANTED ){

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // The warning shown at the earlier denial gave the reason; ask again.
                ActivityCompat.requestPermissions(this.activity,
                        new String[]{permission},
                        MY_PERMISSIONS_REQUEST);

            } else {

                // No explanation needed, request the permission.
                ActivityCompat.requestPermissions(this.activity,
                        new String[]{permission},
                        MY_PERMISSIONS_REQUEST);

            }

        }
    }

    // Create a new method to check if a permission is set
    // if not then prompt the user to set it.
    private synchronized void CheckPerm(String permission){
        if (strPending != null) {
            if (!strPending.equals(permission) && !lstWaiting.contains(permission)) {
                lstWaiting.add(permission);
            }
            return;
        }

        // Request the permission if it is missing.
        if (ContextCompat.checkSelfPermission(activity, permission)!=PackageManager.PERMISSION_GRANTED ){
            strPending = permission;

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // The warning shown at the earlier denial gave the reason; ask again.
                ActivityCompat.requestPermissions(this.activity,
                        new String[]{permission},
                        MY_PERMISSIONS_REQUEST);

            } else {

                // No explanation needed, request the permission.
                ActivityCompat.requestPermissions(this.activity,
                        new String[]{permission},
                        MY_PERMISSIONS_REQUEST);

            }

        }
    }

    // This method is called if any of the permissions are denied.
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The pending request is answered: ask the next waiting permission that is still missing.
        synchronized (this) {
            strPending = null;
            while (strPending == null && !lstWaiting.isEmpty()) {
                CheckPerm(lstWaiting.removeFirst());
            }
        }

        switch (requestCode) {
            // Only the first entry of grantResults is checked, since each request carries a single
            // permission.
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // An empty result array means the request was cancelled and falls through to
                    // the warning dialog.
                    return;
                }

                // Permission denied: tell the user the app needs it.

                // This is the pop up alert settings
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle("PERMISSION IS REQUIRED FOR THIS APP");
                builder.setMessage("All permissions are required for the apps automated use." +
                        "If any of them are denied the app will not work!");

                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {

                            }
                        });

                AlertDialog alert = builder.create();
                // Must run on the UI thread with a live activity.
                alert.show();

                return;
            }
        }
    }
}
