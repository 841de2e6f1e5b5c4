/*
 * Shows the times at which one employee's checklist was done on one date, using a JSON array
 * passed in by the launching screen. onCreate copies the employee, date, vehicle and checklist
 * extras into fields, fills the header and hands the array to setTimeList. With several entries,
 * setTimeList builds a five-column table for a list adapter. With exactly one entry it shows no
 * list: a background thread posts GET_CHECKLIST_ITEM_EMP, stores the reply in serverResponse and
 * dismisses a progress dialog. The dialog's dismiss listener then opens
 * NorritiaSupervisorEmpCheckListResult with the fields and reply data, so serverResponse is the
 * hand-off that must be written before the dismissal.
 */
package com.norritia.supervisor.UI;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaEmpChecklistTimeAdapter;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NorritiaSupervisorEmpCheckListTime extends AppCompatActivity implements NorritiaSynchListener{

    /**
     * These fields are filled from the launching intent in onCreate and then passed unchanged to
     * the list adapter or to the result screen's intent.
     */
    private  String mStringEmployeeId = null;
    private  String mStringCheckDate_yyyyMMdd = null;
    private String mStringEmployeeName = null;
    private String mStringEmployeeType = null;
    private String mStringVehicleNo = null;
    private String mStringChecklistName = null;
    private String mStringChecklistType = null;
    private ListView mListViewTime = null;

    /**
     * Holds the parsed reply to the single-entry lookup; it stays null until the worker thread's
     * postData call returns.
     */
    private JSONObject serverResponse = null ;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norritia_supervisor_emp_check_list_time);

        // Registered before any view setup, so later failures in onCreate are also covered.
        new NorritiaCrashReporter(this).registerCrashHandler();
        // Set Header.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView imageView = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        imageView.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NorritiaUtils.getInstance().addWelcomeMessage(this);

        mListViewTime = (ListView) findViewById(R.id.listview_driver);
        TextView textViewCheckDate = (TextView) findViewById(R.id.textView_checklistDate);
        TextView textViewEmployeeNameHeading = (TextView)  findViewById(R.id.textView_employeeNameHeading);
        TextView textViewEmployeeName = (TextView)  findViewById(R.id.textView_employeeName);
        TextView textViewVehicle = (TextView)  findViewById(R.id.textView_vehicleNo);
        TextView textViewEmployeeTypeHeading = (TextView)  findViewById(R.id.textView_employeeTypeHeading);
        TextView textViewEmployeeType = (TextView)  findViewById(R.id.textView_employeeType);
        TextView textViewLoginWebsite = (TextView) findViewById(R.id.loginWebsiteTextView);

        Typeface fontTimesNewRomanMTStdBold = Typeface.createFromAsset(this.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        Typeface fontTimesTenLTStdRoman = Typeface.createFromAsset(this.getAssets(), "fonts/TimesTenLTStd-Roman.otf");
        textViewCheckDate.setTypeface(fontTimesNewRomanMTStdBold);
        textViewEmployeeNameHeading.setTypeface(fontTimesNewRomanMTStdBold);
        textViewEmployeeName.setTypeface(fontTimesTenLTStdRoman);
        textViewVehicle.setTypeface(fontTimesTenLTStdRoman);
        textViewEmployeeTypeHeading.setTypeface(fontTimesNewRomanMTStdBold);
        textViewEmployeeType.setTypeface(fontTimesTenLTStdRoman);
        textViewLoginWebsite.setTypeface(fontTimesNewRomanMTStdBold);

        // Setting Checklist date.
        String jsonArrayString = getIntent().getExtras().getString(getResources().getString(R.string.pass_json_array));
        // Each value is read from the launching intent's extras under a key held in a string
        // resource; the check date must be in yyyy-MM-dd form for the format changes below.
        mStringCheckDate_yyyyMMdd = getIntent().getExtras().getString(getResources().getString(R.string.pass_check_date));
        mStringEmployeeId = getIntent().getExtras().getString(getResources().getString(R.string.pass_employee_id));
        mStringEmployeeName = getIntent().getExtras().getString(getResources().getString(R.string.pass_empl_name));
        mStringEmployeeType = getIntent().getExtras().getString(getResources().getString(R.string.pass_empl_type));
        mStringVehicleNo = getIntent().getExtras().getString(getResources().getString(R.string.pass_veh_no));
        mStringChecklistName = getIntent().getExtras().getString(getResources().getString(R.string.pass_checklist_name));
        mStringChecklistType = getIntent().getExtras().getString(getResources().getString(R.string.pass_checklist_type));


        // Turns the yyyy-MM-dd date into full month name, two-digit day, year and weekday for the
        // header text.
        String mStringCheckDateDisplay = NorritiaUtils.getInstance().changeDateFormat(mStringCheckDate_yyyyMMdd,"yyyy-MM-dd","MMMM dd, yyyy EEEE");
        textViewCheckDate.setText(getResources().getString(R.string.checklist_date,mStringCheckDateDisplay));
        // Shown as the name followed by the id in brackets.
        textViewEmployeeName.setText(mStringEmployeeName +" ("+mStringEmployeeId+")");
        // The vehicle line is hidden when the value is null, empty or the literal text "null".
        if(mStringVehicleNo!=null && !mStringVehicleNo.equals("") && !mStringVehicleNo.equals("null")){
            textViewVehicle.setText(mStringVehicleNo);
        }else{
            textViewVehicle.setText("");
            textViewVehicle.setVisibility(View.GONE);

        }
        // The site-supervisor type id is replaced by its display name; any other type is shown as
        // received.
        if(mStringEmployeeType.equals(getResources().getString(R.string.param_id_site_supervisor))){
            textViewEmployeeType.setText(getResources().getString(R.string.param_name_site_supervisor));
        }else {
            textViewEmployeeType.setText(mStringEmployeeType);
        }
        NorritiaUtils.getInstance().changeDateFormat(mStringCheckDate_yyyyMMdd,"yyyy-MM-dd","MMMM dd, yyyy");

        try{
            // A malformed string throws here, and the catch passes an empty array instead.
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            setTimeList(jsonArray);
        }catch(Exception e){
            setTimeList(new JSONArray());
        }

    }

    /**
     * Empty array (including the fallback from bad JSON in onCreate) shows nothing and makes no
     * request. A JSONException while building the list shows sorry_try_later, leaving the list as
     * set so far.
     */
    private void setTimeList(JSONArray jsonArray) {
        try {
            // Exactly one time on that day: the list is skipped, and that entry's details are
            // fetched at once to open the result screen.
            if (jsonArray.length() == 1) {
                final JSONObject jsonObject = jsonArray.getJSONObject(0);

                // Get result through network.
                final ProgressDialog progressDialog = ProgressDialog.show(NorritiaSupervisorEmpCheckListTime.this, "Searching...",
                        "Please wait", true);
                // The listener is attached before the thread starts so that the dismissal made by
                // the thread is sure to reach it.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        try {
                            // serverResponse is written by the worker thread and is null if the
                            // request failed, so it is checked before use.
                            if (serverResponse == null) {
                                NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(NorritiaSupervisorEmpCheckListTime.this,
                                        getResources().getString(R.string.some_error));
                                return;
                            }
                            // A reply without ERROR_CODE throws JSONException and ends in the
                            // some_error dialog below.
                            String ERROR_CODE = serverResponse.getString("ERROR_CODE");
                            // Any other ERROR_CODE value does nothing here, so the dialog closes
                            // and this screen stays with an empty list.
                            if (ERROR_CODE.equals("SUCCESS")) {
                                JSONArray data = serverResponse.getJSONArray("data");
                                // Only the first item of the reply's data array is used.
                                JSONObject dataObject =data.getJSONObject(0);
                                // Start result screen.
                                Intent intent = new Intent(NorritiaSupervisorEmpCheckListTime.this,NorritiaSupervisorEmpCheckListResult.class);
                                intent.putExtra(getResources().getString(R.string.pass_employee_id),mStringEmployeeId);
                                intent.putExtra(getResources().getString(R.string.pass_check_date),mStringCheckDate_yyyyMMdd);
                                intent.putExtra(getResources().getString(R.string.pass_empl_name),mStringEmployeeName);
                                intent.putExtra(getResources().getString(R.string.pass_veh_no),mStringVehicleNo);
                                intent.putExtra(getResources().getString(R.string.pass_empl_type),mStringEmployeeType);
                                // response_seq and checked_by come from the single list entry;
                                // response, time, comments and both paths come from the server's
                                // data item.
                                intent.putExtra(getResources().getString(R.string.pass_response_seq),jsonObject.getString("response_seq"));
                                intent.putExtra(getResources().getString(R.string.pass_checklist_name),mStringChecklistName);
                                intent.putExtra(getResources().getString(R.string.pass_checklist_type),mStringChecklistType);
                                intent.putExtra(getResources().getString(R.string.pass_response),dataObject.getString("response"));
                                intent.putExtra(getResources().getString(R.string.pass_check_time),dataObject.getString("response_date"));
                                intent.putExtra(getResources().getString(R.string.pass_comments),dataObject.getString("comments"));
                                intent.putExtra(getResources().getString(R.string.pass_checked_by),jsonObject.getString("checked_by"));
                                intent.putExtra(getResources().getString(R.string.pass_driver_image),dataObject.getString("image_path"));
                                intent.putExtra(getResources().getString(R.string.pass_report_image),dataObject.getString("report_path"));
                                startActivity(intent);
                                // Finishing here means going back from the result screen skips
                                // this one-entry screen.
                                finish();
                            }

                        } catch (JSONException e) {
                            NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(NorritiaSupervisorEmpCheckListTime.this,
                                    getResources().getString(R.string.some_error));
                        }

                    }
                });
                // The request runs off the main thread; its only output is the serverResponse
                // field and the dialog dismissal.
                new Thread() {
                    public void run() {
                        try {

                            HashMap<String, String> poseParams = new HashMap<String, String>();
                            poseParams.put("_action_code", "GET_CHECKLIST_ITEM_EMP");
                            poseParams.put("emp_id", mStringEmployeeId);
                            poseParams.put("check_date", mStringCheckDate_yyyyMMdd);
                            // Uses the response_seq of the single entry, so a missing key throws
                            // and serverResponse stays null.
                            poseParams.put("response_seq", jsonObject.getString("response_seq"));
                            serverResponse = NorritiaServerConnector.postData(poseParams, NorritiaSupervisorEmpCheckListTime.this);


                        } catch (Exception e) {

                        } finally {
                            // Dismiss dialog
                            if (progressDialog != null && progressDialog.isShowing() && !NorritiaSupervisorEmpCheckListTime.this.isDestroyed() && !NorritiaSupervisorEmpCheckListTime.this.isFinishing())
                                progressDialog.dismiss();
                        }

                    }

                }.start();

            } else if (jsonArray.length() > 1) {

                // Populate the Multiple time for one Check performed on same day list.
                String[][] dataDisplay = new String[jsonArray.length()][5];

                // Set CheckList Item.
                for (int i = 0; i < jsonArray.length(); i++) {

                    // Each entry becomes one row of dataDisplay with five string columns.
                    JSONObject jsonObject =  jsonArray.getJSONObject(i);
                    // Column order is response_seq, response, check_time, comments, checked_by;
                    // any missing key throws JSONException and jumps to the sorry_try_later alert.
                    dataDisplay[i][0] = jsonObject.getString("response_seq");
                    dataDisplay[i][1] = jsonObject.getString("response");
                    dataDisplay[i][2] = jsonObject.getString("check_time");
                    dataDisplay[i][3] = jsonObject.getString("comments");
                    dataDisplay[i][4] = jsonObject.getString("checked_by");
                    // Each pass sets a new adapter over the same array, so the one set on the
                    // final pass covers every row.
                    NorritiaEmpChecklistTimeAdapter mTimeAdapter = new NorritiaEmpChecklistTimeAdapter(this, dataDisplay,mStringEmployeeId,mStringCheckDate_yyyyMMdd,mStringEmployeeName,mStringEmployeeType,mStringVehicleNo,mStringChecklistName,mStringChecklistType);
                    mListViewTime.setAdapter(mTimeAdapter);

                }
            }
        }catch(JSONException e){
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.sorry_try_later));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button; the call still falls through to the
        // superclass.
        if(id == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void handleError(String er, String action){
        if(er.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, this.getString(R.string.some_error));
        }else if(er.equals("no_internet")){
            NorritiaUtils.getInstance().alertDialogForMessage(this, this.getString(R.string.incident_internet_error));
        }
    }

    @Override
    public void handleResponse(Object response, String action){

    }


}
