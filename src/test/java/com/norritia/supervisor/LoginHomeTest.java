/*
 * Covers login, forgotten and changed passwords, and the Home screen's work: tile visibility, the
 * metadata refresh into the local database, the site picker, and logout on finish. Tests either
 * use the base class's login() or build the login screen by hand through loginScreen() when the
 * login is expected to fail. StandIn.setData and setClock change what the server returns partway
 * through a test, so later steps in the same test see the new data. Outcomes are read from dialog
 * messages, shared preferences, started intents and the NorritiaDBManager tables.
 */
package com.norritia.supervisor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.UI.NorritiaSupervisorChangePwd;
import com.norritia.supervisor.UI.NorritiaSupervisorCheckListHome;
import com.norritia.supervisor.UI.NorritiaSupervisorForgotPwd;
import com.norritia.supervisor.UI.NorritiaSupervisorHome;
import com.norritia.supervisor.UI.NorritiaSupervisorLogin;
import com.norritia.supervisor.UI.NorritiaSupervisorSelectSchool;
import com.norritia.supervisor.UI.util.AppDataStructure;
import com.norritia.supervisor.testutil.AppTest;
import com.norritia.supervisor.testutil.StandIn;
import com.norritia.supervisor.util.NorritiaDBManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, password reset and change, and the Home hub's own work. */
public class LoginHomeTest extends AppTest {

