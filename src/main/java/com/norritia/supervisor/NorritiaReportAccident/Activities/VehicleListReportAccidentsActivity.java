/*
 * Shows the vehicles of one site, each with its registration and driver, as the start of the
 * accident-report flow. onCreate reads the site name, site id and user id from the intent extras,
 * then either reuses a vehicle list cached in the AppCommon singleton or fetches the list from the
 * server. The fetch runs on a background thread that stores the reply in jsonResponse and then
 * dismisses a progress dialog. The dialog's dismiss listener parses that field, caches the rows
 * and fills the list, or shows the no-vehicle message. The cache is cleared in onDestroy.
 */
package com.norritia.supervisor.NorritiaReportAccident.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaReportAccident.Adapters.VehicleListReportAccidentAdapter;
import com.norritia.supervisor.NorritiaReportAccident.Utils.AppCommon;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleListReportAccidentsActivity extends AppCompatActivity implements NorritiaSynchListener {

    private ListView vehicleListView;
    private Typeface typeface_bold;
    /**
     * Set from the intent extras and left null when the activity is started without extras.
     */
    private String schoolName = null, schoolId = null, user_id = null;

    /**
     * Hand-off slot between the network thread, which writes it before dismissing the dialog, and
     * the dismiss listener, which reads it afterwards.
     */
    private JSONObject jsonResponse = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list_report_accidents);

        /**Exception Handling*/
        NorritiaCrashReporter crashReporter = new NorritiaCrashReporter(this);
        crashReporter.registerCrashHandler();

        Toolbar toolbar =(Toolbar)findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView imageView =(ImageView)findViewById(R.id.toolbar_without_name_logo);
        imageView.setImageResource(R.drawable.logo_black_text);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NorritiaUtils.getInstance().addWelcomeMessage(this);

        TextView textViewVerhicleHeading = (TextView)findViewById(R.id.textView_headingOne_report_accident);
        // Kept in a field because noVehicleAllocated applies the same bold font to the empty-list
        // message.
        typeface_bold = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        textViewVerhicleHeading.setTypeface(typeface_bold);
        vehicleListView = (ListView)findViewById(R.id.list_view_driver_report_accident);

        if(getIntent().getExtras() != null){
            schoolName = getIntent().getExtras().getString("school_name");
            schoolId = getIntent().getExtras().getString("school_seq");
            user_id = getIntent().getExtras().getString("user_id");
        }

        // The cache is used only when it holds at least one row; a null or empty array triggers a
        // server fetch.
        if(AppCommon.getTheInstance(this).getVehicleList() != null && AppCommon.getTheInstance(this).getVehicleList().length > 0) {
            VehicleListReportAccidentAdapter vehicleListAdapter = new VehicleListReportAccidentAdapter(this, AppCommon.getTheInstance(this).getVehicleList(), schoolId, schoolName,user_id);
            vehicleListView.setAdapter(vehicleListAdapter);
        }else {
            // Uses the site id read above, which stays null when the activity has no extras.
            getVehicleList(schoolId);
        }

    }
    /**
     * Posts a GET_SITE_VEHICLES request for the given site and shows the result. The dismissal of
     * the progress dialog is the signal that the request has ended, whether or not it succeeded.
     */
    private void getVehicleList(final String selectedSchoolId){

            if(NorritiaServerConnector.isNetworkConnected(this)) {
                // Indeterminate dialog shown before the thread starts, so its dismiss listener is
                // in place before any dismissal can happen.
                final ProgressDialog progressDialog = ProgressDialog.show(VehicleListReportAccidentsActivity.this, null, "Please wait!", true);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        try {
                            // A null response shows the generic error; any code other than
                            // SUCCESS falls to the no-vehicle message below; a missing key throws
                            // JSONException and shows the generic error.
                            if(jsonResponse == null){
                                NorritiaUtils.getInstance().alertDialogForMessage(VehicleListReportAccidentsActivity.this, getString(R.string.some_error));
                            }
                            else if(jsonResponse.getString("ERROR_CODE").equals("SUCCESS")){

                                JSONObject jsonObject;
                                // Each row holds four strings in this order: vehicle_seq,
                                // registration_number, driver_id, driver_name; three entries in
                                // data give a 3x4 array.
                                String vehicleListArray[][];
                                JSONArray jsonArray = jsonResponse.getJSONArray("data");
                                vehicleListArray = new String[jsonArray.length()][4];

                                for(int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    vehicleListArray[i][0] = jsonObject.getString("vehicle_seq");
                                    vehicleListArray[i][1] = jsonObject.getString("registration_number");
                                    vehicleListArray[i][2] = jsonObject.getString("driver_id");
                                    vehicleListArray[i][3] = jsonObject.getString("driver_name");
                                }
                                // Cached so that a later onCreate can skip the request while the
                                // cache is still set.
                                AppCommon.getTheInstance(VehicleListReportAccidentsActivity.this).setVehicleList(vehicleListArray);
                                // Cleared so a later dismissal cannot parse this reply again.
                                jsonResponse = null;

                                // A SUCCESS reply with an empty data array shows only the
                                // no-vehicle view, without the alert that a non-SUCCESS code adds.
                                if(vehicleListArray.length > 0) {

                                    // Uses the site id passed into this method, but the site name
                                    // and user id from the fields.
                                    VehicleListReportAccidentAdapter vehicleListAdapter = new VehicleListReportAccidentAdapter(VehicleListReportAccidentsActivity.this, vehicleListArray, selectedSchoolId, schoolName, user_id);
                                    vehicleListView.setAdapter(vehicleListAdapter);

                                }else{
                                    noVehicleAllocated();
                                }
                            }
                            else {
                                NorritiaUtils.getInstance().alertDialogForMessage(VehicleListReportAccidentsActivity.this,getResources().getString(R.string.no_vehicle_allotted));
                                noVehicleAllocated();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            NorritiaUtils.getInstance().alertDialogForMessage(VehicleListReportAccidentsActivity.this, getString(R.string.some_error));
                        }
                    }
                });
                Thread networkThread = new Thread() {

                    @Override
                    public void run() {
                        try {
                            HashMap<String, String> values = new HashMap<>();

                            // Request body: the action code selects the server operation and
                            // site_seq names the site whose vehicles are returned.
                            values.put("_action_code", "GET_SITE_VEHICLES");
                            values.put("site_seq",selectedSchoolId);

                            // If postData throws, jsonResponse keeps its earlier value, which is
                            // null on a first fetch, so the listener shows the generic error.
                            jsonResponse = NorritiaServerConnector.postData(values, VehicleListReportAccidentsActivity.this);
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            // Dismisses only while the activity is alive; if this is skipped, the
                            // dismiss listener does not run and nothing is parsed.
                            if (progressDialog != null && progressDialog.isShowing() && !isDestroyed() && !isFinishing())
                                progressDialog.dismiss();
                        }
                    }
                };
                networkThread.start();


            }else {
                // When offline only an alert is shown; the list stays empty and no retry is
                // scheduled.
                NorritiaUtils.getInstance().alertDialogForMessage(VehicleListReportAccidentsActivity.this, getResources().getString(R.string.no_internet_employee_checklist));
            }
    }

    /**
     * Swaps the list and its heading for the message that no vehicle is allotted.
     */
    private void noVehicleAllocated(){
        vehicleListView.setVisibility(View.GONE);
        TextView textView = (TextView)findViewById(R.id.textView_headingOne_report_accident);
        textView.setVisibility(View.GONE);
        TextView textViewVehicleList = (TextView)findViewById(R.id.textView_no_vehicle_report_accident_veh_list);
        textViewVehicleList.setVisibility(View.VISIBLE);
        textViewVehicleList.setTypeface(typeface_bold);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow behaves like the system back button.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Clears the cached vehicle list when the activity is destroyed, so the next launch
        // refetches it; the report list of the history screen below stays in place.
        AppCommon.getTheInstance(this).setVehicleList(null);
        super.onDestroy();
    }

    @Override
    public void handleResponse(Object response, String tag) {

    }

    @Override
    public void handleError(String tag, String errorCode) {
        // Only the "some_error" tag produces an alert; any other tag is ignored.
        if(tag.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        }
    }
}
