/*
 * Lists the employees of one site so a supervisor can pick one and apply leave for them. onCreate
 * reads the site id and name from the intent and asks NorritiaDBManager for the list. The result
 * comes back through handleResponse as rows of three strings, which become EmployeeDetailsObject
 * items in an EmployeeListAdapter. The adapter reports a tap through employeeSelected. That method
 * posts GET_EMP_LEAVE_STATUS on a worker thread and stores the reply in serverResponse, then
 * dismisses a progress dialog. The dialog's dismiss listener reads the reply on the UI thread and
 * opens ApplyLeaveActivity with that employee's leave figures. Missing input, an empty list or any
 * reported error ends in a dialog through closeActivity.
 */
package com.norritia.supervisor.NorritiaLeaveTracker.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaLeaveTracker.DataObjects.EmployeeDetailsObject;
import com.norritia.supervisor.NorritiaLeaveTracker.adapters.EmployeeListAdapter;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Displays the given site's employee list for leave
 */
public class EmployeeListActivity extends AppCompatActivity implements NorritiaSynchListener, EmployeeListAdapter.EmpSelectedListenerLeaves, View.OnClickListener {

    /**
     * Filled from the intent extras in onCreate and passed unchanged to the adapter and to every
     * screen started from here; either may become null when the extra is absent.
     */
    private String strSiteId = "";
    private String strSiteName = "";

