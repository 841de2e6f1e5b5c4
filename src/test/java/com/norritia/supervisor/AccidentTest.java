/*
 * Robolectric tests that drive the accident-report screens end to end. Each logs in, picks a site
 * from the picker dialog, steps from screen to screen through the started-activity helpers, and
 * checks both the views and the server rows that StandIn.call returns for GET_ACCIDENTS and
 * GET_ACCIDENT_IMAGE_FILES. Site 101 starts with two reports, so a count still at 2 after a submit
 * shows nothing was saved. Location fixes, provider switches and camera or gallery results are
 * injected through Robolectric shadows, and the main looper is idled after each step so posted
 * work has run before the next assertion.
 */
package com.norritia.supervisor;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.norritia.supervisor.NorritiaReportAccident.Activities.EditPreviousAccidentReportActivity;
import com.norritia.supervisor.NorritiaReportAccident.Activities.ReportAccidentActivity;
import com.norritia.supervisor.NorritiaReportAccident.Activities.VehicleListReportAccidentsActivity;
import com.norritia.supervisor.NorritiaReportAccident.Activities.ViewPreviousAccidentReportsActivity;
import com.norritia.supervisor.UI.NorritiaSupervisorHome;
import com.norritia.supervisor.testutil.AppTest;
import com.norritia.supervisor.testutil.StandIn;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accident reports: history of a site, new report, editing a report, and its photos. */
public class AccidentTest extends AppTest {

    /**
     * Item positions in the site picker dialog for this login: position 0 is the site queried as
     * site_seq 101, which starts with two reports, and position 2 has none.
     */
    private static final int GREENFIELD = 0, MANYATA = 2;   // positions in ramesh.k's site picker

    @Test
    public void historyOfASiteAndSiteWithoutReports() throws Exception {
        NorritiaSupervisorHome home = login("ramesh.k", "ramesh@123");
        ViewPreviousAccidentReportsActivity history = openSite(home, GREENFIELD, ViewPreviousAccidentReportsActivity.class);
        assertEquals("Greenfield International School", text(history, R.id.textView_schoolName_report_accident));
        ListView reports = history.findViewById(R.id.listview_view_accident_reports);
        // Two seeded reports; item 0 is the latest by report time.
        assertEquals(2, reports.getAdapter().getCount());
        View latest = reports.getAdapter().getView(0, null, reports);
        assertEquals("KA05MN4521", text(latest, R.id.textView_veh_num_view_report_row));
        assertEquals("2026-12-14 16:05:44", text(latest, R.id.textView_reportTime));

        // Add, then back from the vehicle list: the history keeps its reports.
        click(history, R.id.button_addNew);
        VehicleListReportAccidentsActivity vehicles = next(history, VehicleListReportAccidentsActivity.class);
        // Destroying the vehicle list directly shows that its end leaves the history adapter's
        // rows and their order untouched.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(vehicles);
        assertEquals(2, reports.getAdapter().getCount());
        assertEquals("KA05MN4521", text(reports.getAdapter().getView(0, null, reports), R.id.textView_veh_num_view_report_row));

        // A site without reports goes straight to its vehicles.
        VehicleListReportAccidentsActivity list = openSite(home, MANYATA, VehicleListReportAccidentsActivity.class);
        ListView rows = list.findViewById(R.id.list_view_driver_report_accident);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("KA51CD9012", text(rows.getAdapter().getView(0, null, rows), R.id.vehicle_num_report_accident_row));
    }

    @Test
    public void historyKeepsItsReportsWhenRecreated() throws Exception {
        NorritiaSupervisorHome home = login("ramesh.k", "ramesh@123");
        click(home, R.id.layoutForAccidentReport);
        ((ListView) dialog().findViewById(R.id.select_school_listView)).performItemClick(null, GREENFIELD, 0);
        ActivityController<ViewPreviousAccidentReportsActivity> history = nextController(home, ViewPreviousAccidentReportsActivity.class);
        history.recreate();
        settle();
        ListView reports = history.get().findViewById(R.id.listview_view_accident_reports);
        assertEquals(2, reports.getAdapter().getCount());
    }

