/*
 * Robolectric tests for the supervisor's employee screens: adding a hire from either attendance
 * screen, temporary and permanent replacements, substitutes for absent staff, vehicle rotations
 * and their read-only view. Each test logs in after fixing the server clock, reaches a screen
 * through the UI or by building it with intent extras, drives its dialogs, and then checks the
 * backend through StandIn.call queries. The query helpers turn those JSON rows into short strings
 * or single objects for asserting. `addScreen` stores the attendance controller in a field so a
 * test can pause and resume that screen after the add screen finishes. Some tests seed backend
 * rows directly before opening a screen, and some move the clock forward to test the cutoff for
 * saving a day.
 */
package com.norritia.supervisor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.norritia.supervisor.UI.NorritiaSupervisorAddNewEmployee;
import com.norritia.supervisor.UI.NorritiaSupervisorEmployeeRotation;
import com.norritia.supervisor.UI.NorritiaSupervisorHome;
import com.norritia.supervisor.UI.NorritiaSupervisorSubstituteAssignment;
import com.norritia.supervisor.UI.NorritiaSupervisorSubstituteEmployee;
import com.norritia.supervisor.UI.NorritiaSupervisorViewRotation;
import com.norritia.supervisor.UI.NorritiaSupervisorWorkingDayAttendance;
import com.norritia.supervisor.UI.NorritiaSupervisorWorkingDayAttendance2;
import com.norritia.supervisor.testutil.AppTest;
import com.norritia.supervisor.testutil.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding an employee, substitutes, rotations and the rotation view. */
public class EmployeesTest extends AppTest {

    /**
     * Label matched in the site picker and expected in the add screen's heading.
     */
    private static final String SITE = "Greenfield International School";
    /**
     * Day the server clock is set to; attendance and rotation queries in the tests use the same
     * value so they read what the screens wrote.
     */
    private static final String DATE = "2026-12-18";

    private NorritiaSupervisorHome home;
    private ActivityController<NorritiaSupervisorWorkingDayAttendance> attendance;

    @Before
    public void logIn() throws Exception {
        // Set before login so every screen and check in the test sees the same server day.
        StandIn.setClock(DATE + " 10:00:00");
        home = login("ramesh.k", "ramesh@123");
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** Home attendance tile -> site picker (several sites only) -> attendance -> "add new employee". */
    private NorritiaSupervisorAddNewEmployee addScreen() {
        click(home, R.id.layoutForAttendance);
        // The site picker is only shown for supervisors with several sites; with one site no
        // dialog appears and the loop is skipped.
        ListView sites = dialog() == null ? null : dialog().findViewById(R.id.select_school_listView);
        for (int i = 0; sites != null && i < sites.getAdapter().getCount(); i++) {
            if (sites.getAdapter().getItem(i).toString().equals(SITE)) sites.performItemClick(null, i, 0);
        }
        // Kept in a field so tests can pause and resume the attendance screen after the add screen
        // closes.
        attendance = nextController(home, NorritiaSupervisorWorkingDayAttendance.class);
        click(attendance.get(), R.id.textView_addNewEmp);
        return next(attendance.get(), NorritiaSupervisorAddNewEmployee.class);
    }

    /**
     * Clicks a photo tile, takes the camera request it started and answers it with a small bitmap
     * under the "data" extra, the result the screen's onActivityResult receives.
     */
    private void photo(NorritiaSupervisorAddNewEmployee screen, int tile) {
        click(screen, tile);
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
    }

    /** Fills every field a driver needs (the hire type is left to the caller). */
    private void fillDriver(NorritiaSupervisorAddNewEmployee screen, String aadhaar) {
        type(screen, R.id.editText_firstName, "Anil");
        type(screen, R.id.editText_lastName, "Kumar");
        type(screen, R.id.editText_mobile, "9845098450");
        type(screen, R.id.editText_license, "KA0120230009876");
        type(screen, R.id.editText_aadhaar, aadhaar);
        type(screen, R.id.editText_exprnc, "4.5");
        // The licence validity date comes from a date picker opened by this icon, not from a text
        // field.
        click(screen, R.id.imageView_licenseValidity);
        pickDate(2027, 5, 30);
        photo(screen, R.id.linearLayout_driverPhotoCam);
        photo(screen, R.id.linearLayout_licesePhoto2);
    }

    /** The site's employees as the hire dialogs see them: "first name:vehicle:route" for each. */
    private String siteStaff(String site) throws Exception {
        // Each row gives first name, vehicle seq and route seq joined by colons; rows are
        // separated by spaces and trim() drops the last one, so a hire without a vehicle shows as
        // "name:-1:-1".
        JSONArray rows = StandIn.call("GET_ALL_SITE_EMP_DETAILS", "site_seq", site).getJSONArray("data");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            out.append(r.getString("first_name")).append(':').append(r.getString("vehicle_seq")).append(':')
                    .append(r.getString("route_seq")).append(' ');
        }
        return out.toString().trim();
    }

