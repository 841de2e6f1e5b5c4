/*
 * Robolectric tests that log in, follow the driver-registration tile to the staff search, then
 * drive search results, the registration screen and its fingerprint scan dialog. The setup leaves
 * `home` and a resumed `search` controller that every test and helper reads. Helpers chain
 * together: `search` types a query and presses the button, `open` clicks a row and returns the
 * started registration screen, and `scanFourFingers` walks the scan dialog with `press`. The
 * system property "norritia.scanner" picks how the scanner behaves, and the teardown clears it so
 * later tests get the default.
 */
package com.norritia.supervisor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.UI.NorritiaSupervisorHome;
import com.norritia.supervisor.UI.NorritiaSupervisorSearchDriver;
import com.norritia.supervisor.UI.NorritiaSupervisorSelectSchool;
import com.norritia.supervisor.UI.Registration_Activity;
import com.norritia.supervisor.testutil.AppTest;
import com.norritia.supervisor.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching staff and registering their four fingerprints through the scanner. */
public class DriverRegistrationTest extends AppTest {

    /**
     * Home screen after login; one test clicks it again later to check where its next tile leads.
     */
    private NorritiaSupervisorHome home;
    /**
     * Controller rather than activity so a test can pause and resume the search screen to trigger
     * its reload.
     */
    private ActivityController<NorritiaSupervisorSearchDriver> search;

    @Before
    public void openSearch() {
        home = login("ramesh.k", "ramesh@123");
        click(home, R.id.linearLayout_driverRegistration);
        settle();
        // Reading the started intent consumes it, and the same intent is used to build the search
        // screen so any extras the home screen put on it reach that screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NorritiaSupervisorSearchDriver.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before the tests touch its
        // views.
        search = Robolectric.buildActivity(NorritiaSupervisorSearchDriver.class, intent).setup();
        settle();
    }

    @After
    public void scannerPresent() {
        // Runs after every test, including ones that fail before resetting the property
        // themselves.
        System.clearProperty("norritia.scanner");
    }

    /**
     * Returns the result list instead of the adapter, because `open` needs the ListView to perform
     * the item click.
     */
    private ListView search(String text) {
        NorritiaSupervisorSearchDriver screen = search.get();
        ((EditText) screen.findViewById(R.id.edittext_view_search_driver)).setText(text);
        click(screen, R.id.search_button_search_driver);
        return screen.findViewById(R.id.listview_search_driver);
    }

    private static int icon(View row) {
        // Reads which drawable resource the status icon was inflated from, so tests can compare it
        // with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.registration_status_imageView)).getBackground()).getCreatedFromResId();
    }

    private Registration_Activity open(ListView list, int position) {
        // Builds a fresh row view from the adapter and clicks it, passing the position as the item
        // id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return next(search.get(), Registration_Activity.class);
    }

