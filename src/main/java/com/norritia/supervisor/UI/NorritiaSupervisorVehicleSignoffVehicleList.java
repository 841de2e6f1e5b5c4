/*
 * Shows a school's vehicles for one day in a list, first from a JSON array passed in the launching
 * intent and later from the server when the user picks another date. onCreate reads the school and
 * JSON extras, fills the list through set_vehicleList for today, and wires up the date picker.
 * Picking a date stores it in mStringSelectedDate_yyyyMMdd and calls serverCallForVehicleDetails.
 * Its worker thread posts the request, saves the reply in serverResponse and dismisses a progress
 * dialog. onDismiss then reads that shared field and either rebuilds the list or shows an alert.
 * onResume repeats the fetch once when the static IS_LOAD_DATA flag is set.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.VehicleSignoffVehicleListAdapter;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to show list of vehicles of selected school.
 *
 */

public class NorritiaSupervisorVehicleSignoffVehicleList extends AppCompatActivity implements DialogInterface.OnDismissListener, NorritiaSynchListener {
    /**
     * Holds the date last chosen in the picker; calendarActivity starts it at the current time and
     * the dialog reopens on it each time.
     */
    Calendar myCalendar;
    /**
     * Selected day as yyyy-MM-dd text; it is sent as check_date and handed to the list adapter, so
     * it must be set before set_vehicleList runs.
     */
    private String mStringSelectedDate_yyyyMMdd;
    private String mStringSchoolName = "";
    private String mStringSchoolSeq;
    /**
     * Written by the worker thread in serverCallForVehicleDetails and read by onDismiss after the
     * progress dialog closes.
     */
    private JSONObject serverResponse;
    /**
     * Public and static, so other code can ask for a reload; onCreate resets it and onResume reads
     * it.
     */
    public static boolean IS_LOAD_DATA;
    private NorritiaDBManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norritia_supervisor_vehicle_signoff_vehicle_list);

        new NorritiaCrashReporter(this).registerCrashHandler();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView logo = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        logo.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NorritiaUtils.getInstance().addWelcomeMessage(this);

        db = new NorritiaDBManager(this);

        // The school seq and name come from the intent extras and are reused for the server
        // request and the adapter; the JSON extra is the initial vehicle list.
        mStringSchoolSeq = getIntent().getExtras().getString(getResources().getString(R.string.pass_school_seq));
        mStringSchoolName = getIntent().getExtras().getString("pass_school_name");
        String mStringJson = getIntent().getExtras().getString(getResources().getString(R.string.pass_json_array));

        JSONArray jsonArray;

        // A missing or malformed JSON extra leaves an empty array, so the list opens empty.
        try {
            jsonArray = new JSONArray(mStringJson);
        } catch (Exception e) {
            jsonArray = new JSONArray();
        }

        set_fontStyle();

        // Today's date in the form the server expects; set_vehicleList reads it for the header, so
        // it must be assigned before that call.
        mStringSelectedDate_yyyyMMdd = NorritiaUtils
                .getInstance()
                .getDateFromTimeStamp(
                        String.valueOf(System
                                .currentTimeMillis()), "yyyy-MM-dd");
        set_vehicleList(jsonArray);

        calendarActivity();

        // Reset after setup so that a flag set earlier does not make the following onResume
        // refetch the list just shown from the intent.
        IS_LOAD_DATA = false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * To set font style to the UI components.
     */
    private void set_fontStyle() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");

        TextView textViewHeadingOne = (TextView) findViewById(R.id.textView_headingOne);
        TextView textViewDate = (TextView) findViewById(R.id.textView_date);
        TextView textViewSchoolList = (TextView) findViewById(R.id.textView_schoolList);

        textViewHeadingOne.setTypeface(typeface);
        textViewDate.setTypeface(typeface);
        textViewSchoolList.setTypeface(typeface);

        // Uses the clock directly rather than the selected-date field, which is still unset when
        // onCreate calls this; set_vehicleList overwrites this text right after.
        long currentTime = System.currentTimeMillis();

        textViewDate.setText(NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(currentTime), "MMMM dd, yyyy EEEE"));
        textViewSchoolList.setText(mStringSchoolName);
    }

    /**
     * To set the data to ListView.
     */
    private void set_vehicleList(JSONArray jsonArray) {
        TextView textViewDate = (TextView) findViewById(R.id.textView_date);
        // Converts yyyy-MM-dd to the long form with month and weekday names, so after a date pick
        // the header follows the chosen day.
        textViewDate.setText(NorritiaUtils.getInstance().changeDateFormat(mStringSelectedDate_yyyyMMdd, "yyyy-MM-dd", "MMMM dd, yyyy EEEE"));

        // Rows are sized from the array length before parsing. A missing field takes the server's
        // placeholder ("notchecked" for status, "-" for the sign-off fields), so parsing continues.
        String[][] mStringArray = new String[jsonArray.length()][7];

        int i = 0;
        try {
            while (i < jsonArray.length()) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Column order 0 to 6 is seq, registration, status, date, remarks, name, id, as
                // the adapter receives it; optString without a default gives an empty string for a
                // missing seq or registration.
                mStringArray[i][0] = jsonObject.optString("vehicle_seq");
                mStringArray[i][1] = jsonObject.optString("registration_number");
                mStringArray[i][2] = jsonObject.optString("status", "notchecked");
                mStringArray[i][3] = jsonObject.optString("sign_off_date", "-");
                mStringArray[i][4] = jsonObject.optString("sign_off_remarks", "-");
                mStringArray[i][5] = jsonObject.optString("sign_off_name", "-");
                mStringArray[i][6] = jsonObject.optString("sign_off_id", "-");
                i++;
            }
        } catch (Exception e) {

        }


        ListView listView = (ListView) findViewById(R.id.listView_vehicleList);
        // A new adapter replaces the old one on every call, so the list shows only the latest
        // array.
        listView.setAdapter(new VehicleSignoffVehicleListAdapter(this, mStringArray, mStringSchoolName, mStringSchoolSeq, mStringSelectedDate_yyyyMMdd));

    }


    private void calendarActivity() {
        LinearLayout linearLayoutCalender = (LinearLayout) findViewById(R.id.linearLayout_calendar);

        myCalendar = new GregorianCalendar();

        // Calendar months are zero-based, like the picker's monthOfYear, so the value is stored
        // unchanged; choosing March gives 2.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Converts the picked day to milliseconds and back to yyyy-MM-dd text; the time of
                // day kept in myCalendar does not change the formatted day.
                mStringSelectedDate_yyyyMMdd = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "yyyy-MM-dd");

                // Every confirmed pick triggers a fetch, even for the day already shown.
                serverCallForVehicleDetails();
            }
        };

        linearLayoutCalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(NorritiaSupervisorVehicleSignoffVehicleList.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                // Caps the picker at the current moment so that future days cannot be chosen.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });
    }

    /**
     * To get the vehicle details from the server and set data to ListView.
     */
    private void serverCallForVehicleDetails() {
        // Without a connection nothing is posted and the list keeps its current contents.
        if (NorritiaServerConnector.isNetworkConnected(this)) {
            final ProgressDialog progressDialog = ProgressDialog.show(
                    NorritiaSupervisorVehicleSignoffVehicleList.this,
                    "Loading...", "Please wait", true);
            // The dismissal is the hand-off back to the activity: onDismiss processes
            // serverResponse once the thread closes the dialog.
            progressDialog.setOnDismissListener(this);
            // postData returns null on a failed post, so serverResponse is then null and
            // onDismiss shows the retry message.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Request parameters are the action code, the selected day and the school
                        // seq; the date is read when the thread runs, just after the pick.
                        HashMap<String, String> mQueryArgList = new HashMap<String, String>();
                        mQueryArgList.put("_action_code", "GET_CHECKLIST_AUDIT");
                        mQueryArgList.put("check_date", mStringSelectedDate_yyyyMMdd);
                        mQueryArgList.put("school_seq", mStringSchoolSeq);
                        serverResponse = NorritiaServerConnector.postData(mQueryArgList,
                                NorritiaSupervisorVehicleSignoffVehicleList.this);
                    } catch (Exception e) {
                    } finally {
                        // Dismissal is skipped while the activity is finishing or destroyed, so
                        // onDismiss does not run and no alert appears on a closing screen.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            if (isDestroyed() || isFinishing()) {
                                // Do nothing
                            } else {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }
            };
            thread.start();
        } else {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.no_internet_employee_checklist));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A missing ERROR_CODE or data key throws and ends in the catch, giving the same retry
        // message as a non-SUCCESS code.
        try {
            String responseCode = serverResponse.getString("ERROR_CODE");
            if (responseCode.equals("SUCCESS")) {
                JSONArray jsonArray = serverResponse.getJSONArray("data");
                // An empty array only raises an alert; set_vehicleList is not called, so the list
                // and the header keep the previously shown day.
                if (jsonArray.length() == 0) {
                    NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.no_vehicle));
                } else {
                    set_vehicleList(jsonArray);
                }
            } else {
                NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.sorry_try_later));
            }
        } catch (Exception e) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.sorry_try_later));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before the call, so each time it is set causes one reload.
        if (IS_LOAD_DATA) {
            IS_LOAD_DATA = false;
            serverCallForVehicleDetails();
        }
    }

    /**
     * Responses are not used here; only handleError reacts.
     */
    @Override
    public void handleResponse(Object response, String responseSource) {
    }

    @Override
    public void handleError(String errorCode, String responseSource) {
        // Only the "some_error" code produces an alert; other codes are ignored.
        if (errorCode.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        }
    }
}
