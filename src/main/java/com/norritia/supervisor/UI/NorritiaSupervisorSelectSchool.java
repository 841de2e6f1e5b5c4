/*
 * An activity where a supervisor picks a school and a filling station, sees that station's rate
 * and a generated indent number, and then opens the fuel submit screen. Schools come from the
 * launching intent, and onResume binds them to the school spinner. Picking a school runs
 * setFillingStationSpinner, and the station rows for it are consumed in handleResponse, which
 * fills five parallel lists and binds the station spinner. Picking a station sets selected_station
 * and the stored rate, then get_indent_no_from_server posts a request on a worker thread; when its
 * progress dialog closes, onDismiss turns the reply into an indent number. The screen state is
 * shared between these paths through selected_station, serverResponse, progressDialog and the db
 * properties LAST_FUEL_RATE and LAST_INDENT_NO.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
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
 * Form for choosing the school, filling station and today's rate before fuelling.
 * On next, the choices are saved and the fuel submit screen is opened.
 */
public class NorritiaSupervisorSelectSchool extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener, DialogInterface.OnDismissListener, NorritiaSynchListener {

    /**
     * Static, so the school lists outlive one instance; onCreate rebuilds them only when the
     * intent has extras, and finish replaces them with empty lists. The two lists are parallel, so
     * index i of the names belongs to index i of the ids.
     */
    private static ArrayList<String> schoolListName = new ArrayList<String>();
    private static ArrayList<String> schoolListId = new ArrayList<String>();
    private static final String KEY_VALUE = "key_value";
    /**
     * Keys into the db property store, kept between screens; LAST_INDENT_NO holds the last
     * generated indent number and is emptied whenever a request closes or cannot start.
     */
    private static final String LAST_FILLING_STATION = "last_filling_station";
    private static final String LAST_FUEL_RATE = "last_fuel_rate";           //to maintain the last fuel rate entered.
    private static final String VEHICLE_TYPE = "vehicle_type";
    private static final String LAST_SCHOOL = "last_school";
    private static final String EMP_ID_LOGEDIN = "emp_id_logedin";
    private static final String LAST_INDENT_NO = "last_indent_no";
    /**
     * Shown only while onCheckedChanged reports a checked button, hidden otherwise.
     */
    private EditText notMyVehicleCommentEditText;
    private TextView notMyVehicleCommentTextView;
    private EditText todayRateEditText, startingIndentEditText;
    private Spinner fillingStationSpinner, schoolSpinner;

    //Lists of filling stations.
    private ArrayList<String> fillingStationNameList = new ArrayList<String>();
    /**
     * Parallel station lists, filled row by row in handleResponse; the same index in every list
     * describes one station, so they are always replaced together, as resetFillingLists does.
     */
    private ArrayList<String> fillingStationIdList = new ArrayList<String>();
    private ArrayList<String> fillingStationSeqList = new ArrayList<String>();
    private ArrayList<String> fillingStationFuelRateList = new ArrayList<String>();
    private ArrayList<String> fillingStationRateSeqList = new ArrayList<String>();