    @Test
    public void aReportWithoutTheCauseListAsksForACause() throws Exception {
        StandIn.setData("accident_causes", "0"); // the cause list fails to load
        NorritiaSupervisorHome home = login("ramesh.k", "ramesh@123");
        ViewPreviousAccidentReportsActivity history = openSite(home, GREENFIELD, ViewPreviousAccidentReportsActivity.class);
        ReportAccidentActivity report = newReport(history, 0);
        fix(12.9352, 77.6245);
        click(report, R.id.relativeLayout_submit_accident_report);
        assertEquals("Please select a cause for damage or accident", dialogMessage());
        // Still the two seeded rows, so the rejected submit created no report.
        assertEquals(2, StandIn.call("GET_ACCIDENTS", "site_seq", "101").getJSONArray("data").length());
    }

    @Test
    public void reportNewAccidentThenUpdateIt() throws Exception {
        NorritiaSupervisorHome home = login("ramesh.k", "ramesh@123");
        ViewPreviousAccidentReportsActivity history = openSite(home, GREENFIELD, ViewPreviousAccidentReportsActivity.class);
        ReportAccidentActivity report = newReport(history, 0);
        // The vehicle at position 0 and its assigned driver are shown before anything is typed.
        assertEquals("KA01AB1234", text(report, R.id.textView_vehicleNum_report_accident));
        assertEquals("Suresh Gowda", text(report, R.id.text_view_driver_name_accident));
        // A fix is injected before submitting, and its coordinates come back as the strings
        // "12.9352" and "77.6245".
        fix(12.9352, 77.6245);

        // Choosing "Any other reason" makes the typed text, not the spinner label, the stored
        // cause.
        selectCause(report, "Any other reason");
        type(report, R.id.edit_text_other_cause_accident_report, "Tyre burst on the flyover");
        check(report, R.id.radio_caused_by_third_party);
        type(report, R.id.edit_text_caused_by_other_name_accident, "Lorry KA02AB9988");
        type(report, R.id.edit_text_location_report_accident, "Outer Ring Road, Marathahalli bridge");
        type(report, R.id.edit_text_accident_reported_to, "HAL police station");
        check(report, R.id.radio_yes_emergency_team);
        check(report, R.id.radio_no_any_injury);
        check(report, R.id.radio_no_to_hospital);
        type(report, R.id.edit_text_accident_settlement, "Lorry owner pays the repairs");
        click(report, R.id.relativeLayout_submit_accident_report);
        assertEquals("Successfully submitted accident report.\nNow you can upload the photos", dialogMessage());
        // The photo section is hidden until the report exists on the server.
        assertEquals(View.VISIBLE, report.findViewById(R.id.linearLayout_accident_image).getVisibility());

        JSONArray rows = StandIn.call("GET_ACCIDENTS", "site_seq", "101").getJSONArray("data");
        // Three rows now, with the new report first.
        assertEquals(3, rows.length());
        JSONObject row = rows.getJSONObject(0);
        assertEquals("KA01AB1234", row.getString("registration_number"));
        assertEquals("Tyre burst on the flyover", row.getString("cause"));
        assertEquals("THIRD_PARTY", row.getString("responsible_party"));
        assertEquals("Lorry KA02AB9988", row.getString("third_party_name"));
        assertEquals("Suresh Gowda", row.getString("driver_name"));
        assertEquals("NULL", row.getString("driver_id"));
        assertEquals("12.9352", row.getString("latitude"));
        assertEquals("77.6245", row.getString("longitude"));
        assertEquals("Outer Ring Road, Marathahalli bridge", row.getString("location"));
        // Nine fields joined with "|" and compared at once; "-" marks the fields left empty or not
        // applicable, such as seriousness and hospital name after answering no.
        assertEquals("HAL police station|YES|NO|-|NO|-|Lorry owner pays the repairs|-|1001", row.getString("acci_rep_to")
                + "|" + row.getString("emergency_team") + "|" + row.getString("any_injury") + "|" + row.getString("injury_serious")
                + "|" + row.getString("taken_hospital") + "|" + row.getString("hospital_name")
                + "|" + row.getString("settlement_by_parties") + "|" + row.getString("remarks") + "|" + row.getString("reported_by_id"));
        String time = text(report, R.id.select_time_textview_report_accident);
        // The stored time is today's date plus the picker's hours and minutes plus ":00"; a picker
        // showing 16:05 gives "<today> 16:05:00".
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + time + ":00", row.getString("accident_time"));

        // Saving again updates the same report.
        type(report, R.id.edit_text_remark_accident_report, "Windscreen cracked");
        click(report, R.id.relativeLayout_submit_accident_report);
        assertEquals("Successfully updated accident report", dialogMessage());
        rows = StandIn.call("GET_ACCIDENTS", "site_seq", "101").getJSONArray("data");
        // Still three rows: the second submit changed the existing report, as the new remarks
        // show.
        assertEquals(3, rows.length());
        assertEquals("Windscreen cracked", rows.getJSONObject(0).getString("remarks"));

