/*
 * Drives the supervisor's roster screens with Robolectric: each test logs in with StandIn's clock
 * pinned to a December day, opens the calendar dialog from the Home tile, picks a day to reach
 * RosterListActivity and a task to reach ViewRosterActivity. Positions are fed through the shadow
 * LocationManager and network loss through the shadow ConnectivityManager. Results are checked on
 * screen and by reading the saved task back from StandIn with GET_ROSTER_TASK_DETAILS. The helpers
 * must run in order, since each starts from the screen the previous step left open.
 */
package com.norritia.supervisor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaEmployeeRoster.RosterListActivity;
import com.norritia.supervisor.NorritiaEmployeeRoster.ViewRosterActivity;
import com.norritia.supervisor.UI.NorritiaSupervisorHome;
import com.norritia.supervisor.testutil.AppTest;
import com.norritia.supervisor.testutil.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The supervisor's roster visits, from the Home tile through the calendar. */
public class RosterTest extends AppTest {

    private NorritiaSupervisorHome home;

    @Before
    public void logIn() throws Exception {
        // Pins StandIn's clock to 10:00 on Dec 18, 2026, so day 18 counts as today and may be
        // updated, while day 22 is another day and opens read-only.
        StandIn.setClock("2026-12-18 10:00:00");
        // The device's location mode: both providers on, as the visit screen requires.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        home = login("ramesh.k", "ramesh@123");
    }

    /** Home tile -> the calendar of the server's month. */
    private Dialog calendar() {
        // Tapping the roster tile shows the month calendar as a dialog, which dialog() hands back
        // for the day lookups in pick.
        click(home, R.id.layoutForEmployeeRoster);
        return dialog();
    }

    /** Taps the given day of the calendar and opens its roster list. */
    private ActivityController<RosterListActivity> pick(Dialog calendar, int day) {
        // Day cells use the day number as their view id, so findViewById(18) is the cell for the
        // 18th; days without a roster have no click listener.
        calendar.findViewById(day).performClick();
        settle();
        return nextController(home, RosterListActivity.class);
    }

    private ActivityController<RosterListActivity> openDay(int day) {
        return pick(calendar(), day);
    }

    /** The row of the roster list that shows the task name. */
    private View row(RosterListActivity list, String name) {
        return row(list, R.id.roster_listview, R.id.activity_name_text_view_roster_row, name);
    }

    private ViewRosterActivity openTask(RosterListActivity list, String name) {
        row(list, name).performClick();
        settle();
        return nextController(list, ViewRosterActivity.class).get();
    }

    private void at(double lat, double lon) {
        // Builds a GPS position with 5 m accuracy at the given coordinates; callers pass
        // Greenfield's site or a point away from it.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        // Updates come at most every 2 s (the screen's LocationRequest).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The timestamps are taken after the 3 s idle, so the position is dated at the moment it
        // is delivered.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the position to the listeners the open screen registered with LocationManager;
        // settle lets the screen handle it before the next step.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        settle();
    }

    private void update(ViewRosterActivity view, String remarks) {
        ((EditText) view.findViewById(R.id.editText_site_visit_remarks_view_roster)).setText(remarks);
        click(view, R.id.relativeLayout_update);
    }

    private void ok() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private JSONObject task(String taskId) throws Exception {
        // Asks StandIn for one task by id and returns the first element of its data array, whose
        // status and remarks show what the app saved.
        return StandIn.call("GET_ROSTER_TASK_DETAILS", "task_id", taskId).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void pickADayAndSeeItsTasks() {
        Dialog calendar = calendar();
        // Only the days with a roster this month can be picked.
        assertTrue(calendar.findViewById(10).hasOnClickListeners());
        assertTrue(calendar.findViewById(22).hasOnClickListeners());
        assertFalse(calendar.findViewById(17).hasOnClickListeners());
        // The 18th holds two tasks, one not yet visited and one already visited.
        RosterListActivity list = pick(calendar, 18).get();

        assertEquals("Dec 18, 2026", text(list, R.id.date_selected_roster));
        assertEquals(2, ((ListView) list.findViewById(R.id.roster_listview)).getAdapter().getCount());
        View briefing = row(list, "Driver briefing - Greenfield");
        // Each row shows a status word and a matching icon: the not-done icon here, the done icon
        // on the next row.
        assertEquals("Not Visited", text(briefing, R.id.activity_status_text_view_roster_row));
        assertEquals(View.VISIBLE, briefing.findViewById(R.id.imageview_status_not_done_roster_row).getVisibility());
        View inspection = row(list, "Vehicle inspection - Vidya Niketan");
        assertEquals("Visited", text(inspection, R.id.activity_status_text_view_roster_row));
        assertEquals(View.VISIBLE, inspection.findViewById(R.id.imageview_status_done_roster_row).getVisibility());
    }

    @Test
    public void openATaskOfAnotherDayReadOnly() {
        // Day 22 is not the pinned today, so its task opens read-only although it is still yet to
        // be visited.
        ViewRosterActivity view = openTask(openDay(22).get(), "Shuttle review - Manyata");

        assertEquals("Manyata Tech Park Campus", text(view, R.id.textView_site_name_view_roster));
        assertEquals("Deepa Iyer", text(view, R.id.textView_site_contact_name_view_roster));
        assertEquals("8043456789", text(view, R.id.textView_site_contact_number_view_roster));
        assertEquals("Manyata Tech Park, Nagawara, Bengaluru 560045", text(view, R.id.textView_site_address_view_roster));
        assertEquals("Dec 22, 2026", text(view, R.id.textView_site_visit_date_view_roster));
        assertEquals("03:00 PM", text(view, R.id.textView_site_visit_time_view_roster));
        assertEquals("Yet to be visited", text(view, R.id.textView_site_visit_status_view_roster));
        assertEquals("1001", text(view, R.id.textView_employee_id_view_roster));
        assertEquals("Ramesh Kulkarni", text(view, R.id.textView_employee_name_view_roster));
        assertEquals(View.GONE, view.findViewById(R.id.relativeLayout_update).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.editText_site_visit_remarks_view_roster).getVisibility());
    }