    /**
     * Returns the first attendance row with that first name, or null when none matches, so callers
     * that chain getString fail with a NullPointerException on a missing person.
     */
    private JSONObject employee(String site, String date, String firstName) throws Exception {
        JSONArray rows = StandIn.call("GET_EMPLOYEE_ATTENDANCE", "site_seq", site, "date", date).getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("first_name").equals(firstName)) return rows.getJSONObject(i);
        }
        return null;
    }

    private String documents(String empId) throws Exception {
        // Document names come back space-separated in the order the rows were returned; the tests
        // assert that exact order.
        JSONArray rows = StandIn.call("GET_EMPLOYEE_DOCUMENTS", "emp_id", empId).getJSONArray("data");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) out.append(rows.getJSONObject(i).getString("document_name")).append(' ');
        return out.toString().trim();
    }

    // ---- job 1: add a new employee ----------------------------------------------------------------

    @Test
    public void addDriverForANewRoute() throws Exception {
        NorritiaSupervisorAddNewEmployee screen = addScreen();
        assertEquals("Attendance for " + SITE, text(screen, R.id.attendance_for_day_textView));

        // Picking the new-route hire type opens a dialog for the vehicle and route.
        click(screen, R.id.radioButton_new_route);
        AlertDialog routeDialog = (AlertDialog) dialog();
        Spinner vehicles = routeDialog.findViewById(R.id.spinner_vehicleNo_dialog_route);
        select(vehicles, "KA01HG6655");
        Spinner routes = routeDialog.findViewById(R.id.spinner_routeNo_dialog_route);
        // The route spinner is checked after a vehicle is chosen, since the routes offered depend
        // on it.
        assertEquals(View.VISIBLE, routes.getVisibility());
        select(routes, "Koramangala - BTM Layout");
        routeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // A valid vehicle and route close the dialog; the input-check test shows it stays open and
        // warns otherwise.
        assertFalse(routeDialog.isShowing());

        fillDriver(screen, "765432109876");
        click(screen, R.id.relativeLayout_save);
        assertEquals(app.getString(R.string.empl_added_message), dialogMessage());
        button(DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog finishes the add screen.
        assertTrue(screen.isFinishing());
        // Pause and resume run the attendance screen's reload so the new hire appears in its list.
        attendance.pause().resume();
        settle();
        row(attendance.get(), R.id.attendance_employee_listView, R.id.attendance_employee_name_textView, "Anil Kumar");

        // The new driver now has the vehicle and the route, is on the day's attendance list, and
        // his photo, licence and Aadhaar number are on file.
        assertTrue(siteStaff("101"), siteStaff("101").contains("Anil:306:802"));
        JSONObject anil = employee("101", DATE, "Anil");
        assertEquals("KA01HG6655", anil.getString("registration_number"));
        assertEquals("PHOTO DRIVING_LICENSE AADHAAR_CARD", documents(anil.getString("employee_id")));
    }

    @Test
    public void addLadyCareAsTemporaryReplacementDespiteADuplicate() throws Exception {
        NorritiaSupervisorAddNewEmployee screen = addScreen();
        click(screen, R.id.radioButton_ladyCare);
        // Lady care hides the licence section, so no licence fields or licence photo are filled in
        // this test.
        assertEquals(View.GONE, screen.findViewById(R.id.linearLayout_license).getVisibility());
        click(screen, R.id.radioButton_replacement);
        // The replacement hire type opens a dialog for choosing whom the newcomer replaces.
        AlertDialog hire = (AlertDialog) dialog();
        select((Spinner) hire.findViewById(R.id.spinner_replace_employee_dialog_replacement), "Lakshmi Devi (NOR-L-0101)");
        // Choosing the person to replace fills in that person's vehicle number.
        assertEquals("KA01AB1234", text(hire.getWindow().getDecorView(), R.id.text_view_vehicleNo_dialog_replacement));
        hire.findViewById(R.id.radio_button_temporary_replacement_dialog).performClick();
        settle();
        Spinner reasons = hire.findViewById(R.id.spinner_reason_leaving_dialog_replacement_temp);
        assertEquals(3, reasons.getAdapter().getCount()); // medical leave is offered for lady care
        select(reasons, "Sick Leave");
        // The hire period is checked before the dialog closes.
        hire.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // With the leave reason chosen, saving is still refused until a hire-from date is picked.
        assertEquals("Please Select Hire From Date!", dialogMessage());
        // Dismisses only the warning; the hire dialog stays open for the dates.
        dialog().dismiss();
        hire.findViewById(R.id.imageView_calendar_hire_from_dialog).performClick();
        settle();
        pickDate(2026, 11, 18);
        hire.findViewById(R.id.imageView_calendar_hire_to_dialog).performClick();
        settle();
        pickDate(2026, 11, 31);
        hire.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(hire.isShowing());

        type(screen, R.id.editText_firstName, "Rekha");
        type(screen, R.id.editText_mobile, "9900990099");
        type(screen, R.id.editText_aadhaar, "482615937204"); // Suresh Gowda's Aadhaar number
        type(screen, R.id.editText_exprnc, "2");
        photo(screen, R.id.linearLayout_driverPhotoCam);
        click(screen, R.id.relativeLayout_save);
        // An Aadhaar number that is already on file makes save list the matching people; the
        // positive button confirms and the hire goes ahead.
        ListView duplicates = dialog().findViewById(R.id.listView);
        assertEquals(1, duplicates.getAdapter().getCount());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.empl_added_message), dialogMessage());

        // The replacement covers Lakshmi until the 31st; the newcomer has no vehicle of her own.
        assertTrue(siteStaff("101").contains("Rekha:-1:-1"));
        // Queried on a day inside the hire period to show the replaced person is marked as
        // replaced for the whole span.
        assertEquals("yes", employee("101", "2026-12-20", "Lakshmi").getString("replace_status"));
        assertEquals("PHOTO AADHAAR_CARD", documents(employee("101", DATE, "Rekha").getString("employee_id")));
    }

    @Test
    public void addLadyCareFromTheSecondAttendanceScreen() {
        // Built straight onto the second attendance screen for site "101", so adding a hire from
        // it follows a different return path than `addScreen`.
        ActivityController<NorritiaSupervisorWorkingDayAttendance2> second = secondAttendance("101", SITE);
        click(second.get(), R.id.textView_addNewEmp);
        NorritiaSupervisorAddNewEmployee screen = next(second.get(), NorritiaSupervisorAddNewEmployee.class);
        // Pausing now lets the later resume() run the reload that shows the new hire.
        second.pause();
        click(screen, R.id.radioButton_ladyCare);
        click(screen, R.id.radioButton_new_route);
        AlertDialog routeDialog = (AlertDialog) dialog();
        select((Spinner) routeDialog.findViewById(R.id.spinner_vehicleNo_dialog_route), "KA01HG6655");
        select((Spinner) routeDialog.findViewById(R.id.spinner_routeNo_dialog_route), "Koramangala - HSR Layout");
        routeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        type(screen, R.id.editText_firstName, "Rekha");
        type(screen, R.id.editText_lastName, "Shetty");
        type(screen, R.id.editText_mobile, "9900990099");
        type(screen, R.id.editText_aadhaar, "765432109876");
        type(screen, R.id.editText_exprnc, "2");
        photo(screen, R.id.linearLayout_driverPhotoCam);
        click(screen, R.id.relativeLayout_save);
        assertEquals(app.getString(R.string.empl_added_message), dialogMessage());
        button(DialogInterface.BUTTON_POSITIVE);
        second.resume();
        settle();
        row(second.get(), R.id.attendance_employee_listView, R.id.attendance_employee_name_textView, "Rekha Shetty");
    }

    @Test
    public void inputChecksRunInScreenOrder() {
        NorritiaSupervisorAddNewEmployee screen = addScreen();
        click(screen, R.id.relativeLayout_save);
        // Save with no hire type reports that first, before any field is checked.
        assertEquals(app.getString(R.string.empty_hire_type), dialogMessage());
        click(screen, R.id.radioButton_bench_spare);
        click(screen, R.id.relativeLayout_save);
        // Ticking bench spare still leaves save reporting an empty hire type.
        assertEquals(app.getString(R.string.empty_hire_type), dialogMessage());

        // Cancelling the new-route dialog clears the hire type again.
        click(screen, R.id.radioButton_new_route);
        button(DialogInterface.BUTTON_NEGATIVE);
        // -1 is RadioGroup's id for no button checked, so the cancelled dialog unticked its radio
        // button.
        assertEquals(-1, ((android.widget.RadioGroup) screen.findViewById(R.id.radioGroupHireType)).getCheckedRadioButtonId());
        click(screen, R.id.radioButton_new_route);
        AlertDialog routeDialog = (AlertDialog) dialog();
        routeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The route dialog checks the vehicle first, then the route, and stays open on each
        // warning.
        assertEquals("No vehicle selected, can't proceed!", dialogMessage());
        dialog().dismiss();
        select((Spinner) routeDialog.findViewById(R.id.spinner_vehicleNo_dialog_route), "KA01HG6655");
        routeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("No routes selected, can't proceed!", dialogMessage());
        dialog().dismiss();
        select((Spinner) routeDialog.findViewById(R.id.spinner_routeNo_dialog_route), "Koramangala - HSR Layout");
        routeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // Each row holds the message the next save should show, the view to fix, and the value to
        // type; a null value with id 0 means picking the validity date, a null value with a view
        // id means taking that photo.
        Object[][] steps = {
                {R.string.empty_first_name, R.id.editText_firstName, "Anil"},
                {R.string.empty_mobile, R.id.editText_mobile, "98450"},
                {R.string.error_mobile, R.id.editText_mobile, "9845098450"},
                {R.string.empty_license, R.id.editText_license, "KA0120230009876"},
                {R.string.empty_aadhaar, R.id.editText_aadhaar, "76543"},
                {R.string.minlength_aadhaar_err, R.id.editText_aadhaar, "765432109876"},
                {R.string.empty_validity, 0, null},
                {R.string.empty_experience, R.id.editText_exprnc, "95"},
                {R.string.error_experience, R.id.editText_exprnc, "4"},
                {R.string.empty_driver_image, R.id.linearLayout_driverPhotoCam, null},
                {R.string.empty_license_image, R.id.linearLayout_licesePhoto2, null},
        };
        // Each pass saves, checks that the expected message came next, dismisses it and fixes that
        // one field, so the messages must appear in exactly the table's order.
        for (Object[] step : steps) {
            click(screen, R.id.relativeLayout_save);
            assertEquals(app.getString((Integer) step[0]), dialogMessage());
            dialog().dismiss();
            if (step[2] != null) {
                type(screen, (Integer) step[1], (String) step[2]);
            } else if ((Integer) step[1] == 0) {
                click(screen, R.id.imageView_licenseValidity);
                pickDate(2027, 0, 15);
            } else {
                photo(screen, (Integer) step[1]);
            }
        }
        // A duplicate that the supervisor does not confirm adds nobody.
        type(screen, R.id.editText_aadhaar, "482615937204");
        click(screen, R.id.relativeLayout_save);
        button(DialogInterface.BUTTON_NEGATIVE);
        // Declining the duplicate prompt keeps the add screen open with nothing saved.
        assertFalse(screen.isFinishing());
        // Leaving with data entered asks first.
        screen.onBackPressed();
        settle();
        // Leaving a screen that has typed data shows the unsaved-data warning instead of finishing
        // right away.
        assertEquals(app.getString(R.string.unsaved_data), dialogMessage());
    }

    @Test
    public void permanentReplacementChecks() throws Exception {
        NorritiaSupervisorAddNewEmployee screen = addScreen();
        click(screen, R.id.radioButton_replacement);
        AlertDialog hire = (AlertDialog) dialog();
        select((Spinner) hire.findViewById(R.id.spinner_replace_employee_dialog_replacement), "Manjunath Reddy (NOR-D-0102)");
        // His vehicle has no fixed route, so the route is picked from the site's routes.
        assertEquals(View.VISIBLE, hire.findViewById(R.id.spinner_route_replace_emp_dialog_replacement).getVisibility());
        assertEquals(View.VISIBLE, hire.findViewById(R.id.layout_resignation_reason_replacement_dialog).getVisibility());

        hire.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // A missing remark is shown as an error on the remark field, not as a dialog.
        assertEquals("Please enter some remarks!", ((EditText) hire.findViewById(R.id.edit_text_remark_dialog_replacement)).getError().toString());
        ((EditText) hire.findViewById(R.id.edit_text_remark_dialog_replacement)).setText("Leaving the city");
        hire.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After the remark, the last working day is required, then the resignation reason.
        assertEquals("Please Select Last Working Day!", dialogMessage());
        dialog().dismiss();
        hire.findViewById(R.id.imageView_calendar_last_working_day_dialog).performClick();
        settle();
        pickDate(2026, 11, 24);
        hire.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Please select resignation reason.", dialogMessage());
        dialog().dismiss();

        // Moving him to a site the supervisor does not run is not offered: that list is empty.
        select((Spinner) hire.findViewById(R.id.spinner_reason_leaving_dialog_replacement), "Move to another site");
        // The site list for moving a person holds only this placeholder when no other site is
        // offered, and saving with it is refused.
        assertEquals("No Sites Found", ((Spinner) hire.findViewById(R.id.spinner_new_site_dialog_replacement)).getSelectedItem());
        hire.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("No site has been selected!\nCan't proceed", dialogMessage());
        dialog().dismiss();

        // "Resigned" needs a resignation reason from a second spinner; with one chosen the dialog
        // closes.
        select((Spinner) hire.findViewById(R.id.spinner_reason_leaving_dialog_replacement), "Resigned");
        select((Spinner) hire.findViewById(R.id.spinner_resignation_reason_dialog_replacement), "Relocation");
        hire.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(hire.isShowing());
    }

    @Test
    public void moveTheReplacedDriverToAnotherSite() throws Exception {
        home = login("sunita.r", "sunita@123");   // runs Vidya Niketan only
        NorritiaSupervisorAddNewEmployee screen = addScreen();
        click(screen, R.id.radioButton_replacement);
        AlertDialog hire = (AlertDialog) dialog();
        ((EditText) hire.findViewById(R.id.edit_text_remark_dialog_replacement)).setText("Needed at another site");
        // Remark and last working day are filled first so that the only check left to fail is the
        // site's driver limit.
        hire.findViewById(R.id.imageView_calendar_last_working_day_dialog).performClick();
        settle();
        pickDate(2026, 11, 24);
        select((Spinner) hire.findViewById(R.id.spinner_reason_leaving_dialog_replacement), "Move to another site");
        Spinner sites = hire.findViewById(R.id.spinner_new_site_dialog_replacement);
        select(sites, "Manyata Tech Park Campus");   // already has its two drivers
        hire.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Employee can't be moved to selected site because maximum limit allowed for Drivers at this site is reached.",
                dialogMessage());
        dialog().dismiss();

        // Choosing the other site shows its vehicle and route spinners, which must also be set
        // before the dialog closes.
        select(sites, SITE);
        select((Spinner) hire.findViewById(R.id.spinner_vehicle_new_site_dialog_replacement), "KA01HG6655");
        select((Spinner) hire.findViewById(R.id.spinner_route_new_site_dialog_replacement), "Koramangala - BTM Layout");
        hire.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(hire.isShowing());
        fillDriver(screen, "765432109876");
        click(screen, R.id.relativeLayout_save);
        assertEquals(app.getString(R.string.empl_added_message), dialogMessage());
        // The new driver is looked up at site "102", not "101".
        assertEquals("Driver", employee("102", DATE, "Anil").getString("designation"));
    }

    // ---- jobs 2 and 3: substitutes, then rotation ----------------------------------------------

    /** Manjunath (driver of KA05MN4521) is absent; a spare driver without a vehicle is present. */
    private String absentDriverAndASpare() throws Exception {
        // Creates the spare straight through the backend and returns the new employee id the
        // service reports.
        String spare = StandIn.call("ADD_ADHOC_EMPLOYEE", "first_name", "Gopal", "last_name", "Rao",
                "designation", "DRIVER", "contact_number", "9000090000", "office_location", "101",
                "hire_type", "REPLCMNT", "replcmnt_type", "PERM", "replc_emp", "2002", "reason", "RESIGNED")
                .getJSONObject("data").getString("new_emp_id");
        JSONArray rows = new JSONArray();
        // Marks one driver absent ("A") and the others, including the new spare, present ("P") for
        // the fixed day.
        for (String[] a : new String[][]{{"2001", "P"}, {"2002", "A"}, {"2003", "P"}, {"2004", "P"}, {spare, "P"}}) {
            rows.put(new JSONObject().put("attendance_seq", "-1").put("employee_id", a[0]).put("attendance_status", a[1])
                    .put("attendance_substitute", "").put("attendance_reason", "").put("date", DATE));
        }
        // Saved under the supervisor's id so the substitute screen reads this attendance for the
        // day.
        StandIn.call("SAVE_VEHICLE_ATTENDANCE", "json_data",
                new JSONObject().put("emp_id", "1001").put("attendance", rows).toString());
        return spare;
    }

    private NorritiaSupervisorSubstituteAssignment substitutes() {
        // Builds the substitute screen from intent extras alone, skipping navigation from the home
        // screen.
        Intent intent = new Intent(home, NorritiaSupervisorSubstituteAssignment.class).putExtra("school_id", "101")
                .putExtra("school_name", SITE).putExtra("site_type", "SCHOOL").putExtra("attendance_date", DATE);
        NorritiaSupervisorSubstituteAssignment screen = Robolectric.buildActivity(
                NorritiaSupervisorSubstituteAssignment.class, intent).setup().get();
        settle();
        return screen;
    }

    @Test
    public void assignASubstituteThenRotateAndSubmit() throws Exception {
        String spare = absentDriverAndASpare();
        NorritiaSupervisorSubstituteAssignment assign = substitutes();
        ListView rows = assign.findViewById(R.id.listView);
        // Only the absent driver gets a row on the substitute screen.
        assertEquals(1, rows.getAdapter().getCount());
        // getChildAt works here because setup() and settle() have already laid out the list.
        View row = rows.getChildAt(0);
        assertEquals("Manjunath Reddy", text(row, R.id.textView_empName));
        // Spinner entries read as the full name followed by the employee id inside "(NOR-D-...)".
        select((Spinner) row.findViewById(R.id.spinner_substitute), "Gopal Rao (NOR-D-" + spare + ")");
        click(assign, R.id.button_save);
        assertEquals(spare, employee("101", DATE, "Manjunath").getString("substitute_name"));
        assertEquals("PRESENT", employee("101", DATE, "Gopal").getString("attendance_status"));

        // Saving substitutes starts the rotation screen, which opens with a confirmation dialog.
        NorritiaSupervisorEmployeeRotation rotation = next(assign, NorritiaSupervisorEmployeeRotation.class);
        assertEquals(app.getString(R.string.rotation_confirmation), dialogMessage());
        button(DialogInterface.BUTTON_POSITIVE);
        LinearLayout form = rotation.findViewById(R.id.linearLayout_attachForm);
        // The last child of the form is the empty row used for entering a new rotation.
        View empty = form.getChildAt(form.getChildCount() - 1);
        select((Spinner) empty.findViewById(R.id.spinner_from), "KA01AB1234");
        select((Spinner) empty.findViewById(R.id.spinner_to), "KA05MN4521");
        empty.findViewById(R.id.button_rotate).performClick();
        settle();
        // Rotating shows who will drive the vehicle afterwards, name and id on two lines.
        assertEquals("Gopal Rao\n(NOR-D-" + spare + ")", text(empty, R.id.textView_afterFrom));
        click(rotation, R.id.button_save);
        assertEquals(app.getString(R.string.submit_attendance_warning), dialogMessage());
        // The save reaches the backend asynchronously, so the test polls until the rotation row
        // exists.
        waitUntil(() -> rotationsOn(DATE).length() == 1);
        assertEquals("Suresh Gowda>Gopal Rao", rotationsOn(DATE).optString(0));

        // Submitting also deactivates whoever the attendance screen recorded as resigned that day.
        app.getSharedPreferences("employee_app_shared_preference", 0).edit()
                .putString("101_resigned_employee_" + DATE, "2002/RESIGNED/RSN_PERSONAL/Leaving the city/" + spare + ",").commit();
        click(rotation, R.id.button_submit);
        assertEquals(app.getString(R.string.submit_confirmation), dialogMessage());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.attendance_submitted), dialogMessage());
        assertEquals("SUBMITTED", employee("101", DATE, "Suresh").getString("submit_status"));
        // The lambda wraps the checked JSON exception, since waitUntil's condition cannot throw
        // one.
        waitUntil(() -> {
            try {
                return "RESIGNED".equals(employee("101", DATE, "Manjunath").getString("resignation_type"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** "from name>to name" of each rotation the stand-in holds for site 101 on date. */
    private JSONArray rotationsOn(String date) {
        // Wraps checked exceptions so waitUntil lambdas can call this.
        try {
            JSONArray rows = StandIn.call("GET_EMP_ROTATION", "school_seq", "101", "rotation_date", date).getJSONArray("data");
            JSONArray out = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                out.put(rows.getJSONObject(i).getString("from_emp_name") + ">" + rows.getJSONObject(i).getString("to_emp_name"));
            }
            return out;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void rotationChecksAndRemoval() throws Exception {
        // Seeds a rotation before the screen opens, so it loads as a saved row.
        StandIn.call("SAVE_EMP_ROTATION", "from_vehicle_seq", "301", "from_emp_id", "2003", "to_vehicle_seq", "302",
                "to_emp_id", "2004", "school_seq", "101", "updated_by", "1001", "date", DATE);
        Intent intent = new Intent(home, NorritiaSupervisorEmployeeRotation.class).putExtra("school_id", "101")
                .putExtra("school_name", SITE).putExtra("site_type", "SCHOOL").putExtra("attendance_date", DATE);
        NorritiaSupervisorEmployeeRotation rotation = Robolectric.buildActivity(
                NorritiaSupervisorEmployeeRotation.class, intent).setup().get();
        settle();
        LinearLayout form = rotation.findViewById(R.id.linearLayout_attachForm);
        assertEquals(2, form.getChildCount()); // the saved rotation, then an empty row
        View saved = form.getChildAt(0);
        assertEquals("KA01AB1234", text(saved, R.id.textView_fromVehView));
        assertEquals("Kavitha Naik\n(NOR-L-0102)", text(saved, R.id.textView_afterFrom));

        // Both vehicles are taken by the saved rotation: no driver can be rotated.
        View empty = form.getChildAt(1);
        empty.findViewById(R.id.button_rotate).performClick();
        settle();
        assertEquals(app.getString(R.string.vehicle_selection_error), dialogMessage());
        dialog().dismiss();

        // Removing the saved row drops it from the form at once; the backend delete is polled for.
        saved.findViewById(R.id.button_remove).performClick();
        settle();
        assertEquals(1, form.getChildCount());
        waitUntil(() -> rotationsOn(DATE).length() == 0);

        // After 13:00 (server time) the day can no longer be saved.
        StandIn.setClock(DATE + " 13:05:00");
        click(rotation, R.id.button_save);
        assertEquals(app.getString(R.string.attendance_cant_submit), dialogMessage());
    }

    @Test
    public void substituteSaveAsksWhenAnAbsenceIsLeftUncovered() throws Exception {
        absentDriverAndASpare();
        NorritiaSupervisorSubstituteAssignment assign = substitutes();
        click(assign, R.id.button_save);
        assertEquals(app.getString(R.string.no_substitute_assigned), dialogMessage());
        button(DialogInterface.BUTTON_NEGATIVE);
        // Declining the warning keeps the substitute screen; no rotation screen is started.
        assertNull(shadowOf(assign).getNextStartedActivity());
        // Exactly 13:00:00 is already past the cutoff for saving.
        StandIn.setClock(DATE + " 13:00:00");
        click(assign, R.id.button_save);
        assertEquals(app.getString(R.string.attendance_cant_submit), dialogMessage());
    }

    // ---- jobs 4 and 5: the rotation view, the substitute picker -----------------------------------

    @Test
    public void viewRotationsOfADate() throws Exception {
        StandIn.call("SAVE_EMP_ROTATION", "from_vehicle_seq", "301", "from_emp_id", "2001", "to_vehicle_seq", "302",
                "to_emp_id", "2002", "school_seq", "101", "updated_by", "1001", "date", "2026-12-17");
        // The view screen is handed its rows through the "data" extra, so the test fetches them
        // from the backend first.
        JSONArray data = StandIn.call("GET_EMP_ROTATION", "school_seq", "101", "rotation_date", "2026-12-17").getJSONArray("data");
        Intent intent = new Intent(home, NorritiaSupervisorViewRotation.class).putExtra("school_id", "101")
                .putExtra("school_name", SITE).putExtra("date", "2026-12-17").putExtra("data", data.toString());
        NorritiaSupervisorViewRotation view = Robolectric.buildActivity(NorritiaSupervisorViewRotation.class, intent).setup().get();
        settle();
        // The heading spells out the month, day, year and weekday of the "date" extra.
        assertEquals("Attendance for December 17,2026 Thursday", text(view, R.id.attendance_for_day_textView));
        ListView list = view.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Driver", text(row, R.id.textView_empTypeText));
        assertEquals("KA05MN4521", text(row, R.id.textView_toVehView));
        assertEquals("Manjunath Reddy", text(row, R.id.textView_afterFrom));
    }

    @Test
    public void substitutePickerOpens() {
        // Built with no intent extras; the welcome line and the name list still come from the
        // logged-in session.
        NorritiaSupervisorSubstituteEmployee picker = Robolectric.buildActivity(NorritiaSupervisorSubstituteEmployee.class).setup().get();
        assertTrue(text(picker, R.id.id_welcome_text).startsWith("Welcome Ramesh Kulkarni!"));
        AutoCompleteTextView names = picker.findViewById(R.id.attendance_substitute_select_employee_autoCompleteTextView);
        // The autocomplete adapter holds the 15 names the backend data provides for this
        // supervisor.
        assertEquals(15, names.getAdapter().getCount());
    }
}
