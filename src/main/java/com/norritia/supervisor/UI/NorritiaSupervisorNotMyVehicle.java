/*
 * Drives a fuel-entry form where the user picks a school and a filling station, confirms the fuel
 * rate, gets an indent number from the server and adds a remark, then records the vehicle type as
 * not_my_vehicle and moves to the submit screen. onCreate starts a chain of NorritiaDBManager
 * requests whose results come back through handleResponse or handleError: the school list loads
 * first, and its callback then requests the filling stations. Picking a station updates the stored
 * rate and starts a background server call. Dismissing that call's progress dialog hands control
 * to onDismiss, which turns the returned sequence into an indent number. Form values persist
 * between visits as named properties in NorritiaDBManager.
 */
package com.norritia.supervisor.UI;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, spinner-selection, dialog-dismiss and data-callback listener, so every
 * asynchronous result and user action lands in a method of this activity and works on the shared
 * fields below.
 */
public class NorritiaSupervisorNotMyVehicle extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, DialogInterface.OnDismissListener, NorritiaSynchListener {
    private Spinner fillingStationSpinner;
    private EditText todayRateEditText;
    private EditText startingIndentEditText;
    private EditText remarkEditText;
    private Spinner schoolSpinner;
    /**
     * The five station lists are parallel: index i in each holds one column of the same station
     * row, so a position found by name in fillingStationNameList is used directly on the other
     * four lists.
     */
    private ArrayList<String> fillingStationNameList=new ArrayList<String>();
    private ArrayList<String> fillingStationIdList=new ArrayList<String>();
    private ArrayList<String> fillingStationSeqList=new ArrayList<String>();
    private ArrayList<String> fillingStationFuelRateList=new ArrayList<String>();
    /**
     * Holds column 4 of each station row, filled alongside the other station lists.
     */
    private ArrayList<String> fillingStationRateSeqList=new ArrayList<String>();
    /**
     * Parallel pair: schoolListId and schoolListName share positions, taken from columns 0 and 1
     * of each school row.
     */
    private ArrayList<String> schoolListName=new ArrayList<String>();
    private ArrayList<String> schoolListId=new ArrayList<String>();
    /**
     * Keys for values kept in NorritiaDBManager properties so the form can be refilled on the next
     * visit and read by later screens.
     */
    private static final String LAST_FILLING_STATION = "last_filling_station";
    private static final String LAST_FUEL_RATE = "last_fuel_rate";
    private static final String LAST_INDENT_NO = "last_indent_no";
    private static final String LAST_SCHOOL = "last_school";
    private static final String LAST_REMARK = "last_remark";
    private static final String VEHICLE_TYPE = "vehicle_type";
    private static final String EMP_ID_LOGEDIN = "emp_id_logedin";
    private static final String KEY_VALUE = "key_value";
    private NorritiaDBManager db;
    private String[][] schoolDetails=null;
    private String[][] fillingStation=null;
    /**
     * Shown while the indent request runs; its dismissal is the signal that triggers onDismiss.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Written by the background request thread and read in onDismiss once the dialog closes.
     */
    private JSONObject serverResponse = null;
    /**
     * Sequence value of the currently chosen station, sent to the server as station_seq and mapped
     * back to a station id in onDismiss; empty until a station is resolved.
     */
    private String selected_station="";
    private String mEmployee_id;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.norritia_supervisor_fuel_notmy_vehicle);
        new NorritiaCrashReporter(this).registerCrashHandler();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ((ImageView) findViewById(R.id.toolbar_without_name_logo)).setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.fillingStationSpinner = (Spinner) findViewById(R.id.spinnerFillingStation);
        this.schoolSpinner = (Spinner) findViewById(R.id.spinnerSchool);
        this.todayRateEditText = (EditText) findViewById(R.id.editTextTodayDate);
        this.startingIndentEditText = (EditText) findViewById(R.id.editTextIndentNo);
        this.remarkEditText = (EditText) findViewById(R.id.id_remarks);
        NorritiaUtils.getInstance().addWelcomeMessage(this);
        db = new NorritiaDBManager(this);
        // The logged-in employee id is read once here and reused for both list queries.
        this.mEmployee_id =db.getProperty(this.EMP_ID_LOGEDIN);
        /**This is for setting the spinner*/
        db.getDataForAllOtherSchools(this.mEmployee_id,"");
        /**this is for setting last saved rate*/
        if(db.getProperty(LAST_FUEL_RATE)!=null&&!db.getProperty(LAST_FUEL_RATE).equals("NULL")){
            todayRateEditText.setText(db.getProperty(LAST_FUEL_RATE));
        }
        if(db.getProperty(LAST_INDENT_NO)!=null&&db.getProperty(LAST_INDENT_NO).equals("NULL")){
        }
        /**this is for setting last saved school*/
        String last_school_saved = db.getProperty(LAST_SCHOOL);
        // Selects the school whose id was saved on the last successful submit, looking it up in
        // the id list because the spinner shows names.
        schoolSpinner.setSelection(schoolListId.indexOf(last_school_saved));
        /**this is for setting last saved filling stationSeq*/
        String last_station_saved = db.getProperty(LAST_FILLING_STATION);
        // Any failure while restoring the station, such as no selected item, is caught and logged
        // so the rest of the screen still sets up.
        try {
            fillingStationSpinner.setSelection(fillingStationIdList.indexOf(last_station_saved));
            // The spinner holds names, so the name is mapped back to its row to fetch that row's
            // sequence value.
            int locateFillingStation=fillingStationNameList.indexOf(fillingStationSpinner.getSelectedItem().toString());
            String fill_seq=fillingStationSeqList.get(locateFillingStation);
            selected_station=fill_seq;
        }catch (Exception e){
            e.printStackTrace();
        }
        /**this is for setting last saved REMARK*/
        if(!db.getProperty(LAST_REMARK).equals("NULL")){
            remarkEditText.setText(db.getProperty(LAST_REMARK));
        }
        RelativeLayout submit = (RelativeLayout) findViewById(R.id.fillingSubmitButton);
        submit.setOnClickListener(this);
        // Both fonts are loaded from the app's assets folder; the bold one is applied to most
        // labels and fields, the regular one only to the currency label.
        Typeface tf_b= Typeface.createFromAsset(getAssets(),"fonts/TimesNewRomanMTStd-Bold.otf");
        Typeface tf_r= Typeface.createFromAsset(getAssets(),"fonts/TimesTenLTStd-Roman.otf");
        TextView head = (TextView) findViewById(R.id.textView_head);
        TextView school = (TextView) findViewById(R.id.textView_school);
        TextView fill = (TextView) findViewById(R.id.textView_fill);
        TextView rate = (TextView) findViewById(R.id.textView_rate);
        TextView inr = (TextView) findViewById(R.id.textView_inr);
        TextView ind = (TextView) findViewById(R.id.textView_ind);
        TextView rem = (TextView) findViewById(R.id.textView_rem);
        TextView next = (TextView) findViewById(R.id.textView_next);
        TextView footer = (TextView) findViewById(R.id.textView_footer);
        head.setTypeface(tf_b);
        school.setTypeface(tf_b);
        fill.setTypeface(tf_b);
        rate.setTypeface(tf_b);
        todayRateEditText.setTypeface(tf_b);
        inr.setTypeface(tf_r);
        ind.setTypeface(tf_b);
        startingIndentEditText.setTypeface(tf_b);
        rem.setTypeface(tf_b);
        remarkEditText.setTypeface(tf_b);
        next.setTypeface(tf_b);
        footer.setTypeface(tf_b);
    }
    /**
     * Handles only the submit button: it reads every field, checks them in a fixed order, and
     * saves and moves on only when all pass.
     */
    public void onClick(View paramView) {
        if (paramView.getId() == R.id.fillingSubmitButton) {
            String filling_station = "";
            String filling_station_seq = "";
            String selected_rate = "";
            String school_name="";
            String school_id="";
            String remark = "";
            String indent_no="";
            // With no adapter or no rows, the spinner has no selected item, so the station stays
            // empty and fails the later check.
            if (this.fillingStationSpinner.getSelectedItem() == null) {
                filling_station = "";
                filling_station_seq = "";
            } else {
                /**fields*/
                filling_station = this.fillingStationSpinner.getSelectedItem().toString();
                // Name-to-row lookup; with duplicate names, indexOf resolves to the first matching
                // row.
                int locateFillingStation=fillingStationNameList.indexOf(filling_station);
                String fill_seq=fillingStationSeqList.get(locateFillingStation);
                filling_station_seq=fill_seq;
            }
            selected_rate = this.todayRateEditText.getText().toString();
            if (this.schoolSpinner.getSelectedItem() == null) {
                school_name = "";
                school_id = "";
            } else {
                /**fields*/
                school_name = this.schoolSpinner.getSelectedItem().toString();
                // For example, if the second school name is shown, indexOf gives 1 and
                // schoolListId.get(1) gives that school's id.
                int locatePosi_school=schoolListName.indexOf(school_name);
                String fill_seq_school=schoolListId.get(locatePosi_school);
                school_id=fill_seq_school;
            }
            indent_no = this.startingIndentEditText.getText().toString();
            remark = this.remarkEditText.getText().toString();
            // Checks run in this order and show only the first failing message: rate, station,
            // school, indent number, remark.
            if (selected_rate.contentEquals("")) {
                NorritiaUtils.getInstance().alertDialogForMessage(this, "Please provide today's rate.");
            } else if (filling_station.equals("")) {
                NorritiaUtils.getInstance().alertDialogForMessage(this, "No filling stations allotted for you.");
            } else if (school_name.equals("")) {
                NorritiaUtils.getInstance().alertDialogForMessage(this, "No schools allotted for you.");
            } else if (indent_no.contentEquals("")) {
                NorritiaUtils.getInstance().alertDialogForMessage(this, "Could not generate indent number. Please try again later.");
                // An empty indent number triggers a fresh server request, so the field may be
                // filled in the background after the alert.
                get_indent_no_from_server();
            } else if (remark.equals("")) {
                NorritiaUtils.getInstance().alertDialogForMessage(this, "Please provide the remark.");
            } else {
                /**save fields*/
                db.setProperty(LAST_FILLING_STATION, filling_station_seq);
                db.setProperty(LAST_FUEL_RATE, selected_rate);
                db.setProperty(LAST_SCHOOL, school_id);
                db.setProperty(LAST_REMARK,remark);
                db.setProperty(VEHICLE_TYPE, "not_my_vehicle");
                // Only the display names travel as extras; the submit screen can read the other
                // values from the properties saved above.
                Intent nextActivity = new Intent(this, NorritiaSupervisorFuelSubmit.class);
                nextActivity.putExtra("school_name",school_name);
                nextActivity.putExtra("station_name",filling_station);
                // Finishing first removes this form from the back stack, so going back from the
                // submit screen does not return here.
                finish();
                startActivity(nextActivity);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Fires when the station spinner gets an adapter and whenever the user picks a station; only
     * that spinner has this listener, and the default case ignores others.
     */
    @Override
    public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        switch(paramAdapterView.getId()) {
            case R.id.spinnerFillingStation: {
                String filling_station = this.fillingStationSpinner.getSelectedItem().toString();
                int locateFillingStation=fillingStationNameList.indexOf(filling_station);
                String fill_seq=fillingStationSeqList.get(locateFillingStation);
                String rateSeq=fillingStationFuelRateList.get(locateFillingStation);
                // A rate of -1 marks a station with no known rate; it is stored as empty so the
                // rate field is left blank for the user to type.
                if(rateSeq.equals("-1")){
                    db.setProperty(LAST_FUEL_RATE, "");
                }
                else{
                    db.setProperty(LAST_FUEL_RATE,rateSeq);
                }
                selected_station=fill_seq;
                // Shows the previously stored indent number at once; get_indent_no_from_server
                // then clears it and replaces it when the new response arrives.
                this.startingIndentEditText.setText(db.getProperty(LAST_INDENT_NO));
                get_indent_no_from_server();
                // A failure setting the rate text is swallowed so selection handling still
                // finishes.
                try {
                    todayRateEditText.setText(db.getProperty(LAST_FUEL_RATE));
                }catch (Exception e){}
                break;
            }
            default:
                break;
        }
    }
    /**
     * Required by the listener interface; keeping the previous selection needs no action.
     */
    public void onNothingSelected(AdapterView<?> paramAdapterView) {
    }
    /**
     * Requests the next indent sequence for selected_station in a background thread, then relies
     * on dismissing the progress dialog to run onDismiss on the result.
     */
    private void get_indent_no_from_server() {
        if (NorritiaServerConnector.isNetworkConnected(this)) {
            // The dialog is indeterminate and modal while the request runs.
            this.progressDialog = ProgressDialog.show(this, "Loading...", "Please wait", true);
            this.progressDialog.setOnDismissListener(this);
            new Thread() {
                public void run() {
                    try {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("_action_code", "GET_STATION_INDENT_SEQ");
                        // Read when the thread runs, so it uses the station chosen at that moment.
                        hashMap.put("station_seq", selected_station);
                        NorritiaSupervisorNotMyVehicle.this.serverResponse =
                                NorritiaServerConnector.postData(hashMap,NorritiaSupervisorNotMyVehicle.this);
                        Log.e("test", "indent_seq server_response = " + NorritiaSupervisorNotMyVehicle.this.serverResponse);
                    } catch (Exception exception) {
                        // On failure the thread returns early, but the finally block still
                        // dismisses the dialog, so onDismiss still runs.
                        return;
                    } finally {
                        // The dialog is dismissed only while it is still showing and the activity
                        // is neither destroyed nor finishing.
                        if (NorritiaSupervisorNotMyVehicle.this.progressDialog != null &&
                                NorritiaSupervisorNotMyVehicle.this.progressDialog.isShowing() &&
                                !NorritiaSupervisorNotMyVehicle.this.isDestroyed() &&
                                !NorritiaSupervisorNotMyVehicle.this.isFinishing())
                            NorritiaSupervisorNotMyVehicle.this.progressDialog.dismiss();
                    }
                }
            }.start();
                } else {
            // Without a network, no request is made and the indent number is cleared both in
            // storage and on screen, so a stale number cannot be submitted.
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.indent_generation_internet_error));
            db.setProperty(LAST_INDENT_NO, "");
            this.startingIndentEditText.setText("");
        }
    }
    /**
     * Runs after every indent request closes its dialog; it clears the old indent number first, so
     * the field stays empty unless a new number is built.
     */
    @Override
    public void onDismiss(DialogInterface paramDialogInterface) {
        db.setProperty(LAST_INDENT_NO, "");
        this.startingIndentEditText.setText("");
        try {
            // Any problem reading the response, including no response or a missing key, is caught
            // and only logged, which leaves the indent field empty.
            if (this.serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                // A success still needs a chosen station, because the station id is needed to
                // build the number.
                if(this.selected_station.trim().length() == 0) {
                    NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.select_fuel_station));
                }  else {
                    JSONArray serverData = this.serverResponse.getJSONArray("data");
                    if (serverData.length() > 0) {
                        // Only the first data row is used, and its indent_seq is combined with the
                        // station id.
                        int indent_seq = serverData.getJSONObject(0).getInt("indent_seq");
                        // Maps the selected sequence value back to its row to get the station id,
                        // using the same parallel-list index.
                        String filling_station_id = this.fillingStationIdList.get(this.fillingStationSeqList.indexOf(this.selected_station));
                        String indentNumber = NorritiaUtils.getInstance().generateIndentNumber(this,filling_station_id,indent_seq);
                        db.setProperty(LAST_INDENT_NO, indentNumber);
                        this.startingIndentEditText.setText(indentNumber);
                    } else {
                        NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.sorry_try_later));
                    }
                }
            } else {
                NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.sorry_try_later));
            }
         } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void handleResponse(Object o, String callingForMethod) {
        // A null result produces a generic error alert and stops the chain, so no station list is
        // requested.
        if(o != null) {
            // callingForMethod tells which query answered; the school result continues the chain
            // by requesting stations.
            if (callingForMethod.equals("getDataForAllOtherSchools")){
                schoolDetails=(String[][]) o;
                // Rows are appended, so repeated calls would add duplicate entries to the lists.
                for(int i=0;i<schoolDetails.length;i++){
                    schoolListId.add(schoolDetails[i][0]);
                    schoolListName.add(schoolDetails[i][1]);
                }
                /**setting spinner from global variables*/
                ArrayAdapter<String> adapterArduino = new ArrayAdapter<String>(this, R.layout.select_school_spinner_text_style, schoolListName);
                adapterArduino.setDropDownViewResource(R.layout.dropdown_element);
                schoolSpinner.setAdapter(adapterArduino);
                /**this is for SECOND spinner*/
                db.getAllFillingStationForTheUser(mEmployee_id);
            }else if (callingForMethod.equals("getAllFillingStationForTheUser")){
                fillingStation=(String[][]) o;
                // Each row supplies five columns in order: sequence, id, name, fuel rate and rate
                // sequence.
                for(int i=0;i<fillingStation.length;i++){
                    fillingStationSeqList.add(fillingStation[i][0]);
                    fillingStationIdList.add(fillingStation[i][1]);
                    fillingStationNameList.add(fillingStation[i][2]);
                    fillingStationFuelRateList.add(fillingStation[i][3]);
                    fillingStationRateSeqList.add(fillingStation[i][4]);
                }
                /**setting spinner from global variables*/
                ArrayAdapter<String> adapterFilling = new ArrayAdapter<String>(this, R.layout.select_school_spinner_text_style, fillingStationNameList);
                adapterFilling.setDropDownViewResource(R.layout.dropdown_element);
                fillingStationSpinner.setAdapter(adapterFilling);
                // The listener is attached after the adapter is set, so later selections refresh
                // the rate and request an indent number.
                fillingStationSpinner.setOnItemSelectedListener(this);
                // Applies the spinner's default selection at once, setting the stored rate and
                // selected_station, but it does not contact the server here.
                if(fillingStationSpinner.getSelectedItem() != null) {
                    String filling_station = fillingStationSpinner.getSelectedItem().toString();
                    int locateFillingStation = fillingStationNameList.indexOf(filling_station);
                    String fill_seq = fillingStationSeqList.get(locateFillingStation);
                    String rateSeq = fillingStationFuelRateList.get(locateFillingStation);
                    if (rateSeq.equals("-1")) {
                        db.setProperty(LAST_FUEL_RATE, "");
                    } else {
                        db.setProperty(LAST_FUEL_RATE, rateSeq);
                    }
                    selected_station = fill_seq;
                    this.startingIndentEditText.setText(db.getProperty(LAST_INDENT_NO));
                    try {
                        todayRateEditText.setText(db.getProperty(LAST_FUEL_RATE));
                    } catch (Exception e) {
                    }
                }
            }
        }else{
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        }
    }
    /**
     * The first argument is an error code and the second is the name of the query that failed;
     * some_error gets one generic alert whatever the query.
     */
    @Override
    public void handleError(String s, String s2) {
        if (s.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        } else {
            switch (s2) {
                case "getDataForAllOtherSchools": {
                    if (s.equals("NO_DATA_FOUND")) {
                        NorritiaUtils.getInstance().alertDialogForMessage(this, "No school/site has been found");
                    } else {
                        if (s.equals("MISSING_INPUT")) {
                            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
                        } else if (s.equals("no_internet")) {
                            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.internet_error));
                        }
                    }
                    // A failed school query still goes on to request the filling stations, so the
                    // station spinner can fill even when no school loaded.
                    db.getAllFillingStationForTheUser(mEmployee_id);
                }break;
                // A station failure only shows a message; the station spinner stays without an
                // adapter and the submit check reports no station.
                case "getAllFillingStationForTheUser": {
                    if(s.equals("NO_STATIONS")) {
                        NorritiaUtils.getInstance().alertDialogForMessage(this, "No filling station has been found for this school/site");
                    } else if (s.equals("MISSING_INPUT")) {
                        NorritiaUtils.getInstance().alertDialogForMessage(this,getString(R.string.some_error));
                    } else if(s.equals("no_internet")) {
                        NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.internet_error));
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Releases any progress dialog still held before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        NorritiaUtils.getInstance().releaseDialog(progressDialog);
        super.onDestroy();
    }
}
