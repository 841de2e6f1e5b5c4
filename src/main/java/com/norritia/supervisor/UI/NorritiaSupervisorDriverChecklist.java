/*
 * Shows a supervisor the staff checklist of one school for one day, fetched from the server with
 * the GET_EMPS_CHECKLIST action. On creation it loads today's list on a worker thread and renders
 * it through runOnUiThread. Picking a date in the calendar dialog reloads through getEmployeeList
 * and processThread, which pass the response to onDismiss through the serverResponse and
 * selected-date fields once the progress dialog closes. setEmployeeList keeps only rows whose
 * school_seq matches the school from the intent, labels the day, orders rows by role and hands
 * them to the list adapter. Coming back to the screen reloads the last selected date.
 */
package com.norritia.supervisor.UI;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaDriverChecklistAdapter;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both progress dialogs register this activity as their dismiss listener, so closing either one
 * runs onDismiss.
 */
public class NorritiaSupervisorDriverChecklist extends AppCompatActivity implements DialogInterface.OnDismissListener, NorritiaSynchListener {

    public static final String LAST_SYNCH_DATA = "list_synch_data";
    /**
     * Set at the end of onCreate and cleared by the first onResume, so the resume that follows
     * creation does not start a second fetch while the first load is still running.
     */
    private boolean isFirstTimeLoad;
    private ListView mListViewEmployeeList;
    private TextView mTextViewSchoolName, mTextViewDate;
    private ImageView mImageViewCalendar;
    private Calendar myCalendar;
    /**
     * The school sequence filters the server rows and is the key for the local holiday lookup; the
     * name only fills the heading.
     */
    private String mStringSchoolSeq = null, mStringSchoolName = null;
    private ProgressDialog progressDialog = null;
    /**
     * Written by the worker thread in processThread and read by onDismiss after the dialog closes.
     */
    private JSONObject serverResponse = null;
    /**
     * Starts as today's date in yyyy-MM-dd form and is replaced by each date search;
     * setEmployeeList, the adapter and onResume all read it.
     */
    private String mStringSelectedDate_yyyyMMdd = null;
    private NorritiaDBManager dbManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norritia_supervisor_driver_checklist);
        new NorritiaCrashReporter(this).registerCrashHandler();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView toolbarImageView = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        toolbarImageView.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NorritiaUtils.getInstance().addWelcomeMessage(NorritiaSupervisorDriverChecklist.this);

        mStringSchoolName = getIntent().getExtras().getString(getResources().getString(R.string.home_page_emp_checklist_school_name));
        mStringSchoolSeq = getIntent().getExtras().getString(getResources().getString(R.string.home_page_emp_checklist_school_seq));

        String employeeData = getIntent().getExtras().getString(getResources().getString(R.string.pass_json_array));
        // The fetch starts before the views and dbManager are set, but its result reaches
        // setEmployeeList through runOnUiThread. From a worker thread that call is queued on the
        // main thread, so it runs only after onCreate has returned and both are assigned.
        getEmployeeListFromServer();

        findViewById();
        TextView textViewWebsiteURL = (TextView) findViewById(R.id.loginWebsiteTextView);
        // Typeface.createFromAsset throws if the font asset cannot be loaded, and the empty catch
        // then leaves the default fonts in place.
        try {
            Typeface canaroMedium = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
            mTextViewSchoolName.setTypeface(canaroMedium);
            mTextViewDate.setTypeface(canaroMedium);
            textViewWebsiteURL.setTypeface(canaroMedium);
        } catch (Exception e) {

        }

        dbManager = new NorritiaDBManager(this);

        mTextViewSchoolName.setText(getResources().getString(R.string.heading_emp_checlist, mStringSchoolName));

        mStringSelectedDate_yyyyMMdd = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(System.currentTimeMillis()), "yyyy-MM-dd");


        myCalendar = new GregorianCalendar();
        // DatePicker months are zero-based, the same as Calendar.MONTH, so the values go in
        // unchanged. myCalendar keeps the picked day, so the dialog reopens on the last chosen
        // date instead of today.
        final DatePickerDialog.OnDateSetListener dateDialog = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String dateStr = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "yyyy-MM-dd");
                getEmployeeList(dateStr);
            }

        };

        mImageViewCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(NorritiaSupervisorDriverChecklist.this, dateDialog, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // Capping the picker at the current time stops a future date from being requested.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });


        isFirstTimeLoad = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void findViewById() {
        mListViewEmployeeList = (ListView) findViewById(R.id.listview_driver);
        mTextViewSchoolName = (TextView) findViewById(R.id.textView_schoolName);
        mTextViewDate = (TextView) findViewById(R.id.textView_date);
        mImageViewCalendar = (ImageView) findViewById(R.id.imageView_calendar);
    }

    /**
     * Without a network only a plain alert is shown and the current list stays, unlike the first
     * load, which closes the screen. The dialog is kept in the field so onDestroy can release it.
     */
    private void getEmployeeList(String checkDate) {

        if (NorritiaServerConnector.isNetworkConnected(this)) {

            progressDialog = ProgressDialog.show(this, "Searching...",
                    "Please wait", true);
            progressDialog.setOnDismissListener(this);
            processThread(checkDate);
        } else {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.no_internet_employee_checklist));
        }
    }

    /**
     * Runs the post off the UI thread. The response and the selected date are written to fields
     * for onDismiss to read later. postData returns null when the request fails, so onDismiss never
     * shows an earlier response.
     */
    private void processThread(final String checkDate) {
        new Thread() {
            public void run() {
                try {

                    HashMap<String, String> values = new HashMap<>();
                    values.put("_action_code", "GET_EMPS_CHECKLIST");
                    values.put("check_date", checkDate);
                    // The date is stored before the request, so setEmployeeList later labels and
                    // filters the list with the picked date and not the previous one.
                    mStringSelectedDate_yyyyMMdd = checkDate;
                    serverResponse = NorritiaServerConnector.postData(values, NorritiaSupervisorDriverChecklist.this);
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Dismissing the dialog triggers onDismiss, which renders the response
                    if (progressDialog != null && progressDialog.isShowing() && !NorritiaSupervisorDriverChecklist.this.isDestroyed() && !NorritiaSupervisorDriverChecklist.this.isFinishing()) {
                        progressDialog.dismiss();

                    }
                }

            }
        }.start();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        try {
            // Any exception here, such as a missing ERROR_CODE or data key, is only printed and
            // the screen is left as it was. A non-SUCCESS code shows an alert that closes the
            // activity.
            if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                JSONArray dataArray = serverResponse.getJSONArray("data");
                setEmployeeList(dataArray);
            } else {
                NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this, getResources().getString(R.string.sorry_try_later));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setEmployeeList(JSONArray dataArray) {
        try {
            // An empty array shows no_employee and leaves the date label unchanged.
            if (dataArray.length() > 0) {
                String dayOfWeek = NorritiaUtils.getInstance().changeDateFormat(mStringSelectedDate_yyyyMMdd, "yyyy-MM-dd", "EE");

                String dayType = "";
                // Weekend days are matched by their abbreviated day name. Any other day counts as
                // a holiday when checkHoliday finds at least one local entry for this school and
                // date, and as a working day otherwise.
                if (dayOfWeek.equals("Sat") || dayOfWeek.equals("Sun")) {
                    dayType = "WEEKLY OFF";
                } else {
                    int count = dbManager.checkHoliday(mStringSchoolSeq, mStringSelectedDate_yyyyMMdd);
                    if (count > 0) {
                        dayType = "HOLIDAY";
                    } else {
                        dayType = "WORKING DAY";
                    }
                }

                String setDate = NorritiaUtils.getInstance().changeDateFormat(mStringSelectedDate_yyyyMMdd, "yyyy-MM-dd", "MMMM dd, yyyy EEEE");
                mTextViewDate.setText(setDate + " [" + dayType + "]");

                // The first pass only counts matching rows so the result array can be sized
                // exactly. For example, five rows of which two carry this school's seq give a 2 by
                // 7 array.
                int rowCount = 0;
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject empdetailsObj = dataArray.getJSONObject(i);
                    String schoolSeq = empdetailsObj.getString("school_seq");

                    if (schoolSeq.equals(mStringSchoolSeq)) {
                        rowCount++;
                    }

                }
                if (rowCount > 0) {

                    // Column layout: 0 employee_id, 1 staff_role, 2 employee_name, 3
                    // registration_number or empty, 4 check_status, 5 always empty, 6
                    // employee_id_org. getSortedEmployeeList reads column 1 for the role.
                    String[][] employeeList = new String[rowCount][7];
                    int j = 0;
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject empdetailsObj = dataArray.getJSONObject(i);
                        String schoolSeq = empdetailsObj.getString("school_seq");

                        // j counts only the rows that match, so it fills the array from index 0
                        // and reaches rowCount exactly after the loop.
                        if (schoolSeq.equals(mStringSchoolSeq)) {
                            employeeList[j][0] = empdetailsObj.getString("employee_id");
                            employeeList[j][1] = empdetailsObj.getString("staff_role");
                            employeeList[j][2] = empdetailsObj.getString("employee_name");
                            // registration_number is the only optional key. Any other missing key
                            // throws a JSONException, and the catch below then abandons the whole
                            // list with sorry_try_later.
                            if (empdetailsObj.has("registration_number"))
                                employeeList[j][3] = empdetailsObj.getString("registration_number");
                            else
                                employeeList[j][3] = "";


                            employeeList[j][4] = empdetailsObj.getString("check_status");
                            employeeList[j][5] = "";
                            employeeList[j][6] = empdetailsObj.getString("employee_id_org");

                            j++;
                        }
                    }

                    String[][] list = getSortedEmployeeList(employeeList);

                    NorritiaDriverChecklistAdapter adapter = new NorritiaDriverChecklistAdapter(NorritiaSupervisorDriverChecklist.this, list, mStringSelectedDate_yyyyMMdd);
                    mListViewEmployeeList.setAdapter(adapter);


                } else {
                    // Rows exist but none belong to this school; the date label has already been
                    // updated above.
                    NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.no_employee));

                }

            } else {
                NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.no_employee));
            }
        } catch (JSONException e) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.sorry_try_later));
        }

    }

    // Orders rows as drivers first, then lady child care staff, then everyone else
    private String[][] getSortedEmployeeList(String[][] employeeList) {
        // The input is preset as the result, so any exception during sorting returns the rows in
        // server order.
        String[][] sortedList = employeeList;
        try {
            if (employeeList != null && employeeList.length > 0) {
                // Counting each role first sizes the three group arrays. For example, roles Clerk,
                // Driver, Lady Child Care, Driver give two drivers, one lady and one other.
                int driverCount = 0, ladyCount = 0, countNotAddedCount = 0;
                for (int i = 0; i < employeeList.length; i++) {
                    if (employeeList[i][1].equals("Driver")) {
                        driverCount++;
                    } else if (employeeList[i][1].equals("Lady Child Care")) {
                        ladyCount++;
                    } else {
                        countNotAddedCount++;
                    }
                }

                String[][] driverArray = new String[driverCount][7];
                String[][] ladyArray = new String[ladyCount][7];
                String[][] countNotAddedArray = new String[countNotAddedCount][7];
                ArrayList<Integer> store = new ArrayList<Integer>();
                // Each outer step scans from the start for the first Driver row whose index is not
                // yet in store and takes it. Rows keep their server order within the group, and
                // each row is taken once.
                for (int d = 0; d < driverArray.length; d++) {
                    for (int i = 0; i < employeeList.length; i++) {
                        if (employeeList[i][1].equals("Driver")) {
                            if (!store.contains(i)) {
                                store.add(i);
                                driverArray[d] = employeeList[i];
                                break;
                            }
                        }
                    }
                }

                // Same scan for Lady Child Care rows, with its own index list.
                ArrayList<Integer> store1 = new ArrayList<Integer>();
                for (int l = 0; l < ladyArray.length; l++) {
                    for (int i = 0; i < employeeList.length; i++) {
                        if (employeeList[i][1].equals("Lady Child Care")) {
                            if (!store1.contains(i)) {
                                store1.add(i);
                                ladyArray[l] = employeeList[i];
                                break;
                            }
                        }
                    }
                }

                // Rows whose role is neither of the two named roles fill the last group, again in
                // their original order.
                ArrayList<Integer> store2 = new ArrayList<Integer>();
                for (int n = 0; n < countNotAddedArray.length; n++) {
                    for (int i = 0; i < employeeList.length; i++) {
                        if (!employeeList[i][1].equals("Driver") && !employeeList[i][1].equals("Lady Child Care")) {
                            if (!store2.contains(i)) {
                                store2.add(i);
                                countNotAddedArray[n] = employeeList[i];
                                break;
                            }
                        }
                    }
                }
                // The groups are concatenated in order. For the example above, input indexes come
                // out as 1, 3, 2, 0. The copies share row arrays with the input, since
                // System.arraycopy copies references only.
                String[][] list = new String[employeeList.length][7];
                System.arraycopy(driverArray, 0, list, 0, driverArray.length);
                System.arraycopy(ladyArray, 0, list, driverArray.length, ladyArray.length);
                System.arraycopy(countNotAddedArray, 0, list, driverArray.length + ladyArray.length, countNotAddedArray.length);


                sortedList = list;
            } else {
                sortedList = employeeList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sortedList;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // mStringSelectedDate_yyyyMMdd is set in onCreate, so the null check only guards the order
        // of calls. A later resume refetches the date last picked, or today.
        if (mStringSelectedDate_yyyyMMdd != null && !isFirstTimeLoad) {
            getEmployeeList(mStringSelectedDate_yyyyMMdd);
        }
        isFirstTimeLoad = false;
    }

    @Override
    public void handleResponse(Object response, String from) {

    }

    @Override
    public void handleError(String errorCode, String from) {

        // Any other error code is ignored.
        if (errorCode.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorDriverChecklist.this, getString(R.string.some_error));
        }
    }

    /**
     * Loads today's checklist when the screen opens. An empty list or a non-SUCCESS code shows an
     * alert whose OK closes the activity, and so does a failed request. Without a network connection
     * only the closing alert is shown.
     */
    private void getEmployeeListFromServer() {
        // When there is no connection, the alert's OK finishes the activity and no request is
        // made.
        if (!NorritiaServerConnector.isNetworkConnected(this)) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.no_internet_employee_checklist), new NorritiaUtils.AlertResponseListener() {
                @Override
                public void onAction(String actionTrigger) {
                    if (actionTrigger.equals("OK")) {
                        finish();
                    }
                }
            });
            return;
        }
        // This dialog is a local variable, so onDestroy does not release it. Its dismissal also
        // runs this activity's onDismiss.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Please wait", true);
        progressDialog.setOnDismissListener(this);
        // The date sent here is not stored in mStringSelectedDate_yyyyMMdd, which already holds
        // today's date from onCreate.
        final String stringCurrentDate = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(System.currentTimeMillis()), "yyyy-MM-dd");
        new Thread() {
            @Override
            public void run() {
                try {
                    final JSONObject response;
                    HashMap<String, String> values = new HashMap<>();
                    values.put("_action_code", "GET_EMPS_CHECKLIST");
                    values.put("check_date", stringCurrentDate);

                    response = NorritiaServerConnector.postData(values, NorritiaSupervisorDriverChecklist.this);
                    if (response.getString("ERROR_CODE").equals("SUCCESS")) {
                        final JSONArray dataArray = response.getJSONArray("data");
                        if (dataArray.length() > 0) {
                            // The rendering is posted to the UI thread because setEmployeeList
                            // touches views and the request runs on this worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    setEmployeeList(dataArray);
                                }
                            });

                        } else {
                            closeWithMessage(R.string.no_employee_list);

                        }

                    } else {
                        closeWithMessage(R.string.sorry_try_later);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure on this path, including a missing key in the response, ends in
                    // the closing sorry_try_later alert.
                    closeWithMessage(R.string.sorry_try_later);
                } finally {

                    // Only a showing dialog of a live activity is dismissed, which keeps the
                    // dismiss from touching a window that is already gone.
                    if (progressDialog != null && progressDialog.isShowing() && !NorritiaSupervisorDriverChecklist.this.isDestroyed() && !NorritiaSupervisorDriverChecklist.this.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }.start();


    }

    /** Shows the message on the UI thread; its OK closes the activity. */
    private void closeWithMessage(final int messageId) {
        // The alert is posted to the UI thread because callers run on the worker thread of
        // getEmployeeListFromServer.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorDriverChecklist.this, getResources().getString(messageId), new NorritiaUtils.AlertResponseListener() {
                    @Override
                    public void onAction(String actionTrigger) {
                        if (actionTrigger.equals("OK")) {
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only the dialog from the latest date search is held in the field, so that is the one
        // released here.
        NorritiaUtils.getInstance().releaseDialog(progressDialog);
        super.onDestroy();
    }
}