    private NorritiaDBManager db;
    private String mEmployee_id;
    /**
     * Reply of the latest indent request, written by the worker thread just before it dismisses
     * its dialog and read in onDismiss; it is set to null when an older dialog is dismissed early.
     */
    private JSONObject serverResponse = null;
    /**
     * The dialog of the indent request in flight; onDismiss is registered on it, so closing it
     * always triggers the reply handling.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Seq of the current station, sent as station_seq to the server and used in onDismiss to look
     * up the station id; empty means no station has been chosen.
     */
    private String selected_station = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.norritia_supervisor_select_school);

        //setting the exception handler.
        NorritiaCrashReporter crashReporter = new NorritiaCrashReporter(this);
        crashReporter.registerCrashHandler();

        //adding tool bar
        Toolbar toolbar_drawer = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar_drawer.setTitle("");
        toolbar_drawer.setNavigationIcon(R.drawable.ic_navigate_back_black);

        //setting the logo in the toolbar
        ImageView mTitle_drawer = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        mTitle_drawer.setImageResource(R.drawable.logo_black_text);

        setSupportActionBar(toolbar_drawer);

        //Adding the back button at top
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NorritiaUtils.getInstance().addWelcomeMessage(this);

        db = new NorritiaDBManager(this);
        mEmployee_id = db.getProperty(EMP_ID_LOGEDIN);

        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // Each element of the extra is cast to String[] one row at a time; every row needs at
            // least three columns, because column 0 is read as the school id and column 2 as its
            // name.
            Object dummy[] = (Object[]) bundle.getSerializable("schoolDetailsList");
            String arrDetails[][] = null;
            if (dummy != null) {
                arrDetails = new String[dummy.length][];
                for (int i = 0; i < dummy.length; i++) {
                    arrDetails[i] = (String[]) dummy[i];
                }
            }

            // Fresh lists are made whenever extras exist, even when the extra itself is absent, so
            // schools from an earlier launch are dropped; without extras, the static lists from
            // the last launch stay.
            schoolListName = new ArrayList<String>();
            schoolListId = new ArrayList<String>();

            // Example: a row {"12", x, "Central"} adds "Central" to the names and "12" to the ids
            // at the same index.
            if (arrDetails != null && arrDetails.length > 0) {
                for (int i = 0; i < arrDetails.length; i++) {
                    schoolListName.add(arrDetails[i][2]);
                    schoolListId.add(arrDetails[i][0]);
                }
            }
        }


        fillingStationSpinner = (Spinner) findViewById(R.id.fillingStationSpinner);
        schoolSpinner = (Spinner) findViewById(R.id.schoolSpinner);
        todayRateEditText = (EditText) findViewById(R.id.todayRateEditText);
        startingIndentEditText = (EditText) findViewById(R.id.editTextStartingIndent);
        notMyVehicleCommentTextView = (TextView) findViewById(R.id.notMyVehicleCommentTextView);
        notMyVehicleCommentEditText = (EditText) findViewById(R.id.notMyVehicleCommentEditText);

        Typeface timesNewRomanRegular = Typeface.createFromAsset(getAssets(), "fonts/TimesTenLTStd-Roman.otf");

        RelativeLayout fillingStationLayout = (RelativeLayout) findViewById(R.id.fillingStationNextLayout);

        // A tap on the next area goes to onClick, which validates the form before moving on.
        fillingStationLayout.setOnClickListener(this);

        //Not My School
        TextView buttonTextView = (TextView) findViewById(R.id.id_not_my_school);
        buttonTextView.setOnClickListener(this);
        buttonTextView.setTypeface(timesNewRomanRegular);

        buttonTextView = (TextView) findViewById(R.id.id_today_fill_rep);
        buttonTextView.setOnClickListener(this);
        buttonTextView.setTypeface(timesNewRomanRegular);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard when the form opens, so the rate field doesn't start with the
        // keyboard up.
        imm.hideSoftInputFromWindow(todayRateEditText.getWindowToken(), 0);

        Typeface timesNewRomanBold = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        TextView t = (TextView) findViewById(R.id.schoolTextView);
        t.setTypeface(timesNewRomanBold);

        t = (TextView) findViewById(R.id.fillingStationTextView);
        t.setTypeface(timesNewRomanBold);

        t = (TextView) findViewById(R.id.todayRateTextView);
        t.setTypeface(timesNewRomanBold);

        t = (TextView) findViewById(R.id.textView_indentNo);
        t.setTypeface(timesNewRomanBold);

        t = (TextView) findViewById(R.id.textView_next);
        t.setTypeface(timesNewRomanBold);

        t = (TextView) findViewById(R.id.textView_footer);
        t.setTypeface(timesNewRomanBold);

        t = (TextView) findViewById(R.id.textView20);
        t.setTypeface(timesNewRomanBold);

        todayRateEditText.setTypeface(timesNewRomanBold);
        startingIndentEditText.setTypeface(timesNewRomanBold);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The comment field and its label appear together while checked and are removed from the
        // layout when unchecked.
        if (isChecked) {
            notMyVehicleCommentTextView.setVisibility(View.VISIBLE);
            notMyVehicleCommentEditText.setVisibility(View.VISIBLE);
        } else if (!isChecked) {
            notMyVehicleCommentTextView.setVisibility(View.GONE);
            notMyVehicleCommentEditText.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // One click handler serves the two link texts and the next area, told apart by view id.
        switch (v.getId()) {

            case R.id.id_not_my_school:
                intent = new Intent(NorritiaSupervisorSelectSchool.this, NorritiaSupervisorNotMyVehicle.class);
                startActivity(intent);
                break;

            case R.id.id_today_fill_rep:
                intent = new Intent(NorritiaSupervisorSelectSchool.this, NorritiaSupervisorFuelReport.class);
                startActivity(intent);
                break;

            case R.id.fillingStationNextLayout:
                // Empty station lists mean no rows were received for the chosen school, so nothing
                // further is checked.
                if (fillingStationNameList.isEmpty() || fillingStationIdList.isEmpty()) {
                    NorritiaUtils.getInstance().alertDialogForMessage(this, "No filling stations allotted for this school");
                } else {
                    String station_name = "";
                    String station_seq = "";
                    String school_name = "";
                    String school_seq = "";
                    // The shown station name is mapped back to its seq by the name's position;
                    // with names ["A","B"] and seqs ["7","9"], choosing "B" gives index 1 and seq
                    // "9".
                    if (fillingStationSpinner.getSelectedItem() == null) {
                        station_name = "";
                        station_seq = "";
                    } else {
                        station_name = fillingStationSpinner.getSelectedItem().toString().trim();
                        station_seq = fillingStationSeqList.get(fillingStationNameList.indexOf(station_name));
                    }
                    // -1 only marks that no rate has been parsed yet; it is replaced before any
                    // check reads it.
                    float rate = -1;    //initial value of rate
                    String rateStr = todayRateEditText.getText().toString();

                    if (schoolSpinner.getSelectedItem() == null) {
                        school_seq = "";
                        school_name = "";
                    } else {
                        school_name = schoolSpinner.getSelectedItem().toString().trim();
                        school_seq = schoolListId.get(schoolListName.indexOf(school_name));
                    }
                    String indentNumber = startingIndentEditText.getText().toString();

                    // Checks run in a fixed order (rate text, station, school, indent field,
                    // parsed rate, stored indent), and only the first failing one shows an alert.
                    if (rateStr.contentEquals("")) { //If the rate is not entered.
                        NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorSelectSchool.this, "Please provide today's rate.");
                    } else if (station_name.equals("")) {
                        NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorSelectSchool.this, "No filling stations allotted for you.");
                    } else if (school_name.equals("")) {
                        NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorSelectSchool.this, "No schools allotted for you.");
                    } else if (indentNumber.contentEquals("")) {
                        // An empty indent field means the last request gave no number, so another
                        // request is started right away.
                        NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorSelectSchool.this, "Could not generate indent number. Please try again later.");
                        //Trying again
                        get_indent_no_from_server();
                    } else {
                        // Text that is not a number becomes 0, so it gets the same alert as a zero
                        // or negative rate; "abc" gives 0 and is refused, while "95.5" passes.
                        try { rate = Float.parseFloat(rateStr); } catch (NumberFormatException e) { rate = 0; }
                        if (rate <= 0) {
                            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorSelectSchool.this, "Enter valid rate.");
                        } else {
                            // The stored number is read, not the field text; onDismiss writes both
                            // together, and clears both first when a request closes.
                            indentNumber = db.getProperty(LAST_INDENT_NO);
                            if (indentNumber.length() == 0) {
                                NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorSelectSchool.this, "Could not generate indent number. Please try again later.");
                                //Trying again
                                get_indent_no_from_server();
                            } else {
                                // LAST_FUEL_RATE and LAST_SCHOOL are read back by onResume to
                                // prefill the rate and reselect the school next time.
                                db.setProperty(LAST_FILLING_STATION, station_seq);
                                db.setProperty(LAST_FUEL_RATE, rateStr);
                                db.setProperty(LAST_SCHOOL, school_seq);
                                db.setProperty(VEHICLE_TYPE, "my_vehicle");

                                // The chosen names travel as extras; the seqs and rate are passed
                                // only through the stored properties above.
                                intent = new Intent(NorritiaSupervisorSelectSchool.this, NorritiaSupervisorFuelSubmit.class);
                                intent.putExtra("school_name", school_name);
                                intent.putExtra("station_name", station_name);
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sets the filling station spinner value.
     *
     * @param schoolSeq sequence of the current school whose values is chosen
     */
    private void setFillingStationSpinner(String schoolSeq) {

        // Only the name and id lists are replaced here; handleResponse replaces all five once
        // station rows arrive.
        fillingStationNameList = new ArrayList<String>();
        fillingStationIdList = new ArrayList<String>();

        // The station rows for this school are consumed in handleResponse under the tag
        // getFillingStationDetails.
        db.getFillingStationDetails(schoolSeq); //DB op
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new db manager is made on every resume, replacing the one made in onCreate.
        db = new NorritiaDBManager(this);

        // The adapter wraps the static school list; attaching this activity as the listener lets
        // each school selection load its stations through onItemSelected.
        ArrayAdapter<String> schoolListAdapter = new ArrayAdapter<String>(this, R.layout.select_school_spinner_text_style, schoolListName);
        schoolListAdapter.setDropDownViewResource(R.layout.dropdown_element);
        schoolSpinner.setAdapter(schoolListAdapter);
        schoolSpinner.setOnItemSelectedListener(this);

        String school_seq;

        //Setting the todayRate Editbox
        try {
            //so that even when there is no filling station selected, the last rate shows up
            if (!db.getProperty(LAST_FUEL_RATE).equals("NULL")) {
                // The string NULL is treated as no stored value, so the field keeps its text in
                // that case.
                todayRateEditText.setText(db.getProperty(LAST_FUEL_RATE));
            }
        } catch (Exception e) {
            todayRateEditText.setText("");
        }

        //Selecting the old value of the spinners
        school_seq = db.getProperty(LAST_SCHOOL);
        // The stored school seq is turned into its position in the id list to reselect the school
        // picked on the last visit.
        try {
            if (!school_seq.equals("NULL")) {
                schoolSpinner.setSelection(schoolListId.indexOf(school_seq));
            } else {
                // With no stored school, the spinner only gets a prompt and keeps its default
                // selection.
                schoolSpinner.setPrompt("Select school");
            }
        } catch (Exception e) {
        }

        String station_seq;
        fillingStationSpinner = (Spinner) findViewById(R.id.fillingStationSpinner);

        //Selected filling station
        try {
            // Until handleResponse has bound an adapter, the station spinner has no selection and
            // getSelectedItem returns null, so toString throws and the catch skips the indent
            // request.
            String temp = fillingStationSpinner.getSelectedItem().toString().trim();
            station_seq = fillingStationSeqList.get(fillingStationNameList.indexOf(temp));
            //Loading new indent no
            this.selected_station = station_seq;

            // The request runs on another thread, so the field first shows the number stored
            // before it; onDismiss overwrites both when the reply is handled.
            get_indent_no_from_server();

            startingIndentEditText.setText(db.getProperty(LAST_INDENT_NO));


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        //On school selection, the filling stations are displayed.
        if (parent.getId() == R.id.schoolSpinner) {
            // The school name is mapped to its id by position in the parallel lists, and that id
            // loads the school's stations.
            String schoolName = schoolSpinner.getSelectedItem().toString().trim();
            String school_seq = schoolListId.get(schoolListName.indexOf(schoolName));
            setFillingStationSpinner(school_seq);
        }

        //Filling station is selected.
        if (parent.getId() == R.id.fillingStationSpinner) {
            //Getting today's rate
            String station_name = fillingStationSpinner.getSelectedItem().toString().trim();
            // The position is used directly here; this matches the name lookup elsewhere because
            // the station adapter is built on the name list, which is parallel to the others.
            String station_seq = fillingStationSeqList.get(fillingStationSpinner.getSelectedItemPosition());
            String rateStr = fillingStationFuelRateList.get(fillingStationSpinner.getSelectedItemPosition());

            // A rate of "-1" means the station has no rate, so an empty string is stored and the
            // rate field is shown blank; "95.5" is stored unchanged.
            if (rateStr.equals("-1")) {
                rateStr = "";
                db.setProperty(LAST_FUEL_RATE, rateStr);
            } else
                db.setProperty(LAST_FUEL_RATE, rateStr);

            //Loading new indent no
            this.selected_station = station_seq;

            //showing the stored indent number, then requesting a new one from the server
            startingIndentEditText.setText(db.getProperty(LAST_INDENT_NO));


            // Each station change starts a new request, which also closes any request still
            // showing its dialog.
            get_indent_no_from_server();

            try {

                todayRateEditText.setText(db.getProperty(LAST_FUEL_RATE));

            } catch (Exception e) {
            }

        }
    }

    /**
     * Get the indent sequence number to ask for indent number
     */
    private void get_indent_no_from_server() {
        //if no internet
        if (!NorritiaServerConnector.isNetworkConnected(this)) {
            // Without a network, no request is sent; the store and field are emptied, so onClick
            // stops at the indent check until a later request succeeds.
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.indent_generation_internet_error));
            this.db.setProperty(LAST_INDENT_NO, "");
            startingIndentEditText.setText("");
        }
        //if internet is present
        else {
            // Dismissing an earlier dialog also fires onDismiss for it, which clears the stored
            // indent number before the new request starts; its reply is no longer wanted.
            if (progressDialog != null && progressDialog.isShowing()) {
                serverResponse = null;
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Indeterminate dialog that stays up until the worker thread or a newer request
            // dismisses it.
            progressDialog = ProgressDialog.show(this, "Loading...", "Please wait", true);
            progressDialog.setOnDismissListener(this);
            // Captured locally so the worker thread only ever dismisses the dialog of its own
            // request, even after progressDialog points to a newer one.
            final ProgressDialog requestDialog = progressDialog;

            // The post runs off the main thread, as Android does not allow network calls on it.
            new Thread() {
                @Override
                public void run() {
                    JSONObject reply = null;
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("_action_code", "GET_STATION_INDENT_SEQ");
                        // selected_station is read when the thread runs, not when the request was
                        // started.
                        params.put("station_seq", selected_station);

                        reply = NorritiaServerConnector.postData(params, NorritiaSupervisorSelectSchool.this);
                        Log.e("test", "indent_seq server_response = " + String.valueOf(reply));
                    } catch (Exception e) {
                        //the dialog is dismissed below; onDismiss handles the missing response
                    } finally {
                        // Only this request's own dialog is dismissed, and only while it still shows
                        // and the activity is alive; then onDismiss reads this request's reply
                        // (null if postData threw, so no number is set). A newer request has
                        // already dismissed an older dialog, whose reply is dropped.
                        if (requestDialog.isShowing() && !NorritiaSupervisorSelectSchool.this.isDestroyed() && !NorritiaSupervisorSelectSchool.this.isFinishing()) {
                            serverResponse = reply;
                            requestDialog.dismiss();
                        }
                    }
                }
            }.start();
        }
    }


    /**
     * Runs each time an indent request's dialog closes. It first clears the stored number, then
     * builds a new one only if the reply's ERROR_CODE is SUCCESS, a station is selected and data
     * is not empty. Example: a reply {"ERROR_CODE":"SUCCESS","data":[{"indent_seq":41}]} with
     * selected_station "9" at index 1 of the seq list passes the id at index 1 and 41 to
     * generateIndentNumber.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        //reset indent number
        db.setProperty(LAST_INDENT_NO, "");
        startingIndentEditText.setText("");

        int indent_seq = 0;
        try {
            // A null reply, or one without ERROR_CODE, throws here and ends in the catch with only
            // a stack trace, leaving the number empty.
            if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                if (selected_station.trim().length() != 0) {
                    JSONArray dataArray = serverResponse.getJSONArray("data");

                    if (dataArray.length() > 0) {
                        JSONObject currentObject = dataArray.getJSONObject(0);
                        indent_seq = currentObject.getInt("indent_seq");

                        // The station seq is turned into its id through the parallel seq and id
                        // lists.
                        String station_id = fillingStationIdList.get(fillingStationSeqList.indexOf(selected_station));
                        String indentNo = NorritiaUtils.getInstance().generateIndentNumber(this, station_id, indent_seq);
                        db.setProperty(LAST_INDENT_NO, indentNo);
                        startingIndentEditText.setText(indentNo);
                    } else {
                        NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.sorry_try_later));
                    }
                } else {
                    //no filling station is selected
                    NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.select_fuel_station));
                }
            } else {
                //if any error or problem occurs
                NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.sorry_try_later));
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Replacing the static lists means a later launch without extras starts with no schools
        // instead of this visit's list.
        schoolListName = new ArrayList<String>();
        schoolListId = new ArrayList<String>();

        super.finish();
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A null result shows a generic error; a non-null result with any tag other than
     * getFillingStationDetails is ignored.
     */
    @Override
    public void handleResponse(Object result, String tag) {
        if (result != null) {
            if (tag.equals("getFillingStationDetails")) {
                // Each row is read as seq, id, name, rate and rate seq in columns 0 to 4; for
                // example {"9", id, "North", "95.5", rate seq} adds one entry to each list.
                String arrDetails[][] = (String[][]) result;

                // An empty array leaves the previous lists and adapter in place.
                if (arrDetails != null && arrDetails.length > 0) {
                    resetFillingLists();

                    for (int i = 0; i < arrDetails.length; i++) {
                        fillingStationSeqList.add(arrDetails[i][0]);
                        fillingStationIdList.add(arrDetails[i][1]);
                        fillingStationNameList.add(arrDetails[i][2]);
                        fillingStationFuelRateList.add(arrDetails[i][3]);
                        fillingStationRateSeqList.add(arrDetails[i][4]);
                    }
                    ArrayAdapter<String> fillingStationListAdapter = new ArrayAdapter<String>(this, R.layout.select_school_spinner_text_style, fillingStationNameList);
                    fillingStationListAdapter.setDropDownViewResource(R.layout.dropdown_element);
                    // The adapter is built on the new name list, so spinner positions line up with
                    // the freshly filled parallel lists.
                    fillingStationSpinner.setAdapter(fillingStationListAdapter);
                    fillingStationListAdapter.notifyDataSetChanged();

                    // The listener is attached after the adapter is set, so later station choices
                    // reach onItemSelected.
                    fillingStationSpinner.setOnItemSelectedListener(this);

                    String station_name;

                    // After setAdapter, the spinner selects the first station, so its rate and seq
                    // are stored here; the rate is stored the same way as in onItemSelected.
                    if (fillingStationSpinner.getSelectedItem() != null) {
                        station_name = fillingStationSpinner.getSelectedItem().toString().trim();
                        String station_seq = fillingStationSeqList.get(fillingStationNameList.indexOf(station_name));
                        String rateStr = fillingStationFuelRateList.get(fillingStationNameList.indexOf(station_name));

                        if (rateStr.equals("-1")) {
                            rateStr = "";
                            db.setProperty(LAST_FUEL_RATE, rateStr);
                        } else {
                            db.setProperty(LAST_FUEL_RATE, rateStr);
                        }
                        //Remembering the selected station
                        this.selected_station = station_seq;

                        //showing the stored indent number
                        startingIndentEditText.setText(db.getProperty(LAST_INDENT_NO));

                        try {
                            todayRateEditText.setText(db.getProperty(LAST_FUEL_RATE));
                        } catch (Exception e) {
                        }
                    }
                }
            }

        } else {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        }
    }

    @Override
    public void handleError(String errorCode, String tag) {
        // Each known error code maps to one alert; any other code shows nothing.
        if (errorCode.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        } else if (errorCode.equals("NO_DATA_FOUND")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, "No filling station has been found for this school/site");
        } else if (errorCode.equals("MISSING_INPUT")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        } else if (errorCode.equals("no_internet")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.incident_internet_error));
        }
    }

    private void resetFillingLists() {
        //Resetting The Filling Station List and value.
        //If this is not done, the spinners get updated adding and not replacing old data
        this.fillingStationSeqList = new ArrayList<String>();
        this.fillingStationIdList = new ArrayList<String>();
        this.fillingStationNameList = new ArrayList<String>();
        this.fillingStationFuelRateList = new ArrayList<String>();
        this.fillingStationRateSeqList = new ArrayList<String>();
    }

    @Override
    protected void onDestroy() {
        // The current dialog, possibly null, goes to releaseDialog before destruction; worker
        // threads check isDestroyed and isFinishing and then leave their dialog alone.
        NorritiaUtils.getInstance().releaseDialog(progressDialog);
        super.onDestroy();
    }
}
