/*
 * Collects an accident report for one vehicle, posts it to the server, then lets the user attach
 * accident, FIR and settlement photos to it. onCreate fills the header from the intent extras,
 * wires the form and fetches the cause list. Saving validates the form and creates the report, or
 * updates it once the static accident_seq is set; photo buttons refuse to work until then, and
 * each upload sends that id. Server calls run on plain threads that store the reply in a field and
 * dismiss a progress dialog, whose listener handles the reply on the UI thread. Location updates,
 * connected between onResume and onPause, supply a new report's coordinates.
 */
package com.norritia.supervisor.NorritiaReportAccident.Activities;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norritia.supervisor.NorritiaReportAccident.Adapters.AccidentImagesGridAdapter;
import com.norritia.supervisor.NorritiaReportAccident.Adapters.FirImagesGridAdapter;
import com.norritia.supervisor.NorritiaReportAccident.Adapters.SettlementGridAdapter;
import com.norritia.supervisor.NorritiaReportAccident.Utils.AppCommon;
import com.norritia.supervisor.NorritiaReportAccident.Utils.ExpendableGridView;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.CheckPermissions;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the time and photo controls, its own Google API
 * connection callback and its own fused location listener, so the shared fields below are reached
 * from all of these callbacks.
 */
public class ReportAccidentActivity extends AppCompatActivity implements View.OnClickListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, LocationListener, NorritiaSynchListener {

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the photo kind
     * (accident, FIR, settlement) and the source (camera for 1 to 3, gallery for 4 to 6). The
     * location settings screen uses the separate literal 66.
     */
    public static final int OPEN_CAMERA_PHOTO_ACCIDENT_REQ_CODE = 1;
    public static final int OPEN_CAMERA_PHOTO_FIR_REQ_CODE = 2;
    public static final int OPEN_CAMERA_PHOTO_SETTELMENT_REQ_CODE = 3;
    public static final int OPEN_GALLERY_ACCIDENT_REQ_CODE = 4;
    public static final int OPEN_GALLERY_FIR_REQ_CODE = 5;
    public static final int OPEN_GALLERY_SETTELMENT_REQ_CODE = 6;


