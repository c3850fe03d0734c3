/*
 * Opens a bundled SQLite asset database through SQLiteAssetHelper and runs lookups on its
 * AttnyInfo table: prime rows for a state and county, prime rows for a state alone, every row in a
 * state, and rows for one firmid. A fixed firmid ties together a demo insert and a demo read, and
 * a dev query dumps zipDb. Each query opens a readable database and hands its Cursor to the caller
 * to close; qryAttnySelectVerify is the one method that closes its own cursor.
 */
package com.brinevik.myapplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

public class AttnyInfoDbHelper extends SQLiteAssetHelper {

    /**
     * SQLiteAssetHelper compares this number with the version stored on the device. With forced
     * upgrade on, raising it replaces the device copy with the asset file, which discards rows
     * written at runtime, such as the demo attorney.
     */
    private static final int DB_VERSION = 16;

    public AttnyInfoDbHelper(Context context) {
        super(context, "BrineVikAttnyInfo.db", null, DB_VERSION);
        // Makes any version bump overwrite the database from the asset instead of running upgrade
        // scripts.
        setForcedUpgrade();
    }

    public Cursor qryAttnyinfoPrime(String strState, String strCounty) {
        SQLiteDatabase db = getReadableDatabase();
        String strPrime = "T";
        // Only state and county are bound as arguments; the prime flag is a constant literal.
        // String.valueOf(null) yields the text "null", so a null argument matches that string
        // rather than SQL NULL.
        return db.rawQuery( "SELECT * FROM AttnyInfo"
                            + " WHERE state=?"
                            + " AND purchcounty=?"
                            + " AND prime="
                            + "'" + strPrime + "'",
                            new String[] { String.valueOf(strState), String.valueOf(strCounty) });
    }

    public Cursor qryAttnyinfoPrimeNoCounty(String strState) {
        SQLiteDatabase db = getReadableDatabase();
        String strPrime = "T";
        return db.rawQuery( "SELECT * FROM AttnyInfo"
                            + " WHERE state=?"
                            + " AND prime="
                            + "'" + strPrime + "'",
                            new String[] { String.valueOf(strState) });
    }

    /**
     * Unlike the two queries above, this one does not filter on prime.
     */
    public Cursor qryAttnyinfoAnyInState(String strState) {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery( "SELECT * FROM AttnyInfo"
                            + " WHERE state=?",
                            new String[] { String.valueOf(strState) });
    }

    public Boolean qryAttnySelectVerify(String strFirmId) {
        SQLiteDatabase db = getReadableDatabase();
        Boolean blnFound = FALSE;

        Cursor curAttnyInfo = db.rawQuery(  "SELECT * FROM AttnyInfo "
                                            + "WHERE firmid = ?",
                                            new String[] { String.valueOf(strFirmId) });
        // Any match counts, so two rows sharing a firmid still give TRUE.
        if (curAttnyInfo.getCount() > 0) {
            blnFound = TRUE;
        }

        curAttnyInfo.close();

        return blnFound;
    }

    public Cursor qryAttnySelect(String strFirmId) {
        SQLiteDatabase db = getReadableDatabase();

        return db.rawQuery("SELECT * FROM AttnyInfo WHERE firmid = ?",
                new String[] { String.valueOf(strFirmId) });
    }

    public void qryTestAddAttny(String strFirmName, String strFirmAttnyName, String strFirmAttnyMobile,
                                String strFirmState, String strFirmEmail) {

        ContentValues values = new ContentValues();

        // This is the same firmid qryTestAttny reads back. Each call inserts another row with it
        // unless the table rejects the row.
        values.put("firmid", "123456780001");
        values.put("firm", strFirmName);                 //strFirm
        values.put("name", strFirmAttnyName);            //strName
        values.put("mobile", strFirmAttnyMobile);        //strMobile
        values.put("phone", "");
        values.put("addr", "");
        values.put("city", "");
        values.put("state", strFirmState);                 //strState
        values.put("zip", "");
        values.put("email1", strFirmEmail);              //strEmail
        values.put("email2", strFirmEmail);              //strEmail
        values.put("lat", "");
        values.put("lon", "");
        values.put("prime", "T");


        SQLiteDatabase db = this.getWritableDatabase();
        // The "name" null-column hack only matters for empty values, and these values always hold
        // fourteen columns.
        db.insert("AttnyInfo", "name", values);


    }

    public Cursor qryTestAttny() {
        SQLiteDatabase db = getReadableDatabase();
        String strFirmId = "123456780001";

        return db.rawQuery("SELECT * FROM AttnyInfo WHERE firmid = " + "'" + strFirmId + "'", null);
    }




//  DEV UTILITIES


    public Cursor qryAllzipDb() {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery(     "SELECT * FROM zipDb", null);
    }



}
