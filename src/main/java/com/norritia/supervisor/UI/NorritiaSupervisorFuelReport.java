/*
 * Shows today's fuel-filling report for the logged-in employee. onCreate sets up the toolbar,
 * reads the employee id stored under emp_id_logedin through NorritiaDBManager and asks it for
 * today's filling details. The outcome comes back through the NorritiaSynchListener callbacks:
 * handleResponse binds the returned rows to a list adapter, and handleError turns error codes into
 * messages, closing the screen when there is nothing to show.
 */
package com.norritia.supervisor.UI;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaFuelReportAdpater;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaSynchListener;

public class NorritiaSupervisorFuelReport extends AppCompatActivity implements NorritiaSynchListener {

    /**
     * Key of the stored property holding the logged-in employee's id.
     */
    private static final String EMP_ID_LOGEDIN = "emp_id_logedin";

    /**
     * Rows from the latest response, one String array per row, as built by NorritiaDBManager.
     */
    private String[][] stringFuelReport = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.norritia_supervisor_fuel_report);

        new NorritiaCrashReporter(this).registerCrashHandler();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView imageView = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        imageView.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NorritiaUtils.getInstance().addWelcomeMessage(this);

        // Load today's filling details for the logged-in employee; result arrives in handleResponse.
        NorritiaDBManager dbManager = new NorritiaDBManager(NorritiaSupervisorFuelReport.this);
        // The id is passed on as read; no check is made for a missing value here.
        String empId = dbManager.getProperty(EMP_ID_LOGEDIN);

        dbManager.getFillingDetailsForToday(empId);

        TextView textViewFooter = (TextView) findViewById(R.id.textView_footer);
        TextView textViewHeading = (TextView) findViewById(R.id.textView_heading);

        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        textViewFooter.setTypeface(typeface);
        textViewHeading.setTypeface(typeface);



    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    public void handleResponse(Object response, String action){
        // Only the getFillingDetailsForToday action is handled; other actions are ignored.
        if(action.equals("getFillingDetailsForToday")) {

            ListView listViewFuelReport = (ListView) findViewById(R.id.id_fuel_report_list);
            stringFuelReport = (String[][]) response;

            NorritiaFuelReportAdpater norritiaFuelReportAdpater =
                    new NorritiaFuelReportAdpater(this,stringFuelReport);

            // Set Adapter.
            listViewFuelReport.setAdapter(norritiaFuelReportAdpater);

            // The adapter is set even for zero rows; in that case the no_report message closes the
            // screen.
            if(stringFuelReport.length==0){
                NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this, getResources().getString(R.string.no_report));
            }

        }
    }

    @Override
    public void handleError(String er, String action){
        // some_error is checked before the action, so it shows a message for any action without
        // closing the screen.
        if (er.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, this.getString(R.string.some_error));
        } else if (action.equals("getFillingDetailsForToday")) {
            // NO_DATA_FOUND and MISSING_INPUT close the screen after their message, no_internet
            // only shows one, and other codes are ignored.
            if (er.equals("NO_DATA_FOUND")) {
                NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this, getResources().getString(R.string.no_report));
            } else if (er.equals("MISSING_INPUT")) {
                NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this, getResources().getString(R.string.some_error));
            }else if (er.equals("no_internet")){
                NorritiaUtils.getInstance().alertDialogForMessage(this, this.getString(R.string.incident_internet_error));
            }
        }

    }



}
