/*
 * Robolectric tests of a site's incident screens: the list with its category and date filters, the
 * detail view with its photo, deletion behind a confirmation, and the form for a new report with
 * its photo, category and description checks. openReports logs in, picks a site from the dialog
 * when one is named, and builds the list activity from the intent home started, keeping its
 * controller in reports so a test can later cycle the list's lifecycle. Rows are read by building
 * each adapter view, and results are checked both on screen and against the incidents StandIn
 * returns for the site.
 */
package com.norritia.supervisor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritia.supervisor.UI.NorritiaSupervisorAddIncident;
import com.norritia.supervisor.UI.NorritiaSupervisorHome;
import com.norritia.supervisor.UI.NorritiaSupervisorReportIncident;
import com.norritia.supervisor.UI.NorritiaSupervisorViewIncident;
import com.norritia.supervisor.testutil.AppTest;
import com.norritia.supervisor.testutil.StandIn;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A site's incident reports — browse and filter, view, delete, report a new one. */
public class IncidentTest extends AppTest {

    private static final String GREENFIELD = "Greenfield International School";

    /**
     * Controller of the list opened last; the new-report test cycles it to bring the list back
     * after the form closes.
     */
    private ActivityController<NorritiaSupervisorReportIncident> reports;

    /** Logs in, taps the incident tile, picks the site when asked and opens the incident list. */
    private NorritiaSupervisorReportIncident openReports(String user, String password, String site) {
        NorritiaSupervisorHome home = login(user, password);
        click(home, R.id.layoutForIncidentReport);
        // A null site skips the picker, for a supervisor who gets no site dialog.
        if (site != null) {
            ListView sites = dialog().findViewById(R.id.select_school_listView);
            int position = 0;
            while (!site.equals(sites.getAdapter().getItem(position))) position++;
            sites.performItemClick(null, position, position);
            settle();
        }
        // Home starts the list itself, so its intent is taken from the shadow and launched by hand
        // to get a controller.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NorritiaSupervisorReportIncident.class.getName(), intent.getComponent().getClassName());
        reports = Robolectric.buildActivity(NorritiaSupervisorReportIncident.class, intent).setup();
        settle();
        return reports.get();
    }

    /** The rows the list shows, each built as the list builds it. */
    private static List<View> rows(Activity list) {
        ListView listView = list.findViewById(R.id.listView_incident);
        ListAdapter adapter = listView.getAdapter();
        List<View> rows = new ArrayList<>();
        // A null adapter yields no rows, so an unloaded list reads as empty; passing null as the
        // convert view builds a fresh row each time.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, listView));
        return rows;
    }

