/*
 * Robolectric tests that walk a supervisor from the home screen through the fuel flow: choosing
 * site, station, rate and indent number, entering readings, the mileage verdict, the print prompt,
 * and the report of today's fillings. Each test logs in through the AppTest helpers, drives views
 * by id, and checks dialog messages along with what StandIn reports as saved or printed. Bluetooth
 * state is set through Robolectric shadows before the print step, because the print outcome
 * depends on whether the adapter is on and which bonded device names exist. Dialogs are answered
 * through answer, which settles after each click so the next dialog or screen is in place.
 */
package com.norritia.supervisor;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.norritia.supervisor.UI.NorritiaSupervisorFuelReport;
import com.norritia.supervisor.UI.NorritiaSupervisorFuelSubmit;
import com.norritia.supervisor.UI.NorritiaSupervisorHome;
import com.norritia.supervisor.UI.NorritiaSupervisorNotMyVehicle;
import com.norritia.supervisor.UI.NorritiaSupervisorSelectSchool;
import com.norritia.supervisor.UI.PrintIndentActivity;
import com.norritia.supervisor.UI.util.PrintData;
import com.norritia.supervisor.testutil.AppTest;
import com.norritia.supervisor.testutil.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fuel filling (own and other sites' vehicles), the mileage verdict, indent printing, today's fillings. */
public class FuelTest extends AppTest {

    /**
     * Site name that the fill screen, the other-site screen and the spinner selections are
     * compared against.
     */
    private static final String GREENFIELD = "Greenfield International School";

    /**
     * Runs before each test; granting BLUETOOTH_CONNECT lets the app read the adapter and its
     * bonded devices, which newer Android levels guard with that runtime permission.
     */
    @Before
    public void bluetooth() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** Bluetooth on (or off) with bonded devices of these names. */
    private static void bluetooth(boolean on, String... names) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(on);
        HashSet<BluetoothDevice> bonded = new HashSet<>();
        for (int i = 0; i < names.length; i++) {
            // Each device gets an address ending in its index, so names passed together stay
            // distinct devices in the HashSet.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + i);
            shadowOf(device).setName(names[i]);
            bonded.add(device);
        }
        // Replaces the whole bonded set, so a call with no names leaves no paired devices, which
        // printerProblemsOfferRetry relies on.
        shadowOf(adapter).setBondedDevices(bonded);
    }

    /**
     * Logs in, taps the fuel tile and returns the site-and-station screen that home starts; each
     * call logs in afresh, which the report test uses to switch supervisors.
     */
    private NorritiaSupervisorSelectSchool fuelScreen(String user, String password) {
        NorritiaSupervisorHome home = login(user, password);
        click(home, R.id.layoutForFuel);
        return next(home, NorritiaSupervisorSelectSchool.class);
    }

    /** Fills in the readings, submits and returns the message that follows. */
    private String submit(NorritiaSupervisorFuelSubmit fill, String vehicle, String km, String litres) {
        // The vehicle is reselected on every call, so a table of cases can reuse one fill screen.
        select(fill, R.id.spinner_vehicleNo, vehicle);
        type(fill, R.id.editText_openingKmReading, km);
        type(fill, R.id.editText_quantityFilled, litres);
        click(fill, R.id.fillingSubmitButton);
        // Returns the message of whatever dialog the submit raises, validation error or verdict
        // alike; the caller must answer it before the next submit.
        return dialogMessage();
    }

    /**
     * Clicks the given button of the current dialog, then settles so the dialog or screen it leads
     * to is in place before the next check.
     */
    private void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        settle();
    }

    /** The newest message box still showing (progress dialogs of later requests may have come after it). */
    private JSONArray todaysFillings(String empId) throws Exception {
        // Any ERROR_CODE other than SUCCESS is read as no fillings, so tests can assert a length
        // of zero instead of handling an error reply.
        JSONObject reply = StandIn.call("GET_FILLINGS_FOR_DAY", "emp_id", empId);
        return reply.getString("ERROR_CODE").equals("SUCCESS") ? reply.getJSONArray("data") : new JSONArray();
    }

    private String string(int id) {
        return app.getString(id);
    }

    @Test
    public void fillingForOwnSchoolIsSavedWithMileageAndIndentIsPrinted() throws Exception {
        // Bonds an ANTHERMAL device alongside another, so the print step has to pick it out by
        // name from several.
        bluetooth(true, "Headset", "ANTHERMAL");
        NorritiaSupervisorSelectSchool select = fuelScreen("ramesh.k", "ramesh@123");
        // The rate field arrives prefilled with the default station's rate for the day.
        assertEquals("102.50", text(select, R.id.todayRateEditText));
        String indent = text(select, R.id.editTextStartingIndent);
        // Expected indent shape: station prefix, a middle part, eight digits, and sequence 1 as
        // the station's first filling.
        assertTrue(indent, indent.matches("KOR1-.+-\\d{8}-1"));
        click(select, R.id.fillingStationNextLayout);
        NorritiaSupervisorFuelSubmit fill = next(select, NorritiaSupervisorFuelSubmit.class);
        assertEquals(GREENFIELD, text(fill, R.id.textView_schoolName));
        // The fill screen carries over the indent shown on the start screen unchanged.
        assertEquals(indent, text(fill, R.id.id_indent_number));

        // last filling of KA01AB1234 was at 45200 km: (45500 - 45200) / 30 = 10 km/l, above its 8.5 target
        assertEquals(string(R.string.congratulation_msg), submit(fill, "KA01AB1234", "45500", "30"));
        // The first positive answer dismisses the verdict; the second accepts the print question.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Do you want to take print out of this indent?", dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The fill screen closes once printing finishes, so the slip is read only after that.
        waitUntil(fill::isFinishing);
        String slip = StandIn.printed();
        // The slip amount follows from the readings: 30 litres × 102.50 = 3075.00.
        for (String part : new String[]{indent, "KA01AB1234", GREENFIELD, "Suresh Gowda", "Koramangala Fuel Point",
                "30 Litres", "102.50 INR / Litre", "Rs. 3075.00", "Ramesh Kulkarni"}) {
            assertTrue(part + " in " + slip, slip.contains(part));
        }

        // Employee 1001 starts the day with no fillings, so index 0 is the one just made.
        JSONObject saved = todaysFillings("1001").getJSONObject(0);
        assertEquals("KA01AB1234", saved.getString("registration_number"));
        assertEquals("45500", saved.getString("kilometer_reading"));
        // Mileage is stored as a whole-number string: 10 for 300 km over 30 litres.
        assertEquals("10", saved.getString("mileage"));
        assertEquals(indent, saved.getString("indent_no"));
        // An own-site filling stores an empty comment; other-site fillings store their remark
        // here.
        assertEquals("", saved.getString("filling_comment"));
        // the next indent of the station counts this filling
        assertEquals(2, StandIn.call("GET_STATION_INDENT_SEQ", "station_seq", "401")
                .getJSONArray("data").getJSONObject(0).getInt("indent_seq"));
    }

    @Test
    public void startScreenChecksRateAndIndent() {
        // Choosing another site and station reloads both the rate and the indent prefix.
        NorritiaSupervisorSelectSchool select = fuelScreen("ramesh.k", "ramesh@123");
        select(select, R.id.schoolSpinner, "Vidya Niketan Public School");
        select(select, R.id.fillingStationSpinner, "Whitefield Fuels");
        // this station has no rate today
        assertEquals("", text(select, R.id.todayRateEditText));
        assertTrue(text(select, R.id.editTextStartingIndent).matches("WFD1-.+-\\d{8}-1"));
        click(select, R.id.fillingStationNextLayout);
        assertEquals("Please provide today's rate.", dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Zero and a lone dot are both refused with the same message, unlike the empty field,
        // which has its own.
        type(select, R.id.todayRateEditText, "0");
        click(select, R.id.fillingStationNextLayout);
        assertEquals("Enter valid rate.", dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        type(select, R.id.todayRateEditText, ".");
        click(select, R.id.fillingStationNextLayout);
        assertEquals("Enter valid rate.", dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        type(select, R.id.todayRateEditText, "101.25");
        // Clearing the indent sends the next tap down the failure path for generating an indent
        // number.
        type(select, R.id.editTextStartingIndent, "");
        click(select, R.id.fillingStationNextLayout);
        // the message stays while the retry, which fetches a new indent number, runs behind it
        assertEquals("Could not generate indent number. Please try again later.", message(alert()));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry leaves a fresh sequence-1 indent for this station, after which the start
        // screen can move on.
        assertTrue(text(select, R.id.editTextStartingIndent).matches("WFD1-.+-\\d{8}-1"));
        click(select, R.id.fillingStationNextLayout);
        NorritiaSupervisorFuelSubmit fill = next(select, NorritiaSupervisorFuelSubmit.class);
        // The rate typed here, not the blank one loaded, reaches the fill screen in this field.
        assertEquals("101.25", text(fill, R.id.id_fuel_quantity));
    }

    @Test
    public void readingsAreCheckedBeforeSaving() throws Exception {
        NorritiaSupervisorSelectSchool select = fuelScreen("ramesh.k", "ramesh@123");
        click(select, R.id.fillingStationNextLayout);
        NorritiaSupervisorFuelSubmit fill = next(select, NorritiaSupervisorFuelSubmit.class);
        // Each row holds opening km, litres and the expected message, run in order on one screen;
        // "abc" gets the same message as 0, and 45200 equals the previous reading, so a reading
        // must be strictly greater.
        String[][] cases = {
                {"", "30", string(R.string.provide_opening_km)},
                {"0", "30", string(R.string.opening_km_greater_than_zero)},
                {"abc", "30", string(R.string.opening_km_greater_than_zero)},
                {"45500", "", string(R.string.provide_quatity_filled)},
                {"45500", "0", string(R.string.quatity_filled_greater_than_zero)},
                {"45200", "30", string(R.string.opening_km_greater_than_prev_opening_km)},
        };
        for (String[] c : cases) {
            assertEquals(c[2], submit(fill, "KA01AB1234", c[0], c[1]));
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        // No case may save anything, so the day's list stays empty.
        assertEquals(0, todaysFillings("1001").length());
    }

    @Test
    public void mileageVerdictFollowsThePreviousFilling() throws Exception {
        NorritiaSupervisorSelectSchool select = fuelScreen("ramesh.k", "ramesh@123");
        click(select, R.id.fillingStationNextLayout);
        NorritiaSupervisorFuelSubmit fill = next(select, NorritiaSupervisorFuelSubmit.class);
        // (45300 - 45200) / 20 = 5 km/l, below the 8.5 target
        String message = submit(fill, "KA01AB1234", "45300", "20");
        // A low figure yields the warning text followed by a breakdown of readings, distance,
        // litres and mileage.
        assertTrue(message, message.startsWith("Drivers needs to take care.\nMILEAGE NOT GOOD!"));
        // Distance 45300 − 45200 = 100 over 20 litres gives 5.0; the message shows a decimal while
        // the stored value is a whole number.
        for (String part : new String[]{"Opening KM : 45200 KM", "Closing KM : 45300 KM", "Distance covered : 100.0 KM",
                "Qty filled : 20 Litres", "Prev. Filling Date : 14 Dec, 2026", "Mileage : 5.0 KM/Litre"}) {
            assertTrue(part + " in " + message, message.contains(part));
        }
        // Positive dismisses the verdict and negative declines the print, which closes the fill
        // screen without printing.
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(fill.isFinishing());

        // a vehicle with no earlier filling: saved, no mileage
        click(select, R.id.fillingStationNextLayout);
        // The start screen is still open behind the finished fill screen, so it can open a new
        // one.
        fill = next(select, NorritiaSupervisorFuelSubmit.class);
        // back from it to a vehicle that has one: that previous reading is checked again
        select(fill, R.id.spinner_vehicleNo, "KA01AB1234");
        select(fill, R.id.spinner_vehicleNo, "KA05MN4521");
        // The previous reading for KA01AB1234 is now 45300 from the filling above, so 45250 is
        // refused.
        assertEquals(string(R.string.opening_km_greater_than_prev_opening_km), submit(fill, "KA01AB1234", "45250", "20"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // A vehicle with no earlier filling gets the plain saved message instead of a verdict.
        assertEquals(string(R.string.data_saved_successfully), submit(fill, "KA05MN4521", "18000", "25"));
        JSONArray saved = todaysFillings("1001");
        assertEquals(2, saved.length());
        assertEquals("5", saved.getJSONObject(0).getString("mileage"));
        // Zero marks that no mileage could be worked out.
        assertEquals("0", saved.getJSONObject(1).getString("mileage"));
        // Printing was declined, so no slip exists.
        assertEquals("", StandIn.printed());
    }

    @Test
    public void printerProblemsOfferRetry() throws Exception {
        // Bluetooth is off from the start, so the first print attempt fails.
        bluetooth(false);
        NorritiaSupervisorSelectSchool select = fuelScreen("ramesh.k", "ramesh@123");
        click(select, R.id.fillingStationNextLayout);
        NorritiaSupervisorFuelSubmit fill = next(select, NorritiaSupervisorFuelSubmit.class);
        submit(fill, "KA01AB1234", "45500", "30");
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepts the print question after the verdict has been dismissed.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Could not connect to printer! Please check your bluetooth settings.", dialogMessage());
        // Each retry reads the adapter again: a bonded device that is not the printer gives the
        // "ready to print" message.
        bluetooth(true, "Headset");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Could not connect to printer! Make sure that printer is ready to print.", dialogMessage());
        // Enabled with nothing bonded asks for pairing instead.
        bluetooth(true);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Could not connect to printer! Make sure that printer is paired with your phone.", dialogMessage());
        // Without adapter support the settings message comes back.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Could not connect to printer! Please check your bluetooth settings.", dialogMessage());
        // Declining the retry closes the fill screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(fill.isFinishing());
        assertEquals("", StandIn.printed());
        // The filling was saved before printing was tried, so printer failures leave it in place.
        assertEquals(1, todaysFillings("1001").length());
    }

    @Test
    public void fillingForAnotherSitesVehicleCarriesTheRemark() throws Exception {
        NorritiaSupervisorSelectSchool select = fuelScreen("sunita.r", "sunita@123");
        click(select, R.id.id_not_my_school);
        NorritiaSupervisorNotMyVehicle other = next(select, NorritiaSupervisorNotMyVehicle.class);
        // This supervisor gets a preselected site outside their own, here GREENFIELD, with the
        // default station, its rate and a first-sequence indent.
        assertEquals(GREENFIELD, ((Spinner) other.findViewById(R.id.spinnerSchool)).getSelectedItem());
        assertEquals("Koramangala Fuel Point", ((Spinner) other.findViewById(R.id.spinnerFillingStation)).getSelectedItem());
        assertEquals("102.50", text(other, R.id.editTextTodayDate));
        String indent = text(other, R.id.editTextIndentNo);
        assertTrue(indent, indent.matches("KOR1-.+-\\d{8}-1"));

        // The rate lives in the field with id editTextTodayDate; clearing it brings up the rate
        // message.
        type(other, R.id.editTextTodayDate, "");
        click(other, R.id.fillingSubmitButton);
        assertEquals("Please provide today's rate.", dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        type(other, R.id.editTextTodayDate, "102.50");
        // The rate is checked before the remark, which is required on this screen.
        click(other, R.id.fillingSubmitButton);
        assertEquals("Please provide the remark.", dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        type(other, R.id.id_remarks, "Greenfield bus stranded near Whitefield");
        click(other, R.id.fillingSubmitButton);
        NorritiaSupervisorFuelSubmit fill = next(other, NorritiaSupervisorFuelSubmit.class);
        assertEquals(GREENFIELD, text(fill, R.id.textView_schoolName));

        // From the previous reading of 45200: (45470 − 45200) / 30 = 9 km/l, above the 8.5 target.
        assertEquals(string(R.string.congratulation_msg), submit(fill, "KA01AB1234", "45470", "30"));
        // The filling is saved under employee 1002, the supervisor who made it.
        JSONObject saved = todaysFillings("1002").getJSONObject(0);
        assertEquals("Greenfield bus stranded near Whitefield", saved.getString("filling_comment"));
        assertEquals(indent, saved.getString("indent_no"));
        assertEquals("9", saved.getString("mileage"));
    }

    @Test
    public void otherSiteFillingNeedsASiteNotAssigned() {
        // every site is assigned to this supervisor
        NorritiaSupervisorSelectSchool select = fuelScreen("ramesh.k", "ramesh@123");
        click(select, R.id.id_not_my_school);
        NorritiaSupervisorNotMyVehicle other = next(select, NorritiaSupervisorNotMyVehicle.class);
        // shown while the filling stations and an indent number still load behind it
        assertEquals("No school/site has been found", message(alert()));
        // Dismissing leaves the screen open with its stations loaded but no site to choose.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Koramangala Fuel Point", ((Spinner) other.findViewById(R.id.spinnerFillingStation)).getSelectedItem());
        type(other, R.id.id_remarks, "Spare bus");
        click(other, R.id.fillingSubmitButton);
        // Submitting without a site shows this message and keeps the screen open.
        assertEquals("No schools allotted for you.", dialogMessage());
        assertFalse(other.isFinishing());
    }

    @Test
    public void todaysFillingsAreListedAndReprinted() throws Exception {
        bluetooth(true, "ANTHERMAL");
        NorritiaSupervisorSelectSchool select = fuelScreen("ramesh.k", "ramesh@123");
        // The clock is set after login and before the report opens, so the report lists fillings
        // of the set day.
        StandIn.setClock("2026-12-17 18:00:00");
        click(select, R.id.id_today_fill_rep);
        NorritiaSupervisorFuelReport report = next(select, NorritiaSupervisorFuelReport.class);
        ListView list = report.findViewById(R.id.id_fuel_report_list);
        ListAdapter adapter = list.getAdapter();
        // This supervisor has two fillings that day, listed with the earlier one first.
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("KA51CD9012", text(first, R.id.id_fuel_vehicle_no));
        assertEquals("12.9", text(first, R.id.id_fuel_mileage));
        assertEquals("07:45:00 AM", text(first, R.id.id_fuel_time));
        // An own-site row hides the remark block, while the other-site row below shows its site,
        // its remark and the not-my-vehicle block.
        assertEquals(View.GONE, first.findViewById(R.id.linerLayout_remark).getVisibility());
        View second = adapter.getView(1, null, list);
        assertEquals("KA03JK7788", text(second, R.id.id_fuel_vehicle_no));
        assertEquals("Vidya Niketan Public School", text(second, R.id.id_fuel_school_name));
        assertEquals("Vidya Niketan bus filled on the way back", text(second, R.id.textView_remark));
        assertEquals(View.VISIBLE, second.findViewById(R.id.linearLayout_notMyVehicle).getVisibility());

        // Reprints from the row; its amount is 32.5 × 102.50 = 3331.25.
        second.findViewById(R.id.button_printIndent).performClick();
        settle();
        String slip = StandIn.printed();
        for (String part : new String[]{"KOR1-K1-20261217-1", "KA03JK7788", "Rajesh Shetty", "32.5 Litres",
                "Rs. 3331.25", "17 Dec 2026, 04:20 PM"}) {
            assertTrue(part + " in " + slip, slip.contains(part));
        }

        // no fillings by this supervisor that day
        select = fuelScreen("sunita.r", "sunita@123");
        StandIn.setClock("2026-12-17 18:00:00");
        click(select, R.id.id_today_fill_rep);
        report = next(select, NorritiaSupervisorFuelReport.class);
        // With no rows the report shows no_report and closes on OK.
        assertEquals(string(R.string.no_report), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(report.isFinishing());
    }

    @Test
    public void printIndentScreenShowsBluetoothState() {
        // An empty PrintData is enough, since only the Bluetooth status line is checked; the same
        // intent serves both launches.
        Intent intent = new Intent(app, PrintIndentActivity.class).putExtra("PrintData", new PrintData());
        bluetooth(true, "ANTHERMAL");
        Activity screen = Robolectric.buildActivity(PrintIndentActivity.class, intent).setup().get();
        assertEquals("Bluetooth is Enabled.", text(screen, R.id.textView_bluetoothStatus));

        bluetooth(false);
        screen = Robolectric.buildActivity(PrintIndentActivity.class, intent).setup().get();
        assertEquals("Bluetooth is NOT Enabled.", text(screen, R.id.textView_bluetoothStatus));
        // When Bluetooth is disabled the screen asks the system to enable it and stays open.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
        assertFalse(screen.isFinishing());
    }
}
