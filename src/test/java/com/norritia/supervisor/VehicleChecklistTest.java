package com.norritia.supervisor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.norritia.supervisor.UI.NorritiaSupervisorCheckListHome;
import com.norritia.supervisor.UI.NorritiaSupervisorHome;
import com.norritia.supervisor.UI.NorritiaSupervisorQuestion;
import com.norritia.supervisor.UI.NorritiaSupervisorVehicleChecklistSignOff;
import com.norritia.supervisor.UI.NorritiaSupervisorVehicleSignOffQuestion;
import com.norritia.supervisor.UI.NorritiaSupervisorVehicleSignoffVehicleList;
import com.norritia.supervisor.UI.SubmitVehiclePhotoChecklistActivity;
import com.norritia.supervisor.UI.util.VehicleChecklistPhotoActivity;
import com.norritia.supervisor.testutil.AppTest;
import com.norritia.supervisor.testutil.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vehicle checklist, vehicle photo checklist and checklist sign-off. */
public class VehicleChecklistTest extends AppTest {

    private static final String GREENFIELD = "Greenfield International School";

    private NorritiaSupervisorHome home;

    @Before
    public void logIn() {
        // JUnit runs AppTest's @Before methods before this one, so login already talks to a
        // freshly reset server.
        home = login("ramesh.k", "ramesh@123");
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static String today() {
        // Builds a new SimpleDateFormat on each call in the default time zone, giving values like
        // 2026-12-17 for the server's check_date parameter.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static int rows(Activity screen, int listId) {
        // Counts the adapter's items, not the laid-out children, so rows that would be off screen
        // are still counted.
        return ((ListView) screen.findViewById(listId)).getAdapter().getCount();
    }

    /** Home vehicle-checklist tile -> Greenfield in the school picker -> the vehicle list. */
    private NorritiaSupervisorCheckListHome checklistHome() {
        // The school picker is a dialog filled from a server reply, so the test polls until a
        // ListView exists inside it before reading items.
        home.findViewById(R.id.layoutForChecklist).performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing() && listIn(dialog().getWindow().getDecorView()) != null);
        ListView schools = listIn(dialog().getWindow().getDecorView());
        assertEquals(GREENFIELD, schools.getAdapter().getItem(0));
        // Passes a null view, so this only works if the item listener reads the position and not
        // the clicked view.
        schools.performItemClick(null, 0, 0);
        return next(home, NorritiaSupervisorCheckListHome.class);
    }

    private NorritiaSupervisorQuestion openVehicle(NorritiaSupervisorCheckListHome list, int pos) {
        // row() binds a fresh view from the adapter, so this click runs the listener that getView
        // attached.
        row(list, R.id.listView_vehicleList, pos).performClick();
        settle();
        return next(list, NorritiaSupervisorQuestion.class);
    }

    /**
     * pos is the question row, counted from 0; yes chooses between the two radio buttons that each
     * row holds.
     */
    private void answer(NorritiaSupervisorQuestion q, int pos, boolean yes) {
        row(q, R.id.listView_question, pos).findViewById(yes ? R.id.radioButton_yes : R.id.radioButton_no).performClick();
        settle();
    }