        // Back in the history, the new report is listed first.
        report.finish();
        // Simulates returning to the history; the list can only reach three rows if the screen
        // reloads when it resumes.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(history);
        settle();
        ListView reports = history.findViewById(R.id.listview_view_accident_reports);
        assertEquals(3, reports.getAdapter().getCount());
        assertEquals("KA01AB1234", text(reports.getAdapter().getView(0, null, reports), R.id.textView_veh_num_view_report_row));
    }

    @Test
    public void editPastReport() throws Exception {
        NorritiaSupervisorHome home = login("ramesh.k", "ramesh@123");
        ViewPreviousAccidentReportsActivity history = openSite(home, GREENFIELD, ViewPreviousAccidentReportsActivity.class);
        EditPreviousAccidentReportActivity edit = openReport(history, 0);   // 5002, driven by another driver
        assertEquals("KA05MN4521", text(edit, R.id.textView_vehicleNum_report_accident));
        assertEquals("15:30", text(edit, R.id.select_time_textview_report_accident));
        assertTrue(((RadioButton) edit.findViewById(R.id.radio_caused_by_other)).isChecked());
        assertEquals("Prakash Naidu", text(edit, R.id.edit_text_caused_by_other_name_accident));
        assertEquals("Any other reason", ((Spinner) edit.findViewById(R.id.spinner_reason_accident)).getSelectedItem());
        assertEquals("Pothole on the service road", text(edit, R.id.edit_text_other_cause_accident_report));
        assertTrue(((RadioButton) edit.findViewById(R.id.radio_yes_emergency_team)).isChecked());

        // The vehicle's assigned driver (GET_VEHICLE_DRIVER) takes the blame, at a new place.
        check(edit, R.id.radio_caused_by_driver);
        // The name shown after choosing the driver radio comes from the vehicle's assigned driver,
        // not from the report.
        assertEquals("Manjunath Reddy", text(edit, R.id.text_view_driver_name_accident));
        type(edit, R.id.edit_text_location_report_accident, "Hosur Road, Silk Board junction");
        check(edit, R.id.radio_no_to_hospital);
        click(edit, R.id.relativeLayout_submit_accident_report);
        assertEquals("Successfully updated accident report", dialogMessage());

        JSONObject row = StandIn.call("GET_ACCIDENTS", "site_seq", "101").getJSONArray("data").getJSONObject(0);
        assertEquals("5002", row.getString("accident_seq"));
        // Blaming the driver stores that driver's name and id and resets third_party_name to
        // "NULL".
        assertEquals("Manjunath Reddy|2002|DRIVER|NULL", row.getString("driver_name") + "|" + row.getString("driver_id")
                + "|" + row.getString("responsible_party") + "|" + row.getString("third_party_name"));
        assertEquals("Hosur Road, Silk Board junction", row.getString("location"));
        assertEquals("Pothole on the service road", row.getString("cause"));
        // Answering no to hospital stores taken_hospital NO, while the hospital name saved before
        // is kept.
        assertEquals("YES|YES|NO|St. John's Medical College Hospital", row.getString("emergency_team") + "|"
                + row.getString("any_injury") + "|" + row.getString("taken_hospital") + "|" + row.getString("hospital_name"));
        // The time was not touched, so the original accident time is saved again unchanged.
        assertEquals("2026-12-14 15:30:00", row.getString("accident_time"));
    }

    @Test
    public void addAndRemovePhotos() throws Exception {
        NorritiaSupervisorHome home = login("ramesh.k", "ramesh@123");
        ViewPreviousAccidentReportsActivity history = openSite(home, GREENFIELD, ViewPreviousAccidentReportsActivity.class);
        EditPreviousAccidentReportActivity edit = openReport(history, 0);
        AdapterView<?> accident = edit.findViewById(R.id.accident_image_grid_view);
        AdapterView<?> fir = edit.findViewById(R.id.fir_image_grid_view);
        AdapterView<?> settlement = edit.findViewById(R.id.settlement_image_grid_view);
        // Images load asynchronously; the report starts with one accident photo and one FIR photo.
        waitUntil(() -> accident.getAdapter().getCount() == 1 && fir.getAdapter().getCount() == 1);
        // The PNG from the app's drawables serves as the photo bytes for both sources.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/default_image.png"));

        // Camera photo for the FIR (the device's media provider answers the camera's file scan).
        click(edit, R.id.linearLayout_camera_fir);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the bytes to the file named by EXTRA_OUTPUT, where a camera would put its
        // picture, before RESULT_OK is delivered.
        Files.write(Paths.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), png);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        settle();
        // The FIR grid grows from one to two once the upload has finished.
        assertEquals(2, fir.getAdapter().getCount());

        // Gallery photo for the settlement.
        click(edit, R.id.linearLayout_browse__settlement);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = File.createTempFile("settlement", ".png");
        Files.write(picked.toPath(), png);
        // The gallery result carries a file Uri pointing at the temporary PNG.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle();
        assertEquals(1, settlement.getAdapter().getCount());
        // One word per image in server order: one accident, two FIR and one settlement photo.
        assertEquals("ACCIDENT FIR FIR SETTLEMENT", imageTypes("5002"));

        // Remove the seeded accident photo.
        accident.getAdapter().getView(0, null, accident).findViewById(R.id.remove_photo_row_report_accident).performClick();
        settle();
        assertEquals(0, accident.getAdapter().getCount());
        assertEquals("FIR FIR SETTLEMENT", imageTypes("5002"));

        // A photo already gone from the server cannot be removed.
        StandIn.call("REMOVE_ACCIDENT_IMAGE", "image_seq", "7002");
        fir.getAdapter().getView(0, null, fir).findViewById(R.id.remove_photo_row_report_accident).performClick();
        settle();
        assertEquals("Unable to remove this image! Please try again", dialogMessage());
        // After that failure the grid keeps both FIR photos rather than dropping one.
        assertEquals(2, fir.getAdapter().getCount());
    }

    @Test
    public void newReportChecks() throws Exception {
        NorritiaSupervisorHome home = login("ramesh.k", "ramesh@123");
        ViewPreviousAccidentReportsActivity history = openSite(home, GREENFIELD, ViewPreviousAccidentReportsActivity.class);
        ReportAccidentActivity report = newReport(history, 0);
        fix(12.9352, 77.6245);

        check(report, R.id.radio_caused_by_third_party);
        // The same name field is required for both third-party and other-driver blame, with a
        // different message for each.
        assertEquals("Please enter third party name!", saveError(report, R.id.edit_text_caused_by_other_name_accident));
        check(report, R.id.radio_caused_by_other);
        assertEquals("Please enter driver name", saveError(report, R.id.edit_text_caused_by_other_name_accident));
        check(report, R.id.radio_caused_by_driver);
        // Blaming the vehicle's own driver needs no name, so the location is the next missing
        // field.
        assertEquals("Please enter accident location", saveError(report, R.id.edit_text_location_report_accident));
        selectCause(report, "Any other reason");
        type(report, R.id.edit_text_location_report_accident, "Sarjapur Road");
        // With "Any other reason" selected, the free-text cause becomes required.
        assertEquals("Please enter cause for damage or accident!", saveError(report, R.id.edit_text_other_cause_accident_report));

        // A new report needs both location providers on.
        selectCause(report, "BT Vehicle Brake Failure");
        // Turning off only the network provider is enough to trigger the location-services prompt.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(report, R.id.relativeLayout_submit_accident_report);
        assertEquals("This app wants to use location services. \n Enable location services?", dialogMessage());
        // The prompt stops the submit, so no row is added.
        assertEquals(2, StandIn.call("GET_ACCIDENTS", "site_seq", "101").getJSONArray("data").length());
    }

    @Test
    public void vehicleWithoutDriverAndReportWithoutPhotos() throws Exception {
        // Replaces the seeded vehicles with the same two vehicles, each with an empty driver_id.
        StandIn.setData("vehicles", "[{\"vehicle_seq\":\"301\",\"registration_number\":\"KA01AB1234\",\"school_seq\":\"101\",\"driver_id\":\"\"},"
                + "{\"vehicle_seq\":\"302\",\"registration_number\":\"KA05MN4521\",\"school_seq\":\"101\",\"driver_id\":\"\"}]");
        NorritiaSupervisorHome home = login("ramesh.k", "ramesh@123");
        ViewPreviousAccidentReportsActivity history = openSite(home, GREENFIELD, ViewPreviousAccidentReportsActivity.class);

        // Past report 5002: its vehicle has no driver now, so only the other driver may be blamed.
        EditPreviousAccidentReportActivity edit = openReport(history, 0);
        check(edit, R.id.radio_caused_by_driver);
        // Choosing the driver radio for a vehicle with no driver is refused at once, and a submit
        // that still blames the driver is refused with a different message.
        assertEquals("No driver assigned for this vehicle!\nSelect other driver option", dialogMessage());
        click(edit, R.id.relativeLayout_submit_accident_report);
        assertEquals("Driver not assigned to this vehicle\nPlease select other driver to submit this report", dialogMessage());
        edit.finish();

        // Past report 5001 has no photos.
        EditPreviousAccidentReportActivity first = openReport(history, 1);
        // Report 5001, at position 1, has no photos, so a dialog says so as soon as it opens.
        assertEquals("No images uploaded for the accident/damage", dialogMessage());
        first.finish();

        // New report for a vehicle without driver.
        ReportAccidentActivity report = newReport(history, 0);
        fix(12.9352, 77.6245);
        type(report, R.id.edit_text_location_report_accident, "Sarjapur Road");
        click(report, R.id.relativeLayout_submit_accident_report);
        // A new report on a vehicle with no driver is refused at submit, leaving the server with
        // its two rows.
        assertEquals("No driver assigned for this vehicle!\nSelect other driver option", dialogMessage());
        assertEquals(2, StandIn.call("GET_ACCIDENTS", "site_seq", "101").getJSONArray("data").length());
    }

    /**
     * Clicks the accident tile, picks the site at position in the picker dialog, lets the looper
     * run, and returns the started screen only if it is of the given class.
     */
    private <T extends Activity> T openSite(NorritiaSupervisorHome home, int position, Class<T> screen) {
        click(home, R.id.layoutForAccidentReport);
        ListView sites = dialog().findViewById(R.id.select_school_listView);
        sites.performItemClick(null, position, 0);
        settle();
        return next(home, screen);
    }

    /** From the history: Add, then the vehicle at position; GPS and network providers on. */
    private ReportAccidentActivity newReport(ViewPreviousAccidentReportsActivity history, int position) {
        click(history, R.id.button_addNew);
        VehicleListReportAccidentsActivity vehicles = next(history, VehicleListReportAccidentsActivity.class);
        ListView rows = vehicles.findViewById(R.id.list_view_driver_report_accident);
        // Clicking the row picks that vehicle, and the vehicle list must then be finishing.
        rows.getAdapter().getView(position, null, rows).performClick();
        assertTrue(vehicles.isFinishing());
        LocationManager manager = app.getSystemService(LocationManager.class);
        // Both providers are switched on before the report screen starts, so its location check
        // passes unless a test turns one off.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return next(vehicles, ReportAccidentActivity.class);
    }

    private EditPreviousAccidentReportActivity openReport(ViewPreviousAccidentReportsActivity history, int position) {
        ListView reports = history.findViewById(R.id.listview_view_accident_reports);
        // The edit icon inside the row opens the report, not the row itself.
        reports.getAdapter().getView(position, null, reports).findViewById(R.id.imageView_edit_row_view_accident).performClick();
        return next(history, EditPreviousAccidentReportActivity.class);
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Delivers the fix as a GPS location stamped with the current time, then idles so
        // listeners have it before the next step.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }

    private void selectCause(Activity screen, String cause) {
        Spinner spinner = screen.findViewById(R.id.spinner_reason_accident);
        select(spinner, cause);
        // Asserting the selection makes a label missing from the spinner fail here rather than at
        // a later save.
        assertEquals(cause, spinner.getSelectedItem());
    }

    private void check(Activity screen, int id) {
        ((RadioButton) screen.findViewById(id)).performClick();
        // Idles after the click so any dialog or view change the radio causes has happened before
        // the next check.
        shadowOf(getMainLooper()).idle();
    }

    /** Saves and returns the error the field then shows. */
    private String saveError(Activity screen, int field) {
        click(screen, R.id.relativeLayout_submit_accident_report);
        CharSequence error = ((EditText) screen.findViewById(field)).getError();
        ((EditText) screen.findViewById(field)).setError(null);
        // Null means that submit left no error on the field.
        return error == null ? null : error.toString();
    }

    private static String imageTypes(String accidentSeq) throws Exception {
        JSONArray images = StandIn.call("GET_ACCIDENT_IMAGE_FILES", "accident_seq", accidentSeq).getJSONArray("data");
        StringBuilder types = new StringBuilder();
        // Joins the image_type values with single spaces in server order; no images give an empty
        // string.
        for (int i = 0; i < images.length(); i++) types.append(i == 0 ? "" : " ").append(images.getJSONObject(i).getString("image_type"));
        return types.toString();
    }
}
