/*
 * Shows the vehicles of one school with their checklist status for a chosen date. The school id
 * comes from a stored property and the school name from the launching intent, and the selected
 * date starts as today in yyyy-MM-dd form. For today, load_todaysData asks the local database for
 * the school's vehicles, and handleResponse fills the list with an empty commit list. For a past
 * date picked in the date dialog, serverCall posts a GET_CHECKLIST_AUDIT request on a worker
 * thread, and onDismiss turns the returned data array into list rows. Both paths end in a
 * NorritiaCheckListHomeAdapter built from a String[][] of vehicles, the school name and the
 * selected date.
 */
package com.norritia.supervisor.UI;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaCheckListHomeAdapter;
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
import org.json.JSONObject;

public class NorritiaSupervisorCheckListHome extends AppCompatActivity implements NorritiaSynchListener, DialogInterface.OnDismissListener {
    private ListView listView_vehicleList;
    private NorritiaDBManager db;
    /**
     * school_name stays empty when the intent has no extras, and the heading then reads only its
     * fixed prefix.
     */
    private String school_name="",school_id ="";
    private JSONObject serverResponse;
    /**
     * Last vehicle table received in handleResponse for action getAllVehicleForSchool.
     */
    private String string_vehicleList[][] = null;
    /**
     * Holds the last date picked in the dialog; the picker opens on its year, month and day, so it
     * reopens on the previous choice.
     */
    Calendar myCalendar;
    /**
     * Selected date as yyyy-MM-dd. It decides between the local path and the server path, is sent
     * as check_date, and is passed to the adapter.
     */
    private String mStringSelectedDate_yyyyMMdd;
    private static final String CHECKLIST_LAST_VEHICLE_ID = "checklist_last_vehicle_id";
    private static final String EMP_ID_LOGEDIN = "emp_id_logedin";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norritia_supervisor_check_list_home);
        NorritiaCrashReporter reporter = new NorritiaCrashReporter(this);
        reporter.registerCrashHandler();
        //Customized Tool bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView logoImageView = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        logoImageView.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NorritiaUtils.getInstance().addWelcomeMessage(this);
        //Customized Tool bar ended
        db = new NorritiaDBManager(this);
        // The school id is read from the property stored under CHECKLIST_LAST_VEHICLE_ID;
        // serverCall reads the same key again for school_seq.
        school_id = db.getProperty(CHECKLIST_LAST_VEHICLE_ID);

        if(getIntent().getExtras()!=null)
            school_name =getIntent().getExtras().getString("school_name");

        Typeface tp = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        TextView headingOneView = (TextView)findViewById(R.id.textView_headingOne);
        TextView headingTwoView = (TextView)findViewById(R.id.textView_headingTwo);
        TextView website = (TextView)findViewById(R.id.loginWebsiteTextView);

        headingOneView.setTypeface(tp);
        headingTwoView.setTypeface(tp);
        website.setTypeface(tp);
        long currentTimeStamp = System.currentTimeMillis();
        headingOneView.setText("Vehicle List For " +school_name);
        // Starting on today's date makes the first onResume take the local path.
        mStringSelectedDate_yyyyMMdd = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(currentTimeStamp), "yyyy-MM-dd");
        set_calendarActivity();
    }

    /**
     * Wires the calendar layout to open a date picker. Choosing a date updates myCalendar and the
     * selected date, then loads either local data or server data.
     */
    private void set_calendarActivity() {
        LinearLayout calendarView = (LinearLayout)findViewById(R.id.linearLayout_calendar);
        myCalendar = new GregorianCalendar();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only year, month and day are set; the time of day stays as it was when
                // myCalendar was created, which does not change the yyyy-MM-dd string.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                mStringSelectedDate_yyyyMMdd =NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "yyyy-MM-dd");
                String strCurrentDate = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(System.currentTimeMillis()), "yyyy-MM-dd");
                // For example, picking today gives equal strings and reloads from the local
                // database, while picking the day before gives different strings and calls the
                // server.
                if(strCurrentDate.equals(mStringSelectedDate_yyyyMMdd))
                    load_todaysData();
                else
                    serverCall();
            }
        };
        calendarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(NorritiaSupervisorCheckListHome.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // Future dates cannot be picked, so any date other than today lies in the past.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });
    }

    private void serverCall() {
        // Without a network no request is made and a checklist-specific message is shown instead.
        final boolean internetConnected = NorritiaServerConnector.isNetworkConnected(this);

        if (internetConnected) {
            // Declared final so the worker thread can dismiss it; that dismissal fires onDismiss,
            // which reads the serverResponse written just before.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "Loading...", "Please wait", true);
            progressDialog.setOnDismissListener(this);
            Thread LoginThread = new Thread() {
                public void run() {
                    try {
                        HashMap<String, String> postData = new HashMap<String, String>();
                        postData.put("_action_code", "GET_CHECKLIST_AUDIT");
                        postData.put("check_date", mStringSelectedDate_yyyyMMdd);
                        // Reads the school id again from the property store rather than using the
                        // school_id field.
                        postData.put("school_seq", db.getProperty(CHECKLIST_LAST_VEHICLE_ID));

                        serverResponse = NorritiaServerConnector.postData(postData, NorritiaSupervisorCheckListHome.this);

                    } catch (Exception e) {

                    } finally {
                        // Dismisses only if the dialog is still showing and the activity is alive;
                        // if this is skipped, onDismiss never runs for this request.
                        if (progressDialog != null)
                            if (progressDialog.isShowing())
                                if (!NorritiaSupervisorCheckListHome.this.isDestroyed())
                                    if (!NorritiaSupervisorCheckListHome.this.isFinishing()) {
                                        progressDialog.dismiss();
                                    }
                    }
                }
            };
            LoginThread.start();

        } else {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.no_internet_employee_checklist));

        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        String strCurrentDate = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(System.currentTimeMillis()), "yyyy-MM-dd");
        // A fresh database manager is created on each resume.
        db = new NorritiaDBManager(this);

        // After a past date has been chosen, returning to this screen does not reload, so the
        // server list stays on show.
        if (strCurrentDate.equals(mStringSelectedDate_yyyyMMdd))
            load_todaysData();
    }

    private void load_todaysData() {
        TextView headingTwoView = (TextView) findViewById(R.id.textView_headingTwo);
        headingTwoView.setText(NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(System.currentTimeMillis()), "MMMM dd, yyyy EEEE"));
        listView_vehicleList = (ListView) findViewById(R.id.listView_vehicleList);
        // Requests the vehicles by school id. The list is filled in handleResponse under action
        // getAllVehicleForSchool, which is why listView_vehicleList is bound just above.
        db.getAllVehicleForSchool(school_id);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            // If the post threw, serverResponse may still be null; the resulting
            // NullPointerException lands in the catch and shows the same try-later message as a
            // non-SUCCESS reply.
            if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                JSONArray dataArray = serverResponse.getJSONArray("data");
                // An empty data array shows a no-vehicle message and leaves the current list as it
                // is.
                if (dataArray.length() == 0)
                    NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.no_vehicle));
                else
                    loadListViewForJsonData(dataArray);
            } else
                NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.sorry_try_later));
        } catch (Exception e) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.sorry_try_later));
        }
    }

    private void loadListViewForJsonData(JSONArray dataArray) {
        TextView headingTwoView = (TextView) findViewById(R.id.textView_headingTwo);
        // The heading shows the selected date reformatted from yyyy-MM-dd into month name, day,
        // year and weekday.
        headingTwoView.setText(NorritiaUtils.getInstance().changeDateFormat(mStringSelectedDate_yyyyMMdd, "yyyy-MM-dd", "MMMM dd, yyyy EEEE"));


        // Each row has six cells, but only indexes 0 to 4 are filled: vehicle_seq,
        // registration_number, status, driver_name and care_name. Index 5 stays null. If a key is
        // missing, that row keeps the cells filled before it, the rest stay null, and the loop
        // goes on to the next row.
        String stringVehicleLIst[][] = new String[dataArray.length()][6];
        for (int i = 0; i < dataArray.length(); i++) {
            try {
                JSONObject jsonObject = dataArray.getJSONObject(i);
                stringVehicleLIst[i][0] = jsonObject.getString("vehicle_seq");
                stringVehicleLIst[i][1] = jsonObject.getString("registration_number");
                stringVehicleLIst[i][2] = jsonObject.getString("status");
                stringVehicleLIst[i][3] = jsonObject.getString("driver_name");
                stringVehicleLIst[i][4] = jsonObject.getString("care_name");

            } catch (Exception e) {

            }
        }
        listView_vehicleList = (ListView) findViewById(R.id.listView_vehicleList);
        // Server rows come with an empty commit list.
        NorritiaCheckListHomeAdapter obj = new NorritiaCheckListHomeAdapter(NorritiaSupervisorCheckListHome.this, stringVehicleLIst, new ArrayList<String>(), school_name, mStringSelectedDate_yyyyMMdd);
        listView_vehicleList.setAdapter(obj);
    }

    @Override
    public void handleResponse(Object result, String action) {
        if (action.equals("getAllVehicleForSchool")) {
            // The result is cast to String[][] without a type check. A zero-length table shows the
            // no-vehicles alert and leaves the adapter as it was.
            this.string_vehicleList = (String[][]) result;

            if(string_vehicleList.length>0) {
                ArrayList<String> commitList = new ArrayList<>();
                NorritiaCheckListHomeAdapter obj = new NorritiaCheckListHomeAdapter(NorritiaSupervisorCheckListHome.this, string_vehicleList, commitList, school_name, mStringSelectedDate_yyyyMMdd);
                listView_vehicleList.setAdapter(obj);
            }
            else
            {
                NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorCheckListHome.this, "No vehicles has been assigned for this school");
            }
        }
    }

    @Override
    public void handleError(String errorMessage, String action) {

        // no_internet uses the alert variant named for closing the activity, and some_error shows
        // the generic message. Any other message is handled only for getAllVehicleForSchool, where
        // NO_DATA_FOUND gives the same no-vehicles text as an empty result and anything else gives
        // the generic message.
        if (errorMessage.equals("no_internet"))
            NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this, getString(R.string.incident_internet_error));
        else if (errorMessage.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        } else {
            if (action.equals("getAllVehicleForSchool")) {
                if(errorMessage.equals("NO_DATA_FOUND")) {
                    NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorCheckListHome.this, "No vehicles has been assigned for this school");
                 }
                else
                    NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
            }
        }

    }

}
