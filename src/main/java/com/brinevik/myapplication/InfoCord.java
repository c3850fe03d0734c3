/*
 * Gathers the data the screens use and send: the saved user row as nine strings, the date and time
 * in three formats, SIM values from the telephony service, an attorney row picked by a chain of
 * fallback queries, and form posts to a server. Both database helpers are created on first request
 * and then kept by the instance, and each query method closes its cursor before returning. Every
 * public post method passes alternating names and values to sendPost, which encodes them and reads
 * the server address from a system property on each call, so a test can redirect posts before they
 * are sent.
 */
package com.brinevik.myapplication;

import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Coordinates the app's data: the two databases, the phone's SIM values, the date and time, the
 * attorney choice and the posts to the app's server.
 */
public class InfoCord {

    // The server's address; set the system property to point the app at another server.
    public final static String strServerSetting = "brinevik.server";
    /**
     * Fallback address that sendPost uses whenever the strServerSetting system property is unset.
     */
    public final static String strServerDefault = "http://www.example-app.example/";

    /**
     * Null until the matching getter first runs; nothing in this class closes either helper.
     */
    private UserInfoDbHelper dbUserInfo = null;
    private AttnyInfoDbHelper dbAttnyInfo = null;

    /**
     * Synchronized so that two threads asking at once cannot both construct a helper; once it
     * exists, the context passed on later calls is ignored.
     */
    public synchronized UserInfoDbHelper getUserInfoDb(Context context) {
        if (dbUserInfo == null) {
            dbUserInfo = new UserInfoDbHelper(context);
        }
        return dbUserInfo;
    }

    public synchronized AttnyInfoDbHelper getAttnyInfoDb(Context context) {
        if (dbAttnyInfo == null) {
            dbAttnyInfo = new AttnyInfoDbHelper(context);
        }
        return dbAttnyInfo;
    }

    // Returns the saved user: name, mobile, phone, addr, city, state, zip, email, firmid.
    public String[] getUserInfo(Context context) {
        // Every slot starts as "" so that a caller gets empty strings rather than nulls when no
        // user is saved, which is the all-empty array DataEntryTest expects after a delete.
        String[] strUserInfo = new String[9];
        Arrays.fill(strUserInfo, "");

        Cursor curUserInfo = getUserInfoDb(context).qryUserinfo();
        if (curUserInfo.moveToFirst()) {
            for (int i = 0; i < strUserInfo.length; i++) {
                // Column 0 is skipped, so the row's columns 1 to 9 fill the nine fields in order;
                // only the first row is read.
                strUserInfo[i] = curUserInfo.getString(i + 1);
            }
        }
        curUserInfo.close();

        return strUserInfo;
    }

