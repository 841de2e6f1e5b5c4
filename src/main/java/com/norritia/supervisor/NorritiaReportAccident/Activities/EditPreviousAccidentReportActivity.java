/*
 * Lets a user edit an accident report that was already submitted. onCreate fills the form from the
 * serialized report object in the intent extras. It then starts background fetches of the report's
 * stored photos and, when the stored driver id is the string "NULL", of the vehicle's assigned
 * driver. The submit listener checks the form, builds the driver, cause and time fields and sends
 * them through updateReport. The camera and browse buttons return through onActivityResult into
 * uploadImages, which sends one photo per request. Every network call shows a progress dialog,
 * posts on a new thread that stores the reply in a field, and reads that reply in the dialog's
 * dismiss listener; photo lists live in the AppCommon singleton, which onDestroy resets.
 */
package com.norritia.supervisor.NorritiaReportAccident.Activities;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

import com.norritia.supervisor.NorritiaReportAccident.Adapters.RecievedAcciImageAdapter;
import com.norritia.supervisor.NorritiaReportAccident.Adapters.RecievedFirImageAdapter;
import com.norritia.supervisor.NorritiaReportAccident.Adapters.RecievedSettlementImageAdapter;
import com.norritia.supervisor.NorritiaReportAccident.DataObjects.ImageLoaderObject;
import com.norritia.supervisor.NorritiaReportAccident.DataObjects.PreviousReportsDetailsObject;
import com.norritia.supervisor.NorritiaReportAccident.Utils.AppCommon;
import com.norritia.supervisor.NorritiaReportAccident.Utils.ExpendableGridView;
import com.norritia.supervisor.NorritiaReportAccident.Utils.ImageDataSetChangedListener;
import com.norritia.supervisor.NorritiaReportAccident.Utils.ImageLoaderAsyncTask;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.CheckPermissions;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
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
 * Acts as click listener for the time and photo buttons and as item listener for the cause
 * spinner. It also implements the sync listener, of which only handleError does anything.
 */
public class EditPreviousAccidentReportActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, NorritiaSynchListener{
    /**
     * Reply slot shared by updateReport, getAccidentPhotos and uploadImages. Each call's worker
     * thread writes it and the same call's dismiss listener reads it, so these three calls use one
     * slot, while the driver lookup has its own.
     */
    private JSONObject jsonResponse=null;
    private String school_seq=null;
    /**
     * Taken from the report object in onCreate and sent with the update and with every photo
     * upload, so uploads attach to this existing report.
     */
    private String accident_seq="";
    private String driverName=null,driverId="NULL",user_id=null;
    private TextView selectTimeTextView;
    /**
     * Set only when getGetAssignedDriver gets a SUCCESS reply. Both stay null otherwise, which the
     * driver radio and the submit check treat as no driver assigned to the vehicle.
     */
    private String assignedDriverName = null;
    private String assignedDriverID=null;
    /**
     * Either "DRIVER" or "THIRD_PARTY". It is set from the stored cause in onCreate and again on
     * every radio change; the driver and other-driver radios both map to "DRIVER".
     */
    private String responsible_party=null;
    private PreviousReportsDetailsObject detailsObject = null;
    private Typeface typeface_bold,typeface_normal;
    private RecievedAcciImageAdapter recievedAcciImageAdapter;
    private RecievedFirImageAdapter firImageAdapter;
    private RecievedSettlementImageAdapter settlementGridAdapter;
    /**
     * File the camera app writes the photo to, since EXTRA_OUTPUT is given. onActivityResult loads
     * the picture from this uri, so it is saved in onSaveInstanceState and restored in onCreate in
     * case the activity is recreated while the camera is open.
     */
    private Uri cameraImageUri=null;
    private Spinner resonDamageSpinner=null;

    /**
     * Optional answers sent with every update, where "-" means not answered. On submit each is
     * replaced only by non-empty trimmed input or a checked radio. Because they are fields, a
     * value set by an earlier submit stays if the box is later emptied.
     */
    private String acci_rep_to="-";
    private String emergency_team="-";
    private String any_injury="-";
    private String injury_serious="-";
    private String taken_hospital="-";
    private String hospital_name="-";
    private String settlement_by_parties="-";