    private NorritiaDBManager dbManager = null;
    /**
     * Shared between threads: the request thread writes it just before dismissing the progress
     * dialog, and the dismiss listener reads it afterwards on the UI thread.
     */
    private JSONObject serverResponse = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_list);
        //Registering Crash handler
        NorritiaCrashReporter norritiaCrashReporter = new NorritiaCrashReporter(this);
        norritiaCrashReporter.registerCrashHandler();

        //Toolbar setup.
        Toolbar myToolsbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        myToolsbar.setTitle("");
        myToolsbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ((ImageView) findViewById(R.id.toolbar_without_name_logo)).setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(myToolsbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NorritiaUtils.getInstance().addWelcomeMessage(this);
        TextView textView_schoolName = (TextView) findViewById(R.id.textView_schoolName);

        ((TextView) findViewById(R.id.text_view_view_applied_leaves)).setOnClickListener(this);

        //DB Manager
        dbManager = new NorritiaDBManager(this);

        // Both a bundle and a non-empty site id are needed; without them the screen shows the
        // retry message and closes instead of loading anything.
        if(getIntent().getExtras()!=null) {
            strSiteId = getIntent().getExtras().getString("site_id");
            strSiteName  = getIntent().getExtras().getString("site_name");

            if(strSiteName!=null && strSiteName.length()>0)
                textView_schoolName.setText(strSiteName);

            if(strSiteId!=null && strSiteId.length()>0){
                // A failure of this lookup arrives through handleError, which also closes the
                // screen.
                dbManager.getEmployeeListForLeave(strSiteId); // calls back the EmployeeListActivity if success
            }
            else{
                closeActivity(getString(R.string.sorry_try_later));
            }
        }
        else{
            closeActivity(getString(R.string.sorry_try_later));
        }
    }

    private void closeActivity(String errorMsg){
        NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this, errorMsg);
    }

    /**
     * Each row must have at least three columns, passed in order to EmployeeDetailsObject; a
     * shorter row throws an index exception. A null or zero-length array closes the screen with a
     * message.
     */
    private void populateEmplyeeList(String[][] empDetails ) {
        if (empDetails != null && empDetails.length > 0) {
            //call the adapter to populate
            ArrayList<EmployeeDetailsObject> allEmpList = new ArrayList<EmployeeDetailsObject>();

            for(int i =0; i<empDetails.length; i++ ){
                allEmpList.add(new EmployeeDetailsObject(empDetails[i][0], empDetails[i][1], empDetails[i][2]));
            }

            if(allEmpList.size()>0) {
                ListView empListView = (ListView) findViewById(R.id.list_view_emp_list_leave_tracker);
                // The activity is passed both as context and as the EmpSelectedListenerLeaves
                // listener, so row taps come back to employeeSelected.
                EmployeeListAdapter currentAdapter = new EmployeeListAdapter(this, this, allEmpList, strSiteName, strSiteId);
                empListView.setAdapter(currentAdapter);
            }

        } else {
            closeActivity("No employee's found for this site");
        }
    }

    /** Callback method implemented for adapter, Invoked when an employee is clicked.
     * @param emp_name String value of employee name
     * @param emp_id String value of employee id
     * @param emp_id_org String value of employee id org
     * **/
    @Override
    public void employeeSelected(final String emp_name, final String emp_id, final String emp_id_org) {



        // checking network Connection
        if (!NorritiaServerConnector.isNetworkConnected(this)) {
            // No request is made while offline; the user stays on the list.
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.no_internet_employee_checklist));

        } else {

            // get data from server for employee's selected
            final ProgressDialog pDialog = ProgressDialog.show(this, null, "Please wait!", true);
            // On dismiss the progress dialog, open the apply leave screen with the employee's leave balance
            // depends on the status of the service  call
            // If error while fetching the employee JSON is displayed by showing in alert dialog
            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        // Navigation happens only when a reply exists and its ERROR_CODE is
                        // "SUCCESS". A reply without ERROR_CODE or without a "data" array throws
                        // JSONException, and the catch below shows the same error alert.
                        if(serverResponse!=null && serverResponse.getString("ERROR_CODE").equals("SUCCESS") ){

                            // Extract data from the json object
                            JSONArray dataArray = serverResponse.getJSONArray("data");
                            String totalPaidLeave = "";
                            String paidLeaveUsed = "";
                            String totalSickLeave = "";
                            String sickLeaveUsed = "";

                            JSONObject singleDataObject = null;
                            String selEmpId = "";

                            // The request returns every employee of the site, so the reply is
                            // scanned for the first record whose emp_id equals the tapped one. If
                            // no record matches, all four figures stay empty strings and the next
                            // screen still opens. Keys missing from the matching record become
                            // "-".
                            for( int i=0; i<dataArray.length(); i++  ){
                                singleDataObject = dataArray.getJSONObject(i);

                                selEmpId = getStringFromJSONObject(singleDataObject, "emp_id");
                                if(selEmpId.equals(emp_id)){
                                    totalPaidLeave = getStringFromJSONObject(singleDataObject, "tot_paid");
                                    paidLeaveUsed = getStringFromJSONObject(singleDataObject, "paid_used");

                                    totalSickLeave = getStringFromJSONObject(singleDataObject, "tot_sick");
                                    sickLeaveUsed = getStringFromJSONObject(singleDataObject, "sick_used");

                                    break;
                                }
                            }
                            // Server "paid" values are sent under the "privilege" keys. Totals go
                            // in "available_*" and used amounts in "availed_*", the same names
                            // ViewLeaveReportActivity reads.
                            Intent intentEmpDetailsScreen = new Intent(EmployeeListActivity.this,ApplyLeaveActivity.class);
                            intentEmpDetailsScreen.putExtra("site_id", strSiteId);
                            intentEmpDetailsScreen.putExtra("site_name", strSiteName);
                            intentEmpDetailsScreen.putExtra("selected_emp_id_org", emp_id_org);
                            intentEmpDetailsScreen.putExtra("selected_emp_id", emp_id);
                            intentEmpDetailsScreen.putExtra("selected_emp_name", emp_name);
                            intentEmpDetailsScreen.putExtra("available_privilege", totalPaidLeave);
                            intentEmpDetailsScreen.putExtra("available_sick", totalSickLeave);
                            intentEmpDetailsScreen.putExtra("availed_privilege", paidLeaveUsed);
                            intentEmpDetailsScreen.putExtra("availed_sick",sickLeaveUsed);
                            EmployeeListActivity.this.startActivity(intentEmpDetailsScreen);

                        }else{
                            NorritiaUtils.getInstance().alertDialogForMessage(EmployeeListActivity.this, getString(R.string.some_error));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        NorritiaUtils.getInstance().alertDialogForMessage(EmployeeListActivity.this, getString(R.string.some_error));
                    }
                }
            });

            Thread postRequestThread = new Thread() {
                public void run() {
                    try {
                        // Parameters for get employee leave status
                        HashMap<String, String> postDataParams = new HashMap<String, String>();
                        // Only the site id is sent; picking out the selected employee is left to
                        // the dismiss listener.
                        postDataParams.put("site_seq", strSiteId);
                        postDataParams.put("_action_code", "GET_EMP_LEAVE_STATUS");

                        //Making the service call
                        serverResponse = null;
                        // serverResponse is cleared on the line above, so a throwing postData
                        // leaves it null. The listener then shows an error instead of reusing the
                        // previous tap's reply.
                        serverResponse = NorritiaServerConnector.postData(postDataParams, EmployeeListActivity.this);

                    } catch (Exception ex) { // catching the exception if raised by service call while fetching leave status
                        ex.printStackTrace();

                    } finally { // Closing the progress dialog. The next screen will open up
                        // Dismissing the dialog fires the listener that does the navigation. When
                        // the activity is finishing or destroyed the dialog is left alone, so no
                        // next screen is started.
                        if (pDialog != null && pDialog.isShowing() && !isDestroyed() && !isFinishing())
                            pDialog.dismiss();
                    }
                }
            };
            postRequestThread.start();
        }
    }

    /**
     * Returns "-" when the key is absent, and also when getString throws, because the default is
     * kept.
     */
    private String getStringFromJSONObject(JSONObject singleDataObject, String parameter) {
        String valueObt = "-";
        if(singleDataObject.has(parameter)){
            try {
                valueObt = singleDataObject.getString(parameter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return valueObt;
    }

    @Override
    public void handleResponse(Object result, String serviceType){
        // Only the employee-list lookup is handled; results for any other service type are
        // ignored.
        if(serviceType.equals("getEmployeeListForLeave")){
            populateEmplyeeList((String[][])result);
        }

    }

    @Override
    public void handleError(String errorType, String serviceType) {
        // The error type is checked before the service type, so "some_error" and "no_internet"
        // close the screen whatever call failed. Any other error type closes it only for the
        // employee-list lookup.
        if (errorType.equals("some_error")) {
            closeActivity("Unable to fetch employee list!\nPlease try later.");
        } else if (errorType.equals("no_internet")) {
            closeActivity(getString(R.string.no_internet_employee_checklist));
        } else if(serviceType.equals("getEmployeeListForLeave")){
            closeActivity("Unable to fetch employee list!\nPlease try later.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button; the event is still passed to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Opens the applied-leave list for the same site, passing on the site id and name received
        // at start.
        if(v.getId() == R.id.text_view_view_applied_leaves){
            Intent appliedLeavesIntent = new Intent(EmployeeListActivity.this, AppliedLeaveListActivity.class);
            appliedLeavesIntent.putExtra("site_id", strSiteId);
            appliedLeavesIntent.putExtra("site_name", strSiteName);
            EmployeeListActivity.this.startActivity(appliedLeavesIntent);
        }
    }
}
