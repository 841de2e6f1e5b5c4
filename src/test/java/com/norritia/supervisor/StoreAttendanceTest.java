/*
 * Checks the store attendance screen at set StandIn times: open() pins the clock, logs in, taps
 * the Home tile, picks the view option when the hour is 13 or later, and returns
 * StoreAttendanceActivity. Tests mark rows through their radio buttons, save and submit, and
 * compare the screen with stored(), which renders StandIn's rows for a date as
 * status/comment/submit_status groups. The clock decides whether the screen is editable, and
 * unsaved marks raise prompts when leaving or switching dates.
 */
package com.norritia.supervisor;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norritia.supervisor.UI.NorritiaSupervisorHome;
import com.norritia.supervisor.storeAttendance.StoreAttendanceActivity;
import com.norritia.supervisor.testutil.AppTest;
import com.norritia.supervisor.testutil.StandIn;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Store attendance, from the Home tile. */
public class StoreAttendanceTest extends AppTest {

    /** Logs in at the given server time and opens the store attendance screen from Home. */
    private StoreAttendanceActivity open(String serverTime) throws Exception {
        StandIn.setClock(serverTime);
        NorritiaSupervisorHome home = login("ramesh.k", "ramesh@123");
        click(home, R.id.layoutForStoreAttendance);
        // Reads the hour from the yyyy-MM-dd HH:mm:ss time: for 2026-12-18 14:00:00 characters 11
        // and 12 give 14, so the view choice is made, while 10:00:00 gives 10 and the screen opens
        // at once.
        if (Integer.parseInt(serverTime.substring(11, 13)) >= 13) {
            button(DialogInterface.BUTTON_POSITIVE); // after the cut-off: "view attendance"
        }
        return next(home, StoreAttendanceActivity.class);
    }

    private ListView list(StoreAttendanceActivity screen) {
        return screen.findViewById(R.id.attendance_employee_listView);
    }

    /** A freshly bound row of the list (its clicks act on the screen's own rows). */
    private View row(StoreAttendanceActivity screen, int position) {
        return row(screen, R.id.attendance_employee_listView, position);
    }

