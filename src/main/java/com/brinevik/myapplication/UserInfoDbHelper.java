package com.brinevik.myapplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Class Overview...
 * SQLite database for local storage of data used in the app...
 *
 */
public class UserInfoDbHelper extends SQLiteAssetHelper {
    /**
     * SQLiteAssetHelper copies this file from the app's assets on first open, so the UserInfo and
     * IncRecord tables come from that file, not from code here.
     */
    private static final String DB_NAME = "BrineVikUserInfo.db";
    private static final int DB_VERSION = 1;

    public UserInfoDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Query the db and gather all the data assoicated with the user
     * @return
     */
    public Cursor qryUserinfo() {
        SQLiteDatabase db = getReadableDatabase();
        return db.query("UserInfo",
                new String[]{
                        "_id",
                        "name",
                        "mobile",
                        "phone",
                        "addr",
                        "city",
                        "state",
                        "zip",
                        "email",
                        "firmid"},
                null,
                null,
                null,
                null,
                null);
    }//end qryUserinfo

    /**
     * In the _id=1 entity save all the data that the user entered
     * @param strName
     * @param strPhone
     * @param strAddr
     * @param strCity
     * @param strState
     * @param strZip
     */
    public void addUserInfo(String strName, String strPhone, String strAddr,
                            String strCity, String strState, String strZip, String strFirmSelect){

        // The 6 is only an initial capacity; seven values are put and the map grows to fit.
        ContentValues values = new ContentValues(6);

        values.put("name", strName);
        // The box phone goes into the "phone" column; "mobile" and "email" are read by qryUserinfo
        // but never written here.
        values.put("phone", strPhone);
        values.put("addr", strAddr);
        values.put("city", strCity);
        values.put("state", strState);
        values.put("zip", strZip);
        values.put("firmid", strFirmSelect);

        SQLiteDatabase db = getWritableDatabase();
        // This updates row _id=1 and never inserts, so if that row is missing from the asset file,
        // nothing is saved.
        db.update("UserInfo", values, "_id=1", null);
    }

    /**
     * Reset all values to empty
     */
    public void qryDeleteUserInfo(){
        // Clearing writes empty strings, not nulls, so callers that test with equals("") see a
        // cleared record as empty.
        ContentValues values = new ContentValues(6);

        values.put("name", "");
        values.put("phone", "");
        values.put("addr", "");
        values.put("city", "");
        values.put("state", "");
        values.put("zip", "");
        values.put("firmid", "");

        SQLiteDatabase db = getWritableDatabase();
        db.update("UserInfo", values, "_id=1", null);
    }

    //Add an incident record.
    public void addIncRecord(String strDate, String strTime, String strAttnyId,
                             String strLat, String strLon){

        ContentValues values = new ContentValues(6);

        values.put("date", strDate);
        values.put("time", strTime);
        values.put("attnyid", strAttnyId);
        values.put("lat", strLat);
        values.put("lon", strLon);

        SQLiteDatabase db = getWritableDatabase();
        // "name" is the null-column hack: if values were empty, SQLite would insert a row with
        // that column NULL, so IncRecord must have a "name" column for that case.
        db.insert("IncRecord", "name", values);
    }

    //Query the saved instances to present in the incident record viewer
    public Cursor qryIncRecord(){
        SQLiteDatabase db = getReadableDatabase();
        return db.query("IncRecord",
                new String[]{
                        "_id",
                        "date",
                        "time",
                        "attnyid",
                        "lat",
                        "lon"},
                null,
                null,
                null,
                null,
                null);
    }
}//end UserInfoDbHelper.java
