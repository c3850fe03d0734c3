package com.brinevik.myapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Class Overview...
 * Allows the user to enter and review their user data.
 *
 */
public class UserDataEntryScreenActivity extends AppCompatActivity {

    /**
     * Slots 0 and 2-6 mirror the six text boxes (name, phone, addr, city, state, zip); 1 and 7 are
     * only passed through to the server post; 8 holds the firm ID chosen in the popups.
     */
    private String[] strUserInfo = new String[9];
    final InfoCord objInfo = new InfoCord();
    final int SDK_INT = Build.VERSION.SDK_INT;
    final PermCheckAllow objPerm = new PermCheckAllow(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data_entry_screen);

        // The array returned here replaces the nine-slot default, so every later index into
        // strUserInfo relies on it being at least nine long.
        strUserInfo = objInfo.getUserInfo(UserDataEntryScreenActivity.this);

        // The array is indexed by slot, not by box order: box 1 (phone) reads slot 2, so slot 1 is
        // never shown.
        setTextBoxValues(strUserInfo);

        //Allow network calls on the main thread
        if (SDK_INT > Build.VERSION_CODES.FROYO)
        {
            // permitAll lifts every StrictMode check for this thread, so a network call made on
            // the UI thread raises no policy error.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }//end onCreate

    @Override
    protected void onStart() {
        super.onStart();
        // Runtime permission prompts only apply above API 22, so the warning and the check are
        // skipped on older releases.
        if (SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Set the Alert Dialog Message
            builder.setTitle("ALL PERMISSIONS ARE REQUIRED FOR THIS APP")
                    .setMessage("All permissions are required for the apps automated use. " +
                            "If any of them are denied the app may not work as expected, and may crash! " +
                            "If you have any questions about the permissions please contact us on our website. \n" +
                            "Thanks,\n" +
                            "www.app-support.example")
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            // The check runs right after show() without waiting for OK, so the system prompts may
            // appear over or under this dialog.
            objPerm.CheckPerms();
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

    /**
     * Save the new user info to the db and show all back to user for review.
     * @param view
     */
    public void saveUserInfoData(View view) {

        //Get what is entered into the text boxes at the time the save button is pressed.
        String[] strTextBoxInfo = getTextBoxValues();

        //Set the globle varible for the text box contents.
        strUserInfo[0] = strTextBoxInfo[0];
        // Box values shift by one slot when copied back: box 1 goes to slot 2, box 5 (zip) to slot
        // 6, leaving slot 1 untouched.
        strUserInfo[2] = strTextBoxInfo[1];
        strUserInfo[3] = strTextBoxInfo[2];
        strUserInfo[4] = strTextBoxInfo[3];
        strUserInfo[5] = strTextBoxInfo[4];
        strUserInfo[6] = strTextBoxInfo[5];

        //Get data from phone for the data recording when the user is not found in the system.
        final String strSimImei = objInfo.getDeviceIdFromSim(this);

        final String strSimPhone = objInfo.getPhoneNumberFromSim(this);

        final String strSimNetOp = objInfo.getNetOperatorFromSim(this);

        // Slot 5 now holds the state box, so an empty state stops here before the attorney lookup,
        // which would otherwise query with an empty state.
        if (strUserInfo[5].equals("")) {
            okAlert();
        } else {

            //Verify that there are attorneys in the users state.
            Boolean blnAvailable = checkForAttorneys(strTextBoxInfo[4]);

            // When no attorneys are found, checkForAttorneys has already queued the no-state post
            // on a background thread before this branch shows its alert.
            if (blnAvailable == true) {

                //Verify that all text boxes have data and they are correct.
                Boolean blnClose = verifyUserData(strTextBoxInfo[0], strTextBoxInfo[1],
                        strTextBoxInfo[2], strTextBoxInfo[3], strTextBoxInfo[4], strTextBoxInfo[5], strUserInfo[8]);

                // False also covers the case where verifyUserData opened the firm-ID popup; the
                // user must press save again once slot 8 is filled.
                if (blnClose == true) {

                    //Save all the data to the db
                    objInfo.getUserInfoDb(this).addUserInfo(strUserInfo[0], strUserInfo[2],
                            strUserInfo[3], strUserInfo[4], strUserInfo[5], strUserInfo[6],
                            strUserInfo[8]);

                    // The helper comes from objInfo on each call; closing right after the write
                    // releases the database handle it opened.
                    objInfo.getUserInfoDb(this).close();

                    //Send all the data to the server as well, on a worker thread so the UI does
                    //not wait on the network.
                    new Thread(new Runnable() {
                        public void run() {
                            objInfo.sendPostDataAtDataEntry(strUserInfo[0], strUserInfo[1], strUserInfo[2], strUserInfo[7],
                                    strUserInfo[3], strUserInfo[4], strUserInfo[5], strUserInfo[6],
                                    strUserInfo[8], strSimPhone, strSimImei, strSimNetOp);
                        }
                    }).start();

                    // Calling finish() before startActivity still works, because the finishing
                    // activity stays valid until this method returns.
                    finish();
                    startActivity(new Intent(this, MainAppScreenActivity.class));
                }
            } else {
                okAlertNoState();
            }
        }
    }

    /**
     * Get the information that is in the text boxes and returns a string array of the values.
     */
    private String[] getTextBoxValues() {

        //Gather all the info in the text boxes and assign to the array list
        String[] strTextBoxValues = {
                ((EditText) findViewById(R.id.txtName)).getText().toString(),
                ((EditText) findViewById(R.id.txtPhone)).getText().toString(),
                ((EditText) findViewById(R.id.txtAddr)).getText().toString(),
                ((EditText) findViewById(R.id.txtCity)).getText().toString(),
                ((EditText) findViewById(R.id.txtState)).getText().toString(),
                ((EditText) findViewById(R.id.txtZip)).getText().toString()

        };
        return strTextBoxValues;
    }

    /**
     * Set all the text boxes with a value or clears them.
     *
     * @param strTemp - array of info to display on the text boxes.
     */
    private void setTextBoxValues(String[] strTemp) {

        //Get all the data entry controls
        EditText txtName = (EditText)findViewById(R.id.txtName);
        EditText txtPhone = (EditText)findViewById(R.id.txtPhone);
        EditText txtAddr = (EditText)findViewById(R.id.txtAddr);
        EditText txtCity = (EditText)findViewById(R.id.txtCity);
        EditText txtState = (EditText)findViewById(R.id.txtState);
        EditText txtZip = (EditText)findViewById(R.id.txtZip);

        //Set all the fields
        txtName.setText(strTemp[0]);
        txtPhone.setText(strTemp[2]);
        txtAddr.setText(strTemp[3]);
        txtCity.setText(strTemp[4]);
        txtState.setText(strTemp[5]);
        txtZip.setText(strTemp[6]);

    }

    public void deletUserInfoData(){

        // Seven null entries: setText(null) clears each box, and only indices 0 and 2-6 are read.
        String[] strTemp = new String[7];

        //Delete the current user info
        objInfo.getUserInfoDb(this).qryDeleteUserInfo();
        strUserInfo = objInfo.getUserInfo(this);

        //Set the text boxes to now empty
        setTextBoxValues(strTemp);

        // strUserInfo is reloaded from the emptied database above, so a later save asks for the
        // firm ID again and writes none of the deleted values.
        objInfo.getUserInfoDb(this).close();

    }

    /**
     * If the user has all the text boxes properly filled out, this will send the user info to the
     * server and save it to the db.
     * @param view
     */
    public void closeScreen(View view) {
        String[] strTxtInfo = getTextBoxValues();

        //Verify that all text boxes have data and they are correct.
        Boolean blnClose = verifyUserData(strTxtInfo[0], strTxtInfo[1], strTxtInfo[2], strTxtInfo[3],
                strTxtInfo[4], strTxtInfo[5], strUserInfo[8]);

        // Unlike saveUserInfoData, this path skips the attorney check; like it, it posts on a
        // worker thread, so the UI does not wait on the network.
        if (blnClose == true) {
            //Set the globle varible for the text box contents, as saveUserInfoData does.
            strUserInfo[0] = strTxtInfo[0];
            strUserInfo[2] = strTxtInfo[1];
            strUserInfo[3] = strTxtInfo[2];
            strUserInfo[4] = strTxtInfo[3];
            strUserInfo[5] = strTxtInfo[4];
            strUserInfo[6] = strTxtInfo[5];

            //Get data from phone for the data recording when the user is not found in the system.
            final String strSimImei = objInfo.getDeviceIdFromSim(this);
            final String strSimPhone = objInfo.getPhoneNumberFromSim(this);

            final String strSimNetOp = objInfo.getNetOperatorFromSim(this);

            Thread t = new Thread(new Runnable() {
                public void run() {

                    // strUserInfo is read when the thread runs, not when it is made; changes to it
                    // between start and run get sent.
                    objInfo.sendPostDataAtDataEntry(strUserInfo[0], strUserInfo[1], strUserInfo[2], strUserInfo[7],
                            strUserInfo[3], strUserInfo[4], strUserInfo[5], strUserInfo[6],
                            strUserInfo[8], strSimPhone, strSimImei, strSimNetOp);
                }
            });
            t.start();

            //Add all data to the database
            objInfo.getUserInfoDb(this).addUserInfo(strUserInfo[0], strUserInfo[2],
                    strUserInfo[3], strUserInfo[4], strUserInfo[5], strUserInfo[6], strUserInfo[8]);
            objInfo.getUserInfoDb(this).close();
            startActivity(new Intent(this, MainAppScreenActivity.class));
            finish();
        }
    }

    /**
     * Set a popup to verify they want to delete the user info
     * YES: Delete the user info
     * NO: Dismiss the alert displayed.
     * @param view
     */
    public void setPopYorNDeleteUser(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("DELETE USER INFO");
        builder.setMessage("Are you sure you want to delete the info?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deletUserInfoData();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Verify that all the text boxes have been filled out and that they meet the requirements
     * @param strName
     * @param strPhone
     * @param strAddr
     * @param strCity
     * @param strState
     * @param strZip
     * @return
     */
    private Boolean verifyUserData(String strName, String strPhone, String strAddr,
                                   String strCity, String strState, String strZip, String strFirmSelect){

        //Define the return value
        Boolean blnGood = false;

        //Define the regex requirements for the zip code, phone and state.
        String regexZip ="^[0-9][0-9][0-9][0-9][0-9](-[0-9][0-9][0-9][0-9])?$";
        // Exactly ten digits with no separators; "555-123-4567" fails.
        String regexPhone ="^[0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]$";
        // The nested brackets form one letter class, so this matches any two ASCII letters such as
        // "tx" or "Tx"; it does not check the pair against real state codes.
        String regexState ="^[[a-z][A-Z]][[a-z][A-Z]]$";

        //Verify that all fields are filled out and meet expectations.
        if (strName.equals("")) {
            okAlert();
        } else if (strPhone.matches(regexPhone) != true) {
            okAlertPhone();
        } else if (strAddr.equals("")) {
            okAlert();
        } else if (strCity.equals("")) {
            okAlert();
        } else if (strState.matches(regexState) != true) {
            okAlertState();
        } else if (strZip.matches(regexZip) != true) {
            okAlertZip();
        } else if (strFirmSelect.equals("")){
            // Firm ID comes last, so the popup only appears once all other fields pass; choosing
            // NO sets slot 8 to "NO", which passes this test on the next try.
            setPopPrime();
        } else{
            blnGood = true;
        }

        // A false return always follows a dialog, so callers do not need to show their own
        // message.
        return blnGood;
    }

    /**
     * Displayed if the textboxes aren't completed when the user tries to close the screen.
     */
    public void okAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("USER DATA NOT COMPLETE");
        builder.setMessage("You must fill out all fields, and save.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Displayed if the zip code isn't entered correctly
     */
    public void okAlertZip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("USER DATA NOT ENTERED CORRECTLY");
        builder.setMessage("Zip code can be in the following formats #####, or #####-####.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Displayed if the phone number isn't entered correctly
     */
    public void okAlertPhone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("USER DATA NOT ENTERED CORRECTLY");
        builder.setMessage("Phone number must be in the following format ##########.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Displayed if the state isn't entered correctly
     */
    public void okAlertState() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("USER DATA NOT ENTERED CORRECTLY");
        builder.setMessage("You must use the 2 letter abbreviation of your state.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Event that calls the screen to display the users incident records
     * @param view
     */
    public void openIncData(View view) {
        Intent intent = new Intent(this, IncidentRecordScreen.class);
        startActivity(intent);
    }

    /**
     * Displays an alert to see if the user wants to choose their lawyer by firm ID.
     * Yes - Go to entry for firm ID
     * No - set the firm ID to NO.
     */
    public void setPopPrime() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("CHOOSE YOUR LAWYER BY ID");
        builder.setMessage("If your lawyer has given you their ID, would you like to choose your lawyer?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setPopFirmIdEntry();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //If the user doesn't have a id... set it to NO
                strUserInfo[8] = "NO";
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Resets the firm id if they choose a different lawyer.
     * @param view
     */
    public void setPopPrimeReset(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("CHOOSE YOUR LAWYER BY ID");
        builder.setMessage("If your lawyer has given you their ID, would you like to choose your lawyer?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setPopFirmIdEntry();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //If the user doesn't have a id... set it to NO
                strUserInfo[8] = "NO";
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Set an alert that has a text input for the Firm ID in it.
     */
    public void setPopFirmIdEntry(){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Firm ID Entry");
        alert.setMessage("Please enter the Firm ID that you were given.");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The ID is stored before lookup so the query can read it from slot 8; an unknown
                // ID is reset to "" below, so the firm popup shows again next time.
                strUserInfo[8] = input.getText().toString();

                // This local InfoCord hides the field objInfo inside the listener.
                InfoCord objInfo = new InfoCord();

                Boolean blnGoodFirmId = objInfo.getAttnyInfoDb(alert.getContext()).qryAttnySelectVerify(strUserInfo[8]);
                // Compared with Boolean.FALSE, so only a false result clears the ID.
                if (blnGoodFirmId == Boolean.FALSE){
                    strUserInfo[8] = "";
                    okAlertFirmId();
                }

                // Close the attorney helper that the lookup above used.
                objInfo.getAttnyInfoDb(alert.getContext()).close();
                dialog.dismiss();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Alert if the user siplied a non-existent firm id
     */
    public void okAlertFirmId() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("FIRM ID NOT IN DATABASE");
        builder.setMessage("Sorry, we can not locate that Firm ID please try again.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Are any lawyers within the users state. If not, send the state and phone data to the server
     * and return false. If so, return true.
     * @param state - the state to look up attorneys in
     */
    public Boolean checkForAttorneys(String state) {

        //Get data from phone for the data recording when the user is not found in the system.
        final String strSimImei = objInfo.getDeviceIdFromSim(this);
        final String strSimPhone = objInfo.getPhoneNumberFromSim(this);

        final String strSimNetOp = objInfo.getNetOperatorFromSim(this);

        final String strState = state;

        Boolean blnFound;

        // The state is upper-cased only for the lookup, so "tx" and "TX" match the same rows even
        // though the saved value keeps the user's case.
        Cursor curAttnyInfo = objInfo.getAttnyInfoDb(this).qryAttnyinfoAnyInState(state.toUpperCase());

        // Zero rows means no attorneys; the state and SIM data are posted on a worker thread so
        // the caller can show the alert at once.
        if (curAttnyInfo.getCount() == 0){

            // The cursor and the attorney helper are closed on both branches, after getCount,
            // since the cursor is not read again.
            curAttnyInfo.close();
            objInfo.getAttnyInfoDb(this).close();

            Thread t = new Thread(new Runnable() {
                public void run() {
                    InfoCord objInfo = new InfoCord();

                    objInfo.sendPostDataNoStateVer2(strState, strSimImei, strSimPhone, strSimNetOp);
                }
            });
            t.start();

            blnFound = false;
        }
        else {
            curAttnyInfo.close();
            objInfo.getAttnyInfoDb(this).close();
            blnFound = true;
        }

        return blnFound;
    }

    /**
     * Displayed if there are no lawyers in the users state, and will delete the user info and exit
     * the app.
     */
    public void okAlertNoState() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("NO LAWYERS IN YOUR STATE");
        builder.setMessage("Sorry there are no lawyers available in your state.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                InfoCord objInfo = new InfoCord();
                // Clearing the saved user before exiting means the next launch starts with empty
                // boxes.
                objInfo.getUserInfoDb(builder.getContext()).qryDeleteUserInfo();
                objInfo.getUserInfoDb(builder.getContext()).close();
                // System.exit ends the whole process, not just this activity, so nothing on the
                // back stack resumes.
                System.exit(0);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}//end UserDataEntryScreenActivity.java
