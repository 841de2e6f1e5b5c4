/*
 * Shows a store's employee list so daily attendance can be marked, saved locally and submitted,
 * and lets the user browse earlier days read-only. All database work goes through
 * NorritiaDBManager, whose results return to handleResponse or handleError tagged with the
 * request name, so each flow is a chain of callbacks. Today's list loads through
 * loadCurrentDateData, and a past date picked in the calendar loads through processThread and
 * setListViewAdapter. Save runs getServer_ts, saveDataLocally, saveAttendanceToDB, then
 * submit_popup and two submit requests. Static fields such as todaysDate, uploadStatus, changed
 * and presentList are shared with other classes, and lastSelectedYear/Month/Day hold the date to
 * fall back to when a date change is abandoned.
 */
package com.norritia.supervisor.storeAttendance;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norritia.supervisor.DataObjects.EmployeeData;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreAttendanceActivity extends AppCompatActivity implements View.OnClickListener, NorritiaSynchListener {

    private TextView attendance_for_day_textView;
    private TextView attendance_working_day_textView;
    private LinearLayout mLinearLayoutSubmitButton;
    private LinearLayout mLinearLayoutSubmittedMsg;

    private ListView attendance_present_employee_listView;

    private Calendar myCalendar;
    private NorritiaDBManager dbManager = null;
    /**
     * Raw rows from the database callbacks, one per employee. Columns read here are 0 to 11, 13
     * and 14, so every row needs at least 15 entries; column 12 is never read.
     */
    private String[][] employeeData = null;
    private EmployeeData employeeDataObj = null;
    private StoreAttendanceAdapter presentListAdapter = null;
    private ProgressDialog progressDialog = null;
    /**
     * Holds the id of the last clicked view; only the Save button id leads to any action.
     */
    private int buttonClicked = -1;
    /**
     * Rebuilt on every load and handed to StoreAttendanceAdapter, so the adapter and the save path
     * work on the same objects; saveAttendanceToDB reads attendance back from it.
     */
    public static ArrayList<EmployeeData> presentList;
    public static Activity activity = null;
    /**
     * Public and static so other classes can flag unsaved edits; this class only ever clears it.
     * Together with uploadStatus it decides whether the discard prompts appear.
     */
    public static boolean changed = false;
    public static String todaysDate = "";
    public static String yesterdayDate = "";
    /**
     * When it equals todaysDate, today counts as already submitted: the buttons are hidden, the
     * submitted message shows and the unsaved-changes prompts are skipped. It starts as
     * "firstTimeUpload" when still null.
     */
    public static String uploadStatus;
    private String whatDay = "", mStringSelectedDate_MMMMddyyyyeeee;
    private String mode_of_open = null;

    /**
     * Year, month and day of the last date that was actually loaded, as two-digit strings with a
     * 1-based month; setMyCalendar restores myCalendar from them when a date change is dropped.
     */
    String lastSelectedYear = null, lastSelectedMonth = null, lastSelectedDay = null;
    private String mStringSelectedDate_yyyyMMdd = null;
    /**
     * Written by the worker thread in getServer_ts and read by the progress dialog's dismiss
     * listener once that thread dismisses the dialog.
     */
    private JSONObject jsonResponse = null;
    /**
     * Written on each load (true for today, false for a past day) but never read in this class.
     */
    private boolean isCurrentDayLoad;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_attendance);
        // Published statically so other classes can reach the running screen.
        activity = this;
        changed = false;

        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("Store Attendance");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        // Load the logo.
        ImageView logoImg = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        logoImg.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NorritiaUtils.getInstance().addWelcomeMessage(this);
        dbManager = new NorritiaDBManager(this);

        Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        Typeface normal = Typeface.createFromAsset(getAssets(), "fonts/TimesTenLTStd-Roman.otf");

        // Editing is the default mode; "VIEW" hides the save buttons in loadCurrentDateData and is
        // passed on to the adapter.
        mode_of_open = "EDIT";

        // A missing extras bundle throws here, and the catch falls back to edit mode; todaysDate
        // then keeps its previous static value.
        try {
            mode_of_open = getIntent().getExtras().getString("OPEN_MODE");
            todaysDate = getIntent().getExtras().getString("today_date");
            mStringSelectedDate_yyyyMMdd = todaysDate;
        }catch (Exception e){
            mode_of_open = "EDIT";
        }
        // Requests the employees of today_date; the result comes back tagged
        // "getStoreEmployeesForAttendance", and handleResponse then builds the editable list in
        // loadCurrentDateData.
        dbManager.getStoreEmployeesForAttendance(todaysDate);

        mLinearLayoutSubmittedMsg  =(LinearLayout)findViewById(R.id.linearLayoutSubmittedMsg);
        mLinearLayoutSubmittedMsg.setVisibility(View.GONE);

        // Converts todaysDate to milliseconds and back so the fallback date fields start out as
        // today.
        long todayInmillseconds = Long.parseLong(NorritiaUtils.getInstance().getMillisecsFromDate(todaysDate,
                "yyyy-MM-dd"));
        lastSelectedYear = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(todayInmillseconds),
                "yyyy");
        lastSelectedMonth = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(todayInmillseconds),
                "MM");
        lastSelectedDay = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(todayInmillseconds), "dd");

        attendance_for_day_textView = (TextView) findViewById(R.id.attendance_for_day_textView);
        attendance_working_day_textView = (TextView) findViewById(R.id.attendance_working_day_textView);
        RelativeLayout save = (RelativeLayout) findViewById(R.id.attendance_Save_button);
        RelativeLayout submit = (RelativeLayout) findViewById(R.id.attendance_Submit_button);

        mLinearLayoutSubmitButton = (LinearLayout) findViewById(R.id.attendanceButtonsLayout);
        attendance_present_employee_listView = (ListView) findViewById(R.id.attendance_employee_listView);

        TextView loginWebsiteTextView = (TextView) findViewById(R.id.loginWebsiteTextView);
        TextView textView13 = (TextView) findViewById(R.id.textView13);
        TextView textView102 = (TextView) findViewById(R.id.textView102);
        TextView textView101 = (TextView) findViewById(R.id.textView101);

        loginWebsiteTextView.setTypeface(bold);
        attendance_for_day_textView.setTypeface(bold);
        attendance_working_day_textView.setTypeface(bold);
        textView13.setTypeface(normal);
        textView102.setTypeface(bold);
        textView101.setTypeface(bold);

        // Gives uploadStatus a value that can never match a date, so the already-submitted checks
        // are false until another class sets it.
        if (uploadStatus == null)
            uploadStatus = "firstTimeUpload";

        // Clicks.
        save.setOnClickListener(this);
        submit.setOnClickListener(this);
        // Only Save is shown; onClick has no branch for the Submit button, because submitting
        // happens from the dialog that follows a save.
        submit.setVisibility(View.GONE);

        ImageView calendarView = (ImageView) findViewById(R.id.imageView_calendar);
        // todaysDate must be "yyyy-MM-dd". The month is lowered by one because Calendar months are
        // zero-based, so a month field of "03" becomes index 2.
        String[] todayCalendarFields = todaysDate.split("-");
        myCalendar = new GregorianCalendar(Integer.parseInt(todayCalendarFields[0]), Integer.parseInt(todayCalendarFields[1])
                - 1, Integer.parseInt(todayCalendarFields[2]));

        // Date picker.
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker arg0, int year, int month, int day) {
                // Moves myCalendar to the picked date at once; if the change is later abandoned,
                // setMyCalendar moves it back.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);

                // The picked date is kept in two forms: the key used for database queries and the
                // long title that setListViewAdapter shows.
                mStringSelectedDate_yyyyMMdd = NorritiaUtils.getInstance().getDateFromTimeStamp(
                        String.valueOf(myCalendar.getTimeInMillis()), "yyyy-MM-dd");
                mStringSelectedDate_MMMMddyyyyeeee = NorritiaUtils.getInstance().getDateFromTimeStamp(
                        String.valueOf(myCalendar.getTimeInMillis()), "MMMM dd,yyyy EEEE");

                // Picking today reloads the editable list, unless unsaved edits are already on it.
                // The fallback fields are then moved to today.
                if (mStringSelectedDate_yyyyMMdd.equals(todaysDate)) {
                    if (!changed || uploadStatus.equals(todaysDate)){
                        dbManager.getStoreEmployeesForAttendance(todaysDate);
                    }

                    lastSelectedYear = NorritiaUtils.getInstance().getDateFromTimeStamp(
                            String.valueOf(myCalendar.getTimeInMillis()), "yyyy");
                    lastSelectedMonth = NorritiaUtils.getInstance().getDateFromTimeStamp(
                            String.valueOf(myCalendar.getTimeInMillis()), "MM");
                    lastSelectedDay = NorritiaUtils.getInstance().getDateFromTimeStamp(
                            String.valueOf(myCalendar.getTimeInMillis()), "dd");
                } else {
                    // Leaving today with unsaved edits, when today is not yet submitted, first
                    // asks whether to discard them.
                    if (changed && !uploadStatus.equals(todaysDate)) {
                        AlertDialog.Builder build = new AlertDialog.Builder(StoreAttendanceActivity.this);
                        build.setMessage(getResources().getString(R.string.unsaved_data_attendance_popup));
                        build.setCancelable(true);
                        build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Discarding clears the flag before loading the past day, so later
                                // prompts do not fire again for the same edits.
                                changed = false;
                                dialog.cancel();

                                if (NorritiaServerConnector.isNetworkConnected(StoreAttendanceActivity.this)) {
                                    processThread();

                                } else {
                                    // Offline, the calendar returns to the last loaded date and
                                    // today's list is rebuilt from employeeData, which still holds
                                    // the last result received.
                                    setMyCalendar();
                                    loadCurrentDateData();
                                    NorritiaUtils.getInstance().alertDialogForMessage(StoreAttendanceActivity.this,
                                            getResources().getString(R.string.no_internet_attendance_search));
                                }
                            }
                        });

                        build.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Keeping the edits puts the calendar back, but the list on screen
                                // is left untouched.
                                setMyCalendar();
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = build.create();
                        alertDialog.show();
                    } else if (NorritiaServerConnector.isNetworkConnected(StoreAttendanceActivity.this)) {
                        processThread();

                    } else {
                        setMyCalendar();
                        NorritiaUtils.getInstance().alertDialogForMessage(StoreAttendanceActivity.this,
                                getResources().getString(R.string.no_internet_attendance_search));
                    }
                }

            }
        };

        calendarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens on the date held in myCalendar, which is the last picked date or the
                // restored fallback.
                DatePickerDialog dialog = new DatePickerDialog(StoreAttendanceActivity.this, dateSetListener,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar
                        .get(Calendar.DAY_OF_MONTH));

                long todayInmillseconds = Long.parseLong(NorritiaUtils.getInstance().getMillisecsFromDate(
                        todaysDate, "yyyy-MM-dd"));
                // Capping the picker at today means future dates cannot be chosen.
                dialog.getDatePicker().setMaxDate(todayInmillseconds);
                dialog.show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        this.buttonClicked = v.getId();

        if (uploadStatus == null)
            uploadStatus = "firstTimeUpload";

        // Saving begins with the server-time check in getServer_ts, not with a direct write.
        if (buttonClicked == R.id.attendance_Save_button) {
            getServer_ts("SAVE");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks whether to discard unsaved edits. Yes clears the flag and loads the past day for
     * mStringSelectedDate_yyyyMMdd when online; otherwise, and on No, the calendar goes back to
     * the last loaded date.
     */
    private void changeAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.unsaved_data_attendance_popup));
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                changed = false;
                dialog.cancel();

                if (NorritiaServerConnector.isNetworkConnected(StoreAttendanceActivity.this)) {
                    processThread();

                } else {
                    setMyCalendar();
                    NorritiaUtils.getInstance().alertDialogForMessage(StoreAttendanceActivity.this,
                            getResources().getString(R.string.no_internet_attendance_search));
                }

            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setMyCalendar();
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Restores myCalendar and the selected-date key from the fallback strings, subtracting one from
     * the month because Calendar months are zero-based. A parse failure stops the remaining fields
     * and is ignored, so the calendar keeps whatever was set before it.
     */
    private void setMyCalendar() {
        try {
            myCalendar.set(Calendar.YEAR, Integer.parseInt(lastSelectedYear));
            myCalendar.set(Calendar.MONTH, Integer.parseInt(lastSelectedMonth) - 1);
            myCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(lastSelectedDay));
            mStringSelectedDate_yyyyMMdd = NorritiaUtils.getInstance().getDateFromTimeStamp(
                    String.valueOf(myCalendar.getTimeInMillis()), "yyyy-MM-dd");
        } catch (Exception e) {

        }
    }

    /**
     * Builds the editable list for the current day from employeeData, which must be non-null here.
     * It also sets the header texts and decides which buttons are visible.
     */
    private void loadCurrentDateData() {
        isCurrentDayLoad = true;
        mLinearLayoutSubmitButton.setVisibility(View.VISIBLE);

        // Submitted and view-only states each hide the save buttons; only the submitted state also
        // shows the confirmation message.
        if (uploadStatus.equals(todaysDate)) {
            mLinearLayoutSubmitButton.setVisibility(View.GONE);
            mLinearLayoutSubmittedMsg.setVisibility(View.VISIBLE);
        }

        if(mode_of_open.equals("VIEW")){
            mLinearLayoutSubmitButton.setVisibility(View.GONE);
        }

        // The selected date goes through milliseconds to get its weekday and display title;
        // rewriting mStringSelectedDate_yyyyMMdd from the same value keeps it in "yyyy-MM-dd"
        // form.
        long todayInmillseconds = Long.parseLong(NorritiaUtils.getInstance().getMillisecsFromDate(
                mStringSelectedDate_yyyyMMdd, "yyyy-MM-dd"));
        String dayName = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(todayInmillseconds),
                "EE");
        String toDay = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(todayInmillseconds),
                "MMMM dd, yyyy EEEE");
        attendance_for_day_textView.setText("Attendance for " + toDay);
        mStringSelectedDate_yyyyMMdd = NorritiaUtils.getInstance().getDateFromTimeStamp(
                String.valueOf(todayInmillseconds), "yyyy-MM-dd");

        // Saturday and Sunday count as weekly off, and every other day as a working day. The match
        // works only when the "EE" pattern yields English short names. Later checks compare
        // whatDay with the working-day string.
        if (dayName.equals("Sat") || dayName.equals("Sun")) {
            whatDay = getResources().getString(R.string.what_day_weekly_off);
        } else
            whatDay = getResources().getString(R.string.what_day_working_day);
        attendance_working_day_textView.setText(whatDay);

        // Each row becomes one EmployeeData in row order. A null vehicle number (column 4) is
        // replaced by the "no vehicle" text.
        presentList = new ArrayList<EmployeeData>();

        for (int i = 0; i < employeeData.length; i++) {
            employeeDataObj = new EmployeeData();
            employeeDataObj.setEmployeeSeq(employeeData[i][0]);
            employeeDataObj.setEmployeeName(employeeData[i][1]);
            employeeDataObj.setEmployeeType(employeeData[i][2]);
            employeeDataObj.setSchoolSeq("");
            employeeDataObj.setVehicleSeq(employeeData[i][3]);

            employeeDataObj.setEmployeeDoj(employeeData[i][5]);

            employeeDataObj.setReplace_status(employeeData[i][14]);

            String vehicleNumber = employeeData[i][4];

            if (vehicleNumber != null) {
                employeeDataObj.setVehicleNumber(vehicleNumber);
            } else {
                employeeDataObj.setVehicleNumber(getResources().getString(R.string.no_veh_assigned));
            }

            employeeDataObj.setEmpIDOrg(employeeData[i][13]);

            presentList.add(employeeDataObj);
        }
        // Fills in the stored attendance fields for each entry by index; this works because the
        // loop above added exactly one entry per row in the same order. Column 6 is attendance, 7
        // the reason, 8 the substitute, 9 and 10 the resignation type and remark, 11 the leave
        // type.
        for (int i = 0; i < employeeData.length; i++) {
            presentList.get(i).setEmployeeSeq(employeeData[i][0]);
            presentList.get(i).setAttendance(employeeData[i][6]);
            presentList.get(i).setSubstituteName(employeeData[i][8]);
            presentList.get(i).setReason(employeeData[i][7]);
            presentList.get(i).setResignationType(employeeData[i][9]);
            presentList.get(i).setResignationRemark(employeeData[i][10]);
            presentList.get(i).setLeaveType(employeeData[i][11]);
        }

        // The adapter gets uploadStatus and todaysDate so it can tell whether the shown day has
        // already been submitted.
        presentListAdapter = new StoreAttendanceAdapter(this, presentList, whatDay, uploadStatus, todaysDate,
                mode_of_open);
        presentListAdapter.notifyDataSetChanged();
        attendance_present_employee_listView.setAdapter(presentListAdapter);
    }

    /**
     * Saving is gated on the server clock. A worker thread requests the server time, and the
     * progress dialog's dismiss listener decides on the UI thread whether to save. Offline,
     * nothing is requested and a warning is shown.
     */
    private void getServer_ts(final String from) {
        if (NorritiaServerConnector.isNetworkConnected(StoreAttendanceActivity.this)) {
            final ProgressDialog progressDialogGetServer_ts = ProgressDialog.show(StoreAttendanceActivity.this, null,
                    "Please wait!", true);
            // Runs after the worker thread dismisses the dialog, so jsonResponse already holds
            // that thread's result, or null if the request failed.
            progressDialogGetServer_ts.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        if (jsonResponse != null
                                && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                            // Any missing key throws JSONException, which is only logged, so the
                            // user then sees no message at all.
                            String serverTime = jsonResponse.getJSONObject("data").getString("time");

                            // The server time is parsed and reformatted as its 0 to 23 hour: a
                            // time of 12:59:59 gives 12, and saving goes ahead; 13:00:00 gives 13,
                            // and saving is refused.
                            String millsecServerTime = NorritiaUtils.getInstance()
                                    .getMillisecsFromDate(serverTime, "yyyy-MM-dd HH:mm:ss");
                            String hour = NorritiaUtils.getInstance().getDateFromTimeStamp(
                                    millsecServerTime, "H");

                            try {
                                // Attendance can only be saved before 1 PM server time.
                                if (Integer.parseInt(hour) >= 13) {
                                    NorritiaUtils.getInstance().alertDialogForMessage(
                                            StoreAttendanceActivity.this,
                                            getResources().getString(R.string.attendance_cant_submit));
                                } else {
                                    saveDataLocally();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                NorritiaUtils.getInstance().alertDialogForMessage(
                                        StoreAttendanceActivity.this,
                                        getResources().getString(R.string.sorry_try_later));
                            }

                        } else
                            NorritiaUtils.getInstance().alertDialogForMessage(
                                    StoreAttendanceActivity.this,
                                    getResources().getString(R.string.sorry_try_later));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        NorritiaUtils.getInstance().alertDialogForMessage(
                                StoreAttendanceActivity.this,
                                getResources().getString(R.string.sorry_try_later));
                    }
                }
            });
            // The network call runs off the main thread; the finally block makes sure the dialog
            // is dismissed, which triggers the listener above, even when the call fails.
            new Thread() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("_action_code", "GET_SERVER_TIME");

                        jsonResponse = NorritiaServerConnector.postData(params, StoreAttendanceActivity.this);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The dialog is dismissed only while it is still showing and the activity
                        // is alive; otherwise the listener never runs and nothing is saved.
                        if (progressDialogGetServer_ts != null && progressDialogGetServer_ts.isShowing()
                                && !isDestroyed() && !isFinishing()) {
                            progressDialogGetServer_ts.dismiss();
                        }
                    }
                }
            }.start();
        } else {
            NorritiaUtils.getInstance().alertDialogForMessage(StoreAttendanceActivity.this,
                    getResources().getString(R.string.no_internet_employee_checklist));
        }
    }

    /**
     * If some entries are unmarked the user must confirm, and YES saves anyway; a fully marked
     * list is saved at once.
     */
    private void saveDataLocally() {
        if (!checkAttendanceFullyMarked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(StoreAttendanceActivity.this);
            builder.setMessage(getResources().getString(R.string.attendance_not_marked));
            builder.setCancelable(true);
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    saveAttendanceToDB();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            saveAttendanceToDB();
        }
    }

    /**
     * Only working days are checked. An entry counts as unmarked when its attendance is an empty
     * string; a null attendance does not count as unmarked. On a weekly off day this always
     * returns true.
     */
    private boolean checkAttendanceFullyMarked() {
        if (!whatDay.equals(getResources().getString(R.string.what_day_working_day))){

        } else {
            for (int i = 0; i < presentList.size(); i++) {
                if (presentList.get(i).getAttendance() != null) {
                    if (presentList.get(i).getAttendance().length() < 1)
                        return false;
                }
            }
        }
        return true;
    }

    private void saveAttendanceToDB() {

        // The flag is cleared before the write, so leaving the screen after a save does not
        // prompt.
        changed = false;

        // On a weekly off day any status other than "P" or "A" is stored as "H"; an empty status,
        // for example, becomes "H". Working-day statuses are stored as marked.
        if (!whatDay.equals(getResources().getString(R.string.what_day_working_day))) {
            for (int i = 0; i < presentList.size(); i++) {
                String status = presentList.get(i).getAttendance();

                if(status.equals("P") || status.equals("A")){

                }else{
                    presentList.get(i).setAttendance("H");
                }
            }
        }

        // Saves under the selected date. Success arrives tagged "saveStoreAttendance", and
        // handleResponse then opens the submit prompt.
        dbManager.saveStoreAttendance(presentList, mStringSelectedDate_yyyyMMdd, whatDay);
    }

    @Override
    public void onBackPressed() {


        // Uses the same unsaved-edits test as the date picker: edits made while today is not yet
        // submitted.
        if(changed && !uploadStatus.equals(todaysDate)){

            AlertDialog.Builder build = new AlertDialog.Builder(StoreAttendanceActivity.this);
            build.setMessage(getResources().getString(R.string.unsaved_data_in_add_new));
            build.setCancelable(true);

            build.setPositiveButton("Continue without save", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    changed = false;
                    dialog.cancel();

                    // Closes the screen without writing anything, so the edits are lost.
                    finish();
                }
            });

            build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = build.create();
            alertDialog.show();

        }else {
            super.onBackPressed();
        }
    }

    /**
     * Loads the stored attendance for the picked past date; the result comes back tagged
     * "getStoreEmployeesPreviousAttendance" and goes to setListViewAdapter.
     */
    private void processThread() {
        dbManager.getStoreEmployeesPreviousAttendance(mStringSelectedDate_yyyyMMdd);
    }

    /**
     * Builds a read-only list for a past date, using the same column mapping as
     * loadCurrentDateData. It also moves the fallback date to this day, so a later abandoned
     * change returns here, not to today.
     */
    private void setListViewAdapter() {

        presentList = new ArrayList<EmployeeData>();

        for (int i = 0; i < employeeData.length; i++) {
            employeeDataObj = new EmployeeData();
            employeeDataObj.setEmployeeSeq(employeeData[i][0]);
            employeeDataObj.setEmployeeName(employeeData[i][1]);
            employeeDataObj.setEmployeeType(employeeData[i][2]);
            employeeDataObj.setSchoolSeq("");
            employeeDataObj.setVehicleSeq(employeeData[i][3]);

            employeeDataObj.setEmployeeDoj(employeeData[i][5]);

            employeeDataObj.setReplace_status(employeeData[i][14]);

            String vehicleNumber = employeeData[i][4];

            if (vehicleNumber != null) {
                employeeDataObj.setVehicleNumber(vehicleNumber);
            } else {
                employeeDataObj.setVehicleNumber(getResources().getString(R.string.no_veh_assigned));
            }

            employeeDataObj.setEmpIDOrg(employeeData[i][13]);

            presentList.add(employeeDataObj);
        }
        for (int i = 0; i < employeeData.length; i++) {
            presentList.get(i).setEmployeeSeq(employeeData[i][0]);
            presentList.get(i).setAttendance(employeeData[i][6]);
            presentList.get(i).setSubstituteName(employeeData[i][8]);
            presentList.get(i).setReason(employeeData[i][7]);
            presentList.get(i).setResignationType(employeeData[i][9]);
            presentList.get(i).setResignationRemark(employeeData[i][10]);
            presentList.get(i).setLeaveType(employeeData[i][11]);
        }

        // Uses the long date text stored by the date picker, because this path is reached only
        // after a date was picked.
        attendance_for_day_textView.setText("Attendance for " + mStringSelectedDate_MMMMddyyyyeeee);
        lastSelectedYear = NorritiaUtils.getInstance()
                .getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "yyyy");
        lastSelectedMonth = NorritiaUtils.getInstance().getDateFromTimeStamp(
                String.valueOf(myCalendar.getTimeInMillis()), "MM");
        lastSelectedDay = NorritiaUtils.getInstance().getDateFromTimeStamp(
                String.valueOf(myCalendar.getTimeInMillis()), "dd");

        isCurrentDayLoad = false;
        // Past days can never be saved, so the save buttons are always hidden.
        mLinearLayoutSubmitButton.setVisibility(View.GONE);

        String selectedDateInMillis = NorritiaUtils.getInstance().getMillisecsFromDate(
                mStringSelectedDate_yyyyMMdd, "yyyy-MM-dd");
        String dayName = NorritiaUtils.getInstance().getDateFromTimeStamp(selectedDateInMillis,
                "EE");

        if (dayName.equals("Sat") || dayName.equals("Sun"))
            whatDay = getResources().getString(R.string.what_day_weekly_off);
        else
            whatDay = getResources().getString(R.string.what_day_working_day);
        attendance_working_day_textView.setText(whatDay);

        // The selected date is passed as both the upload status and the day being compared, and
        // the mode is forced to "VIEW", so the adapter sees the day as already submitted.
        presentListAdapter = new StoreAttendanceAdapter(this, presentList, whatDay, mStringSelectedDate_yyyyMMdd,
                mStringSelectedDate_yyyyMMdd, "VIEW");
        presentListAdapter.notifyDataSetChanged();
        attendance_present_employee_listView.setAdapter(presentListAdapter);
    }

    /**
     * Compares the two-digit day of the month of todaysDate with "01".
     */
    private boolean isFirstDayOfTheMonth() {
        String todayInmillseconds = NorritiaUtils.getInstance().getMillisecsFromDate(todaysDate,
                "yyyy-MM-dd");
        String monthName = NorritiaUtils.getInstance().getDateFromTimeStamp(todayInmillseconds,
                "dd");

        if (monthName.equals("01"))
            return true;

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Asks, with no way to dismiss it by tapping outside, whether to submit right away. Submitting
     * first reads back the stored records for the selected date; offline, an error is shown and
     * the saved local data stays as it is.
     */
    private void submit_popup(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(StoreAttendanceActivity.this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Submit Attendance", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                if (NorritiaServerConnector.isNetworkConnected(StoreAttendanceActivity.this)) {
                    dbManager.getStoreEmployeesForAttendanceTemp(mStringSelectedDate_yyyyMMdd);
                } else {
                    NorritiaUtils.getInstance().alertDialogForMessage(StoreAttendanceActivity.this,
                            getResources().getString(R.string.attend_internet_error));
                }
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Routes each database result by its request tag: today's list, a past day's list, the end of
     * a save, the records read back for submitting, and the end of the submit.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleResponse(Object result, String from) {
        if (from.equals("getStoreEmployeesForAttendance")) {
            employeeData = (String[][]) result;
            loadCurrentDateData();
        } else if (from.equals("getStoreEmployeesPreviousAttendance")) {            
            // A null or empty past-day result shows an error, keeps the current list on screen and
            // rolls the picker back to it.
            String[][] previousData = (String[][])result;

            if(previousData != null && previousData.length > 0){
                employeeData = previousData;
                setListViewAdapter();
            } else {
                setMyCalendar();
                NorritiaUtils.getInstance().alertDialogForMessage(StoreAttendanceActivity.this,
                        getString(R.string.some_error) + "\n" +
                                "Please try again");
            }

        } else if (from.equals("saveStoreAttendance")) {
            submit_popup(getResources().getString(R.string.submit_attendance_warning));
        } else if(from.equals("getStoreEmployeesForAttendanceTemp")){
            String [][] previousData = (String[][]) result;
            // Sends the records just read back; success returns as
            // "submitStoreAttendanceForToday".
            dbManager.submitStoreAttendanceForToday(previousData, mStringSelectedDate_yyyyMMdd);
        } else if(from.equals("submitStoreAttendanceForToday")){
            showAttendanceSubmitted();
        }
    }

    @Override
    public void handleError(String errorCode, String from) {
        // The "some_error" code gets one generic message for every request; other codes get a
        // message chosen by the request tag. A past date that failed to load rolls the picker back.
        if (from.equals("getStoreEmployeesPreviousAttendance")) {
            setMyCalendar();
        }
        if (errorCode.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(StoreAttendanceActivity.this,
                    getString(R.string.some_error));
        } else {
            if (from.equals("getStoreEmployeesForAttendance")) {
                NorritiaUtils.getInstance().alertDialogForMessage(StoreAttendanceActivity.this,
                        getString(R.string.some_error));
            } else if (from.equals("getStoreEmployeesPreviousAttendance")) {
                NorritiaUtils.getInstance().alertDialogForMessage(StoreAttendanceActivity.this,
                        getString(R.string.some_error));
            } else if (from.equals("saveStoreAttendance")) {
                NorritiaUtils.getInstance().alertDialogForMessage(StoreAttendanceActivity.this,
                        getString(R.string.some_error) + "\n" +
                                "Please try again");
            } else if(from.equals("getStoreEmployeesForAttendanceTemp")){
                NorritiaUtils.getInstance().alertDialogForMessage(StoreAttendanceActivity.this,
                        "Sorry some error occurred while submitting attendance to server.\nPlease try again later.");
            } else if(from.equals("submitStoreAttendanceForToday")){
                NorritiaUtils.getInstance().alertDialogForMessage(StoreAttendanceActivity.this,
                        "Some some error occurred while submitting attendance to server!\n" +
                                "Please try again later.");
            }
        }
    }

    /**
     * Confirms the submission and closes the screen when OK is tapped; it cannot be dismissed any
     * other way, so the screen is not left open after a submit.
     */
    public void showAttendanceSubmitted(){
        AlertDialog.Builder builder = new AlertDialog.Builder(StoreAttendanceActivity.this);
        builder.setMessage(getResources().getString(R.string.attendance_submitted));
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
