/*
 * Drives the site attendance screens under Robolectric. Most tests set the server time through
 * StandIn, log in, open a site's attendance from the Home tile, tap rows and dialog buttons, and
 * then check both the screen and the rows the server holds, which stored() reads back. open() does
 * the shared setup and handles the school cut-off dialog, so the clock must be set before it logs
 * in and picks the site. The last two tests build the second attendance screen with the extras it
 * reads.
 */
package com.norritia.supervisor;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.norritia.supervisor.DataObjects.EmployeeData;
import com.norritia.supervisor.UI.NorritiaSupervisorHome;
import com.norritia.supervisor.UI.NorritiaSupervisorWorkingDayAttendance;
import com.norritia.supervisor.UI.NorritiaSupervisorWorkingDayAttendance2;
import com.norritia.supervisor.UI.util.AttendanceEmployeeListAdapter2;
import com.norritia.supervisor.testutil.AppTest;
import com.norritia.supervisor.testutil.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Site attendance (school and corporate sites), from the Home attendance tile. */
public class AttendanceTest extends AppTest {

    /**
     * These are positions in the site picker list, not site numbers; position 1, the second
     * school, is not named here but is treated as a school by open().
     */
    private static final int GREENFIELD = 0, MANYATA = 2; // ramesh.k's sites: 101 SCHOOL, 102 SCHOOL, 201 CORP

    /** Logs in at the given server time and opens the attendance of the site at position from Home. */
    private NorritiaSupervisorWorkingDayAttendance open(String serverTime, int site) throws Exception {
        StandIn.setClock(serverTime);
        NorritiaSupervisorHome home = login("ramesh.k", "ramesh@123");
        click(home, R.id.layoutForAttendance);
        ListView sites = dialog().findViewById(R.id.select_school_listView);
        sites.performItemClick(null, site, site);
        settle();
        // Only schools have the afternoon cut-off. Characters 11–12 of the time hold the hour, so
        // "… 14:00:00" gives 14 and the cannot-submit dialog is expected, while "… 12:50:00" gives
        // 12 and no dialog is expected.
        if (site != MANYATA && Integer.parseInt(serverTime.substring(11, 13)) >= 13) {
            assertEquals(app.getString(R.string.attendance_cant_submit), dialogMessage());
            // Accepting this dialog opens the screen read-only instead of leaving it, which is why
            // the screen is still started afterwards.
            button(DialogInterface.BUTTON_POSITIVE); // "view attendance"
        }
        return next(home, NorritiaSupervisorWorkingDayAttendance.class);
    }

    private ListView list(Activity screen) {
        return screen.findViewById(R.id.attendance_employee_listView);
    }

    /** A freshly bound row of the list (its clicks act on the screen's own rows). */
    private View row(Activity screen, int position) {
        return row(screen, R.id.attendance_employee_listView, position);
    }

    /**
     * The calendar opens a date picker. Month 11 means December because date picker months count
     * from 0.
     */
    private void pickDate(Activity screen, int day) {
        click(screen, R.id.imageView_calendar);
        pickDate(2026, 11, day);
    }

