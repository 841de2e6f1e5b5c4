/*
 * Drives the leave tracker screens end to end against the server data that StandIn serves, after
 * logging in as ramesh.k with the clock fixed on a December morning. Each test enters through
 * site(), which taps the Home tile and picks a site. It then either opens one employee's apply
 * form through employee() or the site's applied-leave list. The private helpers fill date pickers,
 * flatten spinners and check the five balance fields. status() and direct StandIn calls read back
 * what the server stored, so the tests can compare saved records with what the screens showed.
 */
package com.norritia.supervisor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.norritia.supervisor.NorritiaLeaveTracker.activities.AppliedLeaveListActivity;
import com.norritia.supervisor.NorritiaLeaveTracker.activities.ApplyLeaveActivity;
import com.norritia.supervisor.NorritiaLeaveTracker.activities.EmployeeListActivity;
import com.norritia.supervisor.NorritiaLeaveTracker.activities.ViewLeaveReportActivity;
import com.norritia.supervisor.UI.NorritiaSupervisorHome;
import com.norritia.supervisor.testutil.AppTest;
import com.norritia.supervisor.testutil.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The leave tracker, from the Home tile through the site picker. */
public class LeaveTest extends AppTest {

    /**
     * Set fresh by logIn() before each test; every navigation helper starts from this Home screen.
     */
    private NorritiaSupervisorHome home;

    @Before
    public void logIn() throws Exception {
        // The clock is pinned before login so the date pickers and the applied-on dates resolve
        // against the same fixed day in every run.
        StandIn.setClock("2026-12-18 10:00:00");
        home = login("ramesh.k", "ramesh@123");
    }

    /** Home tile -> site picker -> the site's staff. */
    private EmployeeListActivity site(String name) {
        // Tapping the tile opens a dialog listing the user's sites; the row is found by its
        // visible name rather than a fixed index, so list order does not matter.
        click(home, R.id.layoutForLeaveTracker);
        ListView sites = dialog().findViewById(R.id.select_school_listView);
        sites.performItemClick(null, position(sites, name), 0);
        return next(home, EmployeeListActivity.class);
    }