    @Test
    public void markTodaysTaskVisitedAtTheSite() throws Exception {
        ActivityController<RosterListActivity> list = openDay(18);
        ViewRosterActivity view = openTask(list.get(), "Driver briefing - Greenfield");
        // On today's date the Update button is shown before any position has been delivered.
        assertEquals(View.VISIBLE, view.findViewById(R.id.relativeLayout_update).getVisibility());

        at(12.93525, 77.62455);   // inside Greenfield's fence
        update(view, "Briefed all drivers on the new route");
        assertEquals("Roster Updated Successfully!", dialogMessage());
        ok();
        assertTrue(view.isFinishing());

        // Task 5002 is the Greenfield briefing; its stored status and remarks show the update
        // reached StandIn and not only the screen.
        JSONObject saved = task("5002");
        assertEquals("RST_VISITED", saved.getString("status"));
        assertEquals("Briefed all drivers on the new route", saved.getString("remarks"));
        // Pause and resume stand for returning from the task screen, which is when the list shows
        // the refreshed status.
        list.pause().resume();
        settle();
        assertEquals("Visited", text(row(list.get(), "Driver briefing - Greenfield"),
                R.id.activity_status_text_view_roster_row));
    }

    @Test
    public void editTheRemarksOfAVisitedTaskWithoutALocation() throws Exception {
        ViewRosterActivity view = openTask(openDay(18).get(), "Vehicle inspection - Vidya Niketan");
        EditText remarks = view.findViewById(R.id.editText_site_visit_remarks_view_roster);
        assertEquals("Two first-aid kits to refill", remarks.getText().toString());
        assertEquals("Visited", text(view, R.id.textView_site_visit_status_view_roster));

        // No position has been simulated in this test, yet the update goes through, because the
        // task is already Visited and only its remarks change.
        update(view, "First-aid kits refilled");
        assertEquals("Roster Updated Successfully!", dialogMessage());
        assertEquals("First-aid kits refilled", task("5003").getString("remarks"));
    }

    @Test
    public void markingVisitedNeedsTheSiteRemarksAndALocation() throws Exception {
        ViewRosterActivity view = openTask(openDay(18).get(), "Driver briefing - Greenfield");

        // The checks are met one at a time: with no position yet, the location message comes
        // first.
        update(view, "Briefed");
        assertEquals("Current location not found!\nPlease try after some time", dialogMessage());

        // A position far from Greenfield passes the no-location check but fails the at-site check.
        at(12.9698, 77.7500);     // at another site, far from Greenfield
        update(view, "Briefed");
        assertEquals("You have be at given site for updating roster!", dialogMessage());

        at(12.93525, 77.62455);
        // Remarks of only spaces count as none once the position is right.
        update(view, "  ");
        assertEquals("Please enter some remarks!", dialogMessage());
        // None of the refused updates changed the stored status.
        assertEquals("RST_VIST_TBD", task("5002").getString("status"));

        // With a valid place and remarks, the lost network is what stops the update.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        update(view, "Briefed");
        assertEquals(app.getString(R.string.incident_internet_error), dialogMessage());

        // The network is still off here, yet the location-services prompt is shown rather than the
        // internet error.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        update(view, "Briefed");
        assertEquals("This app wants to use location services. \n Enable location services?", dialogMessage());
    }

    @Test
    public void taskDetailsWithoutNetworkSayWhy() {
        RosterListActivity list = openDay(18).get();
        // The list loads first and the network is cut only before tapping a row, so it is the
        // task-details request that fails.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        row(list, "Driver briefing - Greenfield").performClick();
        settle();
        boolean told = false;
        // Searches every dialog shown so far, not only the latest, and passes if any carries the
        // internet-error text; dialogs without a standard message view are skipped by the null
        // check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            told |= message != null && message.getText().toString().equals(app.getString(R.string.incident_internet_error));
        }
        assertTrue(told);
    }
}