    private JSONObject saved(String vehicleSeq, String questionSeq) throws Exception {
        // Reads the server's stored answers for one vehicle; each entry in data is one answered
        // question.
        JSONArray rows = StandIn.call("GET_VEH_CHECKLIST", "vehicle_seq", vehicleSeq).getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("question_seq").equals(questionSeq)) return rows.getJSONObject(i);
        }
        // Returns the first match, so a duplicate question_seq would hide the later rows.
        throw new AssertionError("no answer for " + questionSeq);
    }

    /**
     * Opens the screen's own calendar, then sets and confirms the date picker that
     * AppTest.pickDate finds as the latest dialog.
     */
    private void pickDate(Activity screen, int calendarId, int year, int month, int day) {
        click(screen, calendarId);
        pickDate(year, month, day);
    }

    private static void submitToday(String vehicleSeq) throws Exception {
        // Seeds the server with one yes answer to question 401 by employee 1001 and then submits
        // it. Tests that use this start with a checklist that is already submitted and do not have
        // to go through the screens.
        StandIn.call("SAVE_CHECKLIST_RESPONSE", "json_data", "{\"vehicle_seq\":\"" + vehicleSeq + "\",\"emp_id\":\"1001\","
                + "\"checklist\":[{\"question_seq\":\"401\",\"response_value\":\"yes\"}]}");
        StandIn.call("SUBMIT_CHECKLIST", "vehicle_seq", vehicleSeq, "emp_id", "1001");
    }

    // ---- job 1: fill, save, then save and submit today's checklist ------------------------------

    @Test
    public void fillSaveAndSubmitTodaysChecklist() throws Exception {
        NorritiaSupervisorCheckListHome list = checklistHome();
        assertEquals("Vehicle List For " + GREENFIELD, text(list, R.id.textView_headingOne));
        // Greenfield has three vehicles here, and row 0 is the one with vehicle_seq 301 that later
        // server checks query.
        assertEquals(3, rows(list, R.id.listView_vehicleList));
        View first = row(list, R.id.listView_vehicleList, 0);
        assertEquals("KA01AB1234", text(first, R.id.textView_vehicleNo));
        assertEquals("(Suresh Gowda)", text(first, R.id.textView_driverName));
        assertEquals("Not Checked", text(first, R.id.textView_status));

        NorritiaSupervisorQuestion q = openVehicle(list, 0);
        assertEquals("KA01AB1234 " + GREENFIELD, text(q, R.id.textView_headingOne));
        assertEquals("Suresh Gowda", text(q, R.id.textView_vehicleDriver));
        assertEquals("Lakshmi Devi", text(q, R.id.textView_ladyCare));
        // Row 5 is therefore the button row, which the later save and submit clicks reach by
        // position.
        assertEquals(6, rows(q, R.id.listView_question));   // five questions and the button row
        assertEquals("Available", ((RadioButton) row(q, R.id.listView_question, 0).findViewById(R.id.radioButton_yes)).getText());

        answer(q, 0, true);
        answer(q, 1, false);                                   // TYPE1 "Not available": a response reason
        // A "no" answer opens an AlertDialog. For this question type the extra remark, action and
        // spare section stays hidden, and only the reason spinner matters.
        AlertDialog popup = (AlertDialog) dialog();
        assertEquals(View.GONE, popup.findViewById(R.id.alertAdditionalQue).getVisibility());
        ((Spinner) popup.findViewById(R.id.spinner_respReason)).setSelection(1);
        // Choosing spinner item 1 and pressing OK is what later comes back as comments "DAMAGED"
        // for question 402.
        button(DialogInterface.BUTTON_POSITIVE);
        answer(q, 2, false);                                   // TYPE2: remark, action and spare
        popup = (AlertDialog) dialog();
        ((EditText) popup.findViewById(R.id.editText_remark)).setText("Brake pads worn");
        ((RadioButton) popup.findViewById(R.id.radioButton_actionNo)).setChecked(true);
        button(DialogInterface.BUTTON_POSITIVE);
        // Saves without submitting. Only three of the five questions are answered, which is enough
        // for a save.
        row(q, R.id.listView_question, 5).findViewById(R.id.button_save).performClick();
        settle();
        assertEquals("Checklist saved.", dialogMessage());
        button(DialogInterface.BUTTON_POSITIVE);
        // Confirming the saved message closes the question screen.
        assertTrue(q.isFinishing());

        assertEquals("yes", saved("301", "401").getString("response"));
        assertEquals("DAMAGED", saved("301", "402").getString("comments"));
        JSONObject brakes = saved("301", "403");
        assertEquals("no", brakes.getString("response"));
        assertEquals("Brake pads worn", brakes.getString("comments"));
        assertEquals("no", brakes.getString("action_resp"));
        // The popup set only a remark and "action no", yet the spare-part answer is stored as yes,
        // so yes is the spare default when nothing is chosen.
        assertEquals("yes", brakes.getString("spare_part_resp"));

        // Builds a new list from the same intent, so the statuses are fetched again, as when the
        // screen is reopened.
        list = Robolectric.buildActivity(NorritiaSupervisorCheckListHome.class, list.getIntent()).setup().get();
        settle();
        // Answers that are saved but not submitted show as Partially Checked.
        assertEquals("Partially Checked", text(row(list, R.id.listView_vehicleList, 0), R.id.textView_status));

        q = openVehicle(list, 0);                              // today's answers come back for editing
        assertTrue(((RadioButton) row(q, R.id.listView_question, 0).findViewById(R.id.radioButton_yes)).isChecked());
        assertTrue(((RadioButton) row(q, R.id.listView_question, 2).findViewById(R.id.radioButton_no)).isChecked());
        answer(q, 3, true);
        answer(q, 4, true);
        // Save and Submit sends all five answers and then marks the checklist submitted for today.
        row(q, R.id.listView_question, 5).findViewById(R.id.button_saveSubmit).performClick();
        settle();
        assertEquals("Checklist saved and submitted.", dialogMessage());
        // Checks the server directly: the first status row for site 101 must now read SUBMITTED.
        assertEquals("SUBMITTED", StandIn.call("GET_VEH_CHECKLIST_STATUS", "site_seq", "101")
                .getJSONArray("data").getJSONObject(0).getString("submit_status"));

        list = Robolectric.buildActivity(NorritiaSupervisorCheckListHome.class, list.getIntent()).setup().get();
        settle();
        assertEquals("Submitted", text(row(list, R.id.listView_vehicleList, 0), R.id.textView_status));
        q = openVehicle(list, 0);                              // a submitted checklist opens read-only
        assertFalse(row(q, R.id.listView_question, 0).findViewById(R.id.radioButton_yes).isEnabled());
        // Read-only mode disables the radio buttons and hides the whole button row.
        assertEquals(View.GONE, row(q, R.id.listView_question, 5).findViewById(R.id.button_layout).getVisibility());
    }

    @Test
    public void answerChecksBeforeSaving() throws Exception {
        // Row 1 is a different vehicle from the other tests, so the save checks start with nothing
        // answered.
        NorritiaSupervisorQuestion q = openVehicle(checklistHome(), 1);

        row(q, R.id.listView_question, 5).findViewById(R.id.button_save).performClick();
        settle();
        assertEquals("You have not responded to any question. Please respond to at least one question.", dialogMessage());

        answer(q, 2, false);
        AlertDialog popup = (AlertDialog) dialog();
        // For this question type the extra section shows, so a remark is required.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.alertAdditionalQue).getVisibility());
        ((EditText) popup.findViewById(R.id.editText_remark)).setText("   ");
        // Presses OK on the popup itself and not through button(), so the popup can be checked
        // afterwards. A remark of only spaces counts as empty.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Please provide remark.", dialogMessage());
        // A failed check keeps the popup open behind its message dialog.
        assertTrue(popup.isShowing());
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // cancel leaves the question open
        settle();
        // Cancel undoes the "no" choice, so the question stays unanswered.
        assertFalse(((RadioButton) row(q, R.id.listView_question, 2).findViewById(R.id.radioButton_no)).isChecked());

        answer(q, 0, true);
        // Going back with an unsaved answer asks first. Nothing reaches the server, so 302 still
        // has no stored answers.
        q.onBackPressed();
        settle();
        assertEquals("You have unsaved data.\nDo you want to proceed without saving?", dialogMessage());
        assertEquals("NO_DATA_FOUND", StandIn.call("GET_VEH_CHECKLIST", "vehicle_seq", "302").getString("ERROR_CODE"));
    }

    @Test
    public void withoutANetworkNothingIsSent() throws Exception {
        NorritiaSupervisorCheckListHome list = checklistHome();
        NorritiaSupervisorQuestion q = openVehicle(list, 0);
        answer(q, 0, true);
        // The connection is taken away only after the screen has loaded, so only the later actions
        // run without a network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        row(q, R.id.listView_question, 5).findViewById(R.id.button_save).performClick();
        settle();
        // Saving without a connection shows a toast and not a dialog.
        assertEquals("Sorry! You are not connected to internet.", toast());
        click(q, R.id.linearLayout_vehicleChecklistPhotoCam);
        assertEquals(app.getString(R.string.no_internet_employee_checklist), dialogMessage());
        // The list screen is still alive behind the question screen, so its calendar can be tested
        // too. Picking a date also needs the network.
        pickDate(list, R.id.linearLayout_calendar, 2026, 11, 17);
        assertEquals(app.getString(R.string.no_internet_employee_checklist), dialogMessage());
        // None of the three blocked actions stored anything for vehicle 301.
        assertEquals("NO_DATA_FOUND", StandIn.call("GET_VEH_CHECKLIST", "vehicle_seq", "301").getString("ERROR_CODE"));
    }

    // ---- job 2: a past day's checklist, read-only ------------------------------------------------

    @Test
    public void viewAPastDaysChecklistReadOnly() {
        NorritiaSupervisorCheckListHome list = checklistHome();
        // The month counts from 0, so 11 is December, as the heading below shows.
        pickDate(list, R.id.linearLayout_calendar, 2026, 11, 17);
        assertEquals("December 17, 2026 Thursday", text(list, R.id.textView_headingTwo));
        assertEquals("Submitted", text(row(list, R.id.listView_vehicleList, 0), R.id.textView_status));
        assertEquals("Not Checked", text(row(list, R.id.listView_vehicleList, 1), R.id.textView_status));

        NorritiaSupervisorQuestion q = openVehicle(list, 0);
        assertEquals("December 17, 2026 Thursday", text(q, R.id.textView_headingTwo));
        // A dash stands where no update time is shown.
        assertEquals("Last updated on: -", text(q, R.id.textView_lastUpdated));
        View extinguisher = row(q, R.id.listView_question, 1);
        assertTrue(((RadioButton) extinguisher.findViewById(R.id.radioButton_no)).isChecked());
        assertFalse(extinguisher.findViewById(R.id.radioButton_no).isEnabled());
        assertEquals(View.GONE, extinguisher.findViewById(R.id.expanding_layout).getVisibility());
        // Tapping a row of a past checklist toggles its details section. The rows bound later are
        // fresh views, but their detail texts are set whether shown or not.
        extinguisher.performClick();
        assertEquals(View.VISIBLE, extinguisher.findViewById(R.id.expanding_layout).getVisibility());
        assertEquals("Expired", text(extinguisher, R.id.exp_remark));
        View brakes = row(q, R.id.listView_question, 2);
        assertEquals("Brake pedal feels soft", text(brakes, R.id.exp_remark));
        // The stored alert and spare answers are shown as Yes and No.
        assertEquals("Yes", text(brakes, R.id.exp_alert));
        assertEquals("No", text(brakes, R.id.exp_spare));
        assertEquals(View.GONE, row(q, R.id.listView_question, 5).findViewById(R.id.button_layout).getVisibility());
    }

    // ---- job 3: vehicle photos -------------------------------------------------------------------

    @Test
    public void takeUploadAndOpenAVehiclePhoto() throws Exception {
        NorritiaSupervisorQuestion q = openVehicle(checklistHome(), 0);
        click(q, R.id.linearLayout_vehicleChecklistPhotoCam);
        // peek leaves the intent in place; getNextStartedActivity then takes it to build the photo
        // screen.
        Intent toPhotos = shadowOf(q).peekNextStartedActivity();
        assertEquals("301", toPhotos.getStringExtra("veh_seq"));
        ActivityController<VehicleChecklistPhotoActivity> photos =
                Robolectric.buildActivity(VehicleChecklistPhotoActivity.class, shadowOf(q).getNextStartedActivity()).setup();
        settle();
        assertEquals("KA01AB1234\n" + GREENFIELD, text(photos.get(), R.id.textView_headingOne_checklist_photo));
        // Five photo types are listed for the vehicle, each with its own upload status.
        assertEquals(5, rows(photos.get(), R.id.list_view_checklist_photo_params));
        View front = row(photos.get(), R.id.list_view_checklist_photo_params, 0);
        assertEquals("Front view", text(front, R.id.param_photo_heading_checklist));
        assertEquals("Upload Photo", text(front, R.id.text_view_param_photo_status_checklist));

        front.performClick();
        // The submit screen's heading uses its own wording ("Front Photo") and not the row label
        // ("Front view").
        SubmitVehiclePhotoChecklistActivity submit = next(photos.get(), SubmitVehiclePhotoChecklistActivity.class);
        assertEquals("Front Photo", text(submit, R.id.textView_heading_vehicle_photo_submit));
        click(submit, R.id.relativeLayout_save);
        // Saving before a photo is taken is refused with a message.
        assertEquals("Please take vehicle photo!", dialogMessage());

        click(submit, R.id.linearLayout_vehPhotoCam);
        Intent camera = shadowOf(submit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Fakes the camera's reply: a 40×30 bitmap in the data extra, as a thumbnail result
        // carries it.
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(submit).receiveResult(camera, Activity.RESULT_OK, shot);
        click(submit, R.id.textView_rotateVehPhoto);
        Bitmap shown = ((BitmapDrawable) ((ImageView) submit.findViewById(R.id.imageView_VehPhoto)).getDrawable()).getBitmap();
        // After one rotation the width is 30, the old height, so the image has turned a quarter
        // turn.
        assertEquals(30, shown.getWidth());
        click(submit, R.id.relativeLayout_save);
        // A successful upload closes the submit screen, and the server then reports submit yes for
        // vehicle 301.
        assertTrue(submit.isFinishing());

        JSONObject status = StandIn.call("GET_VEHICLE_PHOTO_STATUS", "vehicle_seq", "301").getJSONArray("data").getJSONObject(0);
        assertEquals("yes", status.getString("submit"));
        // Pausing and resuming the photo screen makes it reload the statuses. The row is then
        // bound again, because the earlier view is stale.
        photos.pause().resume();
        settle();
        front = row(photos.get(), R.id.list_view_checklist_photo_params, 0);
        assertEquals("Photo Submitted", text(front, R.id.text_view_param_photo_status_checklist));
        assertEquals("Upload Photo", text(row(photos.get(), R.id.list_view_checklist_photo_params, 1),
                R.id.text_view_param_photo_status_checklist));
        front.performClick();                                  // the uploaded photo is downloaded and shown
        View photoDialog = dialog().findViewById(R.id.doc_image_view_dialog);
        assertNotNull(photoDialog);
        // The download shows a progress bar inside the dialog and not a ProgressDialog, which
        // settle() cannot see, so the test polls for it to hide.
        waitUntil(() -> dialog().findViewById(R.id.doc_dialog_progress_bar).getVisibility() == View.GONE);
        assertNotNull(((ImageView) photoDialog).getDrawable());
    }

    // ---- job 4: sign-off -------------------------------------------------------------------------

    /** Like next(), but keeps the controller so the test can pause and resume the screen. */
    private ActivityController<NorritiaSupervisorVehicleSignoffVehicleList> signOffList(int school) {
        click(home, R.id.linearLayout_vehSignOff);
        // The sign-off tile may start its screen only after a reply arrives, so the test waits for
        // the started intent before next() checks it.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        NorritiaSupervisorVehicleChecklistSignOff schools = next(home, NorritiaSupervisorVehicleChecklistSignOff.class);
        // The sign-off picker lists three schools, and school picks one by position.
        assertEquals(3, rows(schools, R.id.listView_schoolList));
        row(schools, R.id.listView_schoolList, school).performClick();
        settle();
        return nextController(schools, NorritiaSupervisorVehicleSignoffVehicleList.class);
    }

    @Test
    public void signOffTodaysSubmittedChecklist() throws Exception {
        // Seeds vehicle 301 as submitted today so that its row reads Checked and can be opened.
        submitToday("301");
        ActivityController<NorritiaSupervisorVehicleSignoffVehicleList> list = signOffList(0);
        NorritiaSupervisorVehicleSignoffVehicleList vehicles = list.get();
        assertEquals(GREENFIELD, text(vehicles, R.id.textView_schoolList));
        View checked = row(vehicles, R.id.listView_vehicleList, 0);
        assertEquals("Checked", text(checked, R.id.textView_status));
        // Audit details stay hidden until someone signs off.
        assertEquals(View.GONE, checked.findViewById(R.id.linearLayout_auditData).getVisibility());
        row(vehicles, R.id.listView_vehicleList, 1).performClick();      // not checked: nothing opens
        settle();
        // An unchecked vehicle's row starts no activity.
        assertEquals(null, shadowOf(vehicles).peekNextStartedActivity());

        checked.performClick();
        settle();
        NorritiaSupervisorVehicleSignOffQuestion answers = next(vehicles, NorritiaSupervisorVehicleSignOffQuestion.class);
        // Today's unsigned checklist shows the remark box and the submit button.
        assertEquals(View.VISIBLE, answers.findViewById(R.id.linearLayout_signoffLayout).getVisibility());
        assertEquals("Available", text(row(answers, R.id.listView_question, 0), R.id.textView_answer));
        assertEquals("Not Checked", text(row(answers, R.id.listView_question, 1), R.id.textView_answer));

        click(answers, R.id.button_submitSignOff);
        assertEquals(app.getString(R.string.empty_sign_off_remark), dialogMessage());
        ((EditText) answers.findViewById(R.id.editText_signOffRem)).setText("  Seen with the driver  ");
        // The remark is trimmed before it is stored: "  Seen with the driver  " is saved as "Seen
        // with the driver".
        click(answers, R.id.button_submitSignOff);
        assertEquals(app.getString(R.string.sign_off_remark_submitted), dialogMessage());
        // This static flag tells the list to reload on its next resume. AppTest resets the app's
        // static fields before each test, so it starts at its initial value.
        assertTrue(NorritiaSupervisorVehicleSignoffVehicleList.IS_LOAD_DATA);

        // The audit is looked up by school 101 and today's date, so today() must match the date
        // the app sends.
        JSONObject audit = StandIn.call("GET_CHECKLIST_AUDIT", "school_seq", "101", "check_date", today())
                .getJSONArray("data").getJSONObject(0);
        assertEquals("Seen with the driver", audit.getString("sign_off_remarks"));
        assertEquals("Ramesh Kulkarni", audit.getString("sign_off_name"));
        list.pause().resume();                                 // the list reloads and shows the sign-off
        settle();
        // The row is fetched again because the reload rebuilt the adapter's data.
        assertEquals("Signed off by: Ramesh Kulkarni", text(row(vehicles, R.id.listView_vehicleList, 0), R.id.textView_auditDetails));
    }

    @Test
    public void seeAPastDaysSignOff() {
        // Position 1 is the second school in the sign-off picker.
        NorritiaSupervisorVehicleSignoffVehicleList vehicles = signOffList(1).get();
        pickDate(vehicles, R.id.linearLayout_calendar, 2026, 11, 17);
        View row = row(vehicles, R.id.listView_vehicleList, 0);
        assertEquals("KA03JK7788", text(row, R.id.textView_vehicleNum));
        assertEquals("Signed off by: Ramesh Kulkarni", text(row, R.id.textView_auditDetails));
        // Sign-off times are shown as 12-hour clock time with seconds and AM/PM.
        assertEquals("Signed off at: 04:20:05 PM", text(row, R.id.textView_auditOn));

        row.performClick();
        settle();
        NorritiaSupervisorVehicleSignOffQuestion answers = next(vehicles, NorritiaSupervisorVehicleSignOffQuestion.class);
        // A checklist that is already signed off hides the remark box and shows the stored
        // sign-off time, name and remark.
        assertEquals(View.GONE, answers.findViewById(R.id.linearLayout_signoffLayout).getVisibility());
        assertEquals("04:20:05 PM", text(answers, R.id.textView_signOffDate));
        assertEquals("Ramesh Kulkarni", text(answers, R.id.textView_signOffBy));
        assertEquals("Checked with the driver, all fine", text(answers, R.id.textView_signOffRemark));
    }
}
