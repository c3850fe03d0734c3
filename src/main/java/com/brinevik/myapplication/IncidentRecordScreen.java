/*
 * Shows incident records from the user database, six columns at a time, in six EditTexts. onCreate
 * opens the qryIncRecord cursor and keeps it for the activity's whole life, so the Prev and Next
 * handlers can page through it. When ProdDevSet.blnProd is TRUE, the screen shows only the last
 * row and hides the paging buttons. Otherwise it starts on the first row and lets the user step.
 * strIncRec holds the row on screen and is what setTextBoxValues writes out.
 */
package com.brinevik.myapplication;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import static java.lang.Boolean.TRUE;

public class IncidentRecordScreen extends AppCompatActivity {
    /**
     * This is read once, when the activity instance is built.
     */
    Boolean blnProd = ProdDevSet.blnProd;

    private Cursor curIncInfo = null;
    /**
     * Slots 0 to 5 hold cursor columns 0 to 5, shown in the Id, Date, Time, AttnyId, Lat and Lon
     * boxes.
     */
    private String[] strIncRec = new String[6];

    final InfoCord objInfo = new InfoCord();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incident_record_screen);


        // This cursor stays open on purpose so paging can reuse it; onDestroy closes it.
        curIncInfo = objInfo.getUserInfoDb(this).qryIncRecord();

        setIncStringValues();
    }

    // However the screen is left, its cursor and database are released here.
    @Override
    protected void onDestroy() {
        curIncInfo.close();
        objInfo.getUserInfoDb(this).close();
        super.onDestroy();
    }


    public void closeScreen(View view) {
        // Closes the user database on this button; onDestroy closes it too when leaving another way.
        objInfo.getUserInfoDb(this).close();
        finish();
    }

    public void setIncStringValues() {

        // On an empty cursor this fails quietly, and the cursor reports after-last, so the
        // production loop below runs zero times.
        curIncInfo.moveToFirst();

        // Each pass overwrites the array, so the last row is what gets shown. For example, with 3
        // rows, row 3 is displayed and the cursor ends after the last row.
        if (blnProd == TRUE) {
            while (!curIncInfo.isAfterLast()) {
                strIncRec[0] = curIncInfo.getString(0);
                strIncRec[1] = curIncInfo.getString(1);
                strIncRec[2] = curIncInfo.getString(2);
                strIncRec[3] = curIncInfo.getString(3);
                strIncRec[4] = curIncInfo.getString(4);
                strIncRec[5] = curIncInfo.getString(5);
                curIncInfo.moveToNext();
            }

            // Paging is hidden in production because the cursor is now past the end.
            View NextButton = findViewById(R.id.btnNext);
            NextButton.setVisibility(View.INVISIBLE);
            View PrevButton = findViewById(R.id.btnPrev);
            PrevButton.setVisibility(View.INVISIBLE);
        } else if (curIncInfo.getCount() > 0) {
            // With no records the boxes stay empty.
            strIncRec[0] = curIncInfo.getString(0);
            strIncRec[1] = curIncInfo.getString(1);
            strIncRec[2] = curIncInfo.getString(2);
            strIncRec[3] = curIncInfo.getString(3);
            strIncRec[4] = curIncInfo.getString(4);
            strIncRec[5] = curIncInfo.getString(5);
        }

        // With no rows the array entries are still null when they reach the boxes.
        setTextBoxValues(strIncRec);
    }


    /**
     * isFirst and isLast guard paging past the ends; an empty cursor makes both false, so it is
     * tested for rows as well.
     */
    public void steIncStringValuesPrev(View view) {
        if (!curIncInfo.isFirst() && curIncInfo.getCount() > 0) {
            curIncInfo.moveToPrevious();
            strIncRec[0] = curIncInfo.getString(0);
            strIncRec[1] = curIncInfo.getString(1);
            strIncRec[2] = curIncInfo.getString(2);
            strIncRec[3] = curIncInfo.getString(3);
            strIncRec[4] = curIncInfo.getString(4);
            strIncRec[5] = curIncInfo.getString(5);

            setTextBoxValues(strIncRec);
        }
    }


    public void steIncStringValuesNext(View view) {
        // This mirrors the Prev guard: on the last row, or with zero rows, the tap does nothing.
        if (!curIncInfo.isLast() && curIncInfo.getCount() > 0) {
            curIncInfo.moveToNext();
            strIncRec[0] = curIncInfo.getString(0);
            strIncRec[1] = curIncInfo.getString(1);
            strIncRec[2] = curIncInfo.getString(2);
            strIncRec[3] = curIncInfo.getString(3);
            strIncRec[4] = curIncInfo.getString(4);
            strIncRec[5] = curIncInfo.getString(5);

            setTextBoxValues(strIncRec);
        }
    }


    /**
     * The views are looked up again on every call, so this needs setContentView from onCreate to
     * have run first.
     */
    private void setTextBoxValues(String[] strInfo) {


        EditText txtId = (EditText) findViewById(R.id.txtId);
        EditText txtDate = (EditText) findViewById(R.id.txtDate);
        EditText txtTime = (EditText) findViewById(R.id.txtTime);
        EditText txtAttnyId = (EditText) findViewById(R.id.txtAttnyId);
        EditText txtLat = (EditText) findViewById(R.id.txtLat);
        EditText txtLon = (EditText) findViewById(R.id.txtLon);


        txtId.setText(strInfo[0]);
        txtDate.setText(strInfo[1]);
        txtTime.setText(strInfo[2]);
        txtAttnyId.setText(strInfo[3]);
        txtLat.setText(strInfo[4]);
        txtLon.setText(strInfo[5]);

    }

}
