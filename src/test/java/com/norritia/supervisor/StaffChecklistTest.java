/*
 * Exercises the staff fitness checklist from the Home tile: a school picker dialog leads to the
 * site's staff list, a staff row to that person's checklist items, an item's add button to the
 * save screen and its view button to a list of times or straight to a single result. Camera and
 * gallery results are answered through the shadow activity with in-memory bitmaps. What was saved
 * is read back from StandIn by employee, date and question or response sequence. Tests poll with
 * waitUntil where screens load or save in the background, and pause and resume an item screen's
 * controller so it shows what was just saved.
 */
package com.norritia.supervisor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.norritia.supervisor.UI.NorritiaSupervisorDriverChecklist;
import com.norritia.supervisor.UI.NorritiaSupervisorDriverChecklistItem;
import com.norritia.supervisor.UI.NorritiaSupervisorEmpCheckListResult;
import com.norritia.supervisor.UI.NorritiaSupervisorEmpCheckListTime;
import com.norritia.supervisor.UI.NorritiaSupervisorEmpChecklistSave;
import com.norritia.supervisor.UI.NorritiaSupervisorHome;
import com.norritia.supervisor.testutil.AppTest;
import com.norritia.supervisor.testutil.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The staff fitness checklist of a site (drivers and lady-care staff). */
public class StaffChecklistTest extends AppTest {

    private NorritiaSupervisorHome home;

