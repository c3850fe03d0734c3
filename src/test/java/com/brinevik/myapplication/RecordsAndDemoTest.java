/*
 * Robolectric tests for three parts of the app: the incident record viewer, the demo attorney form
 * and InfoCord's attorney lookup. Incident rows are written through UserInfoDbHelper before the
 * record screen is built, so its first setup reads them. blnProd is set on the not-yet-created
 * activity, which picks between showing only the last record (production) and paging through all
 * of them (development). The demo form test saves through one activity and reads the values back
 * in a new one. The lookup test checks fields picked by index from the returned array.
 */
package com.brinevik.myapplication;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecordsAndDemoTest extends AppTestBase {

    /**
     * Casts the view to EditText, so a wrong id fails with ClassCastException rather than
     * returning text.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Adds exactly two rows and closes the helper before the screen is created; the tests expect
     * ids 1 and 2 for these rows in insertion order.
     */
    private IncidentRecordScreen records(boolean prod) {
        UserInfoDbHelper db = new UserInfoDbHelper(app);
        db.addIncRecord("2026-01-01", "09:00:00", "100000000001", "32.95", "-96.85");
        db.addIncRecord("2026-02-02", "10:00:00", "100000000003", "35.15", "-97.45");
        db.close();
        return screen(prod);
    }

    private IncidentRecordScreen screen(boolean prod) {
        ActivityController<IncidentRecordScreen> controller = Robolectric.buildActivity(IncidentRecordScreen.class);
        // Must be set before setup(), because setup runs onCreate, which reads the flag once to
        // choose what to show.
        controller.get().blnProd = prod;
        return controller.setup().get();
    }

    @Test
    public void productionShowsOnlyTheLastRecord() {
        IncidentRecordScreen screen = records(true);
        assertEquals("2", text(screen, R.id.txtId));
        assertEquals("2026-02-02", text(screen, R.id.txtDate));
        assertEquals("100000000003", text(screen, R.id.txtAttnyId));
        // In production both paging buttons are hidden, so only the last row can be seen.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnNext).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnPrev).getVisibility());

        click(screen, R.id.btnClose);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void developmentPagesThroughRecords() {
        // With no rows, pressing either paging button must not throw, and the fields stay empty.
        IncidentRecordScreen none = screen(false);
        click(none, R.id.btnPrev);
        click(none, R.id.btnNext);
        assertEquals("", text(none, R.id.txtId));

        IncidentRecordScreen screen = records(false);
        assertEquals("2026-01-01", text(screen, R.id.txtDate));
        // Paging stops at the ends: Prev on record 1 stays on id 1, and the second Next on record
        // 2 stays on id 2.
        click(screen, R.id.btnPrev);
        assertEquals("1", text(screen, R.id.txtId));
        click(screen, R.id.btnNext);
        assertEquals("2026-02-02", text(screen, R.id.txtDate));
        assertEquals("-97.45", text(screen, R.id.txtLon));
        click(screen, R.id.btnNext);
        assertEquals("2", text(screen, R.id.txtId));
        click(screen, R.id.btnPrev);
        assertEquals("09:00:00", text(screen, R.id.txtTime));
    }

    @Test
    public void demoAttorneyNeedsAllFieldsThenIsSavedAndShown() {
        DemoAttnyActivity demo = Robolectric.buildActivity(DemoAttnyActivity.class).setup().get();
        assertEquals("", text(demo, R.id.txtAttnyName));
        type(demo, R.id.txtAttnyName, "Dee Demo");
        type(demo, R.id.txtMobilePhone, "5550100007");
        type(demo, R.id.txtFirmName, "Demo Firm");
        type(demo, R.id.txtFirmEmail, "dee@example.com");
        click(demo, R.id.btnSave);
        // Four of the five fields are filled in, so saving is refused with this dialog until the
        // state is entered.
        dialog("FILL OUT ALL INFO COMPLETELY");

        type(demo, R.id.txtFirmState, "TX");
        click(demo, R.id.btnSave);
        click(demo, R.id.btnClose);
        assertTrue(demo.isFinishing());

        // A new activity reads back all five values, which shows the save outlives the activity
        // that made it.
        DemoAttnyActivity again = Robolectric.buildActivity(DemoAttnyActivity.class).setup().get();
        assertEquals("Dee Demo", text(again, R.id.txtAttnyName));
        assertEquals("5550100007", text(again, R.id.txtMobilePhone));
        assertEquals("Demo Firm", text(again, R.id.txtFirmName));
        assertEquals("dee@example.com", text(again, R.id.txtFirmEmail));
        assertEquals("TX", text(again, R.id.txtFirmState));
    }

    @Test
    public void attorneyIsChosenByFirmIdThenCountyThenStateThenUserState() {
        InfoCord info = new InfoCord();
        // Index 2 holds the name, 0 the id, 3 the phone and 9 the email. A matching firm id picks
        // Bob. With "NO", the TX/SAMPLE county picks Ann. An empty id uses OK/PRAIRIE to pick Cy.
        // With "None" entries, the lowercase "tx" user state still resolves to Ann.
        assertEquals("Bob Placeholder", info.setAttnyStringValues("TX", "SAMPLE", "100000000002", "TX", app)[2]);
        String[] prime = info.setAttnyStringValues("TX", "SAMPLE", "NO", "OK", app);
        assertEquals("100000000001", prime[0]);
        assertEquals("5550100001", prime[3]);
        assertEquals("ann@example.com", prime[9]);
        assertEquals("Cy Demo", info.setAttnyStringValues("OK", "PRAIRIE", "", "TX", app)[2]);
        assertEquals("Ann Example", info.setAttnyStringValues("None", "None", "NO", "tx", app)[2]);
    }
}
