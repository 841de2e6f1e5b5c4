/*
 * Shows one roster task passed in as intent extras and lets the employee mark it visited, update
 * its remarks, or move its visit date, saving through NorritiaDBManager. onCreate reads the
 * extras, then setViewMode picks a mode from the selected and current dates, initUI sets which
 * controls show, and populateDataOnView fills them. A tap on update goes through
 * requestUpdateRoster to one of three submit methods; the database answers in handleResponse or
 * handleError. In parallel, a GoogleApiClient built in onCreate connects in onResume, streams
 * fixes into currentLocation, and disconnects in onPause; a fresh fix is needed before a
 * not-yet-visited task can be checked against its site.
 */
package com.norritia.supervisor.NorritiaEmployeeRoster;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.CheckPermissions;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaSynchListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Screen for a single roster task, opened with the task's fields as intent extras. It receives DB
 * results through NorritiaSynchListener and tracks the device location through the fused
 * location API.
 */
public class ViewRosterActivity extends AppCompatActivity implements NorritiaSynchListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private TextView dateHeaderTextView, empIdTextView, empNameTextView, siteNameTextView, contactNumberTextView,
            contactNameTextView, siteAddressTextView, dateTextView, timeTextView, visitStatusTextView, remarksTextView;
    /**
     * Edit-mode input for remarks; remarksTextView shows the same remarks read-only, and each mode
     * makes only one of the two visible.
     */
    private EditText remarksEditText;

    /**
     * Property keys read from NorritiaDBManager to fill in the logged-in employee's id and name.
     */
    private static final String EMP_ID_LOGEDIN = "emp_id_logedin";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";


    //passed variables
    private String strViewMode = "", strDateSelected = "", strCurrentDate = "", strSiteName = "", strContactNum = "",
            strContactName = "", strAddress = "", strVisitDate = "", strVisitTime = "", strVisitStatus = "",
            strVisitRemarks = "", task_id = "";
    /**
     * Created in onCreate with this activity as its context, which also implements
     * NorritiaSynchListener; the results of updateRoster and checkGeofence calls come back through
     * handleResponse and handleError below.
     */
    private NorritiaDBManager dbManager = null;

    //location manager objects
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Built in startGoogleApiLocationService and used by onConnected each time the client
     * connects.
     */
    private LocationRequest mLocationRequest = null;
    /**
     * Gates the enable-location dialog in registerLocationManager; while true, a missing provider
     * shows the dialog instead of connecting the client.
     */
    private boolean bShowGPSDialog = true;
    /**
     * Assigned in registerLocationManager, which onResume calls, so it is set before any click can
     * reach requestUpdateRoster and its isGPSEnabled check.
     */
    private LocationManager locationManager = null;
    /**
     * Latest fused fix from onLocationChanged; null until the first update arrives and reset to
     * null whenever the enable-location dialog is shown.
     */
    private Location currentLocation = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_roster);
        // Crash handler is registered before any view or data work, so later failures in onCreate
        // are also covered.
        NorritiaCrashReporter norritiaCrashReporter = new NorritiaCrashReporter(this);
        norritiaCrashReporter.registerCrashHandler();
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView logo = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        logo.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        NorritiaUtils.getInstance().addWelcomeMessage(this);
        dbManager = new NorritiaDBManager(this);

        // The permission check runs before the client is built; the client only connects in
        // onResume, and onConnected catches the SecurityException thrown if the permission is
        // still not granted.
        CheckPermissions checkPermissions = new CheckPermissions(this);
        checkPermissions.checkAccessFineLocationPermission();
        startGoogleApiLocationService();

        try {
            // Bundle.getString returns null for a missing key, so a field that starts as an empty
            // string can become null here; setViewMode then throws on trim and closes the screen
            // with a message. Without any extras, setViewMode never runs and the views stay
            // unfilled.
            if (null != getIntent().getExtras()) {
                strDateSelected = getIntent().getExtras().getString("date_selected");
                strCurrentDate = getIntent().getExtras().getString("current_date");
                strSiteName = getIntent().getExtras().getString("site_name");
                strContactNum = getIntent().getExtras().getString("contact_number");
                strContactName = getIntent().getExtras().getString("contact_name");
                strAddress = getIntent().getExtras().getString("address");
                strVisitDate = getIntent().getExtras().getString("visit_date");
                strVisitTime = getIntent().getExtras().getString("visit_time");
                strVisitStatus = getIntent().getExtras().getString("visit_status");
                strVisitRemarks = getIntent().getExtras().getString("visit_remarks");
                task_id = getIntent().getExtras().getString("task_id");

                setViewMode();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this, getString(R.string.some_error));
        }
    }

    /**
     * Chooses strViewMode from the two yyyy-MM-dd strings, then builds the UI; missing dates or
     * any parse failure close the screen through closeActivity.
     */
    private void setViewMode() {
        try {
            if (strCurrentDate.trim().length() > 0 && strDateSelected.trim().length() > 0) {
                String currentDate_milli = NorritiaUtils.getInstance().getMillisecsFromDate(strCurrentDate, "yyyy-MM-dd");
                String selectedDate_milli = NorritiaUtils.getInstance().getMillisecsFromDate(strDateSelected, "yyyy-MM-dd");

                // Exact string equality means the task is for today, the only case that allows
                // editing. A selected date one day before or one day after the current date gives
                // a larger or smaller millisecond value and FULL_VIEW_MODE. If the strings differ
                // but parse to equal milliseconds, neither comparison holds and strViewMode stays
                // empty, so initUI and populateDataOnView apply none of their mode branches.
                if (strDateSelected.equals(strCurrentDate)) {
                    strViewMode = "FULL_EDIT_MODE";
                } else if (Long.parseLong(currentDate_milli) > Long.parseLong(selectedDate_milli)) {
                    strViewMode = "FULL_VIEW_MODE";
                } else if (Long.parseLong(currentDate_milli) < Long.parseLong(selectedDate_milli)) {
                    strViewMode = "FULL_VIEW_MODE";
                }

                // initUI must follow the mode choice because both it and populateDataOnView branch
                // on strViewMode.
                initUI();
            } else {
                closeActivity(getString(R.string.sorry_try_later));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            closeActivity(getString(R.string.sorry_try_later));
        }
    }

    private void closeActivity(String strMsg) {
        NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this, strMsg);
    }


    /**
     * Finds the views, writes the header date as, for instance, "MMM dd, yyyy EEEE", and shows or
     * hides controls per mode. Click listeners are attached only in the edit branches, so in
     * FULL_VIEW_MODE tapping update does nothing.
     */
    private void initUI() {
        ImageView selectDateImageView = (ImageView) findViewById(R.id.image_view_select_date_roster);
        ImageView selectTimeImageView = (ImageView) findViewById(R.id.image_view_select_time_roster);
        RelativeLayout update = (RelativeLayout) findViewById(R.id.relativeLayout_update);
        remarksEditText = (EditText) findViewById(R.id.editText_site_visit_remarks_view_roster);
        remarksTextView = (TextView) findViewById(R.id.textView_site_visit_remarks_view_roster);
        dateHeaderTextView = (TextView) findViewById(R.id.textView_headingTwo);
        String headerDate = NorritiaUtils.getInstance().changeDateFormat(strDateSelected, "yyyy-MM-dd", "MMM dd, yyyy EEEE");
        dateHeaderTextView.setText(headerDate);
        empIdTextView = (TextView) findViewById(R.id.textView_employee_id_view_roster);
        empNameTextView = (TextView) findViewById(R.id.textView_employee_name_view_roster);
        siteNameTextView = (TextView) findViewById(R.id.textView_site_name_view_roster);
        contactNameTextView = (TextView) findViewById(R.id.textView_site_contact_name_view_roster);
        contactNumberTextView = (TextView) findViewById(R.id.textView_site_contact_number_view_roster);
        siteAddressTextView = (TextView) findViewById(R.id.textView_site_address_view_roster);
        dateTextView = (TextView) findViewById(R.id.textView_site_visit_date_view_roster);
        timeTextView = (TextView) findViewById(R.id.textView_site_visit_time_view_roster);
        visitStatusTextView = (TextView) findViewById(R.id.textView_site_visit_status_view_roster);

        // Both picker icons start hidden; only the PARTIAL_EDIT_MODE branch makes the date icon
        // visible again, and the time icon stays hidden in every mode.
        selectTimeImageView.setVisibility(View.INVISIBLE);

        selectDateImageView.setVisibility(View.INVISIBLE);

        if (strViewMode.equals("FULL_VIEW_MODE")) {
            selectDateImageView.setVisibility(View.INVISIBLE);
            update.setVisibility(View.GONE);
            remarksEditText.setVisibility(View.GONE);
            remarksTextView.setVisibility(View.VISIBLE);
        } else if (strViewMode.equals("FULL_EDIT_MODE")) {
            selectDateImageView.setVisibility(View.INVISIBLE);
            remarksEditText.setVisibility(View.VISIBLE);
            update.setVisibility(View.VISIBLE);
            remarksTextView.setVisibility(View.GONE);
            update.setOnClickListener(this);
        } else if (strViewMode.equals("PARTIAL_EDIT_MODE")) {
            selectDateImageView.setVisibility(View.VISIBLE);
            remarksEditText.setVisibility(View.GONE);
            update.setVisibility(View.VISIBLE);
            remarksTextView.setVisibility(View.VISIBLE);
            selectDateImageView.setOnClickListener(this);
            update.setOnClickListener(this);
        }

        populateDataOnView();
    }

    /**
     * Fills every field, taking employee id and name from stored properties rather than from the
     * extras. Any exception is only printed, leaving the remaining views as the layout defined
     * them.
     */
    private void populateDataOnView() {
        try {
            if (null != dbManager) {
                String emp_id_logedin = dbManager.getProperty(EMP_ID_LOGEDIN);
                // The name is first name, a space, then last name, as read from NorritiaDBManager
                // properties.
                String emp_name_logedin = dbManager.getProperty(FIRST_NAME) + " " + dbManager.getProperty(LAST_NAME);
                empIdTextView.setText(emp_id_logedin);
                empNameTextView.setText(emp_name_logedin);

                siteNameTextView.setText(strSiteName);
                contactNumberTextView.setText(strContactNum);
                contactNameTextView.setText(strContactName);
                siteAddressTextView.setText(strAddress);
                dateTextView.setText(NorritiaUtils.getInstance().changeDateFormat(strVisitDate, "yyyy-MM-dd", "MMM dd, yyyy"));
                // The stored time is parsed as 24-hour HH:mm:ss, such as 14:30:00.
                timeTextView.setText(NorritiaUtils.getInstance().changeDateFormat(strVisitTime, "HH:mm:ss", "hh:mm a"));

                // Only these two status codes get a label; any other value leaves the status view
                // with its layout text. requestUpdateRoster branches on the same two codes.
                if (strVisitStatus.equals("RST_VISITED")) {
                    visitStatusTextView.setText("Visited");
                } else if (strVisitStatus.equals("RST_VIST_TBD")) {
                    visitStatusTextView.setText("Yet to be visited");
                }

                // Repeats the visibility settings from initUI and loads the remarks into whichever
                // view the mode shows, so edit mode starts with the saved remarks in the input.
                if (strViewMode.equals("FULL_VIEW_MODE")) {
                    remarksEditText.setVisibility(View.GONE);
                    remarksTextView.setVisibility(View.VISIBLE);
                    remarksTextView.setText(strVisitRemarks);
                } else if (strViewMode.equals("FULL_EDIT_MODE")) {
                    remarksEditText.setVisibility(View.VISIBLE);
                    remarksTextView.setVisibility(View.GONE);
                    remarksEditText.setText(strVisitRemarks);
                } else if (strViewMode.equals("PARTIAL_EDIT_MODE")) {
                    remarksEditText.setVisibility(View.GONE);
                    remarksTextView.setVisibility(View.VISIBLE);
                    remarksTextView.setText(strVisitRemarks);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // Only the two views given this activity as listener in initUI reach here; any other id
        // falls through the switch with no action.
        switch (view.getId()) {
            case R.id.image_view_select_date_roster:
                showDatePicker();
                break;
            case R.id.relativeLayout_update:
                requestUpdateRoster();
                break;
        }
    }

    /**
     * Decides which save to run from the mode, the date now shown in dateTextView, and the visit
     * status. Any exception, such as a NumberFormatException from Long.parseLong, is only printed,
     * so the user then sees no message.
     */
    private void requestUpdateRoster() {

        try {
            if (strViewMode.equals("FULL_EDIT_MODE")) {
                if (dateTextView.getText().toString().trim().length() > 0) {
                    String selectedDate = dateTextView.getText().toString().trim();
                    // dateTextView holds text in "MMM dd, yyyy", set by populateDataOnView or the
                    // date picker, so it is parsed back with that same pattern before comparing
                    // milliseconds.
                    String dateSelectedDateMilli = NorritiaUtils.getInstance().getMillisecsFromDate(selectedDate, "MMM dd, yyyy");
                    String strVisitDateMilli = NorritiaUtils.getInstance().getMillisecsFromDate(strDateSelected, "yyyy-MM-dd");

                    // In FULL_EDIT_MODE strDateSelected equals today, so a shown visit date that
                    // differs from it routes to a date move, which submitRosterAsUpdatedDate
                    // rejects if the date is before today.
                    if (Long.parseLong(dateSelectedDateMilli) != Long.parseLong(strVisitDateMilli)) {
                        submitRosterAsUpdatedDate();
                    } else {
                        try {
                            if (strVisitStatus.equals("RST_VIST_TBD")) {
                                // isGPSEnabled checks only the GPS provider, while
                                // registerLocationManager requires both GPS and network before it
                                // connects, so this branch can pass without the network provider.
                                if (isGPSEnabled(locationManager)) {
                                    if (currentLocation != null) {
                                        // Asynchronous: a successful checkGeofence answer arrives
                                        // in handleResponse, which then calls
                                        // submitRosterAsVisited, so a remarks check and the save
                                        // happen only after the site check passes.
                                        dbManager.checkGeofence(task_id, currentLocation.getLatitude(), currentLocation.getLongitude());
                                    } else {
                                        showAlertMessage("Current location not found!\nPlease try after some time");
                                    }
                                } else {
                                    showAlertDialogForLocationServices();
                                }
                            } else if (strVisitStatus.equals("RST_VISITED")) {
                                // An already visited task only updates its remarks; the visit date
                                // and today match on this path, so the date check inside passes.
                                submitRosterAsUpdatedRemarks();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                } else {
                    showAlertMessage("Roster date is empty!");
                }

            } else if (strViewMode.equals("PARTIAL_EDIT_MODE")) {
                if (dateTextView.getText().toString().trim().length() > 0) {
                    String selectedDate = dateTextView.getText().toString().trim();
                    String dateSelectedDateMilli = NorritiaUtils.getInstance().getMillisecsFromDate(selectedDate, "MMM dd, yyyy");
                    String strCurrentDateMilli = NorritiaUtils.getInstance().getMillisecsFromDate(strCurrentDate, "yyyy-MM-dd");
                    // Comparing milliseconds, a picked date one day before today is rejected with
                    // a message; today or any later day goes on to submitRosterAsUpdatedDate,
                    // which repeats the same check.
                    if (Long.parseLong(dateSelectedDateMilli) < Long.parseLong(strCurrentDateMilli)) {
                        showAlertMessage("Visit date can't be smaller than today's date!\nPlease select valid date and proceed.");
                    } else {
                        submitRosterAsUpdatedDate();
                    }
                } else {
                    showAlertMessage("Please select visit date!");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Final step after a passed geofence check: requires non-blank trimmed remarks, then saves
     * status RST_VISITED for task_id with the selected date. The answer comes back in
     * handleResponse as updateRoster.
     */
    private void submitRosterAsVisited() {
        if (remarksEditText.getText().toString().trim().length() > 0) {
            HashMap<String, String> mapData = new HashMap<String, String>();
            mapData.put("remarks", remarksEditText.getText().toString().trim());
            mapData.put("task_id", task_id);
            // The date stays the roster's selected date; only status and remarks change on this
            // path.
            mapData.put("date", strDateSelected);
            mapData.put("status", "RST_VISITED");
            dbManager.updateRoster(mapData);
        } else {
            showAlertMessage("Please enter some remarks!");
        }
    }

    /**
     * Saves new remarks for an already visited task, keeping status RST_VISITED and the selected
     * date. Blank remarks or a shown date before today stop it with a message and nothing is sent.
     */
    private void submitRosterAsUpdatedRemarks() {
        String selectedDate = dateTextView.getText().toString().trim();
        String dateSelectedDateMilli = NorritiaUtils.getInstance().getMillisecsFromDate(selectedDate, "MMM dd, yyyy");
        String strCurrentDateMilli = NorritiaUtils.getInstance().getMillisecsFromDate(strCurrentDate, "yyyy-MM-dd");
        if (Long.parseLong(dateSelectedDateMilli) < Long.parseLong(strCurrentDateMilli)) {
            showAlertMessage("Roster date selected cannot be shorter than today's date!");
            return;
        }

        if (remarksEditText.getText().toString().trim().length() > 0) {
            HashMap<String, String> mapData = new HashMap<String, String>();
            mapData.put("remarks", remarksEditText.getText().toString().trim());
            mapData.put("task_id", task_id);
            mapData.put("date", strDateSelected);
            mapData.put("status", "RST_VISITED");
            dbManager.updateRoster(mapData);
        } else {
            showAlertMessage("Please enter some remarks!");
        }
    }

    /**
     * Moves the task to the date shown in dateTextView, rejecting one before today. The map resets
     * remarks to an empty string and status to RST_VIST_TBD, so a moved task is treated as not yet
     * visited.
     */
    private void submitRosterAsUpdatedDate() {
        String selectedDate = dateTextView.getText().toString().trim();
        String dateSelectedDateMilli = NorritiaUtils.getInstance().getMillisecsFromDate(selectedDate, "MMM dd, yyyy");
        String strCurrentDateMilli = NorritiaUtils.getInstance().getMillisecsFromDate(strCurrentDate, "yyyy-MM-dd");
        if (Long.parseLong(dateSelectedDateMilli) < Long.parseLong(strCurrentDateMilli)) {
            showAlertMessage("Roster date selected cannot be shorter than today's date!");
            return;
        }

        // Converts the shown "MMM dd, yyyy" text back to the yyyy-MM-dd form used in the extras
        // before saving.
        String updatedDate = NorritiaUtils.getInstance().changeDateFormat(selectedDate, "MMM dd, yyyy", "yyyy-MM-dd");
        HashMap<String, String> mapData = new HashMap<String, String>();
        mapData.put("remarks", "");
        mapData.put("task_id", task_id);
        mapData.put("date", updatedDate);
        mapData.put("status", "RST_VIST_TBD");
        dbManager.updateRoster(mapData);
    }

    private void showAlertMessage(String message) {
        NorritiaUtils.getInstance().alertDialogForMessage(this, message);
    }


    /**
     * Opens a date picker starting on strCurrentDate; the picked day is written into dateTextView,
     * which requestUpdateRoster reads later. A strCurrentDate without three dash-separated numeric
     * parts throws and the picker is not shown.
     */
    private void showDatePicker() {

        try {
            String minDate = strCurrentDate;
            String[] arrOfStr = minDate.split("-");
            int yearPast = Integer.parseInt(arrOfStr[0]);
            // Calendar months are zero-based, so a month field of "03" becomes index 2.
            int monthPast = Integer.parseInt(arrOfStr[1]) - 1;
            int dayPast = Integer.parseInt(arrOfStr[2]);

            // This constructor sets the time to midnight, and onDateSet changes only year, month
            // and day, so the stored time stays at the start of the picked day.
            final Calendar myCalendar = new GregorianCalendar(yearPast, monthPast, dayPast);

            DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {

                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // The picked day is formatted as "MMM dd, yyyy", the pattern every later parse
                    // of dateTextView expects; another pattern here would break those comparisons.
                    String currentDate = NorritiaUtils.getInstance().getDateFromTimeStamp((String.valueOf(myCalendar.getTimeInMillis())), "MMM dd, yyyy");

                    dateTextView.setText(currentDate);


                }

            };

            DatePickerDialog dateDialog = new DatePickerDialog(this, datePicker,
                    myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));

            // The minimum comes from the device clock, 10000 ms before now, not from
            // strCurrentDate, so the dialog greys out days before the device's current day.
            dateDialog.getDatePicker().setMinDate(new Date().getTime() - 10000);

            dateDialog.show();

        } catch (Exception exe) {
            exe.printStackTrace();
        }

    }

    /**
     * Builds the location client and request without connecting; registerLocationManager connects
     * it and onConnected starts updates using mLocationRequest.
     */
    private void startGoogleApiLocationService() {
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mLocationRequest = new LocationRequest();
        // Both the normal and fastest intervals are 2000 ms with high accuracy, so fixes can
        // arrive as often as every two seconds while connected.
        mLocationRequest.setInterval(2000); //milliseconds
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(2000); //milliseconds
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow, enabled in onCreate, is handled like the back key.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the provider check and possible dialog repeat
        // after each pause.
        registerLocationManager();
    }

    @Override
    protected void onPause() {
        // Updates are removed before the superclass pause so no fixes are delivered to this
        // activity while it is not in the foreground.
        deRegisterLocationManager();
        super.onPause();
    }

    /**
     * Asks the user to open location settings; the request code 66 given here is the one
     * onActivityResult checks.
     */
    private void showAlertDialogForLocationServices() {
        // Clearing the fix forces requestUpdateRoster to wait for a new one from onLocationChanged
        // before checking the geofence.
        currentLocation = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enable GPS to proceed");
        // Not cancelable by back or an outside tap, so the user must choose Enable or Cancel.
        builder.setCancelable(false);
        builder.setMessage("This app wants to use location services. \n Enable location services?");
        builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 66);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This works only when both GPS and network providers are on. With a connected client and
        // a last known fix it connects at once; otherwise it reruns the provider check.
        if (requestCode == 66) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gps_enabled && network_enabled) {
                try {
                    // getLastLocation is only called on a connected client; a disconnected client
                    // gives null here and takes the registerLocationManager path.
                    Location loc = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
                    if (loc != null) {
                        mGoogleApiClient.connect();
                    } else {
                        registerLocationManager();
                    }
                } catch (SecurityException se) {
                    se.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads both providers and either shows the enable dialog or connects the client; connecting
     * leads to onConnected, which starts updates.
     */
    private void registerLocationManager() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Either provider being off is enough to show the dialog, so with only GPS on the client
        // is not connected here and no fixes arrive.
        if ((!gps_enabled || !network_enabled) && bShowGPSDialog) {
            showAlertDialogForLocationServices();
        } else {
            mGoogleApiClient.connect();
        }
    }

    private void deRegisterLocationManager() {
        if (mGoogleApiClient != null) {
            // Updates are removed only on a connected client; disconnect runs either way.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Starts delivery of fixes to onLocationChanged using the request from
            // startGoogleApiLocationService; without the location permission the call throws
            // SecurityException, which is printed and leaves currentLocation unchanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Static helper that checks only the GPS provider; requestUpdateRoster uses it before a
     * geofence check.
     */
    public static boolean isGPSEnabled(LocationManager locationService) {
        return locationService.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkEnabled(LocationManager locationService) {
        return locationService.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix replaces the previous one; requestUpdateRoster reads this field when the user
        // taps update.
        currentLocation = location;
    }

    @Override
    public void handleResponse(Object responseObject, String operation) {
        if (operation.equals("updateRoster")) {
            closeActivity("Roster Updated Successfully!");
            // The flag is set after the closing dialog has been requested, telling
            // RosterListActivity that its data changed.
            RosterListActivity.isRosterChanged = true;
        } else if (operation.equals("checkGeofence")) {
            // A passed geofence check continues the visit flow; the remarks check and the save
            // happen in submitRosterAsVisited.
            submitRosterAsVisited();
        }
    }

    @Override
    public void handleError(String errCode, String operation) {

        // The generic error codes are checked first; the operation alerts below run only for
        // other codes, so one failure opens one dialog.
        if (errCode.equals("some_error")) {
            showAlertMessage(getString(R.string.some_error));
        } else if (errCode.equals("no_internet")) {
            showAlertMessage(getString(R.string.incident_internet_error));
        } else if (operation.equals("updateRoster")) {
            showAlertMessage("Some problem occurred while updating roster!");
        } else if (operation.equals("checkGeofence")) {
            // Only FAILED and MISSING_INPUT produce a message here; any other geofence code shows
            // nothing. FAILED tells the user they must be at the site to update the roster.
            if (errCode.equals("FAILED")) {
                showAlertMessage("You have be at given site for updating roster!");
            } else if (errCode.equals("MISSING_INPUT")) {
                showAlertMessage(getString(R.string.some_error));
            }
        }
    }
}