    private static List<String> titles(Activity list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) titles.add(text(row, R.id.textView_reportTitle));
        return titles;
    }

    private static View row(Activity list, String title) {
        for (View row : rows(list)) if (title.equals(text(row, R.id.textView_reportTitle))) return row;
        // Failing with the title makes a missing row clear in the test output.
        throw new AssertionError("no row " + title);
    }

    /** The list's message line, or null while it is hidden. */
    private static String message(Activity list) {
        TextView message = list.findViewById(R.id.textView_errorMsg);
        // Visibility, not text, decides, since the line may keep old text while hidden.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    private void pickDate(Activity list, int year, int month, int day) {
        list.findViewById(R.id.linearLayout_calendar).performClick();
        // Months are given from 1 here and passed on from 0, so 12 becomes 11.
        pickDate(year, month - 1, day);
    }

    private void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        settle();
    }

    private JSONArray serverIncidents(String site) throws Exception {
        // Employee 1001 is fixed; the tests pass site 101 or 102.
        return StandIn.call("GET_ALL_INCIDENTS", "emp_id", "1001", "site_seq", site).getJSONArray("data");
    }

    @Test
    public void browseFiltersTheSitesIncidentsByCategoryAndDate() {
        NorritiaSupervisorReportIncident list = openReports("ramesh.k", "ramesh@123", GREENFIELD);

        assertEquals(GREENFIELD, text(list, R.id.textView_schoolName));
        // All three of the site's incidents show before filtering, in this order.
        assertEquals(Arrays.asList("Fallen tree on route", "Late pickup", "Vehicle breakdown"), titles(list));
        assertEquals("Dec 16, 2026, 4:07:12 PM", text(row(list, "Fallen tree on route"), R.id.textView_reportTime));
        Spinner spinner = list.findViewById(R.id.spinner_category);
        // The category list starts with All and ends with the "other" entry.
        assertEquals("All", spinner.getAdapter().getItem(0));
        assertEquals(list.getString(R.string.dropdown_value_other), spinner.getAdapter().getItem(spinner.getCount() - 1));

        select(list, R.id.spinner_category, "Late pickup");
        assertEquals(Arrays.asList("Late pickup"), titles(list));
        // Choosing "other" shows incidents outside the named categories.
        select(list, R.id.spinner_category, list.getString(R.string.dropdown_value_other));
        assertEquals(Arrays.asList("Fallen tree on route"), titles(list));
        select(list, R.id.spinner_category, "Rash driving");
        assertEquals(Arrays.asList(), titles(list));
        // An empty filtered result shows the date-error message in place of rows.
        assertEquals(list.getString(R.string.incident_error_on_date), message(list));

        select(list, R.id.spinner_category, "All");
        // A date together with All narrows the list to that day's incident and hides the message
        // again.
        pickDate(list, 2026, 12, 14);
        assertEquals(Arrays.asList("Late pickup"), titles(list));
        assertNull(message(list));
        pickDate(list, 2026, 12, 12);
        assertEquals(Arrays.asList(), titles(list));
        assertEquals(list.getString(R.string.incident_error_on_date), message(list));
    }

    @Test
    public void viewShowsOneIncidentWithItsPhoto() {
        NorritiaSupervisorReportIncident list = openReports("ramesh.k", "ramesh@123", GREENFIELD);

        row(list, "Fallen tree on route").findViewById(R.id.button_viewDetails).performClick();
        settle();
        NorritiaSupervisorViewIncident view = next(list, NorritiaSupervisorViewIncident.class);

        assertEquals(GREENFIELD, text(view, R.id.textView_schoolName));
        assertEquals("Fallen tree on route", text(view, R.id.textView_title));
        assertEquals("Dec 16, 2026, 4:07:12 PM", text(view, R.id.textView_reportedOn));
        assertTrue(text(view, R.id.textView_desc).startsWith("A tree fell across 80 Feet Road"));
        ImageView photo = view.findViewById(R.id.imageView_IncidentPhoto);
        // The photo arrives after the screen opens, so the test waits for a 96-pixel-wide bitmap
        // instead of checking at once.
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 96);
    }

    @Test
    public void deleteRemovesTheIncidentOnlyAfterConfirming() throws Exception {
        NorritiaSupervisorReportIncident list = openReports("ramesh.k", "ramesh@123", GREENFIELD);

        row(list, "Late pickup").findViewById(R.id.linearLayout_remove).performClick();
        assertEquals(list.getString(R.string.incident_delete_confirmation), dialogMessage());
        // Cancelling leaves all three incidents on the server.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, serverIncidents("101").length());

        row(list, "Late pickup").findViewById(R.id.linearLayout_remove).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);

        // A confirmed delete removes the row on screen and on the server, and shows the success
        // line.
        assertEquals(Arrays.asList("Fallen tree on route", "Vehicle breakdown"), titles(list));
        assertEquals(list.getString(R.string.incident_deleted_successfully), message(list));
        assertEquals(2, serverIncidents("101").length());
    }

    @Test
    public void reportANewIncidentWithACameraPhotoAndItsOwnCategory() throws Exception {
        // The clock is fixed before reporting so the new incident's listed time is known in
        // advance.
        StandIn.setClock("2026-12-18 09:30:00");
        NorritiaSupervisorReportIncident list = openReports("ramesh.k", "ramesh@123", GREENFIELD);
        click(list, R.id.button_addNew);
        NorritiaSupervisorAddIncident add = next(list, NorritiaSupervisorAddIncident.class);
        assertEquals(GREENFIELD, text(add, R.id.textView_schoolName));

        click(add, R.id.linearLayout_photo);
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries its bitmap in the "data" extra, as ACTION_IMAGE_CAPTURE
        // thumbnails do.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // Choosing "other" reveals a field for a custom category, whose text becomes the title.
        select(add, R.id.spinner_category, add.getString(R.string.dropdown_value_other));
        assertEquals(View.VISIBLE, add.findViewById(R.id.linearLayout_otherCategory).getVisibility());
        ((EditText) add.findViewById(R.id.editText_otherCategory)).setText("Water logging");
        ((EditText) add.findViewById(R.id.editText_desc)).setText("Knee-deep water at the school gate; pickup moved to the side lane.");
        click(add, R.id.relativeLayout_save);
        assertEquals(add.getString(R.string.incident_rprt_confirmation), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(add.isFinishing());
        // Cycling the list's lifecycle, as when returning from the form, makes it reload and show
        // the new report first.
        reports.pause().stop().restart().start().resume();
        settle();
        assertEquals(Arrays.asList("Water logging", "Fallen tree on route", "Late pickup", "Vehicle breakdown"), titles(list));
        assertEquals("Dec 18, 2026, 9:30:00 AM", text(row(list, "Water logging"), R.id.textView_reportTime));
        assertEquals(list.getString(R.string.incident_saved_successfully), message(list));
        // The newest incident comes first in the server's list too; its seq fetches the stored
        // description.
        String seq = serverIncidents("101").getJSONObject(0).getString("incident_seq");
        assertEquals("Knee-deep water at the school gate; pickup moved to the side lane.",
                StandIn.call("GET_INCIDENT_DETAILS", "incident_seq", seq).getJSONArray("data").getJSONObject(0).getString("incident_desc"));
    }

    @Test
    public void theReportFormChecksPhotoCategoryAndDescriptionAndWarnsBeforeLeaving() throws Exception {
        NorritiaSupervisorReportIncident list = openReports("ramesh.k", "ramesh@123", GREENFIELD);
        click(list, R.id.button_addNew);
        NorritiaSupervisorAddIncident add = next(list, NorritiaSupervisorAddIncident.class);

        // The photo is checked first, so without one no other field is looked at.
        click(add, R.id.relativeLayout_save);
        assertEquals(add.getString(R.string.incident_image_error), dialogMessage());

        // a gallery photo (scaled to 800 px on its long side), turned a quarter
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The stream is registered before the gallery result so the content URI resolves to the
        // PNG's bytes.
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/files/incident_bus.png"));
        shadowOf(add.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        click(add, R.id.linearLayout_browse);
        Intent gallery = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView photo = add.findViewById(R.id.imageView_photo);
        assertEquals(800, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        click(add, R.id.textView_rotatePhoto);
        // Turning swaps the sides: the 800 × 533 picture becomes 533 wide.
        assertEquals(533, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        select(add, R.id.spinner_category, add.getString(R.string.dropdown_value_other));
        click(add, R.id.relativeLayout_save);
        // With "other" chosen but its text empty, the category check fails.
        assertEquals(add.getString(R.string.incident_category_error), dialogMessage());
        ((EditText) add.findViewById(R.id.editText_otherCategory)).setText("Water logging");
        click(add, R.id.relativeLayout_save);
        assertEquals(add.getString(R.string.incident_desc_error), dialogMessage());
        ((EditText) add.findViewById(R.id.editText_desc)).setText("Gate flooded.");
        // Removing the photo after every other field is filled shows the photo check still
        // applies.
        click(add, R.id.textView_removePhoto);
        Drawable placeholder = photo.getDrawable();
        // Whatever the placeholder is, it is not the rotated 533-wide bitmap.
        assertFalse(placeholder instanceof BitmapDrawable && ((BitmapDrawable) placeholder).getBitmap().getWidth() == 533);
        click(add, R.id.relativeLayout_save);
        assertEquals(add.getString(R.string.incident_image_error), dialogMessage());

        add.onBackPressed();
        assertEquals(add.getString(R.string.unsaved_data), dialogMessage());
        // Negative stays on the form; positive later discards it and leaves.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(add.isFinishing());
        add.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());
        // Nothing was saved, so the server still holds three incidents.
        assertEquals(3, serverIncidents("101").length());
    }

    @Test
    public void deletingTheLastIncidentEmptiesTheList() throws Exception {
        // This supervisor gets no site dialog, so null skips the picking.
        NorritiaSupervisorReportIncident list = openReports("sunita.r", "sunita@123", null);
        assertEquals(Arrays.asList("Rash driving"), titles(list));

        row(list, "Rash driving").findViewById(R.id.linearLayout_remove).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList(), titles(list));
        // Emptying the list shows incident_error, not the filter's date message.
        assertEquals(list.getString(R.string.incident_error), message(list));
        assertEquals(0, serverIncidents("102").length());
    }

    @Test
    public void aSiteWithoutIncidentsSaysSoAndAStaleRowCanNeitherOpenNorBeDeleted() throws Exception {
        // A site with no incidents shows the same empty-list message.
        NorritiaSupervisorReportIncident empty = openReports("ramesh.k", "ramesh@123", "Manyata Tech Park Campus");
        assertEquals(Arrays.asList(), titles(empty));
        assertEquals(empty.getString(R.string.incident_error), message(empty));

        NorritiaSupervisorReportIncident list = openReports("ramesh.k", "ramesh@123", GREENFIELD);
        View stale = row(list, "Late pickup");
        // The row was built before incident 2 was removed through StandIn, so it now points at a
        // missing incident.
        StandIn.call("DELETE_INCIDENT", "incident_seq", "2");

        stale.findViewById(R.id.button_viewDetails).performClick();
        settle();
        // Viewing it fails with a try-later message and starts no screen.
        assertEquals(list.getString(R.string.sorry_try_later), dialogMessage());
        assertNull(shadowOf(list).getNextStartedActivity());
        stale.findViewById(R.id.linearLayout_remove).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting it fails too, and the row stays in the list.
        assertEquals(list.getString(R.string.incident_delete_error), dialogMessage());
        assertNotNull(row(list, "Late pickup"));
    }
}
