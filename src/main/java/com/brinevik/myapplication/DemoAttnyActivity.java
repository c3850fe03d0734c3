/*
 * Shows and edits a single demo attorney record. On start it loads the fixed-firmid row through
 * InfoCord's AttnyInfo helper into five string fields and copies them into the matching EditTexts.
 * The save handler copies the boxes back into those same fields, checks that none is empty, and
 * then either inserts a row or shows an alert. The fields are shared state between loading,
 * checking and saving.
 */
package com.brinevik.myapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

public class DemoAttnyActivity extends AppCompatActivity {

    /**
     * Empty defaults leave the boxes blank when no demo row exists yet.
     */
    private String strName = ""  ,
            strMobile = ""  ,
            strFirm = ""  ,
            strEmail = ""  ,
            strState = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_attny);

        setAttnyStringValues();
    }


    public void setAttnyStringValues() {

        InfoCord objInfo = new InfoCord();
        Cursor curAttnyInfo = objInfo.getAttnyInfoDb(this).qryTestAttny();


        // If several rows share the demo firmid, the loop keeps the last row's values.
        curAttnyInfo.moveToFirst();
        while (!curAttnyInfo.isAfterLast()) {

            // Columns are read by position. The positions follow the order qryTestAddAttny puts
            // them (0 firmid, 1 firm, 2 name, 3 mobile, 7 state, 9 email1), so a change in the
            // table's column order shifts every field.
            strName = curAttnyInfo.getString(2);
            strMobile = curAttnyInfo.getString(3);
            strFirm = curAttnyInfo.getString(1);
            strEmail = curAttnyInfo.getString(9);
            strState = curAttnyInfo.getString(7);


            curAttnyInfo.moveToNext();
        }
        curAttnyInfo.close();


        EditText txtAttnyName = (EditText) findViewById(R.id.txtAttnyName);
        EditText txtMobilePhone = (EditText) findViewById(R.id.txtMobilePhone);
        EditText txtFirmName = (EditText) findViewById(R.id.txtFirmName);
        EditText txtFirmEmail = (EditText) findViewById(R.id.txtFirmEmail);
        EditText txtFirmState = (EditText) findViewById(R.id.txtFirmState);


        txtAttnyName.setText(strName);
        txtMobilePhone.setText(strMobile);
        txtFirmName.setText(strFirm);
        txtFirmEmail.setText(strEmail);
        txtFirmState.setText(strState);


        objInfo.getAttnyInfoDb(this).close();
    }


    public void saveAttnyInfoData(View view) {
        InfoCord objInfo = new InfoCord();


        // Values go into the fields before checking, because verifyAttnyInfoData tests the fields
        // and not the views.
        EditText Attnyname = (EditText) findViewById(R.id.txtAttnyName);
        strName = Attnyname.getText().toString();

        EditText AttnyMobile = (EditText) findViewById(R.id.txtMobilePhone);
        strMobile = AttnyMobile.getText().toString();

        EditText FirmName = (EditText) findViewById(R.id.txtFirmName);
        strFirm = FirmName.getText().toString();

        EditText FirmEmail = (EditText) findViewById(R.id.txtFirmEmail);
        strEmail = FirmEmail.getText().toString();

        EditText FirmState = (EditText) findViewById(R.id.txtFirmState);
        strState = FirmState.getText().toString();


        Boolean blnGood = verifyAttnyInfoData();

        // A reference compare works here because verifyAttnyInfoData only ever returns the
        // Boolean.TRUE or Boolean.FALSE constants.
        if (blnGood == TRUE) {
            objInfo.getAttnyInfoDb(this).qryTestAddAttny(strFirm, strName, strMobile, strState, strEmail);
        } else
            setPopOk();
    }


    /**
     * Checks stop at the first empty field. For example, name "A" with an empty mobile gives FALSE
     * without looking further. A value of only spaces is not empty and passes.
     */
    private Boolean verifyAttnyInfoData() {
        Boolean blnGood = TRUE;

        if (strName.equals(""))
            blnGood = FALSE;
        else if (strMobile.equals(""))
            blnGood = FALSE;
        else if (strFirm.equals(""))
            blnGood = FALSE;
        else if (strEmail.equals(""))
            blnGood = FALSE;
        else if (strState.equals(""))
            blnGood = FALSE;

        return blnGood;
    }


    public void closeScreen(View view) {
        finish();
    }

    /**
     * A single OK button dismisses the dialog and leaves the typed values in place to fix.
     */
    public void setPopOk() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("FILL OUT ALL INFO COMPLETELY");
        builder.setMessage("All the demo info must be filled out completely.");

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }

}