    /**
     * These adapters are assigned only when the photo sections are shown after a successful
     * create, so they stay null before that; uploadImages notifies the matching one after each
     * successful upload.
     */
    private AccidentImagesGridAdapter accidentGripViewAdapter = null;
    private FirImagesGridAdapter firGridAdapter = null;
    private SettlementGridAdapter settlementGridAdapter = null;
    private GoogleApiClient mGoogleApiClient = null;
    private LocationRequest mLocationRequest = null;
    /**
     * Never changed in this class, so registerLocationManager shows the location dialog whenever
     * either provider is off.
     */
    private boolean bShowGPSDialog = true;
    private LocationManager locationManager = null;
    /**
     * Latest fix delivered by onLocationChanged; reportAccident reads its latitude and longitude,
     * and it stays null until the fused client has delivered a location.
     */
    private Location currentLocation = null;
    /**
     * Reply shared by reportAccident, updateReport and uploadImages: the worker thread writes it
     * and the progress dialog's dismiss listener reads it on the UI thread.
     */
    private JSONObject jsonResponse = null;
    private Typeface typeface_bold,typeface_normal;
    /**
     * File URI handed to the camera app. It is set just before each capture intent and read back
     * in onActivityResult, because the photo is written to that file rather than returned in the
     * result intent.
     */
    private Uri cameraImageUri = null;
    /**
     * Server id of the report made on this screen. Empty means nothing has been created yet:
     * saving then creates a report and photo buttons only show a message; once set, saving sends
     * an update. Because it is static, onDestroy resets it to empty when the screen finishes.
     */
    public static String accident_seq = "";
    /**
     * driverId starts as the text "NULL", which is what is sent when no driver id applies; the
     * radio listener and save handler set it back to "NULL" for the other and third-party cases.
     * The save handler replaces user_id with the stored login employee id.
     */
    private String vehSeq = null, driverName = null, driverId = "NULL", school_id = null, user_id = null;
    private TextView selectTimeTextView;
    private Spinner resonDamageSpinner = null;
    /**
     * Optional detail fields sent with both create and update; each keeps "-" unless the save
     * handler finds text or a checked radio button for it.
     */
    private String acci_rep_to = "-",emergency_team = "-",any_injury = "-",injury_serious = "-",taken_hospital = "-",hospital_name = "-",settlement_by_parties = "-";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The crash handler and location permission request come first, and the location client is
        // built here so it exists before onResume tries to connect it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_accident);
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
        }
        NorritiaCrashReporter crashReporter=new NorritiaCrashReporter(ReportAccidentActivity.this);
        crashReporter.registerCrashHandler();
        CheckPermissions checkPermissions = new CheckPermissions(ReportAccidentActivity.this);
        checkPermissions.checkAccessFineLocationPermission();
        startGoogleApiLocationService();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView toolbarImageView =(ImageView)findViewById(R.id.toolbar_without_name_logo);
        toolbarImageView.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NorritiaUtils.getInstance().addWelcomeMessage(ReportAccidentActivity.this);
        // Final because the radio listener reads the driver name and id from it again later; when
        // there are no extras the ids and names keep their field defaults.
        final Bundle extras = getIntent().getExtras();
        TextView heading_textView = (TextView)findViewById(R.id.textView_heading_report_accident);
        TextView schoolName_textView = (TextView)findViewById(R.id.textView_schoolName_report_accident);
        TextView vehicleNum_textView = (TextView)findViewById(R.id.textView_vehicleNum_report_accident);
        if (extras != null){
            schoolName_textView.setText(extras.getString("school_name"));
            vehicleNum_textView.setText(extras.getString("veh_reg_num"));
            school_id = extras.getString("school_id");
            driverId = extras.getString("driver_id");
            driverName = extras.getString("driver_name");
            vehSeq = extras.getString("veh_seq");
            user_id = extras.getString("user_id");
        }

        // Fonts are loaded once here and reused by every view set up later, including the photo
        // sections created after a successful report.
        typeface_bold = Typeface.createFromAsset(getAssets(),"fonts/TimesNewRomanMTStd-Bold.otf");
        typeface_normal = Typeface.createFromAsset(getAssets(),"fonts/TimesTenLTStd-Roman.otf");
        heading_textView.setTypeface(typeface_bold);
        schoolName_textView.setTypeface(typeface_bold);
        vehicleNum_textView.setTypeface(typeface_bold);

        TextView reasonLabel_textView = (TextView)findViewById(R.id.text_view_select_reason_accident_report);
        TextView causedBy_textView = (TextView)findViewById(R.id.text_view_select_who_caused);
        TextView selectTimeLabel = (TextView)findViewById(R.id.select_time_report_accident);
        selectTimeTextView = (TextView)findViewById(R.id.select_time_textview_report_accident);
        selectTimeTextView.setOnClickListener(this);
        TextView enterLocationLabel = (TextView)findViewById(R.id.enter_location_text_view_accident);
        TextView remarkLabel_textView = (TextView)findViewById(R.id.text_remark_accident_report);
        TextView textView_causedByName = (TextView)findViewById(R.id.text_caused_by_name_accident);
        final TextView textView_driverName = (TextView)findViewById(R.id.text_view_driver_name_accident);
        TextView save_textView = (TextView)findViewById(R.id.textView_save_report_accident);
        final EditText locationEdTxt = (EditText)findViewById(R.id.edit_text_location_report_accident);
        final EditText remarkEditText = (EditText)findViewById(R.id.edit_text_remark_accident_report);
        final EditText otherNameEdTxt = (EditText)findViewById(R.id.edit_text_caused_by_other_name_accident);

        // While the finger is down the parent is told not to intercept, so the location box can
        // scroll its own text; interception is handed back on ACTION_UP. Returning false lets the
        // EditText still handle the touch normally.
        locationEdTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edit_text_location_report_accident) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        // Same touch handling for the remarks box.
        remarkEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edit_text_remark_accident_report) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        // Photo sections start hidden; showAccidentImageLayouts reveals them only after the server
        // confirms a new report.
        hideAccidentImageLayouts();
        textView_driverName.setTypeface(typeface_normal);
        if (driverName != null){
            textView_driverName.setText(driverName);
        }

        textView_causedByName.setTypeface(typeface_bold);
        reasonLabel_textView.setTypeface(typeface_bold);
        causedBy_textView.setTypeface(typeface_bold);
        selectTimeLabel.setTypeface(typeface_bold);
        selectTimeTextView.setTypeface(typeface_normal);
        enterLocationLabel.setTypeface(typeface_bold);
        remarkLabel_textView.setTypeface(typeface_bold);
        save_textView.setTypeface(typeface_normal);
        // Default accident time is the current 24-hour time as HH:mm, for example 09:05; save
        // later prefixes today's date and appends ":00".
        DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        String currentTime = dateFormat.format(new Date());
        selectTimeTextView.setText(currentTime);
        otherNameEdTxt.setTypeface(typeface_normal);
        locationEdTxt.setTypeface(typeface_normal);
        remarkEditText.setTypeface(typeface_normal);

        ImageView timeImageView = (ImageView)findViewById(R.id.image_view_select_time_accident);
        timeImageView.setOnClickListener(this);
        resonDamageSpinner = (Spinner)findViewById(R.id.spinner_reason_accident);
        // Shows the free-text cause box only when the chosen item is exactly "Any other reason";
        // the save handler compares with the same string to decide where the cause comes from.
        resonDamageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(parent.getSelectedItem().equals("Any other reason")){
                    showHideOtherCauseLayout(true);
                }else{
                    showHideOtherCauseLayout(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                showHideOtherCauseLayout(false);
            }
        });
        RadioGroup radioGroup_caused_by = (RadioGroup) findViewById(R.id.radio_group_who_caused_damage);
        final RadioButton radioButton_caused_by_driver = (RadioButton) findViewById(R.id.radio_caused_by_driver);
        final RadioButton radioButton_caused_by_other = (RadioButton) findViewById(R.id.radio_caused_by_other);
        final RadioButton radioButton_caused_by_third_party = (RadioButton) findViewById(R.id.radio_caused_by_third_party);

        radioButton_caused_by_driver.setTypeface(typeface_normal);
        // The default is checked before the change listener is attached, so the listener does not
        // run for it; that is why the name box is hidden and the driver name set by hand here.
        radioButton_caused_by_driver.setChecked(true);
        otherNameEdTxt.setVisibility(View.GONE);
        textView_driverName.setText(driverName);

        radioButton_caused_by_other.setTypeface(typeface_normal);
        radioButton_caused_by_third_party.setTypeface(typeface_normal);
        // Keeps driverName and driverId in step with the choice. Driver restores both from the
        // extras; other only swaps the views and clears the box, with the name read from it at
        // save time; third party restores the driver name but sets driverId to "NULL".
        radioGroup_caused_by.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radio_caused_by_driver:
                        otherNameEdTxt.setVisibility(View.GONE);
                        textView_driverName.setVisibility(View.VISIBLE);
                        driverName = extras.getString("driver_name");
                        driverId = extras.getString("driver_id");
                        textView_driverName.setText(driverName);
                        break;
                    case R.id.radio_caused_by_other:
                        textView_driverName.setVisibility(View.GONE);
                        otherNameEdTxt.setVisibility(View.VISIBLE);
                        otherNameEdTxt.setText("");
                        otherNameEdTxt.setHint("Enter other driver name");
                        break;
                    case R.id.radio_caused_by_third_party:
                        driverName = extras.getString("driver_name");
                        driverId = "NULL";
                        textView_driverName.setVisibility(View.GONE);
                        otherNameEdTxt.setVisibility(View.VISIBLE);
                        otherNameEdTxt.setText("");
                        otherNameEdTxt.setHint("Enter third party name");
                        break;
                }
            }
        });

        RelativeLayout relativeLayout_save_report = (RelativeLayout)findViewById(R.id.relativeLayout_submit_accident_report);
        // Checks run in a fixed order: third-party name, cause, driver name, location. The first
        // failure shows an error and stops the save. The optional fields are then gathered, and
        // the report is updated if accident_seq is set or created if it is empty.
        relativeLayout_save_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String remarks = remarkEditText.getText().toString();
                String third_party_name = "";
                String responsible_party = "";
                String cause = "";

                // For the other-driver option the typed text becomes driverName and driverId
                // becomes "NULL"; an empty box is caught by the driver-name check further down.
                if (radioButton_caused_by_other.isChecked()) {
                    driverName = otherNameEdTxt.getText().toString();
                    driverId = "NULL";
                }
                // Driver and other driver both count as responsible party "DRIVER" with
                // third_party_name "NULL"; only the third-party option sends "THIRD_PARTY" with
                // the trimmed typed name.
                if (radioButton_caused_by_other.isChecked() || radioButton_caused_by_driver.isChecked()) {
                    responsible_party = "DRIVER";
                    third_party_name = "NULL";
                } else {
                    third_party_name = otherNameEdTxt.getText().toString().trim();
                    responsible_party = "THIRD_PARTY";
                }
                // A typed value of exactly "NULL" is also rejected, since that text already stands
                // for no third party.
                if (radioButton_caused_by_third_party.isChecked() && (third_party_name.equals("") || third_party_name.equals("NULL"))) {
                    otherNameEdTxt.setError("Please enter third party name!");
                    otherNameEdTxt.requestFocus();
                    return;
                }

                // Empty remarks are sent as "-".
                if (remarks.equals(""))
                    remarks = "-";

                if (resonDamageSpinner.getSelectedItem() == null){
                    NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Please select a cause for damage or accident");
                    return;
                }
                // A custom cause must be non-empty; unlike a spinner cause it is not trimmed
                // before sending.
                if (resonDamageSpinner.getSelectedItem().toString().equals("Any other reason")){
                    EditText otherCause_editText = (EditText)findViewById(R.id.edit_text_other_cause_accident_report);
                    cause = otherCause_editText.getText().toString();
                    if (cause == null || cause.equals("")){
                        otherCause_editText.requestFocus();
                        otherCause_editText.setError("Please enter cause for damage or accident!");
                        return;
                    }
                }else{
                    cause = resonDamageSpinner.getSelectedItem().toString().trim();
                    if (cause == null || cause.equals("")){
                        NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Please select a cause for damage or accident");
                        return;
                    }
                }
                // The timestamp is today's date, a space, the shown time and ":00". The picker
                // does not pad the hour, so a picked 9:05 gives "9:05:00", while the default text
                // 09:05 gives "09:05:00".
                String selected_time = selectTimeTextView.getText().toString();
                String todays_date = AppCommon.getTheInstance(ReportAccidentActivity.this).getTodaysDate();
                String accident_time = todays_date+" "+selected_time+":00";

                NorritiaDBManager dbManager=new NorritiaDBManager(ReportAccidentActivity.this);
                // reported_by comes from the stored login property, replacing any user_id passed
                // in the extras.
                user_id=dbManager.getProperty("emp_id_logedin");

                // For the driver option an empty name means no driver came with the vehicle; for
                // the other option the box was left blank. For third party nothing is shown and
                // the save simply stops.
                if(driverName == null || driverName.equals("")){
                    if(radioButton_caused_by_driver.isChecked())
                        NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"No driver assigned for this vehicle!\nSelect other driver option");
                    else if(radioButton_caused_by_other.isChecked()){
                        otherNameEdTxt.setError("Please enter driver name");
                        otherNameEdTxt.requestFocus();
                    }
                    return;
                }
                if (locationEdTxt.getText().toString().equals("")) {
                    locationEdTxt.setError("Please enter accident location");
                    locationEdTxt.requestFocus();
                    return;
                }
                // Each optional text box overwrites its field only when it has text after
                // trimming.
                EditText accident_reported_to_editText = (EditText)findViewById(R.id.edit_text_accident_reported_to);
                if(accident_reported_to_editText.getText().toString().trim().length() > 0)
                    acci_rep_to = accident_reported_to_editText.getText().toString().trim();

                RadioGroup emerRGrp = (RadioGroup) findViewById(R.id.radio_group_emerg_response_team);
                // An unchecked group returns -1, which matches neither id, so the field keeps its
                // current value.
                int selecIdEmer = emerRGrp.getCheckedRadioButtonId();

                if(selecIdEmer == R.id.radio_yes_emergency_team){
                    emergency_team = "YES";
                }else if (selecIdEmer == R.id.radio_no_emergency_team){
                    emergency_team = "NO";
                }

                RadioGroup anyInjuRGrp = (RadioGroup) findViewById(R.id.radio_group_any_injury);
                int selecIdAnyInj = anyInjuRGrp.getCheckedRadioButtonId();

                if(selecIdAnyInj == R.id.radio_yes_any_injury){
                    any_injury = "YES";
                }else if(selecIdAnyInj == R.id.radio_no_any_injury){
                    any_injury = "NO";
                }

                EditText accident_seriousness_editText = (EditText)findViewById(R.id.edit_text_accident_seriousness);
                if(accident_seriousness_editText.getText().toString().trim().length() > 0)
                    injury_serious = accident_seriousness_editText.getText().toString().trim();

                RadioGroup toHospRGrp = (RadioGroup) findViewById(R.id.radio_group_to_hospital);
                int selecIdToHosp = toHospRGrp.getCheckedRadioButtonId();

                if(selecIdToHosp == R.id.radio_yes_to_hospital){
                    taken_hospital = "YES";
                }else if(selecIdToHosp == R.id.radio_no_to_hospital){
                    taken_hospital = "NO";
                }

                EditText hospitalName_editText = (EditText)findViewById(R.id.edit_text_hospital_name);
                if(hospitalName_editText.getText().toString().trim().length() > 0)
                    hospital_name = hospitalName_editText.getText().toString().trim();

                EditText accident_settle_editText = (EditText)findViewById(R.id.edit_text_accident_settlement);
                if(accident_settle_editText.getText().toString().trim().length() > 0)
                    settlement_by_parties = accident_settle_editText.getText().toString().trim();

                // An existing report is updated without any provider check or coordinates; a new
                // report needs both the GPS and network providers on, otherwise the settings
                // dialog appears and nothing is sent.
                if (!accident_seq.equals("")) {
                    updateReport(school_id,user_id,vehSeq,driverName,driverId,remarks,responsible_party,accident_time,
                            locationEdTxt.getText().toString(),accident_seq,third_party_name,cause);
                } else {


                    // locationManager is the one stored by registerLocationManager, which onResume
                    // has already run.
                    if (!(isGPSEnabled(locationManager) && isNetworkEnabled(locationManager))) {
                        showAlertDialogForLocationServices();
                    }else if (currentLocation == null) {
                        NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Unable to get current location! Please try again");
                    }else {
                        reportAccident(school_id, user_id, vehSeq, driverName,driverId,remarks, responsible_party, accident_time, locationEdTxt.getText().toString(),third_party_name,cause);
                    }
                }
            }
        });
        // Fetched after all listeners are set; the spinner has no items until that reply arrives.
        getAccidentCause();
    }


    /**
     * Showing the box also clears it, so switching away from "Any other reason" and back drops any
     * earlier text.
     */
    private void showHideOtherCauseLayout(boolean show){

        if(show){
            LinearLayout ll = (LinearLayout)findViewById(R.id.layout_other_cause_report_accident);
            ll.setVisibility(View.VISIBLE);
            TextView tv = (TextView)findViewById(R.id.text_other_cause_accident_report);
            tv.setTypeface(typeface_bold);
            EditText otherCause_editText = (EditText)findViewById(R.id.edit_text_other_cause_accident_report);
            otherCause_editText.setTypeface(typeface_normal);
            otherCause_editText.setText("");
        }else{
            LinearLayout ll = (LinearLayout)findViewById(R.id.layout_other_cause_report_accident);
            ll.setVisibility(View.GONE);

        }
    }

    private void hideAccidentImageLayouts(){
        LinearLayout linearLayout_accident = (LinearLayout)findViewById(R.id.linearLayout_accident_image);
        linearLayout_accident.setVisibility(View.GONE);
        LinearLayout linearLayout_fir = (LinearLayout)findViewById(R.id.linearLayout_fir_image);
        linearLayout_fir.setVisibility(View.GONE);
        LinearLayout linearLayout_settele = (LinearLayout)findViewById(R.id.linearLayout_settlement_image);
        linearLayout_settele.setVisibility(View.GONE);
    }

    /**
     * Besides revealing the three sections, this creates their grid adapters and attaches the
     * camera and browse click handlers.
     */
    private void showAccidentImageLayouts(){
        LinearLayout linearLayout_accident = (LinearLayout)findViewById(R.id.linearLayout_accident_image);
        linearLayout_accident.setVisibility(View.VISIBLE);
        LinearLayout linearLayout_fir = (LinearLayout)findViewById(R.id.linearLayout_fir_image);
        linearLayout_fir.setVisibility(View.VISIBLE);
        LinearLayout linearLayout_settele = (LinearLayout)findViewById(R.id.linearLayout_settlement_image);
        linearLayout_settele.setVisibility(View.VISIBLE);

        initAccidentImageViews();
        initFirImagesViews();
        initSettlementImagesViews();
    }

    /**
     * Each photo section gets a fresh adapter on a grid set to expanded, and its camera and browse
     * rows route to onClick; the FIR and settlement versions below follow the same pattern with
     * their own views.
     */
    private void initAccidentImageViews(){
        TextView selectPhoto_textView = (TextView)findViewById(R.id.text_view_upload_accident_photo);
        selectPhoto_textView.setTypeface(typeface_bold);
        TextView selectMode_textView = (TextView)findViewById(R.id.text_select_mode_accident);
        selectMode_textView.setTypeface(typeface_normal);
        LinearLayout camera_accident_linearLayout = (LinearLayout)findViewById(R.id.linearLayout_camera_accident);
        LinearLayout browse_accident_linearLayout = (LinearLayout)findViewById(R.id.linearLayout_browse__accident);
        ExpendableGridView gridView = (ExpendableGridView)findViewById(R.id.accident_image_grid_view);
        gridView.setExpanded(true);
        accidentGripViewAdapter = new AccidentImagesGridAdapter(ReportAccidentActivity.this);
        gridView.setAdapter(accidentGripViewAdapter);
        camera_accident_linearLayout.setOnClickListener(this);
        browse_accident_linearLayout.setOnClickListener(this);
    }

    private void initFirImagesViews(){
        TextView selectPhoto_textView = (TextView)findViewById(R.id.text_view_upload_fir_photo);
        selectPhoto_textView.setTypeface(typeface_bold);
        TextView selectMode_textView = (TextView)findViewById(R.id.text_select_mode_fir);
        selectMode_textView.setTypeface(typeface_normal);
        LinearLayout camera_accident_linearLayout = (LinearLayout)findViewById(R.id.linearLayout_camera_fir);
        LinearLayout browse_accident_linearLayout = (LinearLayout)findViewById(R.id.linearLayout_browse__fir);
        ExpendableGridView gridView = (ExpendableGridView)findViewById(R.id.fir_image_grid_view);
        gridView.setExpanded(true);
        firGridAdapter = new FirImagesGridAdapter(ReportAccidentActivity.this);
        gridView.setAdapter(firGridAdapter);
        camera_accident_linearLayout.setOnClickListener(this);
        browse_accident_linearLayout.setOnClickListener(this);
    }

    private void initSettlementImagesViews(){
        TextView selectPhoto_textView = (TextView)findViewById(R.id.text_view_upload_settlement_photo);
        selectPhoto_textView.setTypeface(typeface_bold);
        TextView selectMode_textView = (TextView)findViewById(R.id.text_select_mode_settlement);
        selectMode_textView.setTypeface(typeface_normal);
        LinearLayout camera_accident_linearLayout = (LinearLayout)findViewById(R.id.linearLayout_camera_settlement);
        LinearLayout browse_accident_linearLayout = (LinearLayout)findViewById(R.id.linearLayout_browse__settlement);
        ExpendableGridView gridView = (ExpendableGridView)findViewById(R.id.settlement_image_grid_view);
        gridView.setExpanded(true);
        settlementGridAdapter = new SettlementGridAdapter(ReportAccidentActivity.this);
        gridView.setAdapter(settlementGridAdapter);
        camera_accident_linearLayout.setOnClickListener(this);
        browse_accident_linearLayout.setOnClickListener(this);
    }

    /**
     * Builds the client and a high-accuracy request for updates every 5000 ms, never faster than
     * 5000 ms. Connecting happens later in registerLocationManager, and onConnected starts the
     * updates.
     */
    private void startGoogleApiLocationService(){
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext()).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(5000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The toolbar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // All six photo buttons follow one pattern: show a message while accident_seq is empty,
        // then stop if either the storage or the camera permission check returns false, and only
        // then launch. Camera buttons aim the capture at a new file; browse buttons open an image
        // picker. The request code tells onActivityResult which kind came back.
        CheckPermissions checkPermissions = new CheckPermissions(ReportAccidentActivity.this);
        Intent intent;
        switch (view.getId()){
            case R.id.image_view_select_time_accident:
                showTimePicker();
                break;
            case R.id.linearLayout_camera_accident:

                if(accident_seq.equals("")){
                    NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Please submit the report and then upload photos");
                    return;
                }
                if (!checkPermissions.checkWriteExternalStoragePermission(2))
                    return;
                if (!checkPermissions.checkCameraPermission(2))
                    return;
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Kept in cameraImageUri because the capture app writes to this file and
                // onActivityResult must load the photo from it.
                cameraImageUri = getOutputMediaFileUri();
                if (cameraImageUri == null) {
                    NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this, "Unable to create image file!");
                    return;
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intent, OPEN_CAMERA_PHOTO_ACCIDENT_REQ_CODE);
                break;
            case R.id.linearLayout_camera_fir:

                if(accident_seq.equals("")){
                    NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Please submit the report and then upload photos");
                    return;
                }
                if (!checkPermissions.checkWriteExternalStoragePermission(2))
                    return;
                if (!checkPermissions.checkCameraPermission(2))
                    return;
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraImageUri = getOutputMediaFileUri();
                if (cameraImageUri == null) {
                    NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this, "Unable to create image file!");
                    return;
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intent, OPEN_CAMERA_PHOTO_FIR_REQ_CODE);
                break;
            case R.id.linearLayout_camera_settlement:

                if(accident_seq.equals("")){
                    NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Please submit the report and then upload photos");
                    return;
                }
                if (!checkPermissions.checkWriteExternalStoragePermission(2))
                    return;
                if (!checkPermissions.checkCameraPermission(2))
                    return;
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraImageUri = getOutputMediaFileUri();
                if (cameraImageUri == null) {
                    NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this, "Unable to create image file!");
                    return;
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intent, OPEN_CAMERA_PHOTO_SETTELMENT_REQ_CODE);
                break;

            case R.id.linearLayout_browse__accident:

                if(accident_seq.equals("")){
                    NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Please submit the report and then upload photos");
                    return;
                }
                if (!checkPermissions.checkWriteExternalStoragePermission(2))
                    return;
                if (!checkPermissions.checkCameraPermission(2))
                    return;

                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, OPEN_GALLERY_ACCIDENT_REQ_CODE);
                break;

            case R.id.linearLayout_browse__fir:

                if(accident_seq.equals("")){
                    NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Please submit the report and then upload photos");
                    return;
                }
                if (!checkPermissions.checkWriteExternalStoragePermission(2))
                    return;
                if (!checkPermissions.checkCameraPermission(2))
                    return;
                Intent galleryIntent2 = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent2.setType("image/*");
                startActivityForResult(galleryIntent2, OPEN_GALLERY_FIR_REQ_CODE);
                break;

            case R.id.linearLayout_browse__settlement:

                if(accident_seq.equals("")){
                    NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Please submit the report and then upload photos");
                    return;
                }
                if (!checkPermissions.checkWriteExternalStoragePermission(2))
                    return;
                if (!checkPermissions.checkCameraPermission(2))
                    return;
                Intent galleryIntent3 = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent3.setType("image/*");
                startActivityForResult(galleryIntent3, OPEN_GALLERY_SETTELMENT_REQ_CODE);
                break;

            case R.id.select_time_textview_report_accident:
                showTimePicker();
                break;
        }
    }

    /**
     * Opens in 24-hour mode at the current hour and minute. The chosen time is written as hour,
     * colon and two-digit minute: 9 and 5 give "9:05", 14 and 30 give "14:30".
     */
    private void showTimePicker(){
        Calendar mcurrentTime = Calendar.getInstance(Locale.ENGLISH);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(ReportAccidentActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String minStr = String.valueOf(selectedMinute);
                // Minutes below 10 get a leading zero so the text always ends in two digits.
                if(selectedMinute < 10){
                    minStr = "0"+minStr;
                }
                selectTimeTextView.setText(selectedHour + ":" + minStr);
                selectTimeTextView.setTypeface(typeface_normal);
            }
        }, hour, minute, true);
        mTimePicker.show();
    }

    /**
     * Requests the cause list with action GET_ACCIDENT_CAUSES. On a SUCCESS reply each trimmed
     * string in the "data" array becomes a spinner item; a null reply or any other code shows the
     * generic error. JSON problems are only printed.
     */
    private void getAccidentCause(){

        // The dialog is shown before the thread starts, so the worker's finally block always finds
        // a showing dialog to dismiss.
        final ProgressDialog mProgressDialog = ProgressDialog.show(ReportAccidentActivity.this, null, "Please wait!", true);
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try{
                    if(jsonResponseAccidentCause != null && jsonResponseAccidentCause.getString("ERROR_CODE").equals("SUCCESS")){
                        ArrayList<String> causeArrayList = new ArrayList<>();
                        JSONArray jsonArray = jsonResponseAccidentCause.getJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            causeArrayList.add(jsonArray.getString(i).trim());
                        }
                        setAccidentCauseSpinnerData(causeArrayList);
                    }
                    else{
                        NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,getString(R.string.some_error));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // The request runs off the UI thread. The finally block runs whether or not the call
        // failed, so the dismiss listener runs on failure too, except when the activity is
        // finishing or destroyed, in which case the listener never runs.
        Thread thread = new Thread(){
            public void run(){
                try{
                    HashMap<String,String> postData = new HashMap<>();
                    postData.put("_action_code","GET_ACCIDENT_CAUSES");
                    jsonResponseAccidentCause = NorritiaServerConnector.postData(postData, ReportAccidentActivity.this);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if(mProgressDialog != null && mProgressDialog.isShowing() && !isDestroyed() && !isFinishing())
                        mProgressDialog.dismiss();
                }
            }
        };
        thread.start();
    }
    /**
     * Reply of the cause request, written by the worker thread and read in the dismiss listener.
     */
    private JSONObject jsonResponseAccidentCause = null;

    /**
     * The same row layout is used for the closed spinner and its drop-down list.
     */
    private void setAccidentCauseSpinnerData(ArrayList<String> causeList){
        ArrayAdapter<String> timeSlotsAdapter = new ArrayAdapter<String>
                (ReportAccidentActivity.this, R.layout.dropdown_element_report_accident,causeList);
        timeSlotsAdapter.setDropDownViewResource(R.layout.dropdown_element_report_accident);
        resonDamageSpinner.setAdapter(timeSlotsAdapter);
    }

    /**
     * Creates the report. With no network only a message is shown. On SUCCESS the first "data"
     * object gives accident_seq, which unlocks the photo sections and flags the previous-reports
     * list for refresh; MISSING_INPUT shows a retry message and any other reply, including none,
     * shows an error.
     */
    private void reportAccident(final String site_seq, final String reported_by, final String vehicle_seq, final String driver_name,final String driver_id, final String remarks, final String responsible_party, final String accident_time, final String location, final String third_party_name,final String cause){

        if(NorritiaServerConnector.isNetworkConnected(ReportAccidentActivity.this)) {
            final ProgressDialog mProgressDialog = ProgressDialog.show(ReportAccidentActivity.this, null, "Please wait!", true);
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try{
                        if(jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")){

                            // Setting the static id also switches later saves on this screen to
                            // updateReport.
                            accident_seq = jsonResponse.getJSONArray("data").getJSONObject(0).getString("accident_seq");
                            showAccidentImageLayouts();
                            NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Successfully submitted accident report.\nNow you can upload the photos");
                            ViewPreviousAccidentReportsActivity.bIsRefreshReportRequired = true;
                        }else if(jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("MISSING_INPUT")){
                            NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Sorry, some error occurred\nPlease try again!");
                        }else{
                            NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Unable to submit accident report! Please try again");
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });

            Thread thread = new Thread() {
                public void run() {
                    try {
                        HashMap<String, String> postData = new HashMap<>();
                        postData.put("site_seq", site_seq);
                        postData.put("reported_by", reported_by);
                        postData.put("vehicle_seq", vehicle_seq);
                        postData.put("driver_name", driver_name);
                        postData.put("driver_id", driver_id);
                        postData.put("remarks", remarks);
                        postData.put("responsible_party", responsible_party);
                        postData.put("accident_time", accident_time);
                        postData.put("location", location);
                        // Coordinates come from the latest fused fix held in currentLocation.
                        postData.put("latitude", String.valueOf(currentLocation.getLatitude()));
                        postData.put("longitude", String.valueOf(currentLocation.getLongitude()));
                        postData.put("cause", cause);
                        postData.put("third_party_name", third_party_name);
                        // The optional detail fields are read from the activity fields when the
                        // thread runs, not passed in as parameters.
                        postData.put("acci_rep_to",acci_rep_to);
                        postData.put("emergency_team",emergency_team);
                        postData.put("any_injury",any_injury);
                        postData.put("injury_serious",injury_serious);
                        postData.put("taken_hospital",taken_hospital);
                        postData.put("hospital_name",hospital_name);
                        postData.put("settlement_by_parties",settlement_by_parties);
                        // "_action_code" selects the server operation; the update call sends the
                        // same fields under UPDATE_ACCIDENT, adds accident_seq and leaves out the
                        // coordinates.
                        postData.put("_action_code", "REPORT_ACCIDENT");
                        jsonResponse = NorritiaServerConnector.postData(postData, ReportAccidentActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if(mProgressDialog != null && mProgressDialog.isShowing() && !isDestroyed() && !isFinishing())
                            mProgressDialog.dismiss();
                    }
                }
            };
            thread.start();
        }else{
            NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,getResources().getString(R.string.no_internet_employee_checklist));
        }
    }

    /**
     * Same flow as reportAccident for an existing report; the accident_seq parameter shadows the
     * static field. Success only flags the list for refresh and confirms; MISSING_INPUT asks for
     * valid details and any other reply, including none, shows an error.
     */
    private void updateReport(final String site_seq, final String reported_by, final String vehicle_seq, final String driver_name,final String driver_id, final String remarks, final String responsible_party, final String accident_time, final String location, final String accident_seq, final String third_party_name,final String cause){

        if(NorritiaServerConnector.isNetworkConnected(ReportAccidentActivity.this)) {
            final ProgressDialog mProgressDialog = ProgressDialog.show(ReportAccidentActivity.this, null, "Please wait!", true);
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try{
                        if(jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")){

                            ViewPreviousAccidentReportsActivity.bIsRefreshReportRequired = true;
                            NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Successfully updated accident report");
                        }else if(jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("MISSING_INPUT")){
                            NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Please enter valid details and try again!");
                        }else{
                            NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Unable to update accident report! Please try again");
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });

            Thread thread = new Thread() {
                public void run() {
                    try {
                        HashMap<String, String> postData = new HashMap<>();
                        postData.put("site_seq", site_seq);
                        postData.put("reported_by", reported_by);
                        postData.put("vehicle_seq", vehicle_seq);
                        postData.put("driver_name", driver_name);
                        postData.put("driver_id", driver_id);
                        postData.put("remarks", remarks);
                        postData.put("responsible_party", responsible_party);
                        postData.put("accident_time", accident_time);
                        postData.put("location", location);
                        postData.put("accident_seq", accident_seq);
                        postData.put("cause", cause);
                        postData.put("third_party_name", third_party_name);
                        postData.put("acci_rep_to",acci_rep_to);
                        postData.put("emergency_team",emergency_team);
                        postData.put("any_injury",any_injury);
                        postData.put("injury_serious",injury_serious);
                        postData.put("taken_hospital",taken_hospital);
                        postData.put("hospital_name",hospital_name);
                        postData.put("settlement_by_parties",settlement_by_parties);

                        postData.put("_action_code", "UPDATE_ACCIDENT");
                        jsonResponse = NorritiaServerConnector.postData(postData, ReportAccidentActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if(mProgressDialog != null && mProgressDialog.isShowing() && !isDestroyed() && !isFinishing())
                            mProgressDialog.dismiss();
                    }
                }
            };
            thread.start();
        }else{
            NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,getResources().getString(R.string.no_internet_employee_checklist));
        }
    }

    /**
     * Camera results load the photo from cameraImageUri; gallery results load from the URI in the
     * returned intent and are skipped if it is null. Both map the request code to "ACCIDENT",
     * "FIR" or "SETTLEMENT" for uploadImages. Results other than RESULT_OK do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case OPEN_CAMERA_PHOTO_ACCIDENT_REQ_CODE:
            case OPEN_CAMERA_PHOTO_FIR_REQ_CODE:
            case OPEN_CAMERA_PHOTO_SETTELMENT_REQ_CODE:

                if(resultCode == RESULT_OK){

                    final Bitmap image = NorritiaUtils.loadImage(cameraImageUri, 0, ReportAccidentActivity.this);

                    switch (requestCode) {
                        case OPEN_CAMERA_PHOTO_ACCIDENT_REQ_CODE:
                            uploadImages("ACCIDENT",image);
                            break;
                        case OPEN_CAMERA_PHOTO_FIR_REQ_CODE:
                            uploadImages("FIR",image);
                            break;
                        case OPEN_CAMERA_PHOTO_SETTELMENT_REQ_CODE:
                            uploadImages("SETTLEMENT",image);
                            break;
                    }
                }
                break;
            case OPEN_GALLERY_ACCIDENT_REQ_CODE:
            case OPEN_GALLERY_FIR_REQ_CODE:
            case OPEN_GALLERY_SETTELMENT_REQ_CODE:

                if(resultCode == RESULT_OK){
                    Uri imageUri = data.getData();
                    if(imageUri != null) {
                        Bitmap image = NorritiaUtils.loadImage(imageUri, 0, ReportAccidentActivity.this);
                        switch (requestCode) {
                            case OPEN_GALLERY_ACCIDENT_REQ_CODE:
                                uploadImages("ACCIDENT",image);
                                break;
                            case OPEN_GALLERY_FIR_REQ_CODE:
                                uploadImages("FIR",image);
                                break;
                            case OPEN_GALLERY_SETTELMENT_REQ_CODE:
                                uploadImages("SETTLEMENT",image);
                                break;
                        }
                    }
                }
                break;
            // Return from the location settings screen opened by the GPS dialog. If both providers
            // are now on, it connects directly when a connected client has a last location,
            // otherwise through registerLocationManager, which also connects because both
            // providers are on. If either is still off nothing happens here, and onResume, which
            // follows this callback, checks again.
            case 66:
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean bIsGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean bIsNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if(bIsGPSEnabled && bIsNetworkEnabled){
                    try {
                        // getLastLocation may throw SecurityException without the location
                        // permission; that is caught and only printed.
                        Location location = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
                        if(location != null)
                            mGoogleApiClient.connect();
                        else
                            registerLocationManager();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private Bitmap getScaledBitmap(Bitmap bitmap){
        Bitmap scaledBitmap = bitmap;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    /**
     * Wraps the file from getOutputMediaFile as a file URI for the capture intent, or returns null
     * when there is no file.
     */
    private Uri getOutputMediaFileUri() {
        File mediaFile = getOutputMediaFile();
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Builds a path in the external-storage folder "BTEmployeeApp", creating the folder if needed.
     * The name is "IMG_", a yyyyMMdd_HHmmss stamp and ".png", so a photo at 14:03:07 ends in
     * "_140307.png". Returns null if the folder cannot be made or anything throws; only the path
     * is built, the file is written by the camera app.
     */
    private File getOutputMediaFile() {
        try {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                    "BTEmployeeApp");
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            return new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends one photo as a multipart request with action UPLOAD_ACCIDENT_IMAGE, the current
     * accident_seq and the image type. On SUCCESS the bitmap and returned image_seq are appended
     * together to the matching pair of AppCommon lists, keeping them index-aligned, and that
     * grid's adapter is notified; any other reply shows an upload error.
     */
    private void uploadImages(final String image_type,final Bitmap bitmap){

        if(NorritiaServerConnector.isNetworkConnected(ReportAccidentActivity.this)) {
            final ProgressDialog mProgressDialog = ProgressDialog.show(ReportAccidentActivity.this, null, "Please wait..!", true);
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try{
                        if(jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")){

                            String image_seq = jsonResponse.getJSONArray("data").getJSONObject(0).getString("image_seq");
                            if(image_type.equals("ACCIDENT")){
                                AppCommon.getTheInstance(ReportAccidentActivity.this).getAccidentImagesList().add(getScaledBitmap(bitmap));
                                AppCommon.getTheInstance(ReportAccidentActivity.this).getAccidentImageSeqList().add(image_seq);
                                accidentGripViewAdapter.notifyDataSetChanged();
                            }else if(image_type.equals("FIR")){
                                AppCommon.getTheInstance(ReportAccidentActivity.this).getFirImagesList().add(getScaledBitmap(bitmap));
                                AppCommon.getTheInstance(ReportAccidentActivity.this).getFirImageSeqList().add(image_seq);
                                firGridAdapter.notifyDataSetChanged();
                            }else if(image_type.equals("SETTLEMENT")){
                                AppCommon.getTheInstance(ReportAccidentActivity.this).getSettlementImageList().add(getScaledBitmap(bitmap));
                                AppCommon.getTheInstance(ReportAccidentActivity.this).getSettlementImageSeqList().add(image_seq);
                                settlementGridAdapter.notifyDataSetChanged();
                            }

                        }else{
                            NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,"Unable to upload photo! Please try again");
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });

            Thread thread = new Thread() {
                public void run() {
                    try {
                        HashMap<String, String> postData = new HashMap<>();
                        postData.put("_action_code", "UPLOAD_ACCIDENT_IMAGE");
                        postData.put("accident_seq", accident_seq);
                        postData.put("image_type",image_type);
                        String fileName = null;
                        // The file name sent with the part depends on the type, for example "FIR"
                        // gives "fir_image.png"; any other type leaves it null.
                        if(image_type.equals("ACCIDENT"))
                            fileName = "accident_image.png";
                        else if(image_type.equals("FIR"))
                            fileName = "fir_image.png";
                        else if(image_type.equals("SETTLEMENT"))
                            fileName = "settlement_image.png";
                        // The PNG bytes go under part name "INPUT_FILE" with type "image/png".
                        // Only IOException is caught here, and the finally block still dismisses
                        // the dialog.
                        jsonResponse = null;
                        jsonResponse = NorritiaServerConnector.sendMultipartRequestEdited(postData,"INPUT_FILE", getByteArrayFromBitmap(bitmap),fileName,"image/png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if(mProgressDialog != null && mProgressDialog.isShowing() && !isDestroyed() && !isFinishing())
                            mProgressDialog.dismiss();
                    }
                }
            };
            thread.start();
        }else{
            NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,
                    getResources().getString(R.string.no_internet_employee_checklist));
        }
    }

    /**
     * Encodes the whole bitmap as PNG into memory; PNG is lossless, so the quality value 100 does
     * not change the output.
     */
    private byte[] getByteArrayFromBitmap(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks providers and connects the fused client each time the screen comes to the front.
        registerLocationManager();
    }

    @Override
    protected void onPause() {
        // Disconnecting on pause means location updates run only while the screen is in front.
        deRegisterLocationManager();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared image lists and the static accident_seq when the screen finishes, so
        // the next visit starts a new report with empty grids; a recreated screen keeps them.
        if (isFinishing()) {
            AppCommon.getTheInstance(ReportAccidentActivity.this).resetImagesData();
            accident_seq = "";
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    /**
     * Cannot be dismissed by tapping outside. Enable opens the system location settings with
     * request code 66 so onActivityResult can check the providers again; Cancel only closes the
     * dialog and leaves nothing sent.
     */
    private void showAlertDialogForLocationServices(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ReportAccidentActivity.this);
        alertBuilder.setTitle("Enable GPS for reporting accident");
        alertBuilder.setCancelable(false);
        alertBuilder.setMessage("This app wants to use location services. \n Enable location services?");
        alertBuilder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 66);
            }
        });
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Stores the LocationManager that the save handler later checks. Connects when the GPS and
     * network providers are both on; otherwise asks the user to turn them on.
     */
    private void registerLocationManager(){
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if ((isGPSEnabled && isNetworkEnabled)|| !bShowGPSDialog) {
            mGoogleApiClient.connect();
        }else{
            showAlertDialogForLocationServices();
        }
    }

    /**
     * Updates are removed before disconnecting because removal needs a connected client; a client
     * still connecting is disconnected too.
     */
    private void deRegisterLocationManager(){
        if(mGoogleApiClient.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
    }

    /**
     * Updates start only once connected; a missing location permission is caught and printed,
     * leaving currentLocation unchanged.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Called by the save handler with the manager stored by registerLocationManager; the next
     * method is used the same way.
     */
    public boolean isGPSEnabled(LocationManager mLocationManager) {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkEnabled(LocationManager mLocationManager) {
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix replaces the previous one, and the next new report sends its coordinates.
        currentLocation = location;
    }

    @Override
    public void handleResponse(Object response, String responseStatus) {

    }

    @Override
    public void handleError(String error, String errorType) {
        // Only the "some_error" code shows a message; other errors are ignored, as is every
        // response passed to handleResponse.
        if(error.equals("some_error"))
            NorritiaUtils.getInstance().alertDialogForMessage(ReportAccidentActivity.this,getString(R.string.some_error));
    }
}