    /**
     * Opens the app's own preference file; mode 0 is Context.MODE_PRIVATE, and the tests read the
     * login keys straight from it.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("employee_app_shared_preference", 0);
    }

    /**
     * Returns without asserting, so callers inspect the dialog or the started activity themselves;
     * a new activity is built on each call.
     */
    private NorritiaSupervisorLogin loginScreen(String user, String password) {
        NorritiaSupervisorLogin login = Robolectric.buildActivity(NorritiaSupervisorLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUserNameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.loginPasswordEditText)).setText(password);
        click(login, R.id.loginSubmitLayout);
        return login;
    }

    /**
     * Presses the positive button of the current AlertDialog and settles, so the next step starts
     * with that dialog dismissed and its handler run.
     */
    private void ok() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(View home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void logInRegistersTheDeviceAndOpensHomeWithTheGrantedTiles() {
        NorritiaSupervisorHome home = login("sunita.r", "sunita@123");

        // After login, key_value holds the registration result "T1" and emp_id_logedin holds the
        // user's id.
        assertEquals("T1", prefs().getString("key_value", null));
        assertEquals("1002", prefs().getString("emp_id_logedin", null));
        View root = home.getWindow().getDecorView();
        // sunita.r gets only the fuel, attendance and incident tiles; the loop below checks that
        // the nine others are GONE, not just invisible.
        assertTrue(shown(root, R.id.layoutForFuel));
        assertTrue(shown(root, R.id.layoutForAttendance));
        assertTrue(shown(root, R.id.layoutForIncidentReport));
        for (int id : new int[]{R.id.layoutForChecklist, R.id.layoutForDriverChecklist, R.id.linearLayout_vehSignOff,
                R.id.linearLayout_driverRegistration, R.id.layoutForAccidentReport, R.id.linearLayout_addEmpDocs,
                R.id.layoutForEmployeeRoster, R.id.layoutForLeaveTracker, R.id.layoutForStoreAttendance}) {
            assertEquals(View.GONE, root.findViewById(id).getVisibility());
        }
        assertTrue(((TextView) home.findViewById(R.id.id_welcome_text)).getText().toString().startsWith("Welcome Sunita Rao!"));
    }

    @Test
    public void logInRejectsBlankFieldsWrongPasswordsAndOldVersions() throws Exception {
        // A password made of spaces counts as blank, so the check trims the input first.
        NorritiaSupervisorLogin login = loginScreen("ramesh.k", "   ");
        assertEquals(app.getString(R.string.usr_psd_error), dialogMessage());

        login = loginScreen("ramesh.k", "wrong-one");
        assertEquals(app.getString(R.string.invalid_credential), dialogMessage());
        // A failed login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Raising the minimum version above the app's own turns a valid login into a version
        // error, and OK sends the user to the store page.
        StandIn.setData("min_app_version", "\"2.0\"");
        login = loginScreen("ramesh.k", "ramesh@123");
        assertEquals(app.getString(R.string.invalid_version), dialogMessage());
        ok();
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.norritia.supervisor", store.getDataString());
    }

    @Test
    public void forgotPasswordSendsTheResetForAKnownUser() {
        NorritiaSupervisorLogin login = Robolectric.buildActivity(NorritiaSupervisorLogin.class).setup().get();
        click(login, R.id.forgot_password_link);
        NorritiaSupervisorForgotPwd forgot = next(login, NorritiaSupervisorForgotPwd.class);
        EditText user = forgot.findViewById(R.id.loginUserNameEditText);

        click(forgot, R.id.loginSubmitLayout);
        assertEquals(app.getString(R.string.enter_usr_name), dialogMessage());
        user.setText("nobody");
        click(forgot, R.id.loginSubmitLayout);
        assertEquals(app.getString(R.string.password_send_error), dialogMessage());
        user.setText("ramesh.k");
        click(forgot, R.id.loginSubmitLayout);
        assertEquals(app.getString(R.string.password_sent_to_mail), dialogMessage());
        ok();
        assertTrue(forgot.isFinishing());
    }

    private NorritiaSupervisorChangePwd submit(NorritiaSupervisorChangePwd screen, String current, String fresh, String again) {
        ((EditText) screen.findViewById(R.id.id_current_pwd)).setText(current);
        ((EditText) screen.findViewById(R.id.id_new_password)).setText(fresh);
        ((EditText) screen.findViewById(R.id.id_reenter_passwd)).setText(again);
        click(screen, R.id.id_submit_chng_pwd);
        return screen;
    }

    @Test
    public void changePasswordChecksTheInputAndTheNewOneLogsIn() {
        NorritiaSupervisorHome home = login("ramesh.k", "ramesh@123");
        click(home, R.id.id_change_password);
        NorritiaSupervisorChangePwd change = next(home, NorritiaSupervisorChangePwd.class);

        // Each row holds current, new, re-entered password and the name of the expected string
        // resource; "abc12" has 5 characters and "abcdefghijklm" has 13, one outside each end of
        // the allowed 6-12.
        String[][] rejected = {
                {"", "newpass1", "newpass1", "enter_current_password"},
                {"ramesh@123", "", "", "enter_new_password"},
                {"ramesh@123", "abc12", "abc12", "password_minimum_6_char"},
                {"ramesh@123", "abcdefghijklm", "abcdefghijklm", "password_maximum_12_char"},
                {"ramesh@123", "ramesh@123", "ramesh@123", "prev_pass_and_new_pass_same"},
                {"ramesh@123", "newpass1", "newpass2", "confirm_pass_and_new_pass_not_same"},
                {"not-mine", "newpass1", "newpass1", "prev_and_db_pass_mismatch"}};
        for (String[] r : rejected) {
            submit(change, r[0], r[1], r[2]);
            // Resolves the resource name to its id at run time, and passes the name as the
            // assertion message so a failure shows which row broke.
            int id = app.getResources().getIdentifier(r[3], "string", app.getPackageName());
            assertEquals(r[3], app.getString(id), dialogMessage());
            // Dismissing the dialog lets the same change screen take the next row.
            ok();
        }

        submit(change, "ramesh@123", "newpass1", "newpass1");
        assertEquals(app.getString(R.string.password_changed_successfully), dialogMessage());
        ok();
        assertTrue(change.isFinishing());

        // The old password no longer works, which proves the server stored the new one.
        loginScreen("ramesh.k", "ramesh@123");
        assertEquals(app.getString(R.string.invalid_credential), dialogMessage());
        assertNotNull(login("ramesh.k", "newpass1"));
    }

    @Test
    public void failedRepliesToLoginAndPasswordRequestsShowAMessage() throws Exception {
        NorritiaSupervisorHome home = login("ramesh.k", "ramesh@123");
        click(home, R.id.id_change_password);
        NorritiaSupervisorChangePwd change = next(home, NorritiaSupervisorChangePwd.class);
        StandIn.setData("users", "null"); // every user lookup of the server now fails
        submit(change, "ramesh@123", "newpass1", "newpass1");
        // Change password shows the generic error when the server reply fails.
        assertEquals(app.getString(R.string.some_error), dialogMessage());
        ok();

        // The same failure reaches login, and forgot-password reports it as a send error.
        NorritiaSupervisorLogin login = loginScreen("ramesh.k", "ramesh@123");
        assertEquals(app.getString(R.string.some_error), dialogMessage());
        ok();
        click(login, R.id.forgot_password_link);
        NorritiaSupervisorForgotPwd forgot = next(login, NorritiaSupervisorForgotPwd.class);
        ((EditText) forgot.findViewById(R.id.loginUserNameEditText)).setText("ramesh.k");
        click(forgot, R.id.loginSubmitLayout);
        assertEquals(app.getString(R.string.password_send_error), dialogMessage());
    }

    @Test
    public void homeRefreshesTheMetadataAndOffersTheUsersSites() {
        NorritiaSupervisorHome home = login("ramesh.k", "ramesh@123");
        // The checklist tile refreshes the metadata before showing the site picker, so the
        // database is filled by the time it is opened below.
        click(home, R.id.layoutForChecklist);

        NorritiaDBManager db = new NorritiaDBManager(home);
        // Five questions were stored; in row 2, column 2 holds the type "TYPE2".
        assertEquals(5, db.getAllQuestions().length);
        assertEquals("TYPE2", db.getAllQuestions()[2][2]);
        // Dec 25 is stored as a holiday for site 101.
        assertEquals(1, db.checkHoliday("101", "2026-12-25"));
        assertEquals(5, db.getReasons().length);
        assertEquals(3, db.getRespReason().length);
        assertEquals(3, AppDataStructure.getTheInstance().getResignationReasonObjArrayList().size());

        ListView sites = listIn(dialog().getWindow().getDecorView());
        assertEquals(3, sites.getCount());
        assertEquals("Vidya Niketan Public School", sites.getItemAtPosition(1));
        // Row 1 is Vidya Niketan, seq 102, which the checklist intent receives by name and the
        // preferences receive by seq.
        sites.performItemClick(null, 1, 1);
        settle();
        Intent checklist = shadowOf(home).getNextStartedActivity();
        assertEquals(NorritiaSupervisorCheckListHome.class.getName(), checklist.getComponent().getClassName());
        assertEquals("Vidya Niketan Public School", checklist.getStringExtra("school_name"));
        assertEquals("102", prefs().getString("checklist_last_vehicle_id", null));
    }

    @Test
    public void thePickerOpensThePickedSiteAfterTheSiteListChanges() throws Exception {
        NorritiaSupervisorHome home = login("ramesh.k", "ramesh@123");
        click(home, R.id.layoutForDriverChecklist);
        // Cancelling the first picker leaves Home able to open a new one after the site list is
        // changed.
        dialog().cancel();
        // site 101 is gone: Vidya Niketan is now the first row
        String site = "{\"school_seq\": \"%s\", \"site_id\": \"%s\", \"school_name\": \"%s\", \"site_type\": \"%s\"}";
        StandIn.setData("sites", "[" + String.format(site, "102", "SCH-BLR-02", "Vidya Niketan Public School", "SCHOOL")
                + ", " + String.format(site, "201", "CORP-BLR-01", "Manyata Tech Park Campus", "CORP") + "]");
        // The tile is tapped again after the data changes; row 0 must now map to seq 102, which
        // passes only if the picker takes positions from the current list.
        click(home, R.id.layoutForDriverChecklist);
        ListView sites = listIn(dialog().getWindow().getDecorView());
        assertEquals("Vidya Niketan Public School", sites.getItemAtPosition(0));
        sites.performItemClick(null, 0, 0);
        Intent checklist = shadowOf(home).getNextStartedActivity();
        assertEquals("102", checklist.getStringExtra(app.getString(R.string.home_page_emp_checklist_school_seq)));
    }

    @Test
    public void aSingleSiteOpensDirectlyAndBackLogsOut() {
        NorritiaSupervisorHome home = login("sunita.r", "sunita@123");
        // With one site there is no picker: the fuel tile opens the school selector directly.
        click(home, R.id.layoutForFuel);
        Intent fuel = shadowOf(home).getNextStartedActivity();
        assertEquals(NorritiaSupervisorSelectSchool.class.getName(), fuel.getComponent().getClassName());
        // The sites arrive as a String[][] whose rows hold seq, site id, name and type.
        String[][] sites = (String[][]) fuel.getSerializableExtra("schoolDetailsList");
        assertArrayEquals(new String[]{"102", "SCH-BLR-02", "Vidya Niketan Public School", "SCHOOL"}, sites[0]);
        assertEquals(1, sites.length);

        // Back finishes Home; Robolectric's back press skips the activity's own finish(), so call it.
        home.finish();
        // Logging out clears the user id but keeps key_value.
        assertNull(prefs().getString("emp_id_logedin", null));
        assertEquals("T1", prefs().getString("key_value", null));
    }

    @Test
    public void homeReportsTheAttendanceCutOffMissingSitesAndFailedMetadata() throws Exception {
        // Logging in at 14:00 makes the attendance tile refuse to submit and offer a view button
        // instead.
        StandIn.setClock("2026-12-18 14:00:00");
        NorritiaSupervisorHome home = login("sunita.r", "sunita@123");
        click(home, R.id.layoutForAttendance);
        assertEquals(app.getString(R.string.attendance_cant_submit), dialogMessage());
        AlertDialog cutOff = (AlertDialog) dialog();
        assertEquals(app.getString(R.string.view_attendance_popup_btn), cutOff.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button only closes the dialog; no activity starts.
        cutOff.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertNull(shadowOf(home).getNextStartedActivity());

        // An empty site list shows the no-site message instead of a picker.
        StandIn.setData("sites", "[]");
        click(home, R.id.layoutForFuel);
        assertEquals(app.getString(R.string.no_school_allotted), dialogMessage());

        // A plain string in place of the reasons list makes the metadata refresh fail, so the tile
        // shows a retry message and opens nothing.
        StandIn.setData("resign_reasons", "\"broken\"");
        click(home, R.id.layoutForAttendance);
        assertEquals(app.getString(R.string.sorry_try_later), dialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