    /**
     * settle() lets the work posted by the button click run before the caller checks the next
     * state.
     */
    private void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        settle();
    }

    /** Scan button, then Next once per finger as soon as the scanner's frame shows, then Done. */
    private void scanFourFingers(Registration_Activity screen) {
        // Opens the scan dialog whose frame view and Next/Done buttons the loop below drives.
        click(screen, R.id.scanfingerPrintButton_RegistrationActivity);
        AlertDialog scan = (AlertDialog) dialog();
        ImageView frame = scan.findViewById(R.id.imageview_fp_scan);
        for (int i = 0; i < 4; i++) {
            // Clearing the frame before each wait makes the wait see a newly captured image rather
            // than the one left from the previous finger.
            frame.setImageDrawable(null);
            waitUntil(() -> frame.getDrawable() != null);
            // The negative button acts as Next; four presses cover the four fingers, after which
            // the label must read "Click Done".
            press(DialogInterface.BUTTON_NEGATIVE);
        }
        assertEquals("Click Done", ((TextView) scan.findViewById(R.id.fp_remaining_textView_dialog)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The register button only shows after Done, so this checks the scan result was accepted
        // by the screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.registerButton_RegistrationActivity).getVisibility());
    }

    @Test
    public void searchFindsStaffByNameOrMobileOnTheDriverRegistrationPath() {
        NorritiaSupervisorSearchDriver screen = search.get();
        // Two characters are rejected with an error on the search field instead of a search.
        search("su");
        assertEquals("Type at least 3 words", ((EditText) screen.findViewById(R.id.edittext_view_search_driver)).getError());

        // A full mobile number matches exactly one person.
        ListView list = search("9880011223");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Suresh Gowda", text(row, R.id.textview_emp_name_row_listview_search_driver));
        assertEquals("(NOR-D-0101)", text(row, R.id.textview_emp_id_row_listview_search_driver));
        // An unregistered person shows the red icon; the next test expects the green one after
        // registering.
        assertEquals(R.drawable.not_available_icon_red, icon(row));

        list = search("shetty");
        assertEquals("Rajesh Shetty", text(list.getAdapter().getView(0, null, list), R.id.textview_emp_name_row_listview_search_driver));

        // The path was one-shot: Home's next request goes to the normal service again.
        click(home, R.id.layoutForFuel);
        Intent fuel = shadowOf(home).getNextStartedActivity();
        assertEquals(NorritiaSupervisorSelectSchool.class.getName(), fuel.getComponent().getClassName());
    }

    @Test
    public void fourScannedFingerprintsRegisterThePerson() {
        Registration_Activity screen = open(search("Suresh"), 0);
        assertEquals("NO", text(screen, R.id.textview_register_status_register_activity));
        scanFourFingers(screen);

        click(screen, R.id.registerButton_RegistrationActivity);
        assertEquals("Successfully Registered", dialogMessage());
        assertEquals("YES", text(screen, R.id.textview_register_status_register_activity));
        assertEquals(View.GONE, screen.findViewById(R.id.scanfingerPrintButton_RegistrationActivity).getVisibility());

        // Back on the search screen the last search runs again and shows the person registered.
        search.pause().resume();
        settle();
        ListView list = search.get().findViewById(R.id.listview_search_driver);
        assertEquals(R.drawable.check_round_icon_green, icon(list.getAdapter().getView(0, null, list)));
        Registration_Activity again = open(list, 0);
        assertEquals(View.GONE, again.findViewById(R.id.scanfingerPrintButton_RegistrationActivity).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.left_right_fingerPrint_header_RegistrationActivity).getVisibility());
    }

    @Test
    public void scannerAndUploadFailuresAreReported() throws Exception {
        // "absent" makes opening the scanner fail, so an error dialog rather than a toast is
        // expected.
        System.setProperty("norritia.scanner", "absent");
        Registration_Activity screen = open(search("Rajesh"), 0);
        click(screen, R.id.scanfingerPrintButton_RegistrationActivity);
        assertTrue(shows("Can not start scan operation. Can't open scanner device"));

        // "deny" models refused device permission, reported by a toast.
        System.setProperty("norritia.scanner", "deny");
        screen = open(search("Rajesh"), 0);
        click(screen, R.id.scanfingerPrintButton_RegistrationActivity);
        assertEquals("User deny scanner device", toast());

        System.setProperty("norritia.scanner", "present");
        screen = open(search("Rajesh"), 0);
        click(screen, R.id.scanfingerPrintButton_RegistrationActivity);
        ImageView frame = dialog().findViewById(R.id.imageview_fp_scan);
        waitUntil(() -> frame.getDrawable() != null);
        // The neutral button cancels; the frame is then cleared and watched for half a second, and
        // it must stay empty.
        press(DialogInterface.BUTTON_NEUTRAL);
        frame.setImageDrawable(null);
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull("Cancel leaves the scanner running", frame.getDrawable());

        scanFourFingers(screen);
        // Emptying the employees data makes the registration upload fail, so the screen shows the
        // retry-later message and keeps the status at "NO".
        StandIn.setData("employees", "[]");
        click(screen, R.id.registerButton_RegistrationActivity);
        assertEquals(app.getString(R.string.sorry_try_later), dialogMessage());
        assertEquals("NO", text(screen, R.id.textview_register_status_register_activity));
    }

    /**
     * Checks every dialog shown so far, counting only those still showing; contentEquals compares
     * against the CharSequence without needing a String.
     */
    private static boolean shows(String message) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView view = shown.findViewById(android.R.id.message);
            if (shown.isShowing() && view != null && message.contentEquals(view.getText())) return true;
        }
        return false;
    }
}
