/*
 * Drives the user data entry screen through its save, close, delete, firm ID and incident buttons.
 * Each test checks the dialogs the screen raises, the row left in the user database, the DataEntry
 * or NoState post, and the next screen started.
 */
package com.brinevik.myapplication;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DataEntryTest extends AppTestBase {

    private UserDataEntryScreenActivity open() {
        // setup() runs the activity through create, start and resume, so its boxes are loaded from
        // the database before a test types.
        return Robolectric.buildActivity(UserDataEntryScreenActivity.class).setup().get();
    }

    private static void fill(UserDataEntryScreenActivity entry, String phone, String state, String zip) {
        // The mobile and email boxes are left untouched, so they are saved as "" at indexes 1 and
        // 7 of saved().
        type(entry, R.id.txtName, "John Roe");
        type(entry, R.id.txtPhone, phone);
        type(entry, R.id.txtAddr, "5 Elm St");
        type(entry, R.id.txtCity, "Sampleton");
        type(entry, R.id.txtState, state);
        type(entry, R.id.txtZip, zip);
    }

    private String[] saved() {
        // Reads the row back through InfoCord, so the check sees the same nine columns the app
        // reads.
        return new InfoCord().getUserInfo(app);
    }

    @Test
    public void saveAsksFirmIdThenSavesPostsAndOpensMainScreen() throws Exception {
        UserDataEntryScreenActivity entry = open();
        fill(entry, "5551234567", "tx", "75001-1234");
        click(entry, R.id.btnSave);
        // Without a firm ID the first save only asks; declining starts nothing, and the second
        // save below goes through.
        press(dialog("CHOOSE YOUR LAWYER BY ID"), AlertDialog.BUTTON_NEGATIVE);
        assertNull(nextStarted(entry));

        // The server now holds its reply for up to 10 s, so the save finishing within 5 s shows
        // the click does not wait on the post.
        hold = new CountDownLatch(1);
        long start = System.nanoTime();
        click(entry, R.id.btnSave);
        assertTrue("save waited on the server", System.nanoTime() - start < 5000000000L);
        assertStarted(MainAppScreenActivity.class, nextStarted(entry));
        // The state is kept lowercase as typed and the zip keeps its +4 part; the firm ID is "NO"
        // after declining the prompt.
        assertArrayEquals(new String[]{"John Roe", "", "5551234567", "5 Elm St", "Sampleton", "tx", "75001-1234", "", "NO"},
                saved());
        Map<String, String> post = post("DataEntry");
        assertEquals("John Roe", post.get("strName"));
        assertEquals("tx", post.get("strState"));
        assertEquals("NO", post.get("strFirmId"));
    }

    @Test
    public void checksShowTheirAlertsAndSaveNothing() {
        UserDataEntryScreenActivity entry = open();
        fill(entry, "5551234567", "TX", "75001");
        // Each fill resets every box, so each check meets one bad field at a time: empty name,
        // dashed phone, four-digit zip, then a full state name.
        type(entry, R.id.txtName, "");
        click(entry, R.id.btnSave);
        dialog("USER DATA NOT COMPLETE");

        fill(entry, "555-123-4567", "TX", "75001");
        click(entry, R.id.btnSave);
        assertEquals("Phone number must be in the following format ##########.",
                String.valueOf(shadowOf(dialog("USER DATA NOT ENTERED CORRECTLY")).getMessage()));

        fill(entry, "5551234567", "TX", "7500");
        click(entry, R.id.btnSave);
        assertTrue(String.valueOf(shadowOf(dialog("USER DATA NOT ENTERED CORRECTLY")).getMessage()).startsWith("Zip code"));

        fill(entry, "5551234567", "Texas", "75001");
        // Close runs the same checks as save.
        click(entry, R.id.btnClose);
        assertEquals("You must use the 2 letter abbreviation of your state.",
                String.valueOf(shadowOf(dialog("USER DATA NOT ENTERED CORRECTLY")).getMessage()));

        // After all four rejections, no row is saved and no screen is started.
        assertEquals("", saved()[0]);
        assertNull(nextStarted(entry));
    }

    @Test
    public void stateWithoutAttorneysPostsAndAlerts() throws Exception {
        UserDataEntryScreenActivity entry = open();
        // "ZZ" has no attorneys, so save posts NoState, alerts the user and saves nothing.
        fill(entry, "5551234567", "ZZ", "75001");
        click(entry, R.id.btnSave);
        dialog("NO LAWYERS IN YOUR STATE");
        assertEquals("ZZ", post("NoState").get("strState"));
        assertEquals("", saved()[0]);
    }

    @Test
    public void firmIdIsCheckedAgainstAttorneyDatabase() {
        UserDataEntryScreenActivity entry = open();
        fill(entry, "5551234567", "TX", "75001");
        click(entry, R.id.btnFirmId);
        press(dialog("CHOOSE YOUR LAWYER BY ID"), AlertDialog.BUTTON_POSITIVE);
        AlertDialog idEntry = dialog("Firm ID Entry");
        ((EditText) shadowOf(idEntry).getView()).setText("999");
        press(idEntry, AlertDialog.BUTTON_POSITIVE);
        dialog("FIRM ID NOT IN DATABASE");

        click(entry, R.id.btnFirmId);
        press(dialog("CHOOSE YOUR LAWYER BY ID"), AlertDialog.BUTTON_POSITIVE);
        idEntry = dialog("Firm ID Entry");
        ((EditText) shadowOf(idEntry).getView()).setText("100000000002");
        press(idEntry, AlertDialog.BUTTON_POSITIVE);
        // The latest dialog still being the ID entry shows that no error dialog followed the
        // accepted ID.
        dialog("Firm ID Entry");

        click(entry, R.id.btnSave);
        assertStarted(MainAppScreenActivity.class, nextStarted(entry));
        // With an accepted ID, save skips the lawyer prompt and stores the ID at index 8.
        assertEquals("100000000002", saved()[8]);
    }

    @Test
    public void closeSavesWhatWasTypedAndMainScreenStaysOpen() throws Exception {
        UserDataEntryScreenActivity entry = open();
        fill(entry, "5551234567", "TX", "75001");
        click(entry, R.id.btnClose);
        press(dialog("CHOOSE YOUR LAWYER BY ID"), AlertDialog.BUTTON_NEGATIVE);
        // The second close saves, posts, starts the main screen and finishes this one.
        click(entry, R.id.btnClose);

        assertStarted(MainAppScreenActivity.class, nextStarted(entry));
        assertTrue(entry.isFinishing());
        assertEquals("John Roe", post("DataEntry").get("strName"));
        assertEquals("John Roe", saved()[0]);
        // A main screen opened after the save finds a complete user, so it stays open and starts
        // nothing.
        MainAppScreenActivity main = Robolectric.buildActivity(MainAppScreenActivity.class).setup().get();
        assertFalse(main.isFinishing());
        assertNull(nextStarted(main));
    }

    @Test
    public void deleteAsksThenClearsBoxesAndDatabase() {
        saveUser("NO");
        UserDataEntryScreenActivity entry = open();
        assertEquals("Jane Doe", ((EditText) entry.findViewById(R.id.txtName)).getText().toString());

        click(entry, R.id.btnDelete);
        // Declining keeps the row; accepting below empties both the boxes and the row.
        press(dialog("DELETE USER INFO"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Jane Doe", saved()[0]);

        click(entry, R.id.btnDelete);
        press(dialog("DELETE USER INFO"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", ((EditText) entry.findViewById(R.id.txtName)).getText().toString());
        assertArrayEquals(new String[]{"", "", "", "", "", "", "", "", ""}, saved());
        fill(entry, "5551234567", "TX", "75001");
        click(entry, R.id.btnClose);
        // After a delete the firm choice is gone too, so closing asks for a lawyer again.
        dialog("CHOOSE YOUR LAWYER BY ID");
    }

    @Test
    public void incidentRecordsOpen() {
        UserDataEntryScreenActivity entry = open();
        click(entry, R.id.btnIncData);
        assertStarted(IncidentRecordScreen.class, nextStarted(entry));
    }
}