    /** Status and reason the stand-in holds for each store employee on date. */
    private String stored(String date) throws Exception {
        // Each employee becomes one space-separated group such as PRESENT/Stock
        // count/NOT_SUBMITTED, in the order StandIn returns the rows.
        JSONArray rows = StandIn.call("GET_EMPLOYEE_ATTENDANCE_STORES", "date", date).getJSONArray("data");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            out.append(rows.getJSONObject(i).getString("attendance_status")).append('/')
                    .append(rows.getJSONObject(i).getString("comment")).append('/')
                    .append(rows.getJSONObject(i).getString("submit_status")).append(' ');
        }
        // trim drops the space after the last group.
        return out.toString().trim();
    }

    @Test
    public void markSaveAndSubmitToday() throws Exception {
        StoreAttendanceActivity screen = open("2026-12-18 10:00:00");
        // At 10:00 on a working day the save and submit buttons are shown.
        assertEquals(app.getString(R.string.what_day_working_day), text(screen, R.id.attendance_working_day_textView));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.attendanceButtonsLayout).getVisibility());
        assertEquals(3, list(screen).getAdapter().getCount());
        assertEquals("Arun Prasad", text(row(screen, 0), R.id.attendance_employee_name_textView));

        tap(row(screen, 0), R.id.attendance_RadioButton_yes);
        tap(row(screen, 2), R.id.attendance_RadioButton_yes);
        // Row 2 is marked yes then no, so only its last choice counts; row 1 is left unmarked.
        tap(row(screen, 2), R.id.attendance_RadioButton_no);
        click(screen, R.id.attendance_Save_button);
        assertEquals(app.getString(R.string.submit_attendance_warning), dialogMessage());
        // Saving stores the marks unsubmitted and asks whether to submit; the unmarked row 1 is
        // stored ABSENT on this working day.
        assertEquals("PRESENT//NOT_SUBMITTED ABSENT//NOT_SUBMITTED ABSENT//NOT_SUBMITTED", stored("2026-12-18"));

        // Confirming submits all three rows at once.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.attendance_submitted), dialogMessage());
        assertEquals("PRESENT//SUBMITTED ABSENT//SUBMITTED ABSENT//SUBMITTED", stored("2026-12-18"));
        // Dismissing the submitted message closes the screen.
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void viewOnlyAfterTheCutOffOrOnceSubmitted() throws Exception {
        // At 14:00, past the cut-off, the buttons are hidden and an unmarked employee reads
        // ABSENT.
        StoreAttendanceActivity late = open("2026-12-18 14:00:00");
        assertEquals(View.GONE, late.findViewById(R.id.attendanceButtonsLayout).getVisibility());
        assertEquals("ABSENT", text(row(late, 0), R.id.textView_Result));

        // The seed holds a submitted day: the screen loads that day's rows (the date comes from the
        // starter) and opens read-only.
        StoreAttendanceActivity submitted = open("2026-12-17 09:00:00");
        assertEquals(View.GONE, submitted.findViewById(R.id.attendanceButtonsLayout).getVisibility());
        assertEquals("PRESENT", text(row(submitted, 0), R.id.textView_Result));
        assertEquals("ABSENT", text(row(submitted, 1), R.id.textView_Result));
    }

    @Test
    public void weeklyOffPresenceNeedsAReason() throws Exception {
        // The 19th is a weekly off: a present mark needs a reason and the absent option is hidden.
        StoreAttendanceActivity screen = open("2026-12-19 10:00:00");
        assertEquals(app.getString(R.string.what_day_weekly_off), text(screen, R.id.attendance_working_day_textView));
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.attendance_RadioButton_no).getVisibility());

        tap(row(screen, 0), R.id.attendance_RadioButton_yes);
        AlertDialog reasonDialog = (AlertDialog) dialog();
        // Confirming with an empty reason is refused with a prompt.
        reasonDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Please provide reason for marking as present.", dialogMessage());
        // Dismisses the refusal message; the reason dialog stays open.
        dialog().dismiss();
        // Finds the reason field inside the still-open reason dialog.
        EditText reason = find(reasonDialog.getWindow().getDecorView(), EditText.class);
        reason.setText("Stock count");
        reasonDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // A non-empty reason is accepted and closes the dialog.
        assertFalse(reasonDialog.isShowing());

        tap(row(screen, 1), R.id.attendance_RadioButton_yes);
        button(DialogInterface.BUTTON_NEGATIVE);          // cancel: row 1 stays as it was
        tap(row(screen, 2), R.id.attendance_RadioButton_yes);
        button(DialogInterface.BUTTON_NEUTRAL);           // reset: row 2 unmarked, saved as "H"

        click(screen, R.id.attendance_Save_button);
        assertEquals(app.getString(R.string.submit_attendance_warning), dialogMessage());
        // Row 0 keeps its reason as the comment, the cancelled row 1 is stored ABSENT and the
        // reset row 2 HOLIDAY, so cancel and reset end differently.
        assertEquals("PRESENT/Stock count/NOT_SUBMITTED ABSENT//NOT_SUBMITTED HOLIDAY//NOT_SUBMITTED",
                stored("2026-12-19"));
    }

    @Test
    public void marksKeptWhenAnotherDateIsDeclinedAreSavedUnderToday() throws Exception {
        StoreAttendanceActivity screen = open("2026-12-18 10:00:00");
        tap(row(screen, 0), R.id.attendance_RadioButton_yes);
        click(screen, R.id.imageView_calendar);
        // Month 11 is December; choosing the 16th with a mark unsaved brings up the unsaved-data
        // prompt.
        pickDate(2026, 11, 16);
        assertEquals(app.getString(R.string.unsaved_data_attendance_popup), dialogMessage());
        // Declining keeps the screen on today with its mark, so the save that follows stores it
        // under 2026-12-18.
        button(DialogInterface.BUTTON_NEGATIVE);
        click(screen, R.id.attendance_Save_button);
        assertTrue(stored("2026-12-18").startsWith("PRESENT//NOT_SUBMITTED"));
    }

    @Test
    public void pastDateFromTheCalendarIsReadOnly() throws Exception {
        StoreAttendanceActivity screen = open("2026-12-18 10:00:00");
        click(screen, R.id.imageView_calendar);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // updateDate takes a zero-based month, so 11 is December.
        picker.updateDate(2026, 11, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Attendance for December 17,2026 Thursday", text(screen, R.id.attendance_for_day_textView));
        assertEquals(View.GONE, screen.findViewById(R.id.attendanceButtonsLayout).getVisibility());
        assertEquals("PRESENT", text(row(screen, 0), R.id.textView_Result));
        assertEquals("ABSENT", text(row(screen, 1), R.id.textView_Result));
        // A past date shows results as text and hides each row's radio buttons.
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.attendanceRadioGroup).getVisibility());
    }

    @Test
    public void unsavedMarksAndTheCutOffStopLeavingOrSaving() throws Exception {
        StoreAttendanceActivity screen = open("2026-12-18 10:00:00");
        // A mark left unsaved is asked about on the way out, and on the way to another date.
        tap(row(screen, 1), R.id.attendance_RadioButton_yes);
        // Back with an unsaved mark is held by a prompt, and declining keeps the screen open.
        screen.onBackPressed();
        settle();
        assertEquals(app.getString(R.string.unsaved_data_in_add_new), dialogMessage());
        button(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        click(screen, R.id.imageView_calendar);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(2026, 11, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(app.getString(R.string.unsaved_data_attendance_popup), dialogMessage());
        // Declining the date change keeps the unsaved mark on today.
        button(DialogInterface.BUTTON_NEGATIVE);

        // Saving checks the server clock: at 13:00 it is refused and nothing is stored.
        StandIn.setClock("2026-12-18 13:00:00");
        // Clears the dialogs recorded so far, so the message read next can only come from this
        // save.
        ShadowDialog.reset();
        click(screen, R.id.attendance_Save_button);
        assertEquals(app.getString(R.string.attendance_cant_submit), dialogMessage());
        // All rows are NOT_MARKED, so the mark on row 1 was never stored.
        assertEquals("NOT_MARKED//NOT_SUBMITTED NOT_MARKED//NOT_SUBMITTED NOT_MARKED//NOT_SUBMITTED",
                stored("2026-12-18"));
    }
}