    /**
     * Returns the index of the first adapter item whose toString() equals the text exactly; an
     * absent name fails the test with an AssertionError naming it instead of clicking a wrong row.
     */
    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(text)) return i;
        }
        throw new AssertionError("no item " + text);
    }

    private ApplyLeaveActivity employee(EmployeeListActivity staff, String name) {
        // Clicks the employee's row in the staff list, matched by the name text view, and returns
        // the apply form that the click starts.
        row(staff, R.id.list_view_emp_list_leave_tracker, R.id.textView_driverName, name).performClick();
        return next(staff, ApplyLeaveActivity.class);
    }

    private void pick(ApplyLeaveActivity apply, int field, int year, int month0, int day) {
        click(apply, field);
        // The cast assumes the date field's click opened a DatePickerDialog; any other dialog
        // fails here with a ClassCastException.
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // month0 is zero-based, as DatePicker expects: (2026, 11, 21) is Dec 21, 2026 and (2026,
        // 10, 5) is Nov 5.
        picker.updateDate(year, month0, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive-button handler write the chosen date into the field before the caller
        // reads or validates it.
        settle();
    }

    private static String items(Activity activity, int spinner) {
        Spinner s = activity.findViewById(spinner);
        StringBuilder all = new StringBuilder();
        // Joins every spinner entry with "|" and no leading separator, e.g. "Select leave
        // type|Sick Leave|On Duty", so a single assertEquals checks both the entries and their
        // order.
        for (int i = 0; i < s.getAdapter().getCount(); i++) all.append(i > 0 ? "|" : "").append(s.getAdapter().getItem(i));
        return all.toString();
    }

    /**
     * Compares the five balance text views in a fixed order: privilege left, privilege used, sick
     * left, sick used, then lop, each as displayed text such as "4.5".
     */
    private void balances(Activity screen, String privLeft, String privUsed, String sickLeft, String sickUsed, String lop) {
        assertEquals(privLeft, text(screen, R.id.textView_privilege_leave));
        assertEquals(privUsed, text(screen, R.id.textView_privilege_availed_leave));
        assertEquals(sickLeft, text(screen, R.id.textView_sick_leave));
        assertEquals(sickUsed, text(screen, R.id.textView_sick_leave_availed));
        assertEquals(lop, text(screen, R.id.textView_lop_leave));
    }

    /**
     * Asks the server for the whole site's leave status and scans "data" for the matching emp_id;
     * a missing employee fails with an AssertionError.
     */
    private static JSONObject status(String siteSeq, String empId) throws Exception {
        JSONArray data = StandIn.call("GET_EMP_LEAVE_STATUS", "site_seq", siteSeq).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getString("emp_id").equals(empId)) return data.getJSONObject(i);
        }
        throw new AssertionError("no status for " + empId);
    }

    @Test
    public void applyLeaveForAnEmployee() throws Exception {
        EmployeeListActivity staff = site("Greenfield International School");
        assertEquals("Greenfield International School", text(staff, R.id.textView_schoolName));
        ApplyLeaveActivity apply = employee(staff, "Suresh Gowda");
        assertEquals("(NOR-D-0101)", text(apply, R.id.textView_employeeId));
        // Starting balances for Suresh Gowda: 9 privilege left, 3 used, 6 sick left, none used, 0
        // lop.
        balances(apply, "9", "3", "6", "0", "0");
        assertEquals("Select leave type|Privilege Leave|Sick Leave|On Duty", items(apply, R.id.spinner_select_leave_type));

        select(apply, R.id.spinner_select_leave_type, "Sick Leave");
        // From Dec 21 keeps its default Full Day; only the to-date half is changed, to Half Day,
        // below.
        pick(apply, R.id.textview_from_date_leave, 2026, 11, 21);
        pick(apply, R.id.textview_to_date_leave, 2026, 11, 22);
        assertEquals("Dec 22, 2026", text(apply, R.id.textview_to_date_leave));
        select(apply, R.id.spinner_leave_type_to_date, "Half Day");
        type(apply, R.id.edit_text_reason_for_leave, "Viral fever");
        type(apply, R.id.edit_text_vaccation_contact_number, "9880011223");
        type(apply, R.id.edit_text_vaccation_address, "Home, Koramangala, Bengaluru");
        click(apply, R.id.relativeLayout_apply);
        // Only the success dialog is checked here; the stored record is read back from the server
        // next.
        assertEquals("Leave request submitted successfully", dialogMessage());

        // Reads element 0, so the test relies on the new application being returned first in the
        // site's list.
        JSONObject saved = StandIn.call("GET_EMP_LEAVE_APPLIED", "site_seq", "101").getJSONArray("data").getJSONObject(0);
        // Dec 21 full plus Dec 22 half is 1.5 days, which the line after the comment below
        // expects: sick left 6 - 1.5 = 4.5 and used 0 + 1.5 = 1.5.
        assertEquals("SICK|2026-12-21|Full Day|2026-12-22|Half Day|PA|Viral fever|9880011223|Home, Koramangala, Bengaluru",
                saved.getString("leave_type") + "|" + saved.getString("leave_from") + "|" + saved.getString("leave_from_half")
                        + "|" + saved.getString("leave_to") + "|" + saved.getString("leave_to_half")
                        + "|" + saved.getString("approval_status") + "|" + saved.getString("reason")
                        + "|" + saved.getString("contact_num") + "|" + saved.getString("vacation_addr"));
        // The employee's used sick leave now counts the day and a half.
        balances(employee(staff, "Suresh Gowda"), "9", "3", "4.5", "1.5", "0");
    }

    @Test
    public void applyLeaveChecksItsInputsInOrder() throws Exception {
        ApplyLeaveActivity apply = employee(site("Greenfield International School"), "Suresh Gowda");

        // Each press of Apply below triggers one check at a time, in the order type, From date, To
        // date, date order, then the three text fields.
        click(apply, R.id.relativeLayout_apply);
        assertEquals("Please select leave type!", dialogMessage());
        select(apply, R.id.spinner_select_leave_type, "Privilege Leave");
        click(apply, R.id.relativeLayout_apply);
        assertEquals("Please select From date!", dialogMessage());
        // The To field refuses to open its picker until a From date is set.
        click(apply, R.id.textview_to_date_leave);
        assertEquals("Please select 'From Date' first", dialogMessage());
        pick(apply, R.id.textview_from_date_leave, 2026, 10, 5);
        click(apply, R.id.relativeLayout_apply);
        assertEquals("Please select To date!", dialogMessage());
        // Nov 3 comes before the Nov 5 From date, so the next submit reports the reversed range.
        pick(apply, R.id.textview_to_date_leave, 2026, 10, 3);
        click(apply, R.id.relativeLayout_apply);
        assertEquals("To date selected can't be smaller than From date selected!", dialogMessage());

        pick(apply, R.id.textview_to_date_leave, 2026, 10, 5);
        EditText reason = apply.findViewById(R.id.edit_text_reason_for_leave);
        EditText contact = apply.findViewById(R.id.edit_text_vaccation_contact_number);
        EditText address = apply.findViewById(R.id.edit_text_vaccation_address);
        // The text-field checks set an error on the EditText rather than showing a dialog, so
        // getError() is read instead of dialogMessage().
        click(apply, R.id.relativeLayout_apply);
        assertEquals("Enter reason for leave!", String.valueOf(reason.getError()));
        type(apply, R.id.edit_text_reason_for_leave, "Wedding");
        // An 8-digit number is rejected as the contact number; the 10-digit one entered next
        // passes.
        type(apply, R.id.edit_text_vaccation_contact_number, "98800112");
        click(apply, R.id.relativeLayout_apply);
        assertEquals("Enter vacation contact number!", String.valueOf(contact.getError()));
        type(apply, R.id.edit_text_vaccation_contact_number, "9880011223");
        click(apply, R.id.relativeLayout_apply);
        assertEquals("Enter vacation address!", String.valueOf(address.getError()));
        // The site still holds its 3 applications, so none of the rejected submits above stored
        // anything.
        assertEquals(3, StandIn.call("GET_EMP_LEAVE_APPLIED", "site_seq", "101").getJSONArray("data").length());

        // Nov 5 lies outside the approved Nov 2-4 leave; Nov 3 overlaps it.
        type(apply, R.id.edit_text_vaccation_address, "Mysuru");
        // The range now runs Nov 3-5 and overlaps the approved Nov 2-4 leave, so the server
        // refuses it.
        pick(apply, R.id.textview_from_date_leave, 2026, 10, 3);
        click(apply, R.id.relativeLayout_apply);
        assertEquals("Leave already exist in the selected date range.", dialogMessage());
        // paid_used stays "3": the refused privilege leave was not counted.
        assertEquals("3", status("101", "2001").getString("paid_used"));
    }

    @Test
    public void noPrivilegeLeaveOfferedWithoutABalance() {
        ApplyLeaveActivity apply = employee(site("Greenfield International School"), "Lakshmi Devi");
        // Lakshmi Devi has 0 privilege leave left, so the type spinner leaves Privilege Leave out
        // entirely.
        assertEquals("Select leave type|Sick Leave|On Duty", items(apply, R.id.spinner_select_leave_type));
        balances(apply, "0", "0", "5.5", "0.5", "0");
    }

    @Test
    public void seeTheSitesAppliedLeavesAndOneLeave() {
        EmployeeListActivity staff = site("Greenfield International School");
        click(staff, R.id.text_view_view_applied_leaves);
        AppliedLeaveListActivity leaves = next(staff, AppliedLeaveListActivity.class);
        // Site 101 has 3 applications, one list row each.
        assertEquals(3, ((ListView) leaves.findViewById(R.id.list_view_leave_reports)).getAdapter().getCount());

        View lakshmi = row(leaves, R.id.list_view_leave_reports, R.id.id_employee_name_leave_row, "Lakshmi Devi");
        assertEquals("Pending Approval", text(lakshmi, R.id.id_leave_status_leave_row));
        assertEquals("Sick Leave", text(lakshmi, R.id.id_leave_type_leave_row));
        // A single half-day appears as the same date on both ends, each tagged Half Day.
        assertEquals("Dec 01, 2026 (Half Day) - Dec 01, 2026 (Half Day)", text(lakshmi, R.id.id_leave_duration_leave_row));
        assertEquals("Greenfield International School", text(lakshmi, R.id.id_location_leave_row));

        View suresh = row(leaves, R.id.list_view_leave_reports, R.id.id_employee_name_leave_row, "Suresh Gowda");
        assertEquals("Approved", text(suresh, R.id.id_leave_status_leave_row));
        suresh.findViewById(R.id.button_view_leave_row).performClick();
        ViewLeaveReportActivity report = next(leaves, ViewLeaveReportActivity.class);
        assertEquals("Suresh Gowda", text(report, R.id.textView_employeeName));
        // This screen shows the emp_id 2001, while the apply form shows "(NOR-D-0101)" for the
        // same employee.
        assertEquals("(2001)", text(report, R.id.textView_employeeId));
        assertEquals("Oct 28, 2026", text(report, R.id.text_view_applied_on_leave));
        assertEquals("Nov 02, 2026 (Full Day) - Nov 04, 2026 (Full Day)", text(report, R.id.text_view_leave_duration));
        assertEquals("Privilege Leave", text(report, R.id.text_view_leave_type));
        assertEquals("Approved", text(report, R.id.text_view_status_leave_view));
        assertEquals("Family function in Mysuru", text(report, R.id.text_view_reason_leave_view));
        assertEquals("9880011223", text(report, R.id.text_view_vacation_number_leave_view));
        assertEquals("12, Chamundi Road, Mysuru", text(report, R.id.text_view_vacation_address_leave_view));
        assertEquals("Ramesh Kulkarni", text(report, R.id.text_view_approver_leave_view));
        // The report repeats the employee's current balances, matching the untouched figures shown
        // on the apply form.
        balances(report, "9", "3", "6", "0", "0");
    }

    @Test
    public void aSiteWithoutLeavesSaysSo() {
        EmployeeListActivity staff = site("Vidya Niketan Public School");
        click(staff, R.id.text_view_view_applied_leaves);
        AppliedLeaveListActivity leaves = next(staff, AppliedLeaveListActivity.class);
        // An empty site shows a message in place of a list.
        assertEquals("No leave found found for this site", dialogMessage());
        // The adapter stays null, so the list is never filled when the server has no rows.
        assertNull(((ListView) leaves.findViewById(R.id.list_view_leave_reports)).getAdapter());
    }
}