    /**
     * Separate reply slot for the driver lookup. onCreate can start that lookup and
     * getAccidentPhotos together, and with one shared slot one reply could overwrite the other.
     */
    private JSONObject jsonResponseDriverDetail=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_previous_accident_report);
        // The camera uri is restored first, because a camera result can reach a recreated activity
        // and needs the file path chosen before recreation.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
        }

        new NorritiaCrashReporter(EditPreviousAccidentReportActivity.this).registerCrashHandler();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ((ImageView)findViewById(R.id.toolbar_without_name_logo)).setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NorritiaUtils.getInstance().addWelcomeMessage(this);

        // Everything after this reads detailsObject, so the caller must pass school_name,
        // school_seq and a report_object extra holding a PreviousReportsDetailsObject.
        Bundle bundle=getIntent().getExtras();
        TextView textViewHeading=(TextView)findViewById(R.id.textView_heading_report_accident);
        TextView textViewSchoolName=(TextView)findViewById(R.id.textView_schoolName_report_accident);
        TextView textViewVehicleNum=(TextView)findViewById(R.id.textView_vehicleNum_report_accident);
        if(bundle!=null){
            textViewSchoolName.setText(bundle.getString("school_name"));
            school_seq = bundle.getString("school_seq");
            detailsObject = (PreviousReportsDetailsObject)bundle.getSerializable("report_object");
            accident_seq = detailsObject.getAccident_seq();
            driverName = detailsObject.getDriver_name();

        }
        // Fills the optional section (reported-to, seriousness, hospital, settlement and the three
        // yes/no groups) from the stored report before the rest of the form.
        setOptionalData(detailsObject);
        // Both fonts are loaded once from assets and reused for every label, input and radio in
        // the screen.
        typeface_bold=Typeface.createFromAsset(getAssets(),"fonts/TimesNewRomanMTStd-Bold.otf");
        typeface_normal=Typeface.createFromAsset(getAssets(),"fonts/TimesTenLTStd-Roman.otf");
        textViewHeading.setTypeface(typeface_bold);
        textViewSchoolName.setTypeface(typeface_bold);
        textViewVehicleNum.setTypeface(typeface_bold);

        textViewVehicleNum.setText(detailsObject.getVehRegNum());
        TextView selectReasonTextView = (TextView)findViewById(R.id.text_view_select_reason_accident_report);
        TextView textViewWhoCaused = (TextView)findViewById(R.id.text_view_select_who_caused);
        TextView selectTime = (TextView)findViewById(R.id.select_time_report_accident);
        selectTimeTextView = (TextView)findViewById(R.id.select_time_textview_report_accident);
        selectTimeTextView.setOnClickListener(this);

        TextView enterLocation = (TextView)findViewById(R.id.enter_location_text_view_accident);
        TextView textViewRemark = (TextView)findViewById(R.id.text_remark_accident_report);
        TextView textCausedByName = (TextView)findViewById(R.id.text_caused_by_name_accident);
        final TextView textDriverName = (TextView)findViewById(R.id.text_view_driver_name_accident);
        TextView textViewSubmitReport = (TextView)findViewById(R.id.textView_save_report_accident);

        final EditText editTextLocation = (EditText)findViewById(R.id.edit_text_location_report_accident);
        final EditText editTextRemark = (EditText)findViewById(R.id.edit_text_remark_accident_report);
        final EditText editTextCausedByOtherName = (EditText)findViewById(R.id.edit_text_caused_by_other_name_accident);

        // Stops the scrolling parent from taking touches while the finger is on this multi-line
        // box, so its text can scroll, and releases that block on ACTION_UP. Returning false lets
        // the EditText handle the event normally.
        editTextLocation.setOnTouchListener(new View.OnTouchListener() {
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
        // Same touch handling as the location box, so long remarks can scroll inside the page.
        editTextRemark.setOnTouchListener(new View.OnTouchListener() {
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

        // The three grid adapters must exist before getAccidentPhotos runs at the end of onCreate,
        // because its image loaders call refreshGridViewAdapter, which notifies these adapters.
        initAccidentImageViews();
        initFirImagesViews();
        initSettlementImagesViews();

        textDriverName.setTypeface(typeface_normal);
        textCausedByName.setTypeface(typeface_bold);
        selectReasonTextView.setTypeface(typeface_bold);
        textViewWhoCaused.setTypeface(typeface_bold);
        selectTime.setTypeface(typeface_bold);
        selectTimeTextView.setTypeface(typeface_normal);
        enterLocation.setTypeface(typeface_bold);
        textViewRemark.setTypeface(typeface_bold);
        textViewSubmitReport.setTypeface(typeface_normal);

        // The stored time is expected as a date, a space and an HH:mm:ss time. For "<date>
        // 14:30:00" the substring runs from the space to three characters before the end, and
        // trimming leaves "14:30".
        String accident_time = detailsObject.getAccidentTime();
        selectTimeTextView.setText(accident_time.substring(accident_time.indexOf(" "),accident_time.length()-3).trim());
        editTextCausedByOtherName.setTypeface(typeface_normal);
        editTextLocation.setTypeface(typeface_normal);
        editTextLocation.setText(detailsObject.getAccidentLocation());
        editTextRemark.setTypeface(typeface_normal);
        // A null remark shows "No Remarks" as real text, not as a hint. Unless the user edits it,
        // that text is sent back as the remarks on submit.
        if(detailsObject.getRemarks()!=null) {
            editTextRemark.setText(detailsObject.getRemarks());
        }else{
            editTextRemark.setText("No Remarks");
        }

        ImageView imageViewSelectTime = (ImageView)findViewById(R.id.image_view_select_time_accident);
        imageViewSelectTime.setOnClickListener(this);

        // The spinner is filled and the stored cause selected before the listener is attached.
        // From then on each selection shows or hides the free-text cause box.
        resonDamageSpinner = (Spinner)findViewById(R.id.spinner_reason_accident);
        setAccidentCauseSpinnerData();
        resonDamageSpinner.setOnItemSelectedListener(this);

        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radio_group_who_caused_damage);
        final RadioButton radioButtonByDriver = (RadioButton)findViewById(R.id.radio_caused_by_driver);
        final RadioButton radioButtonByOther = (RadioButton)findViewById(R.id.radio_caused_by_other);
        final RadioButton radioButtonBy3rdParty = (RadioButton)findViewById(R.id.radio_caused_by_third_party);

        radioButtonByDriver.setTypeface(typeface_normal);
        radioButtonByOther.setTypeface(typeface_normal);
        radioButtonBy3rdParty.setTypeface(typeface_normal);

        // Chooses the starting radio from the stored report. THIRD_PARTY selects the third-party
        // radio with its name. Otherwise a driver id of "NULL" means the driver was typed by name,
        // so the other-driver radio is chosen. Any other id selects the driver radio with the
        // stored name.
        if(detailsObject.getCauseForAccident().equals("THIRD_PARTY")){
            responsible_party = "THIRD_PARTY";
            radioButtonBy3rdParty.setChecked(true);
            textDriverName.setVisibility(View.GONE);
            editTextCausedByOtherName.setVisibility(View.VISIBLE);
            editTextCausedByOtherName.setText(detailsObject.getThird_party_name());

            // With no stored driver id, the vehicle's assigned driver is fetched so the driver
            // radio has a name and id to offer if the user switches to it.
            if(detailsObject.getDriver_id().equals("NULL")) {
                getGetAssignedDriver(detailsObject.getVehicle_seq());
            }
        }else{
            responsible_party = "DRIVER";
        if(detailsObject.getDriver_id().equals("NULL")){
            textDriverName.setVisibility(View.GONE);
            radioButtonByOther.setChecked(true);
            editTextCausedByOtherName.setText(detailsObject.getDriver_name());
            getGetAssignedDriver(detailsObject.getVehicle_seq());
        }else{
            radioButtonByDriver.setChecked(true);
            editTextCausedByOtherName.setVisibility(View.GONE);
            textDriverName.setText(detailsObject.getDriver_name());

        }
        }
        // Final copy so the radio and submit listeners can read the report object.
        final PreviousReportsDetailsObject finalDetailsObject = detailsObject;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected

                switch(checkedId) {
                    // Driver radio: shows the stored driver when the report had a real id.
                    // Otherwise it uses the assigned driver from getGetAssignedDriver, or alerts
                    // when that lookup has not filled both values.
                    case R.id.radio_caused_by_driver:
                        responsible_party = "DRIVER";
                        editTextCausedByOtherName.setVisibility(View.GONE);
                        textDriverName.setVisibility(View.VISIBLE);
                        if(!finalDetailsObject.getDriver_id().equals("NULL")){
                            textDriverName.setText(finalDetailsObject.getDriver_name());
                            editTextCausedByOtherName.setText("");
                        }else{
                            if(assignedDriverName == null || assignedDriverID == null) {
                                NorritiaUtils.getInstance().alertDialogForMessage(EditPreviousAccidentReportActivity.this,"No driver assigned for this vehicle!\nSelect other driver option");
                                editTextCausedByOtherName.setText("");
                            }else{
                                textDriverName.setText(assignedDriverName);
                                editTextCausedByOtherName.setText("");
                            }
                        }
                        break;
                    // Other-driver radio: refills the box with the stored name only when the
                    // report itself was a typed driver, meaning driver id and third-party name are
                    // both "NULL". Otherwise it starts empty.
                    case R.id.radio_caused_by_other:
                        responsible_party = "DRIVER";
                        textDriverName.setVisibility(View.GONE);
                        editTextCausedByOtherName.setVisibility(View.VISIBLE);
                        if(finalDetailsObject.getDriver_id().equals("NULL")&&finalDetailsObject.getThird_party_name().equals("NULL")){
                            editTextCausedByOtherName.setText(finalDetailsObject.getDriver_name());
                        }else{
                            editTextCausedByOtherName.setText("");
                        }
                        break;
                    // Third-party radio: shows the stored third-party name, or an empty box with a
                    // hint when the stored name is the string "NULL".
                    case R.id.radio_caused_by_third_party:
                        responsible_party = "THIRD_PARTY";
                        textDriverName.setVisibility(View.GONE);
                        editTextCausedByOtherName.setVisibility(View.VISIBLE);
                        if(finalDetailsObject.getThird_party_name().equals("NULL")){
                            editTextCausedByOtherName.setHint("Enter third party name");
                            editTextCausedByOtherName.setText("");
                        }else{
                            editTextCausedByOtherName.setText(finalDetailsObject.getThird_party_name());
                        }
                        break;
                }
            }
        });

        RelativeLayout submitButton = (RelativeLayout)findViewById(R.id.relativeLayout_submit_accident_report);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Works out the driver name and id to send from the checked radio and whether the
            	// stored report had a driver id. For example, with stored id "NULL" and the driver
            	// radio checked, the assigned driver from the lookup is sent. The other-driver
            	// radio sends the typed name with id "NULL", and the third-party radio keeps the
            	// stored driver name with id "NULL".
            	String driver_name_final = null;
                String driver_id_final = null;
                String third_party_name = "NULL";

                if(finalDetailsObject.getDriver_id().equals("NULL")){
                    if(radioButtonByDriver.isChecked()){
                    	driver_name_final = assignedDriverName;
                    	driver_id_final = assignedDriverID;
                    }else if(radioButtonByOther.isChecked()){
                    	driver_name_final = editTextCausedByOtherName.getText().toString();
                    	driver_id_final = "NULL";
                    }else if(radioButtonBy3rdParty.isChecked()){
                    	driver_name_final = finalDetailsObject.getDriver_name();
                    	driver_id_final = "NULL";
                        third_party_name = editTextCausedByOtherName.getText().toString();
                    }
                }else{
                    if(radioButtonByDriver.isChecked()){
                    	driver_name_final = finalDetailsObject.getDriver_name();
                    	driver_id_final = finalDetailsObject.getDriver_id();
                    }else if(radioButtonByOther.isChecked()){
                    	driver_name_final = editTextCausedByOtherName.getText().toString();
                    	driver_id_final = "NULL";
                    }else if(radioButtonBy3rdParty.isChecked()){
                    	driver_name_final = finalDetailsObject.getDriver_name();
                    	driver_id_final = "NULL";
                        third_party_name = editTextCausedByOtherName.getText().toString();
                    }
                }

                // Checks the resolved values. The driver radio needs both name and id non-empty,
                // which fails when no assigned driver was found. The other-driver radio needs a
                // typed name, and the third-party radio needs a name that is neither empty nor
                // "NULL".
                if(radioButtonByDriver.isChecked()){
                    if(driver_name_final == null ||driver_id_final == null ||
                            driver_id_final.equals("")|| driver_name_final.equals("")){
                        NorritiaUtils.getInstance().alertDialogForMessage(EditPreviousAccidentReportActivity.this,"Driver not assigned to this vehicle\nPlease select other driver to submit this report");
                        return;
                    }
                }else if(radioButtonByOther.isChecked()){
                    if(driver_name_final == null || driver_name_final.equals("")){
                        editTextCausedByOtherName.setError("Please enter driver name");
                        editTextCausedByOtherName.requestFocus();
                        return;
                    }
                }

                if(radioButtonBy3rdParty.isChecked()){
                    if(third_party_name.equals("NULL") || third_party_name.equals("")){
                        editTextCausedByOtherName.setError("Please enter third party name");
                        editTextCausedByOtherName.requestFocus();
                        return;
                    }
                }

                // An empty remark is sent as "-".
                String remarks = editTextRemark.getText().toString();
                if(remarks.equals("")){
                    remarks= "-";
                }
                String cause = "";

                // A cause is required. "Any other reason" takes the free-text box instead of the
                // spinner label, and an empty box stops the submit with an error on that box.
                if(resonDamageSpinner.getSelectedItem() == null){
                    NorritiaUtils.getInstance().alertDialogForMessage(EditPreviousAccidentReportActivity.this,"Please select a cause for damage or accident");
                    return;
                }
                if(resonDamageSpinner.getSelectedItem().toString().equals("Any other reason")){
                    EditText other_reason = (EditText)findViewById(R.id.edit_text_other_cause_accident_report);
                    cause= other_reason.getText().toString();
                    if(cause == null || cause.equals("")){
                        other_reason.requestFocus();
                        other_reason.setError("Please enter cause for damage or accident!");
                        return;
                    }
                }else{
                    cause = resonDamageSpinner.getSelectedItem().toString();
                    if(cause == null || cause.equals("")){
                        NorritiaUtils.getInstance().alertDialogForMessage(EditPreviousAccidentReportActivity.this,"Please select a cause for damage or accident");
                        return;
                    }
                }
                // The report keeps its stored accident date, with seconds fixed at ":00". For
                // example, time "9:5" from the picker is sent as "<stored date> 9:5:00".
                String selectedTime = selectTimeTextView.getText().toString();
                String storedAccidentTime = finalDetailsObject.getAccidentTime();
                selectedTime = storedAccidentTime.substring(0, storedAccidentTime.indexOf(" "))+" "+selectedTime+":00";

                // An empty location is refused only when the stored report had a non-empty
                // location. If the stored one was empty too, an empty location is sent.
                if(editTextLocation.getText().toString().equals("") &&!finalDetailsObject.getAccidentLocation().equals("")){
                    editTextLocation.setError("Please enter accident location");
                    editTextLocation.requestFocus();
                    return;
                }

                /** Accident Report to **/
                EditText acci_rep_to_editText = (EditText)findViewById(R.id.edit_text_accident_reported_to);
                // The reported-to text replaces the "-" default only when it has non-blank content
                // after trimming.
                if (acci_rep_to_editText.getText().toString().trim().length() > 0) {
                    acci_rep_to = acci_rep_to_editText.getText().toString().trim();
                }

                // A yes/no group with neither button checked keeps the field's current value, "-"
                // unless an earlier submit set it. The same applies to the injury and hospital
                // groups below.
                RadioGroup emerg_team_radioGroup = (RadioGroup) findViewById(R.id.radio_group_emerg_response_team);
                if (emerg_team_radioGroup.getCheckedRadioButtonId() == R.id.radio_yes_emergency_team) {
                    emergency_team = "YES";
                } else if (emerg_team_radioGroup.getCheckedRadioButtonId() == R.id.radio_no_emergency_team) {
                    emergency_team = "NO";
                }

                RadioGroup any_injury_radioGroup = (RadioGroup) findViewById(R.id.radio_group_any_injury);
                if (any_injury_radioGroup.getCheckedRadioButtonId() == R.id.radio_yes_any_injury) {
                    any_injury = "YES";
                } else if (any_injury_radioGroup.getCheckedRadioButtonId() == R.id.radio_no_any_injury) {
                    any_injury = "NO";
                }

                EditText injury_serious_edittext = (EditText) findViewById(R.id.edit_text_accident_seriousness);
                if (injury_serious_edittext.getText().toString().trim().length() > 0) {
                    injury_serious = injury_serious_edittext.getText().toString().trim();
                }

                RadioGroup hospital_radioGroup = (RadioGroup) findViewById(R.id.radio_group_to_hospital);
                if (hospital_radioGroup.getCheckedRadioButtonId() == R.id.radio_yes_to_hospital) {
                    taken_hospital = "YES";
                } else if (hospital_radioGroup.getCheckedRadioButtonId() == R.id.radio_no_to_hospital) {
                    taken_hospital = "NO";
                }

                EditText hospital_name_edittext = (EditText) findViewById(R.id.edit_text_hospital_name);
                if (hospital_name_edittext.getText().toString().trim().length() > 0) {
                    hospital_name = hospital_name_edittext.getText().toString().trim();
                }

                EditText settlement_edittext = (EditText) findViewById(R.id.edit_text_accident_settlement);
                if (settlement_edittext.getText().toString().trim().length() > 0) {
                    settlement_by_parties = settlement_edittext.getText().toString().trim();
                }

                // reported_by is the logged-in employee id read in onResume. third_party_name
                // stays "NULL" unless the third-party radio is checked.
                updateReport(school_seq, user_id, finalDetailsObject.getVehicle_seq(), driver_name_final, driver_id_final, remarks, responsible_party, selectedTime, editTextLocation.getText().toString(),accident_seq,third_party_name,cause);
            }
        });


        // Loads the report's existing photos into the three grids; this runs once per onCreate.
        getAccidentPhotos(finalDetailsObject.getAccident_seq());
    }

    /**
     * Copies the stored optional answers into the form. A yes/no group is checked only when the
     * stored value is exactly "YES" or "NO", so any other value leaves both buttons unchecked. A
     * null detailsObject leaves the whole section empty.
     */
    private void setOptionalData(PreviousReportsDetailsObject detailsObject) {
        EditText acci_rep_to_editText = (EditText) findViewById(R.id.edit_text_accident_reported_to);
        EditText injury_serious_edittext = (EditText) findViewById(R.id.edit_text_accident_seriousness);
        EditText hospital_name_edittext = (EditText) findViewById(R.id.edit_text_hospital_name);
        EditText settlement_edittext = (EditText) findViewById(R.id.edit_text_accident_settlement);
        if (detailsObject != null) {
            acci_rep_to_editText.setText(detailsObject.getAcci_rep_to());
            injury_serious_edittext.setText(detailsObject.getInjury_serious());
            hospital_name_edittext.setText(detailsObject.getHospital_name());
            settlement_edittext.setText(detailsObject.getSettlement_by_parties());

            if (detailsObject.getEmergency_team().equals("YES")) {
                ((RadioButton) findViewById(R.id.radio_yes_emergency_team)).setChecked(true);
            } else if (detailsObject.getEmergency_team().equals("NO")) {
                ((RadioButton) findViewById(R.id.radio_no_emergency_team)).setChecked(true);
            }

            if (detailsObject.getAny_injury().equals("YES")) {
                ((RadioButton) findViewById(R.id.radio_yes_any_injury)).setChecked(true);
            } else if (detailsObject.getAny_injury().equals("NO")) {
                ((RadioButton) findViewById(R.id.radio_no_any_injury)).setChecked(true);
            }

            if (detailsObject.getTaken_hospital().equals("YES")) {
                ((RadioButton) findViewById(R.id.radio_yes_to_hospital)).setChecked(true);
            } else if (detailsObject.getTaken_hospital().equals("NO")) {
                ((RadioButton) findViewById(R.id.radio_no_to_hospital)).setChecked(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The logged-in employee id is read on every resume, so it is set before any submit tap,
        // because onResume follows onCreate.
        user_id = new NorritiaDBManager(this).getProperty("emp_id_logedin");
    }
    /**
     * The spinner is only filled, and the stored cause only selected, when AppCommon's cause list
     * is non-empty. With an empty list the spinner has no selection, and submit then asks for a
     * cause.
     */
    private void setAccidentCauseSpinnerData(){
        if(AppCommon.getTheInstance(this).getAccidentCauseList().size()>0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dropdown_element_report_accident, AppCommon.getTheInstance(this).getAccidentCauseList());
            adapter.setDropDownViewResource(R.layout.dropdown_element_report_accident);
            resonDamageSpinner.setAdapter(adapter);
            setSpinnerIndex();
        }
    }
    /**
     * Wires the accident-photo section: styles its labels, attaches a RecievedAcciImageAdapter to
     * the expanded grid, and sends camera and browse taps to onClick.
     */
    private void initAccidentImageViews(){
        TextView heading = (TextView)findViewById(R.id.text_view_upload_accident_photo);
        heading.setTypeface(typeface_bold);
        TextView minor=(TextView)findViewById(R.id.text_select_mode_accident);
        minor.setTypeface(typeface_normal);
        LinearLayout imageViewCamera = (LinearLayout)findViewById(R.id.linearLayout_camera_accident);
        LinearLayout imageViewBrowse = (LinearLayout)findViewById(R.id.linearLayout_browse__accident);

        ExpendableGridView gridView = (ExpendableGridView)findViewById(R.id.accident_image_grid_view);
        gridView.setExpanded(true);

        recievedAcciImageAdapter = new RecievedAcciImageAdapter(EditPreviousAccidentReportActivity.this);
        gridView.setAdapter(recievedAcciImageAdapter);

        imageViewCamera.setOnClickListener(this);
        imageViewBrowse.setOnClickListener(this);
    }

    /**
     * Same wiring for the FIR-photo section with its own adapter and buttons.
     */
    private void initFirImagesViews(){
        TextView heading = (TextView)findViewById(R.id.text_view_upload_fir_photo);
        heading.setTypeface(typeface_bold);
        TextView minor=(TextView)findViewById(R.id.text_select_mode_fir);
        minor.setTypeface(typeface_normal);
        LinearLayout imageViewCamera = (LinearLayout)findViewById(R.id.linearLayout_camera_fir);
        LinearLayout imageViewBrowse = (LinearLayout)findViewById(R.id.linearLayout_browse__fir);

        ExpendableGridView gridView = (ExpendableGridView)findViewById(R.id.fir_image_grid_view);
        gridView.setExpanded(true);
        firImageAdapter = new RecievedFirImageAdapter(EditPreviousAccidentReportActivity.this);
        gridView.setAdapter(firImageAdapter);
        imageViewCamera.setOnClickListener(this);
        imageViewBrowse.setOnClickListener(this);
    }

    /**
     * Same wiring for the settlement-photo section with its own adapter and buttons.
     */
    private void initSettlementImagesViews(){
        TextView heading = (TextView)findViewById(R.id.text_view_upload_settlement_photo);
        heading.setTypeface(typeface_bold);
        TextView minor=(TextView)findViewById(R.id.text_select_mode_settlement);
        minor.setTypeface(typeface_normal);
        LinearLayout imageViewCamera = (LinearLayout)findViewById(R.id.linearLayout_camera_settlement);
        LinearLayout imageViewBrowse = (LinearLayout)findViewById(R.id.linearLayout_browse__settlement);

        ExpendableGridView gridView = (ExpendableGridView)findViewById(R.id.settlement_image_grid_view);
        gridView.setExpanded(true);
        settlementGridAdapter = new RecievedSettlementImageAdapter(EditPreviousAccidentReportActivity.this);
        gridView.setAdapter(settlementGridAdapter);
        imageViewCamera.setOnClickListener(this);
        imageViewBrowse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Request codes pair each button with a photo type. Camera requests are 1, 2 and 3 and
        // browse requests are 4, 5 and 6, for ACCIDENT, FIR and SETTLEMENT in that order;
        // onActivityResult decodes them the same way.
        CheckPermissions check=new CheckPermissions(this);

        switch(v.getId()){
            case R.id.linearLayout_camera_accident:
                // Storage and camera permission checks run before every photo action, including
                // browsing. The tap is dropped when either check returns false, and the user must
                // tap again.
                if(!check.checkWriteExternalStoragePermission(2))return;
                if(!check.checkCameraPermission(2))return;
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Each capture gets a new file, and its uri replaces the previous one in
                // cameraImageUri. A null uri, when the folder cannot be made, shows an alert
                // instead of opening the camera.
                cameraImageUri = getOutputMediaFileUri();
                if (cameraImageUri == null) {
                    NorritiaUtils.getInstance().alertDialogForMessage(EditPreviousAccidentReportActivity.this, "Unable to create image file!");
                    return;
                }
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intent1, 1);
                break;
            case R.id.linearLayout_browse__accident:
                if(!check.checkWriteExternalStoragePermission(2))return;
                if(!check.checkCameraPermission(2))return;
                // Opens any app that returns image content; the chosen uri comes back in the
                // result intent rather than in a file chosen here.
                Intent loadIntent = new Intent(Intent.ACTION_GET_CONTENT);
                loadIntent.setType("image/*");
                startActivityForResult(loadIntent,4);
                break;
            case R.id.linearLayout_camera_fir:
                if(!check.checkWriteExternalStoragePermission(2))return;
                if(!check.checkCameraPermission(2))return;
                Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraImageUri = getOutputMediaFileUri();
                if (cameraImageUri == null) {
                    NorritiaUtils.getInstance().alertDialogForMessage(EditPreviousAccidentReportActivity.this, "Unable to create image file!");
                    return;
                }
                intent2.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intent2, 2);
                break;
            case R.id.linearLayout_browse__fir:
                if(!check.checkWriteExternalStoragePermission(2))return;
                if(!check.checkCameraPermission(2))return;
                Intent loadIntent2 = new Intent(Intent.ACTION_GET_CONTENT);
                loadIntent2.setType("image/*");
                startActivityForResult(loadIntent2,5);
                break;
            case R.id.linearLayout_camera_settlement:
                if(!check.checkWriteExternalStoragePermission(2))return;
                if(!check.checkCameraPermission(2))return;
                Intent intent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraImageUri = getOutputMediaFileUri();
                if (cameraImageUri == null) {
                    NorritiaUtils.getInstance().alertDialogForMessage(EditPreviousAccidentReportActivity.this, "Unable to create image file!");
                    return;
                }
                intent3.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(intent3, 3);
                break;
            case R.id.linearLayout_browse__settlement:
                if(!check.checkWriteExternalStoragePermission(2))return;
                if(!check.checkCameraPermission(2))return;
                Intent loadIntent3 = new Intent(Intent.ACTION_GET_CONTENT);
                loadIntent3.setType("image/*");
                startActivityForResult(loadIntent3,6);
                break;
            // The time label and the clock icon both open the same picker.
            case R.id.select_time_textview_report_accident:
                showTimePicker();
                break;
            case R.id.image_view_select_time_accident:
                showTimePicker();
                break;
        }
    }

    /**
     * The picker starts at the device's current time, not at the time shown, and uses 24-hour
     * mode. The chosen values are written without zero padding, so 9 and 5 become "9:5", which
     * submit then extends to seconds.
     */
    private void showTimePicker(){
        Calendar current_time = Calendar.getInstance(Locale.ENGLISH);
        int min = current_time.get(Calendar.MINUTE);
        int hour = current_time.get(Calendar.HOUR_OF_DAY);
        TimePickerDialog timePickerDialog = new TimePickerDialog(EditPreviousAccidentReportActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                selectTimeTextView.setText(hourOfDay+":"+minute);
                selectTimeTextView.setTypeface(typeface_normal);

            }
        }, hour, min, true);

        timePickerDialog.show();
    }

    /**
     * Sends the edited report as an UPDATE_ACCIDENT post with the given fields plus the seven
     * optional fields. The outcome is shown in the progress dialog's dismiss listener.
     */
    private void updateReport(final String site_seq, final String reported_by, final String vehicle_seq, final String driver_name,
                              final String driver_id, final String remarks,
                              final String responsible_party, final String accident_time,final String location, final String accident_seq,final String third_party_name, final String cause){
        // With no network, only the shared no-internet message is shown and nothing is posted.
        if(NorritiaServerConnector.isNetworkConnected(EditPreviousAccidentReportActivity.this)) {
            final ProgressDialog progressBarDialog = ProgressDialog.show(EditPreviousAccidentReportActivity.this, null,"Please wait!", true);
            // SUCCESS shows a confirmation, MISSING_INPUT asks for valid details, and anything
            // else, including no reply, shows a general failure. A reply without ERROR_CODE throws
            // JSONException and only prints it.
            progressBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    try {
                        if (jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")){
                            // Raises the static refresh flag on the previous-reports screen after
                            // a successful update.
                            ViewPreviousAccidentReportsActivity.bIsRefreshReportRequired = true;
                            NorritiaUtils.getInstance().alertDialogForMessage(EditPreviousAccidentReportActivity.this, "Successfully updated accident report");
                        }else if(jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("MISSING_INPUT")){
                            NorritiaUtils.getInstance().alertDialogForMessage(EditPreviousAccidentReportActivity.this, "Please enter valid details and try again!");
                        }else{
                            NorritiaUtils.getInstance().alertDialogForMessage(EditPreviousAccidentReportActivity.this, "Unable to update accident report! Please try again");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            Thread t = new Thread() {
                public void run() {
                    try {
                        HashMap<String, String> postData = new HashMap<String, String>();
                        postData.put("site_seq",site_seq);
                        postData.put("reported_by",reported_by);
                        postData.put("vehicle_seq",vehicle_seq);
                        postData.put("driver_name",driver_name);
                        postData.put("driver_id",driver_id);
                        postData.put("remarks",remarks);
                        postData.put("responsible_party",responsible_party);
                        postData.put("accident_time",accident_time);
                        postData.put("location",location);
                        postData.put("accident_seq",accident_seq);
                        postData.put("cause",cause);
                        postData.put("third_party_name",third_party_name);

                        // The optional fields are read from the activity fields when the thread
                        // runs, after the submit listener has set them.
                        postData.put("acci_rep_to",acci_rep_to);
                        postData.put("emergency_team",emergency_team);
                        postData.put("any_injury",any_injury);
                        postData.put("injury_serious",injury_serious);
                        postData.put("taken_hospital",taken_hospital);
                        postData.put("hospital_name",hospital_name);
                        postData.put("settlement_by_parties",settlement_by_parties);

                        postData.put("_action_code","UPDATE_ACCIDENT");
                        jsonResponse = NorritiaServerConnector.postData(postData, EditPreviousAccidentReportActivity.this);
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally {
                        // The dialog is dismissed only while it is showing and the activity is
                        // neither destroyed nor finishing. If the activity is closing, the dismiss
                        // listener never runs and the reply is not shown.
                        if (progressBarDialog != null && progressBarDialog.isShowing()) {
                            if (!(EditPreviousAccidentReportActivity.this.isDestroyed())&& !(EditPreviousAccidentReportActivity.this.isFinishing())) {
                                progressBarDialog.dismiss();
                            }
                        }
                    }
                }
            };
            t.start();
        }else{
            NorritiaUtils.getInstance().alertDialogForMessage(
                    EditPreviousAccidentReportActivity.this,
                    getResources().getString(R.string.no_internet_employee_checklist));
        }
    }

    /**
     * Fetches this report's image records and sorts them into three typed lists. It then starts
     * one image loader per record, and each loader's callback refreshes the grid for its type.
     */
    private void getAccidentPhotos(final String accident_seq) {
        if(NorritiaServerConnector.isNetworkConnected(EditPreviousAccidentReportActivity.this)) {
            final ProgressDialog progressBarDialog = ProgressDialog.show(EditPreviousAccidentReportActivity.this, null,"Please wait!", true);
            progressBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    try {
                        if (jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")){
                            JSONArray data = jsonResponse.getJSONArray("data");
                            ImageLoaderObject imageLoaderObject = null;
                            ArrayList<ImageLoaderObject> accidentImages =new ArrayList<ImageLoaderObject>();
                            ArrayList<ImageLoaderObject> firImages =new ArrayList<ImageLoaderObject>();
                            ArrayList<ImageLoaderObject> settlementImages =new ArrayList<ImageLoaderObject>();

                            // Records are grouped by image_type. Only ACCIDENT, FIR and SETTLEMENT
                            // are kept, and any other type is dropped.
                            for(int i=0;i<data.length();i++){
                                JSONObject jsonObject = data.getJSONObject(i);
                                imageLoaderObject = new ImageLoaderObject(jsonObject.getString("file_name"),jsonObject.getString("image_seq"),jsonObject.getString("image_type"));
                                if(jsonObject.getString("image_type").equals("ACCIDENT")){
                                    accidentImages.add(imageLoaderObject);
                                }else if(jsonObject.getString("image_type").equals("FIR")){
                                    firImages.add(imageLoaderObject);
                                }else if(jsonObject.getString("image_type").equals("SETTLEMENT")){
                                    settlementImages.add(imageLoaderObject);
                                }
                            }
                            // A list is stored in AppCommon only when it has entries, so an empty
                            // type leaves that list as it was. Each record gets its own
                            // ImageLoaderAsyncTask, and its callback notifies the matching
                            // adapter.
                            if(accidentImages.size()>0){
                                AppCommon.getTheInstance(EditPreviousAccidentReportActivity.this).setAccidentImageLoaderObjList(accidentImages);
                                for(int i=0;i<accidentImages.size();i++){
                                    new ImageLoaderAsyncTask(EditPreviousAccidentReportActivity.this, new ImageDataSetChangedListener() {
                                        @Override
                                        public void refreshAdapter(String imageType) {
                                            refreshGridViewAdapter(imageType);
                                        }
                                    }).execute(accidentImages.get(i));
                                }
                            }

                            if(firImages.size()>0){
                                AppCommon.getTheInstance(EditPreviousAccidentReportActivity.this).setFirImageLoaderObjList(firImages);
                                for(int i=0;i<firImages.size();i++){
                                    new ImageLoaderAsyncTask(EditPreviousAccidentReportActivity.this, new ImageDataSetChangedListener() {
                                        @Override
                                        public void refreshAdapter(String imageType) {
                                            refreshGridViewAdapter(imageType);
                                        }
                                    }).execute(firImages.get(i));
                                }
                            }


                            if(settlementImages.size()>0){
                                AppCommon.getTheInstance(EditPreviousAccidentReportActivity.this).setSettlementImageLoaderObjList(settlementImages);
                                for(int i=0;i<settlementImages.size();i++){
                                    new ImageLoaderAsyncTask(EditPreviousAccidentReportActivity.this, new ImageDataSetChangedListener() {
                                        @Override
                                        public void refreshAdapter(String imageType) {
                                            refreshGridViewAdapter(imageType);
                                        }
                                    }).execute(settlementImages.get(i));
                                }
                            }
                            jsonResponse = null;
                        }else{
                            // Any non-SUCCESS result, including no reply at all, is reported as
                            // the report having no images.
                            NorritiaUtils.getInstance().alertDialogForMessage(EditPreviousAccidentReportActivity.this,"No images uploaded for the accident/damage");
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });

            Thread t = new Thread() {
                public void run() {
                    try {
                        HashMap<String, String> postData = new HashMap<String, String>();
                        postData.put("_action_code","GET_ACCIDENT_IMAGE_FILES");
                        postData.put("accident_seq",accident_seq);
                        // Posts GET_ACCIDENT_IMAGE_FILES for the report and stores the reply in
                        // the shared slot. The finally block dismisses the dialog so the listener
                        // above runs.
                        jsonResponse = NorritiaServerConnector.postData(postData, EditPreviousAccidentReportActivity.this);
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally {
                        if (progressBarDialog != null && progressBarDialog.isShowing()) {
                            if (!(EditPreviousAccidentReportActivity.this.isDestroyed())&& !(EditPreviousAccidentReportActivity.this.isFinishing())) {
                                progressBarDialog.dismiss();
                            }
                        }
                    }
                }
            };
            t.start();
        }else{
            NorritiaUtils.getInstance().alertDialogForMessage(
                    EditPreviousAccidentReportActivity.this,
                    getResources().getString(R.string.no_internet_employee_checklist));
        }
    }

    /**
     * Camera results (1 to 3) load the photo from cameraImageUri because the camera wrote to that
     * file. Browse results (4 to 6) load from the uri in the returned intent. A result other than
     * RESULT_OK is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1 || requestCode == 2 || requestCode == 3){
           if (resultCode == RESULT_OK) {
               Bitmap bitmap = NorritiaUtils.loadImage(cameraImageUri, 0, EditPreviousAccidentReportActivity.this);
               switch (requestCode){
                   case 1:
                        uploadImages("ACCIDENT",bitmap);
                       break;
                   case 2:
                       uploadImages("FIR",bitmap);
                       break;
                   case 3:
                       uploadImages("SETTLEMENT",bitmap);
                       break;

               }
            }
        }else if(requestCode == 4 || requestCode == 5 || requestCode == 6){
            if (resultCode == RESULT_OK) {
                // A browse result with no uri is ignored.
                Uri targetUri = data.getData();
               if(targetUri!=null){
                   Bitmap bitmap = NorritiaUtils.loadImage(targetUri,0, EditPreviousAccidentReportActivity.this);
                   switch (requestCode){
                       case 4:
                           uploadImages("ACCIDENT",bitmap);
                           break;
                       case 5:
                           uploadImages("FIR",bitmap);
                           break;
                       case 6:
                           uploadImages("SETTLEMENT",bitmap);
                           break;
                   }
               }
            }
        }
    }

    private Bitmap getScaledBitmap(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 50, stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Uploads one photo as a multipart UPLOAD_ACCIDENT_IMAGE request tied to accident_seq. On
     * success the bitmap and the returned image_seq are added to the matching AppCommon lists, and
     * that grid is refreshed.
     */
    private void uploadImages(final String imageType,final Bitmap bitmap){
        if(NorritiaServerConnector.isNetworkConnected(EditPreviousAccidentReportActivity.this)) {
            final ProgressDialog progressBarDialog = ProgressDialog.show(EditPreviousAccidentReportActivity.this, null,"Please wait..!", true);
            progressBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    try {
                        if(jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")){
                            // The new image's seq comes from the first element of the reply's data
                            // array. The bitmap and seq are added to two parallel lists, so
                            // position i in each refers to the same photo.
                            JSONObject data = jsonResponse.getJSONArray("data").getJSONObject(0);
                            String image_seq = data.getString("image_seq");

                            switch (imageType){
                                case "ACCIDENT":
                                    AppCommon.getTheInstance(EditPreviousAccidentReportActivity.this).getAccidentImagesList().add(getScaledBitmap(bitmap));
                                    AppCommon.getTheInstance(EditPreviousAccidentReportActivity.this).getAccidentImageSeqList().add(image_seq);
                                    recievedAcciImageAdapter.notifyDataSetChanged();
                                    break;
                                case "FIR":
                                    AppCommon.getTheInstance(EditPreviousAccidentReportActivity.this).getFirImagesList().add(getScaledBitmap(bitmap));
                                    AppCommon.getTheInstance(EditPreviousAccidentReportActivity.this).getFirImageSeqList().add(image_seq);
                                    firImageAdapter.notifyDataSetChanged();
                                    break;
                                case "SETTLEMENT":
                                    AppCommon.getTheInstance(EditPreviousAccidentReportActivity.this).getSettlementImageList().add(getScaledBitmap(bitmap));
                                    AppCommon.getTheInstance(EditPreviousAccidentReportActivity.this).getSettlementImageSeqList().add(image_seq);
                                    settlementGridAdapter.notifyDataSetChanged();
                                    break;
                            }

                        }else{
                            NorritiaUtils.getInstance().alertDialogForMessage(EditPreviousAccidentReportActivity.this,"Unable to upload photo! Please try again");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            Thread t = new Thread() {
                public void run() {
                    try {
                        HashMap<String, String> postData = new HashMap<String, String>();
                        postData.put("_action_code","UPLOAD_ACCIDENT_IMAGE");
                        postData.put("accident_seq",accident_seq);
                        postData.put("image_type",imageType);
                        String fileName=null;
                        // The file name depends only on the type. The only callers in this class
                        // pass ACCIDENT, FIR or SETTLEMENT, so a name is always set.
                        switch (imageType){
                            case "ACCIDENT":
                                fileName = "accident_image.png";
                                break;
                            case "FIR":
                                fileName = "fir_image.png";
                                break;
                            case "SETTLEMENT":
                                fileName = "settlement_image.png";
                                break;

                        }
                        // The slot is cleared before sending. If sendMultipartRequestEdited throws
                        // IOException the reply stays null, and the dismiss listener shows the
                        // upload failure message.
                        jsonResponse = null;
                        jsonResponse = NorritiaServerConnector.sendMultipartRequestEdited(postData, "INPUT_FILE", getByteArrayFromBitmap(bitmap), fileName, "image/png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (progressBarDialog != null && progressBarDialog.isShowing()) {
                            if (!(EditPreviousAccidentReportActivity.this.isDestroyed())&& !(EditPreviousAccidentReportActivity.this.isFinishing())) {
                                progressBarDialog.dismiss();
                            }
                        }
                    }
                }
            };
            t.start();
        }else{
            NorritiaUtils.getInstance().alertDialogForMessage(
                    EditPreviousAccidentReportActivity.this,
                    getResources().getString(R.string.no_internet_employee_checklist));
        }
    }

    /**
     * Encodes the bitmap as PNG for the upload body; PNG is lossless, so the quality value of 100
     * has no effect.
     */
    private byte[] getByteArrayFromBitmap(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] image = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Turns the new file into a file uri for the camera intent. A null file from
     * getOutputMediaFile becomes a null uri, which onClick reports.
     */
    private Uri getOutputMediaFileUri() {
        File mediaFile = getOutputMediaFile();
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Builds the capture path in a fixed folder under the external storage root and creates the
     * folder if needed. A failed mkdirs or any exception gives null. Names follow
     * IMG_yyyyMMdd_HHmmss.png, so two captures in the same second get the same path.
     */
    private File getOutputMediaFile() {
        try {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "BTEmployeeApp");
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");
            return mediaFile;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The toolbar up arrow acts as back. There is no break, so the call always goes on to the
     * superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from the image loader callbacks to notify the grid for a type. An unknown type does
     * nothing.
     */
    public void refreshGridViewAdapter(String imageType){
        switch (imageType) {
            case "ACCIDENT":
                recievedAcciImageAdapter.notifyDataSetChanged();
                break;
            case "FIR":
                firImageAdapter.notifyDataSetChanged();
                break;
            case "SETTLEMENT":
                settlementGridAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Looks up the driver assigned to the vehicle with GET_VEHICLE_DRIVER. On SUCCESS the name is
     * first_name plus a space plus last_name from the first data element, so "A" and "B" give "A
     * B", and the id is its employee_id. On failure an alert is shown and both values stay null.
     */
    private void getGetAssignedDriver(final String vehicle_seq) {
        if(NorritiaServerConnector.isNetworkConnected(EditPreviousAccidentReportActivity.this)) {
            final ProgressDialog progressBarDialog = ProgressDialog.show(EditPreviousAccidentReportActivity.this, null,"Please wait..!", true);
            progressBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    try {
                        if (jsonResponseDriverDetail != null && jsonResponseDriverDetail.getString("ERROR_CODE").equals("SUCCESS")) {
                            assignedDriverName = jsonResponseDriverDetail.getJSONArray("data").getJSONObject(0).getString("first_name")+" "+jsonResponseDriverDetail.getJSONArray("data").getJSONObject(0).getString("last_name");
                            assignedDriverID = jsonResponseDriverDetail.getJSONArray("data").getJSONObject(0).getString("employee_id");
                        }else{
                            NorritiaUtils.getInstance().alertDialogForMessage(EditPreviousAccidentReportActivity.this,"Driver not assigned for this vehicle");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            Thread t = new Thread() {
                public void run() {
                    try {
                        HashMap<String, String> postData = new HashMap<String, String>();
                        postData.put("_action_code", "GET_VEHICLE_DRIVER");
                        postData.put("vehicle_seq", vehicle_seq);
                        jsonResponseDriverDetail = NorritiaServerConnector.postData(postData, EditPreviousAccidentReportActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (progressBarDialog != null && progressBarDialog.isShowing()) {
                            if (!(EditPreviousAccidentReportActivity.this.isDestroyed()) && !(EditPreviousAccidentReportActivity.this.isFinishing())) {
                                progressBarDialog.dismiss();
                            }
                        }
                    }
                }
            };
            t.start();
        }else{
            NorritiaUtils.getInstance().alertDialogForMessage(
                    EditPreviousAccidentReportActivity.this,
                    getResources().getString(R.string.no_internet_employee_checklist));
        }
    }

    /**
     * Keeps the pending camera file across recreation for onActivityResult.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    /**
     * Clears the image data this screen put in the AppCommon singleton, so the next screen that
     * uses it does not start with this report's photos.
     */
    @Override
    protected void onDestroy() {
        AppCommon.getTheInstance(EditPreviousAccidentReportActivity.this).resetImagesData();
        super.onDestroy();
    }

    /**
     * Shows the free-text cause box only for the "Any other reason" entry; every other cause hides
     * it.
     */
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

    /**
     * Showing the box also prefills it with the stored cause, but only when that cause is none of
     * the eight fixed cause strings. A report with one of those causes therefore gets an empty box
     * when the user switches to "Any other reason".
     */
    private void showHideOtherCauseLayout(boolean flag){
        if(flag){
            ((LinearLayout)findViewById(R.id.layout_other_cause_report_accident)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.text_other_cause_accident_report)).setTypeface(typeface_bold);
            EditText editText = (EditText)findViewById(R.id.edit_text_other_cause_accident_report);
            editText.setTypeface(typeface_normal);
            String cause = detailsObject.getCause();
            if(cause != null && (!cause.equals("BT Vehicle Brake Failure") && !cause.equals("Other Vehicle Brake Failure")
               && !cause.equals("BT Driver Negligence") && !cause.equals("Other Driver Negligence")
                    && !cause.equals("BT Driver Rash Driving / Over-taking") && !cause.equals("Other Driver Rash Driving / Over-taking")
               && !cause.equals("BT Driver Drunken Driving") && !cause.equals("Other Driver Drunken Driving"))){
                editText.setText(detailsObject.getCause());
            }else{
                editText.setText("");
            }
        }else{
            ((LinearLayout)findViewById(R.id.layout_other_cause_report_accident)).setVisibility(View.GONE);
        }
    }

    /**
     * Selects the stored cause in the spinner. Each of the eight fixed strings selects its own
     * index in AppCommon's list. Any other stored cause selects "Any other reason" and opens the
     * free-text box, where showHideOtherCauseLayout fills in that cause.
     */
    private void setSpinnerIndex(){
        String cause = detailsObject.getCause();
        if(cause.equals("BT Vehicle Brake Failure")){
            int index = AppCommon.getTheInstance(this).getAccidentCauseList().indexOf("BT Vehicle Brake Failure");
            resonDamageSpinner.setSelection(index);
        }else if(cause.equals("Other Vehicle Brake Failure")){
            int index = AppCommon.getTheInstance(this).getAccidentCauseList().indexOf("Other Vehicle Brake Failure");
            resonDamageSpinner.setSelection(index);
        }else if(cause.equals("BT Driver Negligence")){
            int index = AppCommon.getTheInstance(this).getAccidentCauseList().indexOf("BT Driver Negligence");
            resonDamageSpinner.setSelection(index);
        }else if(cause.equals("Other Driver Negligence")){
            int index = AppCommon.getTheInstance(this).getAccidentCauseList().indexOf("Other Driver Negligence");
            resonDamageSpinner.setSelection(index);
        }else if(cause.equals("BT Driver Rash Driving / Over-taking")){
            int index = AppCommon.getTheInstance(this).getAccidentCauseList().indexOf("BT Driver Rash Driving / Over-taking");
            resonDamageSpinner.setSelection(index);
        }else if(cause.equals("Other Driver Rash Driving / Over-taking")){
            int index = AppCommon.getTheInstance(this).getAccidentCauseList().indexOf("Other Driver Rash Driving / Over-taking");
            resonDamageSpinner.setSelection(index);
        }else if(cause.equals("BT Driver Drunken Driving")){
            int index = AppCommon.getTheInstance(this).getAccidentCauseList().indexOf("BT Driver Drunken Driving");
            resonDamageSpinner.setSelection(index);
        }else if(cause.equals("Other Driver Drunken Driving")){
            int index = AppCommon.getTheInstance(this).getAccidentCauseList().indexOf("Other Driver Drunken Driving");
            resonDamageSpinner.setSelection(index);
        }else{
            int index = AppCommon.getTheInstance(this).getAccidentCauseList().indexOf("Any other reason");
            resonDamageSpinner.setSelection(index);
            showHideOtherCauseLayout(true);
        }

    }

    /**
     * Only the "some_error" code shows a message; other codes are ignored.
     */
    @Override
    public void handleError(String errorCode, String messageTag) {
        if(errorCode.equals("some_error")){
            NorritiaUtils.getInstance().alertDialogForMessage(EditPreviousAccidentReportActivity.this, getString(R.string.some_error));
        }
    }

    /**
     * Empty, because this screen handles every reply in its progress dialogs' dismiss listeners.
     */
    @Override
    public void handleResponse(Object response, String from) {

    }
}