    @Before
    public void logIn() {
        home = login("ramesh.k", "ramesh@123");
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static int rows(Activity screen, int listId) {
        // Counts the adapter's items, not the child views on screen, so rows outside the visible
        // area still count.
        return ((ListView) screen.findViewById(listId)).getAdapter().getCount();
    }

    private static int icon(View row, int id) {
        // Returns the resource id the row's icon was created from, through Robolectric's drawable
        // shadow, so it can be compared with R.drawable ids such as ic_tick or ic_cross.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Home staff-checklist tile -> Greenfield in the school picker -> the staff list. */
    private NorritiaSupervisorDriverChecklist staffList() {
        home.findViewById(R.id.layoutForDriverChecklist).performClick();
        // The picker's list is filled after loading, so the test waits until a showing dialog
        // contains a list before clicking it.
        waitUntil(() -> dialog() != null && dialog().isShowing() && listIn(dialog().getWindow().getDecorView()) != null);
        // Position 0 is Greenfield, the school every test here works with.
        listIn(dialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        return next(home, NorritiaSupervisorDriverChecklist.class);
    }

    private void pickDay(NorritiaSupervisorDriverChecklist list, int day) {
        click(list, R.id.imageView_calendar);
        // Month 11 is December, in the zero-based months of Android's date pickers.
        pickDate(2026, 11, day);
    }

    private ActivityController<NorritiaSupervisorDriverChecklistItem> items(NorritiaSupervisorDriverChecklist list, int pos) {
        row(list, R.id.listview_driver, pos).performClick();
        settle();
        // The controller is returned so tests can pause and resume the item screen to make it
        // reload after a save.
        return nextController(list, NorritiaSupervisorDriverChecklistItem.class);
    }

    private NorritiaSupervisorEmpChecklistSave checkNow(NorritiaSupervisorDriverChecklistItem items, int pos) {
        // Each item row has its own add button, which starts the save screen for that item.
        row(items, R.id.listview_driver, pos).findViewById(R.id.button_addNew).performClick();
        return next(items, NorritiaSupervisorEmpChecklistSave.class);
    }

    private void photo(Activity screen, int buttonId) {
        click(screen, buttonId);
        // Answers the camera intent the screen just started with a 40x30 bitmap in the data extra;
        // the 40-pixel width is what the result screen is later waited on to show.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
    }

    /** Picks a 60x80 image in the gallery that result started. */
    private void pickFromGallery(Activity result) {
        Intent gallery = shadowOf(result).getNextStartedActivity();
        // The upload entry must start a GET_CONTENT chooser; the test stops here otherwise.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 60x80 PNG is registered under a content URI, so when the screen opens the returned URI
        // through the ContentResolver it reads these bytes.
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/42");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(result).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private JSONArray submissions(String empId, String date, String questionSeq) throws Exception {
        // Lists what StandIn holds for one employee's answers to one question on a date; tests
        // read element 0 as the single submission.
        return StandIn.call("GET_EMP_SUBMISSIONS_DAY", "emp_id", empId, "check_date", date, "question_seq", questionSeq)
                .getJSONArray("data");
    }

    private JSONObject item(String empId, String date, String responseSeq) throws Exception {
        // Fetches one stored response by the response_seq taken from a submissions row, to check
        // its image and report paths.
        return StandIn.call("GET_CHECKLIST_ITEM_EMP", "emp_id", empId, "check_date", date, "response_seq", responseSeq)
                .getJSONArray("data").getJSONObject(0);
    }

    private static String today() {
        // Formats the JVM's current date as yyyy-MM-dd, the form the StandIn queries take, so
        // answers saved during the test are found under today.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    // ---- job 1: the site's staff and their checks ------------------------------------------------

    @Test
    public void seeTheSitesStaffForTodayAndAPastDay() {
        NorritiaSupervisorDriverChecklist list = staffList();
        assertEquals("Staff Checklist - Greenfield International School", text(list, R.id.textView_schoolName));
        assertEquals(4, rows(list, R.id.listview_driver));           // only Greenfield's staff, drivers first
        View suresh = row(list, R.id.listview_driver, 0);
        assertEquals("Suresh Gowda  (KA01AB1234)", text(suresh, R.id.textView_driverName));
        assertEquals("(Driver)", text(suresh, R.id.textView_EmpType));
        assertEquals(R.drawable.excl, icon(suresh, R.id.imageView_result));
        assertEquals("(Lady Child Care)", text(row(list, R.id.listview_driver, 2), R.id.textView_EmpType));

        // The 17th holds seeded results covering the three icon states on rows 0 to 2.
        pickDay(list, 17);
        assertEquals("December 17, 2026 Thursday [WORKING DAY]", text(list, R.id.textView_date));
        assertEquals(R.drawable.ic_tick, icon(row(list, R.id.listview_driver, 0), R.id.imageView_result));   // all checked
        assertEquals(R.drawable.ic_cross, icon(row(list, R.id.listview_driver, 1), R.id.imageView_result));  // alcometer failed
        assertEquals(R.drawable.excl, icon(row(list, R.id.listview_driver, 2), R.id.imageView_result));      // partly checked

        // Offline, picking the 16th is refused with the no-internet message and the header stays
        // on the 17th, so the shown date changes only with a successful load.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pickDay(list, 16);
        assertEquals(app.getString(R.string.no_internet_employee_checklist), dialogMessage());
        assertEquals("December 17, 2026 Thursday [WORKING DAY]", text(list, R.id.textView_date));
    }

    // ---- job 2: record checks --------------------------------------------------------------------

    @Test
    public void recordAPassThenAnAlcometerFailWithPhotos() throws Exception {
        ActivityController<NorritiaSupervisorDriverChecklistItem> items = items(staffList(), 0);
        assertEquals("Suresh Gowda (NOR-D-0101)", text(items.get(), R.id.textView_employeeName));
        // Suresh has three items: row 0 is the alcometer test, row 1 uniform and ID card.
        assertEquals(3, rows(items.get(), R.id.listview_driver));
        View uniform = row(items.get(), R.id.listview_driver, 1);
        assertEquals("Uniform and ID card", text(uniform, R.id.textView_checklistItem));
        // An item not yet checked today offers only the add button.
        assertEquals(View.VISIBLE, uniform.findViewById(R.id.button_addNew).getVisibility());
        assertEquals(View.GONE, uniform.findViewById(R.id.button_viewDetails).getVisibility());

        NorritiaSupervisorEmpChecklistSave save = checkNow(items.get(), 1);
        assertEquals("Uniform and ID card", text(save, R.id.textView_checklistName));
        // Saving before choosing pass or fail is refused with a prompt.
        click(save, R.id.relativeLayout_save);
        assertEquals(app.getString(R.string.selecte_pass_fail), dialogMessage());
        click(save, R.id.imageView_passBtn);
        // Pass needs no reading or photos, so the extra-data section stays hidden and the save
        // goes straight through.
        assertEquals(View.GONE, save.findViewById(R.id.linearLayout_additionalData).getVisibility());
        click(save, R.id.relativeLayout_save);
        assertTrue(save.isFinishing());
        // The item screen reloads on resume, as on returning from the save screen, and then shows
        // the pass message and a tick on row 1.
        items.pause().resume();
        settle();
        assertEquals(app.getString(R.string.pass_save_msg), text(items.get(), R.id.textView_errorMsg));
        assertEquals(R.drawable.ic_tick, icon(row(items.get(), R.id.listview_driver, 1), R.id.imageView_status));
        // Employee 2001 is Suresh and question 502 the uniform item; a pass is stored as the
        // response yes.
        assertEquals("yes", submissions("2001", today(), "502").getJSONObject(0).getString("response"));

        save = checkNow(items.get(), 0);                              // the alcometer test fails
        click(save, R.id.imageView_failBtn);
        // Fail opens the extra-data section, and save then demands in turn a reading, a driver
        // photo and a confirmation.
        assertEquals(View.VISIBLE, save.findViewById(R.id.linearLayout_additionalData).getVisibility());
        click(save, R.id.relativeLayout_save);
        assertEquals(app.getString(R.string.enter_reading), dialogMessage());
        ((EditText) save.findViewById(R.id.editText_reading)).setText("0.09");
        click(save, R.id.relativeLayout_save);
        assertEquals(app.getString(R.string.capture_driver_photo), dialogMessage());
        photo(save, R.id.linearLayout_driverPhoto);
        // The report photo is not demanded, since the refused-saves test confirms with a driver
        // photo alone; taking it here gives the response a report path too.
        photo(save, R.id.linearLayout_reportCamera);
        click(save, R.id.relativeLayout_save);
        assertEquals("Do you want to submit the alcometer test result as FAIL for the Driver Suresh Gowda?", dialogMessage());
        Dialog confirm = dialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save runs in the background, so the test polls until the screen finishes.
        waitUntil(save::isFinishing);
        // The screen finishes on its worker thread, before the progress dialog's dismissal, which
        // it then skips: the system removes a finished screen's windows; here the test does.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) d.dismiss();
        items.pause().resume();
        settle();
        assertEquals(app.getString(R.string.alco_fail_save_msg), text(items.get(), R.id.textView_errorMsg));
        assertEquals(R.drawable.ic_cross, icon(row(items.get(), R.id.listview_driver, 0), R.id.imageView_status));
        // After a failed alcometer test, row 2 no longer offers a new check.
        assertEquals(View.GONE, row(items.get(), R.id.listview_driver, 2).findViewById(R.id.button_addNew).getVisibility());

        // The failed answer, under question 501, keeps the reading in its comments.
        JSONObject fail = submissions("2001", today(), "501").getJSONObject(0);
        assertEquals("0.09", fail.getString("comments"));
        JSONObject stored = item("2001", today(), fail.getString("response_seq"));
        assertTrue(stored.getString("image_path").startsWith("http://"));
        assertTrue(stored.getString("report_path").startsWith("http://"));
        JSONArray staff = StandIn.call("GET_EMPS_CHECKLIST", "check_date", today()).getJSONArray("data");
        // The staff-list status of the first staff member, Suresh, becomes drunk after the failed
        // test.
        assertEquals("drunk", staff.getJSONObject(0).getString("check_status"));

        row(items.get(), R.id.listview_driver, 0).findViewById(R.id.button_viewDetails).performClick();
        settle();
        // With one result for the item the view button opens the result screen directly once it
        // has loaded, so the test polls for the started activity.
        waitUntil(() -> shadowOf(items.get()).peekNextStartedActivity() != null);
        NorritiaSupervisorEmpCheckListResult result = next(items.get(), NorritiaSupervisorEmpCheckListResult.class);
        assertEquals("0.09", text(result, R.id.textView_reading));
        assertEquals(View.GONE, result.findViewById(R.id.linearLayout_uploadImage).getVisibility());   // report given
        // The awaited width of 40 matches the bitmap photo() handed back as the driver photo.
        ImageView driver = result.findViewById(R.id.imageView_driverPhoto);
        waitUntil(() -> ((BitmapDrawable) driver.getDrawable()).getBitmap().getWidth() == 40);   // downloaded
    }

    // ---- job 3: earlier results ------------------------------------------------------------------

    @Test
    public void viewAnItemsEarlierResults() {
        NorritiaSupervisorDriverChecklist list = staffList();
        pickDay(list, 17);
        NorritiaSupervisorDriverChecklistItem items = items(list, 0).get();
        View alcometer = row(items, R.id.listview_driver, 0);
        assertEquals(View.GONE, alcometer.findViewById(R.id.button_addNew).getVisibility());   // a past day: no new checks
        alcometer.findViewById(R.id.button_viewDetails).performClick();
        settle();
        NorritiaSupervisorEmpCheckListTime times = next(items, NorritiaSupervisorEmpCheckListTime.class);
        // The 17th holds two alcometer results for Suresh, so the view button opens the list of
        // times first.
        assertEquals(2, rows(times, R.id.listview_driver));
        assertEquals("09:30:20", text(row(times, R.id.listview_driver, 1), R.id.textView_time));

        row(times, R.id.listview_driver, 0).performClick();
        settle();
        NorritiaSupervisorEmpCheckListResult result = next(times, NorritiaSupervisorEmpCheckListResult.class);
        assertEquals("Alcometer test", text(result, R.id.textView_checklistItem));
        assertEquals(app.getString(R.string.test_result_pass), text(result, R.id.textView_result));
        assertEquals("2026-12-17 07:10:05", text(result, R.id.textView_inspectionTime));
        assertEquals("Ramesh Kulkarni", text(result, R.id.textView_inspectedBy));
        // The blood-report section is hidden for a passed result.
        assertEquals(View.GONE, result.findViewById(R.id.linearLayout_bloodReport).getVisibility());

        NorritiaSupervisorDriverChecklistItem manjunath = items(list, 1).get();   // one result opens at once
        row(manjunath, R.id.listview_driver, 0).findViewById(R.id.button_viewDetails).performClick();
        settle();
        waitUntil(() -> shadowOf(manjunath).peekNextStartedActivity() != null);
        result = next(manjunath, NorritiaSupervisorEmpCheckListResult.class);
        // Manjunath's failed result on the 17th shows its reading and blood-report section but,
        // unlike today's unreported failure in the next test, no upload entry.
        assertEquals(app.getString(R.string.test_result_fail), text(result, R.id.textView_result));
        assertEquals("0.08", text(result, R.id.textView_reading));
        assertEquals(View.VISIBLE, result.findViewById(R.id.linearLayout_bloodReport).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.linearLayout_uploadImage).getVisibility());
    }

    // ---- job 4: a blood report for today's result ------------------------------------------------

    @Test
    public void addABloodReportToTodaysFailedAlcometerTest() throws Exception {
        // Seeds a failed alcometer answer for employee 2002 today, reading 0.07 and no image,
        // submitted by 1001, so Manjunath has a failed result to attach a report to.
        StandIn.call("SUBMIT_RESPONSE_NO_IMAGE", "reported_by", "1001", "question_seq", "501", "response", "no",
                "comments", "0.07", "reported_for", "2002");
        // Row 1 of the staff list is Manjunath, employee 2002.
        NorritiaSupervisorDriverChecklistItem items = items(staffList(), 1).get();
        row(items, R.id.listview_driver, 0).findViewById(R.id.button_viewDetails).performClick();
        settle();
        waitUntil(() -> shadowOf(items).peekNextStartedActivity() != null);
        NorritiaSupervisorEmpCheckListResult result = next(items, NorritiaSupervisorEmpCheckListResult.class);
        assertEquals("0.07", text(result, R.id.textView_reading));
        // A failed result of today without a report offers the upload entry.
        assertEquals(View.VISIBLE, result.findViewById(R.id.linearLayout_uploadImage).getVisibility());

        click(result, R.id.linearLayout_uploadImage);
        pickFromGallery(result);
        // Picking the image only asks for confirmation; the upload starts on the positive button.
        assertEquals(app.getString(R.string.upload_image), dialogMessage());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The upload entry hides once the report is stored.
        assertEquals(View.GONE, result.findViewById(R.id.linearLayout_uploadImage).getVisibility());

        String seq = submissions("2002", today(), "501").getJSONObject(0).getString("response_seq");
        assertTrue(item("2002", today(), seq).getString("report_path").startsWith("http://"));
        // The seeded answer had no image, so only the report path points to an uploaded file.
        assertFalse(item("2002", today(), seq).getString("image_path").startsWith("http://"));
    }

    // ---- refused saves and uploads ---------------------------------------------------------------

    @Test
    public void savesAndUploadsTheServerRefusesSaySoAndStay() throws Exception {
        // The same seed as job 4, so Manjunath has a result screen to open.
        StandIn.call("SUBMIT_RESPONSE_NO_IMAGE", "reported_by", "1001", "question_seq", "501", "response", "no",
                "comments", "0.07", "reported_for", "2002");
        NorritiaSupervisorDriverChecklist list = staffList();
        NorritiaSupervisorDriverChecklistItem suresh = items(list, 0).get();
        // Three screens are opened before the data is wiped: a pass save for Suresh's item 1, an
        // alcometer save for item 0 and Manjunath's result screen.
        NorritiaSupervisorEmpChecklistSave pass = checkNow(suresh, 1);
        NorritiaSupervisorEmpChecklistSave alcometer = checkNow(suresh, 0);
        NorritiaSupervisorDriverChecklistItem manjunath = items(list, 1).get();
        row(manjunath, R.id.listview_driver, 0).findViewById(R.id.button_viewDetails).performClick();
        settle();
        waitUntil(() -> shadowOf(manjunath).peekNextStartedActivity() != null);
        NorritiaSupervisorEmpCheckListResult result = next(manjunath, NorritiaSupervisorEmpCheckListResult.class);
        StandIn.setData("emp_checklist_questions", "[]");   // the questions and answers are gone meanwhile
        StandIn.setData("emp_checklist_responses", "[]");
        // Each refusal below must show this generic error.
        String failed = app.getString(R.string.some_error);

        click(pass, R.id.imageView_passBtn);
        click(pass, R.id.relativeLayout_save);
        // The pass save is refused and its screen stays open for another try.
        assertEquals(failed, dialogMessage());
        assertFalse(pass.isFinishing());

        click(alcometer, R.id.imageView_failBtn);
        ((EditText) alcometer.findViewById(R.id.editText_reading)).setText("0.09");
        photo(alcometer, R.id.linearLayout_driverPhoto);
        // A failing save still asks for confirmation; after it the save runs in the background, so
        // the test polls for the error.
        click(alcometer, R.id.relativeLayout_save);
        button(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> failed.equals(dialogMessage()));
        assertFalse(alcometer.isFinishing());
        // The static saved flag stays false after the refused save.
        assertFalse(NorritiaSupervisorDriverChecklistItem.IS_DATA_SAVED);

        click(result, R.id.linearLayout_uploadImage);
        pickFromGallery(result);
        // The upload is confirmed as in job 4, and its refusal arrives from a background call.
        button(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> failed.equals(dialogMessage()));
        assertEquals(View.VISIBLE, result.findViewById(R.id.linearLayout_uploadImage).getVisibility());   // to try again
    }
}