    /** "employee_id:status/comment/submit_status" of each row the stand-in holds for site on date. */
    private String stored(String site, String date) throws Exception {
        // StandIn.call takes its arguments as alternating name and value pairs and returns the
        // reply object, whose "data" array holds one entry per employee row.
        JSONArray rows = StandIn.call("GET_EMPLOYEE_ATTENDANCE", "site_seq", site, "date", date).getJSONArray("data");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            out.append(r.getString("employee_id")).append(':').append(r.getString("attendance_status")).append('/')
                    .append(r.getString("comment")).append('/').append(r.getString("submit_status")).append(' ');
        }
        // trim() drops the trailing space. A site with no rows for the date gives an empty string.
        return out.toString().trim();
    }

    @Test
    public void markSaveAndSubmitASchoolDay() throws Exception {
        NorritiaSupervisorWorkingDayAttendance screen = open("2026-12-18 10:00:00", GREENFIELD);
        assertEquals("Greenfield International School", text(screen, R.id.attendance_school_name_textView));
        assertEquals(app.getString(R.string.what_day_working_day), text(screen, R.id.attendance_working_day_textView));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.attendanceButtonsLayout).getVisibility());
        // Drivers first, then lady child care staff, each by name.
        assertEquals(4, list(screen).getAdapter().getCount());
        assertEquals("Manjunath Reddy", text(row(screen, 0), R.id.attendance_employee_name_textView));
        assertEquals("KA05MN4521", text(row(screen, 0), R.id.attendance_vehicle_number_textView));
        assertEquals("Lakshmi Devi", text(row(screen, 3), R.id.attendance_employee_name_textView));

        // Tapping a radio button in a freshly bound row updates the screen's own row data. The
        // absence dialog below opens only for "no".
        tap(row(screen, 0), R.id.attendance_RadioButton_yes);
        tap(row(screen, 1), R.id.attendance_RadioButton_yes);
        tap(row(screen, 2), R.id.attendance_RadioButton_yes);
        tap(row(screen, 3), R.id.attendance_RadioButton_no);
        AlertDialog absence = (AlertDialog) dialog();
        assertEquals("Name: Lakshmi Devi (2003)", text(absence.getWindow().getDecorView(), R.id.textView_staffName));
        absence.findViewById(R.id.radioButton_onLeave).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        // The row's reason column now shows the label of the chosen option, not the stored code
        // LEAVE.
        assertEquals("On leave", text(row(screen, 3), R.id.attendance_reason_value));

        // Save stores the marks first and then offers to submit. The check below runs while that
        // offer is still open, which proves rows are stored as NOT_SUBMITTED before any submit.
        click(screen, R.id.attendance_Save_button);
        assertEquals(app.getString(R.string.submit_attendance_warning), dialogMessage());
        assertEquals("2001:PRESENT//NOT_SUBMITTED 2002:PRESENT//NOT_SUBMITTED 2003:ABSENT/LEAVE/NOT_SUBMITTED "
                + "2004:PRESENT//NOT_SUBMITTED", stored("101", "2026-12-18"));

        // Submitting moves every row of the day from NOT_SUBMITTED to SUBMITTED.
        button(DialogInterface.BUTTON_POSITIVE); // "Submit Attendance"
        assertEquals(app.getString(R.string.attendance_submitted), dialogMessage());
        assertEquals("2001:PRESENT//SUBMITTED 2002:PRESENT//SUBMITTED 2003:ABSENT/LEAVE/SUBMITTED "
                + "2004:PRESENT//SUBMITTED", stored("101", "2026-12-18"));
        button(DialogInterface.BUTTON_POSITIVE);
        // Accepting the "submitted" message closes the screen.
        assertTrue(screen.isFinishing());

        // Opened again the same day: read-only, with the "already submitted" note.
        NorritiaSupervisorWorkingDayAttendance again = open("2026-12-18 11:00:00", GREENFIELD);
        assertEquals(View.VISIBLE, again.findViewById(R.id.linearLayoutSubmittedMsg).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.attendanceButtonsLayout).getVisibility());
        // Once submitted, rows show a result text instead of radio buttons.
        assertEquals("PRESENT", text(row(again, 0), R.id.textView_Result));
        assertEquals("ABSENT", text(row(again, 3), R.id.textView_Result));
    }

    @Test
    public void resignationIsCheckedConfirmedAndDeactivatedOnSubmit() throws Exception {
        NorritiaSupervisorWorkingDayAttendance screen = open("2026-12-18 10:00:00", GREENFIELD);
        tap(row(screen, 1), R.id.attendance_RadioButton_no); // Suresh Gowda (2001)
        AlertDialog absence = (AlertDialog) dialog();
        absence.findViewById(R.id.radioButton_resigned).performClick();
        assertEquals(View.VISIBLE, absence.findViewById(R.id.linearLayout_resignationType).getVisibility());
        // The dialog's own button is clicked, not button(), because validation keeps the dialog
        // open. Each failed click shows an error message instead, and the messages come in a fixed
        // order: type, reason, remark.
        absence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(app.getString(R.string.resignation_type_error), dialogMessage());
        ((Spinner) absence.findViewById(R.id.spinner_resignationType)).setSelection(3); // resigned
        absence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Please select resignation reason.", dialogMessage());
        ((Spinner) absence.findViewById(R.id.spinner_resignation_reason)).setSelection(1);
        absence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(app.getString(R.string.resignation_remark_error), dialogMessage());
        ((EditText) absence.findViewById(R.id.editText_remark)).setText("Joined another firm");
        absence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // With every field filled in, a last confirmation names the employee who will be
        // deactivated.
        assertEquals(app.getString(R.string.deactivation_confirmation, "Suresh Gowda"), dialogMessage());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Joined another firm", text(row(screen, 1), R.id.resign_remark_value));

        // The other three rows are marked present so that Save does not stop on an unmarked row.
        for (int i : new int[]{0, 2, 3}) tap(row(screen, i), R.id.attendance_RadioButton_yes);
        click(screen, R.id.attendance_Save_button);
        button(DialogInterface.BUTTON_POSITIVE); // "Submit Attendance"
        assertEquals(app.getString(R.string.attendance_submitted), dialogMessage());
        // The absence is stored with RESIGNED as its reason.
        assertTrue(stored("101", "2026-12-18").contains("2001:ABSENT/RESIGNED/SUBMITTED"));
        // The deactivation goes out in the background: from the next day on the employee is not listed.
        waitUntil(() -> !storedOrEmpty("101", "2026-12-19").contains("2001:"));
        // The day's pending deactivations are then forgotten.
        assertTrue(!app.getSharedPreferences("employee_app_shared_preference", 0).contains("101_resigned_employee_2026-12-18"));

        // Reopened the same day, the row is recognised as resigned and shows its remark.
        NorritiaSupervisorWorkingDayAttendance again = open("2026-12-18 11:00:00", GREENFIELD);
        // The remark layout is visible only for a row the screen recognises as resigned.
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.resign_remark_layout).getVisibility());
        assertEquals("Joined another firm", text(row(again, 1), R.id.resign_remark_value));
    }

    /**
     * Any failure of the server call is turned into an empty string, so the waitUntil lambda above
     * can call this without handling checked exceptions.
     */
    private String storedOrEmpty(String site, String date) {
        try {
            return stored(site, date);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void holidayAndWeeklyOffPresenceNeedsAReason() throws Exception {
        // This date is set up as a holiday for the site.
        NorritiaSupervisorWorkingDayAttendance screen = open("2026-12-25 10:00:00", GREENFIELD);
        assertEquals(app.getString(R.string.what_day_holiday), text(screen, R.id.attendance_working_day_textView));
        // On a holiday a row can only be marked present, so the "no" button is hidden.
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.attendance_RadioButton_no).getVisibility());
        // Marking present on a non-working day opens a dialog that asks for a reason.
        tap(row(screen, 0), R.id.attendance_RadioButton_yes);
        AlertDialog reason = (AlertDialog) dialog();
        // An empty reason is refused with a message, and the dialog stays open.
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Please provide reason for marking as present.", dialogMessage());
        // find() returns the dialog's text field by its type, since the test uses no id for it.
        find(reason.getWindow().getDecorView(), EditText.class).setText("Annual day duty");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Annual day duty", text(row(screen, 0), R.id.attendance_reason_value));
        click(screen, R.id.attendance_Save_button);
        assertEquals(app.getString(R.string.submit_attendance_warning), dialogMessage());
        // Row 0 is employee 2002, and the typed reason is stored in the comment field.
        assertTrue(stored("101", "2026-12-25").contains("2002:PRESENT/Annual day duty/NOT_SUBMITTED"));

        // The corporate site reports this weekend date as a weekly off, not a holiday.
        NorritiaSupervisorWorkingDayAttendance saturday = open("2026-12-19 10:00:00", MANYATA);
        assertEquals(app.getString(R.string.what_day_weekly_off), text(saturday, R.id.attendance_working_day_textView));
    }

    @Test
    public void schoolAttendanceAfterOnePmIsViewOnly() throws Exception {
        // The hour is 14, which is past the school cut-off, so the save and submit buttons and the
        // row radio groups are all hidden.
        NorritiaSupervisorWorkingDayAttendance late = open("2026-12-18 14:00:00", GREENFIELD);
        assertEquals(View.GONE, late.findViewById(R.id.attendanceButtonsLayout).getVisibility());
        assertEquals(View.GONE, row(late, 0).findViewById(R.id.attendanceRadioGroup).getVisibility());

        // Opened before the cut-off and saved after it: refused, nothing stored.
        NorritiaSupervisorWorkingDayAttendance screen = open("2026-12-18 12:50:00", GREENFIELD);
        tap(row(screen, 0), R.id.attendance_RadioButton_yes);
        StandIn.setClock("2026-12-18 13:00:00");
        click(screen, R.id.attendance_Save_button);
        assertEquals(app.getString(R.string.attendance_cant_submit), dialogMessage());
        // Nothing was stored, so no row of the day reads PRESENT.
        assertTrue(!stored("101", "2026-12-18").contains("PRESENT"));
    }

    @Test
    public void anotherDateFromTheCalendar() throws Exception {
        // A past day of a school: read-only, as stored.
        NorritiaSupervisorWorkingDayAttendance school = open("2026-12-18 10:00:00", GREENFIELD);
        pickDate(school, 17);
        // The header shows the picked day in long form, with its weekday.
        assertEquals("Attendance for December 17,2026 Thursday", text(school, R.id.attendance_for_day_textView));
        assertEquals(View.GONE, school.findViewById(R.id.attendanceButtonsLayout).getVisibility());
        // A past school day shows the stored result and reason read-only.
        assertEquals("ABSENT", text(row(school, 0), R.id.textView_Result));
        assertEquals("Sick", text(row(school, 0), R.id.attendance_reason_value));
        assertEquals("PRESENT", text(row(school, 1), R.id.textView_Result));

        // Yesterday of a corporate site: editable until it is submitted.
        NorritiaSupervisorWorkingDayAttendance corp = open("2026-12-18 10:00:00", MANYATA);
        pickDate(corp, 17);
        // For the corporate site, the previous day still has save and submit buttons.
        assertEquals(View.VISIBLE, corp.findViewById(R.id.attendanceButtonsLayout).getVisibility());
        tap(row(corp, 0), R.id.attendance_RadioButton_yes);
        tap(row(corp, 1), R.id.attendance_RadioButton_yes);
        click(corp, R.id.attendance_Save_button);
        // The corporate site uses its own submit warning text.
        assertEquals(app.getString(R.string.submit_attendance_warning_corp), dialogMessage());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.attendance_submitted), dialogMessage());
        assertEquals("2007:PRESENT//SUBMITTED 2008:PRESENT//SUBMITTED", stored("201", "2026-12-17"));

        NorritiaSupervisorWorkingDayAttendance corpAgain = open("2026-12-18 10:30:00", MANYATA);
        pickDate(corpAgain, 17);
        // After submission the previous day is read-only. The day before it is read-only too, even
        // though it was never submitted.
        assertEquals(View.GONE, corpAgain.findViewById(R.id.attendanceButtonsLayout).getVisibility());
        pickDate(corpAgain, 16);
        assertEquals(View.GONE, corpAgain.findViewById(R.id.attendanceButtonsLayout).getVisibility());
    }

    @Test
    public void marksKeptWhenAnotherDateIsDeclinedAreSavedUnderToday() throws Exception {
        NorritiaSupervisorWorkingDayAttendance screen = open("2026-12-18 10:00:00", GREENFIELD);
        tap(row(screen, 0), R.id.attendance_RadioButton_yes);
        // Picking the date already shown causes no reload, so the unsaved mark survives.
        pickDate(screen, 18); // today again: the list is not reloaded over the mark
        pickDate(screen, 17);
        // Picking another date with unsaved marks asks first.
        assertEquals(app.getString(R.string.unsaved_data_attendance_popup), dialogMessage());
        // The negative answer keeps today's list and marks, and the screen stays on today.
        button(DialogInterface.BUTTON_NEGATIVE);
        click(screen, R.id.attendance_Save_button);
        // The saved mark lands under today's date.
        assertTrue(stored("101", "2026-12-18").contains(":PRESENT//NOT_SUBMITTED"));
        // Nothing unsubmitted was written for the declined date.
        assertTrue(!stored("101", "2026-12-17").contains("NOT_SUBMITTED"));
    }

    @Test
    public void checksBeforeSavingSubmittingOrLeaving() throws Exception {
        // Manyata's driver 2007 is on leave today with 2008 as substitute.
        StandIn.call("SAVE_VEHICLE_ATTENDANCE", "json_data", "{\"emp_id\":\"1001\",\"attendance\":["
                + "{\"employee_id\":\"2007\",\"attendance_status\":\"A\",\"attendance_substitute\":\"2008\","
                + "\"attendance_reason\":\"LEAVE\",\"date\":\"2026-12-18\"},"
                + "{\"employee_id\":\"2008\",\"attendance_status\":\"P\",\"attendance_substitute\":\"\","
                + "\"attendance_reason\":\"\",\"date\":\"2026-12-18\"}]}");
        NorritiaSupervisorWorkingDayAttendance screen = open("2026-12-18 10:00:00", MANYATA);
        // The substitute column shows the name of the seeded substitute, employee 2008.
        assertEquals("Venkatesh Murthy", text(row(screen, 0), R.id.attendance_substitute_value));
        // 2007 back to present: the substitute's own mark is cleared, so a row is left unmarked.
        tap(row(screen, 0), R.id.attendance_RadioButton_yes);
        // An unmarked row makes Save ask for confirmation first.
        click(screen, R.id.attendance_Save_button);
        assertEquals(app.getString(R.string.attendance_not_marked), dialogMessage());
        // Declining the confirmation leaves the seeded rows untouched.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2007:ABSENT/LEAVE/NOT_SUBMITTED 2008:PRESENT//NOT_SUBMITTED", stored("201", "2026-12-18"));

        // Leaving with unsaved changes asks first. Declining keeps the screen open.
        screen.onBackPressed();
        settle();
        assertEquals(app.getString(R.string.unsaved_data_in_add_new), dialogMessage());
        button(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!screen.isFinishing());

        click(screen, R.id.attendance_Save_button);
        // Saving anyway stores the row left unmarked as NOT_MARKED.
        button(DialogInterface.BUTTON_POSITIVE); // save anyway
        assertEquals(app.getString(R.string.submit_attendance_warning_corp), dialogMessage());
        assertEquals("2007:PRESENT//NOT_SUBMITTED 2008:NOT_MARKED//NOT_SUBMITTED", stored("201", "2026-12-18"));

        // Without a network neither the submit nor another date goes through.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Without a connection the submit is refused.
        button(DialogInterface.BUTTON_POSITIVE); // "Submit Attendance"
        assertEquals(app.getString(R.string.attend_internet_error), dialogMessage());
        // Without a connection the calendar search for another date is refused too.
        pickDate(screen, 16);
        assertEquals(app.getString(R.string.no_internet_attendance_search), dialogMessage());
        // Neither refusal changed what the server holds.
        assertEquals("2007:PRESENT//NOT_SUBMITTED 2008:NOT_MARKED//NOT_SUBMITTED", stored("201", "2026-12-18"));
    }

    /**
     * The second attendance screen (started by nothing in the app; here with the extras it reads) works
     * on the device clock: the device's zone is set so that its hour is 10 and the day the server's.
     */
    @Test
    public void secondScreenListsSavesAndSubmitsToday() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The offset is chosen so that the local hour becomes 10. For example, UTC hour 3 gives 10
        // − 3 = 7 and the zone "GMT+07:00", while UTC hour 20 gives −10 and "GMT-10:00". The
        // format pads to a sign plus two digits.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ENGLISH, "GMT%+03d:00", 10 - utcHour)));
        try {
            // The date is formatted after the zone change, so "today" is the local date the screen
            // will see, and the server clock is set to the same day.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
            StandIn.setClock(today + " 10:00:00");
            login("ramesh.k", "ramesh@123");

            // secondAttendance builds the second screen with the site number and name as the
            // extras it reads.
            NorritiaSupervisorWorkingDayAttendance2 full = secondAttendance("201", "Manyata Tech Park Campus").get();
            click(full, R.id.textView_addNewEmp); // the corporate site has no room for drivers or lady care staff
            assertEquals(app.getString(R.string.error_msg_max_limit), dialogMessage());

            NorritiaSupervisorWorkingDayAttendance2 screen = secondAttendance("101", "Greenfield International School").get();
            assertEquals("Greenfield International School", text(screen, R.id.attendance_school_name_textView));
            assertEquals(4, list(screen).getAdapter().getCount());
            assertEquals("Manjunath Reddy", text(row(screen, 0), R.id.attendance_employee_name_textView));
            tap(row(screen, 0), R.id.attendance_RadioButton_yes);
            // The local date can fall on a weekend, where marking present opens a reason dialog.
            // On a working day no dialog appears.
            if (!text(screen, R.id.attendance_working_day_textView).equals(app.getString(R.string.what_day_working_day))) {
                AlertDialog reason = (AlertDialog) dialog(); // a weekly off asks why
                find(reason.getWindow().getDecorView(), EditText.class).setText("Sports day");
                button(DialogInterface.BUTTON_POSITIVE);
            }
            click(screen, R.id.attendance_Save_button);
            // Save on this screen reports a local save, and only the start of the message is
            // fixed.
            assertTrue(dialogMessage().startsWith("Your data has been saved locally."));

            click(screen, R.id.attendance_Submit_button);
            assertEquals(app.getString(R.string.attendance_submitted), dialogMessage());
            String held = stored("101", today);
            // The held string is passed as the failure message so a mismatch shows what the server
            // stored.
            assertTrue(held, held.startsWith("2001:ABSENT/") && held.contains("2002:PRESENT/"));
            // This counts the "/SUBMITTED" marks: splitting with limit −1 keeps the trailing empty
            // piece, so four rows give five pieces and a count of 4. "/NOT_SUBMITTED" does not
            // match, because its slash is followed by "NOT_".
            assertEquals(4, held.split("/SUBMITTED", -1).length - 1);
            button(DialogInterface.BUTTON_POSITIVE);
            assertTrue(screen.isFinishing());

            NorritiaSupervisorWorkingDayAttendance2 again = secondAttendance("101", "Greenfield International School").get();
            assertEquals(View.VISIBLE, again.findViewById(R.id.linearLayoutSubmittedMsg).getVisibility());
            assertEquals(View.GONE, again.findViewById(R.id.attendanceButtonsLayout).getVisibility());
        } finally {
            // Restoring the zone in finally keeps the changed zone from leaking into later tests,
            // even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    /** The second screen's rows on a working day (weekends would never show it) take an absence at once. */
    @Test
    public void secondScreenRecordsAbsenceOnAWorkingDay() throws Exception {
        login("ramesh.k", "ramesh@123");
        NorritiaSupervisorWorkingDayAttendance2 screen = secondAttendance("101", "Greenfield International School").get();
        // Two driver rows are built by hand and given directly to a new adapter, in EDIT mode with
        // the working-day label, so the test does not depend on what day the device clock shows.
        ArrayList<EmployeeData> rows = new ArrayList<>();
        for (String name : new String[]{"Suresh Gowda", "Manjunath Reddy"}) {
            EmployeeData data = new EmployeeData();
            data.setEmployeeName(name);
            data.setEmployeeType(app.getString(R.string.emp_type_driver));
            rows.add(data);
        }
        AttendanceEmployeeListAdapter2 adapter = new AttendanceEmployeeListAdapter2(screen, rows, new ArrayList<>(),
                app.getString(R.string.what_day_working_day), "", "2026-12-18", "EDIT", "101");
        // getView with a null recycled view inflates a fresh row over the same data object.
        // Tapping "no" there writes "A" straight into that object, with no dialog.
        tap(adapter.getView(0, null, list(screen)), R.id.attendance_RadioButton_no);
        tap(adapter.getView(1, null, list(screen)), R.id.attendance_RadioButton_no);
        assertEquals("A A", rows.get(0).getAttendance() + " " + rows.get(1).getAttendance());
    }
}