    // Today's date and time, and both in one form for a file name.
    public HashMap<String, String> getDateTime() {
        // One Date feeds all three formats, so the date, time and file stamp describe the same
        // instant even if a second boundary passes in between; Locale.US keeps the digits ASCII on
        // any device.
        Date dtNow = new Date();
        HashMap<String, String> mapDateTime = new HashMap<String, String>();

        mapDateTime.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dtNow));
        mapDateTime.put("time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(dtNow));
        // Dashes replace the colons, so a time of 14:05:09 gives a stamp ending "_14-05-09" that
        // is usable in a file name, such as the recording path MainScreenTest matches.
        mapDateTime.put("filenamedt", new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(dtNow));

        return mapDateTime;
    }

    public String getDeviceIdFromSim(Context context) {
        // A missing phone-state permission surfaces as SecurityException; returning "" lets the
        // posts still go out with an empty field.
        try {
            return getTelephony(context).getDeviceId();
        } catch (SecurityException e) {
            Log.e("InfoCord", "No phone state permission: " + e);
            return "";
        }
    }

    public String getPhoneNumberFromSim(Context context) {
        try {
            return getTelephony(context).getLine1Number();
        } catch (SecurityException e) {
            Log.e("InfoCord", "No phone state permission: " + e);
            return "";
        }
    }

    public String getNetOperatorFromSim(Context context) {
        // Unlike the two getters above, this one catches no SecurityException.
        return getTelephony(context).getNetworkOperatorName();
    }

    private TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Chooses the incident's attorney: the firm ID the user chose, else the prime attorney of the
     * incident's county, else of the incident's state, else any attorney in the user's state.
     */
    public String[] setAttnyStringValues(String strIncState, String strIncCounty, String strFirmId,
                                         String strUserState, Context context) {
        AttnyInfoDbHelper dbAttny = getAttnyInfoDb(context);
        Cursor curAttnyInfo;

        // The chosen firm ID wins only when qryAttnySelectVerify accepts it; otherwise the lookup
        // falls through to the location-based queries.
        if (dbAttny.qryAttnySelectVerify(strFirmId)) {
            curAttnyInfo = dbAttny.qryAttnySelect(strFirmId);
        } else {
            curAttnyInfo = dbAttny.qryAttnyinfoPrime(strIncState, strIncCounty);
            // Each fallback runs only when the previous cursor came back empty, and the empty
            // cursor is closed first so that none is left open.
            if (curAttnyInfo.getCount() == 0) {
                curAttnyInfo.close();
                curAttnyInfo = dbAttny.qryAttnyinfoPrimeNoCounty(strIncState);
            }
            if (curAttnyInfo.getCount() == 0) {
                curAttnyInfo.close();
                // The user's state is upper-cased because it is saved as typed; a saved "tx" is
                // searched as "TX".
                curAttnyInfo = dbAttny.qryAttnyinfoAnyInState(strUserState.toUpperCase());
            }
        }

        // Fifteen fields are read from columns 0 to 14 of the first row, with no column skipped;
        // if even the last query finds nothing, every field stays "".
        String[] strAttnyInfo = new String[15];
        Arrays.fill(strAttnyInfo, "");
        if (curAttnyInfo.moveToFirst()) {
            for (int i = 0; i < strAttnyInfo.length; i++) {
                strAttnyInfo[i] = curAttnyInfo.getString(i);
            }
        }
        curAttnyInfo.close();

        return strAttnyInfo;
    }

    public void sendPostDataTelemetry(String requestType, String imeiSim1, String phoneNumberSim1,
                                      String networkOperatorSim1) {
        // The keys here are the form names the server receives; MainScreenTest expects an
        // "OpenMainApp" post whose imeiSim1 holds the device ID.
        sendPost("requestType", requestType,
                "imeiSim1", imeiSim1,
                "phoneNumberSim1", phoneNumberSim1,
                "networkOperatorSim1", networkOperatorSim1);
    }

    public void sendPostDataVer2(String requestType, String strAttnyName, String strName, String strDOB,
                                 String strPhone, String strState, String strUserLat, String strUserLon,
                                 String strIncZip, String strIncPriCity, String strIncCounty,
                                 String strIncState, String imeiSim1, String phoneNumberSim1,
                                 String networkOperatorSim1) {
        // MainScreenTest reads strAttnyName, strIncZip, strUserLat and phoneNumberSim1 from the
        // "DuiIncident" post made through this method.
        sendPost("requestType", requestType,
                "strAttnyName", strAttnyName,
                "strName", strName,
                "strDOB", strDOB,
                "strPhone", strPhone,
                "strState", strState,
                "strUserLat", strUserLat,
                "strUserLon", strUserLon,
                "strIncZip", strIncZip,
                "strIncPriCity", strIncPriCity,
                "strIncCounty", strIncCounty,
                "strIncState", strIncState,
                "imeiSim1", imeiSim1,
                "phoneNumberSim1", phoneNumberSim1,
                "networkOperatorSim1", networkOperatorSim1);
    }

    public void sendPostDataAtDataEntry(String strName, String strMobile, String strPhone, String strEmail,
                                        String strAddr, String strCity, String strState, String strZip,
                                        String strFirmId, String phoneNumberSim1, String imeiSim1,
                                        String networkOperatorSim1) {
        // The request type is fixed here, unlike the telemetry and incident posts whose caller
        // supplies it.
        sendPost("requestType", "DataEntry",
                "strName", strName,
                "strMobile", strMobile,
                "strPhone", strPhone,
                "strEmail", strEmail,
                "strAddr", strAddr,
                "strCity", strCity,
                "strState", strState,
                "strZip", strZip,
                "strFirmId", strFirmId,
                "phoneNumberSim1", phoneNumberSim1,
                "imeiSim1", imeiSim1,
                "networkOperatorSim1", networkOperatorSim1);
    }

    public void sendPostDataNoStateVer2(String strState, String imeiSim1, String phoneNumberSim1,
                                        String networkOperatorSim1) {
        // DataEntryTest expects this post, with strState as typed, when the user's state has no
        // attorneys.
        sendPost("requestType", "NoState",
                "strState", strState,
                "imeiSim1", imeiSim1,
                "phoneNumberSim1", phoneNumberSim1,
                "networkOperatorSim1", networkOperatorSim1);
    }

    // Sends name and value pairs to the server as one form POST; a failure is only logged.
    private void sendPost(String... strFields) {
        // Arguments alternate name, value, name, value, so callers must pass an even count; every
        // caller in this class puts "requestType" first.
        try {
            StringBuilder sbBody = new StringBuilder();
            for (int i = 0; i < strFields.length; i += 2) {
                // A null value is sent as empty, and only values are URL-encoded, not names; for
                // example ("strName", "John Roe") becomes "strName=John+Roe", and every later pair
                // is prefixed with "&".
                String strValue = strFields[i + 1] == null ? "" : strFields[i + 1];
                sbBody.append(i == 0 ? "" : "&").append(strFields[i]).append('=')
                        .append(URLEncoder.encode(strValue, "UTF-8"));
            }
            byte[] bytBody = sbBody.toString().getBytes("UTF-8");

            // The property is read on each post rather than once, so a test can set it after this
            // object exists.
            URL url = new URL(System.getProperty(strServerSetting, strServerDefault));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Opening the output stream connects, and getResponseCode then waits for the server's
            // reply, so whichever thread calls this is held for as long as the server takes.
            OutputStream out = conn.getOutputStream();
            out.write(bytBody);
            out.close();

            // strFields[1] is the request type value, because every caller passes the requestType
            // pair first.
            Log.i("InfoCord", "Post " + strFields[1] + ": " + conn.getResponseCode());
            conn.disconnect();
        } catch (IOException e) {
            // Only IOException is caught; a failed post is logged and dropped without a retry.
            Log.e("InfoCord", "Post " + strFields[1] + " failed: " + e);
        }
    }
}
