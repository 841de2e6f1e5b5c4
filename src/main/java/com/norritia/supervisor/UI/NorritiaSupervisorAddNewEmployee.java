/*
 * Runs the supervisor screen that registers a new driver or lady-care employee for one site. It
 * collects names, mobile, licence and Aadhaar numbers, experience, camera photos and, for sites
 * that are not CORP, a hire type, and sends them to the server. Saving is a chain: validateInputs,
 * then a local-database site-type lookup that calls back into handleResponse, then a
 * CHECK_EMP_EXIST request in check_aadhaar_licence, and finally saveEmployeeData, which posts
 * ADD_ADHOC_EMPLOYEE and uploads the documents. Every server call runs on a plain Thread that
 * stores its reply in a field and dismisses a ProgressDialog; the dialog's dismiss listener then
 * reads that field on the UI thread. Choosing replacement or new route first fetches lists for a
 * GenericAlertDialog, whose answers come back through onDialogSubmit into newHireDetailsMap for
 * the later save.
 */
package com.norritia.supervisor.UI;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norritia.supervisor.DataObjects.EmployeeListReplacement;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.CheckPermissions;
import com.norritia.supervisor.UI.util.GenericAlertDialog;
import com.norritia.supervisor.UI.util.NewHireDialogActionListener;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;
import com.norritia.supervisor.util.EmployeeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the tap targets registered with this in onCreate. It
 * implements NorritiaSynchListener so the database manager can report site-type lookups through
 * handleResponse and handleError. It implements NewHireDialogActionListener so the hire-type
 * dialogs report back through onDialogSubmit and onDialogCancel.
 */
public class NorritiaSupervisorAddNewEmployee extends AppCompatActivity implements View.OnClickListener,
        NorritiaSynchListener, NewHireDialogActionListener {

    /**
     * Reply slot shared by getDataForNewRoute, getEmployeeDataForReplacement and saveEmployeeData.
     * In each flow the worker thread writes it and the matching dismiss listener reads it after
     * the ProgressDialog closes, so the listener sees whatever the last writer stored.
     */
    private JSONObject serverResponse;
    /**
     * Holds the licence validity date picked last and starts at the current date. It seeds the
     * picker's initial year, month and day every time the picker opens.
     */
    Calendar myCalendar;
    ImageView mImageViewDriverPhoto, mImageViewLicensePhoto, mImageViewAadhaarPhoto;
    TextView mTextViewValidityDate;
    /**
     * Camera thumbnails set in onActivityResult. Null means no photo: validateInputs treats that
     * as missing, and checkForUnsavedData treats it as nothing to lose. Rotate and remove taps
     * change these fields together with their ImageViews.
     */
    Bitmap mBitmapDriverPhoto = null, mBitmapLicensePhoto = null, mBitmapAadhaarPhoto = null;
    private String mStringSchoolId;
    private String mStringSchool_name;
    private String mStringLoggedUser;
    /**
     * Licence validity in yyyy-MM-dd as sent to the server. It stays empty until a date is picked,
     * and validateInputs rejects a driver while it is empty.
     */
    String mStringSelectedDate_yyyyMMdd;
    EditText mEditTextFirstName, mEditTextLastName, mEditTextMobile, mEditTextLicenseNo, mEditTextAddhaarNo, mEditTextExperience;
    /**
     * Request codes that onActivityResult uses to tell which of the three camera captures
     * returned, so each value must stay distinct.
     */
    private static final int OPEN_CAMERA_DRIVER_PHOTO_REQ_CODE = 0;
    private static final int OPEN_CAMERA_LICENSE_PHOTO_REQ_CODE = 1;
    private static final int OPEN_CAMERA_AADHAAR_PHOTO_REQ_CODE = 2;

    private RadioButton radioButton_driver, radioButton_ladyCare, radioButton_new_route, radioButton_bench_spare, radioButton_replacement;
    private NorritiaDBManager db;
    /**
     * Property key under which the database manager keeps the logged-in employee id. That id is
     * read for both site-type lookups, for the manager field of a new employee and for the
     * not-assigned-sites request.
     */
    private final static String EMP_ID_LOGEDIN = "emp_id_logedin";
    /**
     * Reply of the CHECK_EMP_EXIST request, written by the worker in check_aadhaar_licence and
     * read by its dismiss listener.
     */
    private JSONObject checkResponseJson;
    private TextView canNotAddEmpTv;

    /**
     * newSelectedHireTypeRadio records the hire type whose dialog is being opened (replacement or
     * new_route), and onDialogSubmit copies it into lastSelectedHireTypeRadio. Bench spare sets
     * lastSelectedHireTypeRadio directly, and tapping either employee-type button clears both.
     */
    private String lastSelectedHireTypeRadio = "";
    private String newSelectedHireTypeRadio = "";
    /**
     * Answers from the last submitted hire dialog, keyed by strings such as replacement_type,
     * replace_emp_id or new_route_veh_seq. The hire dialogs receive this map, onDialogSubmit
     * stores the reference it is handed, and saveEmployeeData reads from it.
     */
    private HashMap<String, String> newHireDetailsMap = new HashMap<>();
    /**
     * Extra replies fetched after a successful main fetch: site routes for both hire dialogs, plus
     * open sites and replacement reasons for the replacement dialog. A null or non-SUCCESS reply
     * here gives the dialog a one-row placeholder instead of failing the flow.
     */
    private JSONObject routeForSiteServerResponse = null, notAssignedSiteListServerResponse = null,
            tempReplacementReasonServerResponse = null;
    /**
     * Replacement values that saveEmployeeData copies from newHireDetailsMap and its worker sends.
     * The -1 and empty defaults stay in place until the map supplies a value.
     */
    private String replacement_type = "", vehicle_replcmnt_seq = "-1", route_replcmnt_seq = "-1", replace_emp_id = "-1",
            deact_remarks = "", last_wrkng_day_replacement = "", replc_till = "", reason_replacement = "";
    /**
     * Permanent-replacement details. The new site, vehicle and route are read only when the reason
     * is MOVE_TO_ANTHR_SITE, and resign_reason only when it is RESIGNED. resign_reason is put into
     * every add request, so its - default goes out in every other case.
     */
    private String new_site_seq = "-1", new_route_seq = "-1", new_veh_seq = "-1", resign_reason = "-";
    /**
     * Vehicle and route chosen in the new-route dialog, sent under the keys vehicle and route when
     * hire_type is NEW_ROUTE.
     */
    private String veh_seq_new_route = "-1", route_seq_new_route = "-1";
    private boolean bShowDialog = true;
    /**
     * Site type from the startup lookup, kept as an empty string when unknown. CORP hides the
     * hire-type section, skips the hire-type checks in validateInputs and makes hire_type start as
     * -.
     */
    private String current_site_type = "";
    /**
     * Value sent as hire_type: REPLCMNT, NEW_ROUTE or BENCH from the checked hire button, or - for
     * a CORP site with none checked. saveEmployeeData calls equals on it, so it must be set by the
     * time that method reaches its hire-type checks.
     */
    private String hire_type = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norritia_supervisor_add_new_employee);
        // Registers the app's crash reporter for this activity before the rest of the setup runs.
        NorritiaCrashReporter crashReporter = new NorritiaCrashReporter(this);
        crashReporter.registerCrashHandler();
        db = new NorritiaDBManager(this);
        // The site id must be read before setFontToUIElements queries holidays and before any
        // site-type reply is matched against it in getSiteType. The launching intent must carry
        // both the pass_school_id and pass_school_name extras.
        mStringSchoolId = getIntent().getExtras().getString("pass_school_id"); // school or site sequence

        // result arrives in handleResponse with tag "getSiteType"
        db.getSiteType(db.getProperty(EMP_ID_LOGEDIN));
        setPageHeader();
        mStringSchool_name = getIntent().getExtras().getString("pass_school_name");
        setFontToUIElements(mStringSchool_name);
        radioButton_driver = (RadioButton) findViewById(R.id.radioButton_driver);
        radioButton_driver.setOnClickListener(this);
        radioButton_ladyCare = (RadioButton) findViewById(R.id.radioButton_ladyCare);
        radioButton_ladyCare.setOnClickListener(this);
        radioButton_new_route = (RadioButton) findViewById(R.id.radioButton_new_route);
        radioButton_new_route.setOnClickListener(this);
        radioButton_bench_spare = (RadioButton) findViewById(R.id.radioButton_bench_spare);
        radioButton_bench_spare.setOnClickListener(this);
        radioButton_replacement = (RadioButton) findViewById(R.id.radioButton_replacement);
        radioButton_replacement.setOnClickListener(this);


        LinearLayout linearLayout_driverPhotoCam = (LinearLayout) findViewById(R.id.linearLayout_driverPhotoCam);
        linearLayout_driverPhotoCam.setOnClickListener(this);
        LinearLayout linearLayout_licesePhoto = (LinearLayout) findViewById(R.id.linearLayout_licesePhoto2);
        linearLayout_licesePhoto.setOnClickListener(this);
        LinearLayout linearLayout_aadhaarPhoto = (LinearLayout) findViewById(R.id.linearLayout_aadhaarPhoto2);
        linearLayout_aadhaarPhoto.setOnClickListener(this);
        mImageViewDriverPhoto = (ImageView) findViewById(R.id.imageView_driverPhoto);
        mImageViewLicensePhoto = (ImageView) findViewById(R.id.imageView_licensePhoto);
        mImageViewAadhaarPhoto = (ImageView) findViewById(R.id.imageView_aadhaarPhoto);
        ImageView imageView_licenseValidity = (ImageView) findViewById(R.id.imageView_licenseValidity);
        TextView textView_rotateDriverPhoto = (TextView) findViewById(R.id.textView_rotateDriverPhoto);
        textView_rotateDriverPhoto.setOnClickListener(this);
        TextView textView_removeDriverPhoto = (TextView) findViewById(R.id.textView_removeDriverPhoto);
        textView_removeDriverPhoto.setOnClickListener(this);
        TextView textView_rotateLicensePhoto = (TextView) findViewById(R.id.textView_rotateLicensePhoto);
        textView_rotateLicensePhoto.setOnClickListener(this);
        TextView textView_removeLicensePhoto = (TextView) findViewById(R.id.textView_removeLicensePhoto);
        textView_removeLicensePhoto.setOnClickListener(this);
        mTextViewValidityDate = (TextView) findViewById(R.id.textView_validityDate);
        TextView textView_rotateAadhaarPhoto = (TextView) findViewById(R.id.textView_rotateAadhaarPhoto);
        textView_rotateAadhaarPhoto.setOnClickListener(this);
        TextView textView_removeAadhaarPhoto = (TextView) findViewById(R.id.textView_removeAadhaarPhoto);
        textView_removeAadhaarPhoto.setOnClickListener(this);
        RelativeLayout relativeLayout_save = (RelativeLayout) findViewById(R.id.relativeLayout_save);
        relativeLayout_save.setOnClickListener(this);
        mEditTextFirstName = (EditText) findViewById(R.id.editText_firstName);
        mEditTextLastName = (EditText) findViewById(R.id.editText_lastName);
        mEditTextMobile = (EditText) findViewById(R.id.editText_mobile);
        mEditTextLicenseNo = (EditText) findViewById(R.id.editText_license);
        mEditTextAddhaarNo = (EditText) findViewById(R.id.editText_aadhaar);
        mEditTextExperience = (EditText) findViewById(R.id.editText_exprnc);
        mStringSelectedDate_yyyyMMdd = "";

        // Used as employee_mgr in the add request and as emp_id in each document upload.
        mStringLoggedUser = db.getProperty(EMP_ID_LOGEDIN);
        myCalendar = new GregorianCalendar();
        // Only the year, month and day of myCalendar change; the time of day stays as it was when
        // the calendar was created. The same instant is then formatted twice, as yyyy-MM-dd for
        // the server and as MMM dd, yyyy for the screen.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                mStringSelectedDate_yyyyMMdd = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "yyyy-MM-dd");

                String format = "MMM dd, yyyy";
                String myFormatedDate = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), format);
                mTextViewValidityDate.setText(myFormatedDate);
            }
        };
        imageView_licenseValidity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens on the date picked last, or today when nothing was picked yet, because
                // myCalendar keeps the previous choice.
                DatePickerDialog dialog = new DatePickerDialog(NorritiaSupervisorAddNewEmployee.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // Setting the minimum ten seconds in the past keeps today selectable while
                // blocking earlier days.
                Long now = new Date().getTime() - 10000;
                dialog.getDatePicker().setMinDate(now);
                dialog.show();

            }
        });

        // This message view uses a different font file from the labels styled in
        // setFontToUIElements.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/TimesTenLTStd-Roman.otf");
        canNotAddEmpTv = (TextView) findViewById(R.id.textView_can_not_add_employee);
        canNotAddEmpTv.setTypeface(typeface);
        LinearLayout parent = (LinearLayout) findViewById(R.id.input_layout_parent);


        // Runs once at start. If the layout opens with the driver button checked and the static
        // flag in NorritiaSupervisorWorkingDayAttendance2 forbids adding a driver, bench spare and
        // new route are disabled. showHideInput repeats the check on every employee-type tap.
        if (radioButton_driver.isChecked()) {
            if (!NorritiaSupervisorWorkingDayAttendance2.bCanAddDriver) {
                //Disable the hire type radio buttons
                radioButton_bench_spare.setEnabled(false);
                radioButton_new_route.setEnabled(false);
            }
        }
    }

    /**
     * Installs the toolbar as the action bar with a back arrow and no title. onOptionsItemSelected
     * sends that arrow to onBackPressed, so the unsaved-data prompt still applies.
     */
    private void setPageHeader() {
        // Add toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView imageView_logo = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        imageView_logo.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NorritiaUtils.getInstance().addWelcomeMessage(this);
    }


    /**
     * Applies the bold font to labels, buttons and inputs and fills the first heading with the
     * site name. It also sets the day-status line: the weekly-off text for Sat or Sun, otherwise
     * the holiday text when the local database counts at least one holiday for this site today,
     * else the working-day text.
     */
    private void setFontToUIElements(String mStringSchool_name) {
        String fontPath = "fonts/TimesNewRomanMTStd-Bold.otf";
        Typeface typeface = Typeface.createFromAsset(getAssets(), fontPath);
        TextView textView_attendance_for_day = (TextView) findViewById(R.id.attendance_for_day_textView);
        textView_attendance_for_day.setTypeface(typeface);
        textView_attendance_for_day.setText(getResources().getString(R.string.add_new_emp_heading_one, mStringSchool_name));
        TextView textView_attendance_working_day = (TextView) findViewById(R.id.attendance_working_day_textView);
        textView_attendance_working_day.setTypeface(typeface);
        long currentTime = System.currentTimeMillis();
        // The day name comes from the EE pattern and is compared with Sat and Sun below. Today's
        // yyyy-MM-dd is used only for the holiday lookup.
        String currentDay = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(currentTime), "EE");
        // check holiday or not
        String currentDate = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(currentTime), "yyyy-MM-dd");
        if (currentDay.equals("Sat") || currentDay.equals("Sun")) {
            textView_attendance_working_day.setText(getResources().getString(R.string.what_day_weekly_off));

        } else {
            // Any count above zero counts as a holiday; zero gives the working-day text.
            int holiday = db.checkHoliday(mStringSchoolId,currentDate);
            if (holiday > 0) {
                textView_attendance_working_day.setText(getResources().getString(R.string.what_day_holiday));
            } else {
                textView_attendance_working_day.setText(getResources().getString(R.string.what_day_working_day));
            }
        }
        TextView textView_addNewHeading = (TextView) findViewById(R.id.textView_addNewHeading);
        textView_addNewHeading.setTypeface(typeface);
        TextView textView_employeeType = (TextView) findViewById(R.id.textView_employeeType);
        textView_employeeType.setTypeface(typeface);
        TextView textView_firstName = (TextView) findViewById(R.id.textView_firstName);
        textView_firstName.setTypeface(typeface);
        TextView textView_lastName = (TextView) findViewById(R.id.textView_lastName);
        textView_lastName.setTypeface(typeface);
        TextView textView_mobile = (TextView) findViewById(R.id.textView_mobile);
        textView_mobile.setTypeface(typeface);
        TextView textView_aadhaar = (TextView) findViewById(R.id.textView_aadhaar);
        textView_aadhaar.setTypeface(typeface);
        TextView textView_license = (TextView) findViewById(R.id.textView_license);
        textView_license.setTypeface(typeface);
        TextView textView_experience = (TextView) findViewById(R.id.textView_experience);
        textView_experience.setTypeface(typeface);
        TextView textView_photoHeading = (TextView) findViewById(R.id.textView_photoHeading);
        textView_photoHeading.setTypeface(typeface);
        TextView textView_cameraText1 = (TextView) findViewById(R.id.textView_cameraText1);
        textView_cameraText1.setTypeface(typeface);
        TextView textView_rotateDriverPhoto = (TextView) findViewById(R.id.textView_rotateDriverPhoto);
        textView_rotateDriverPhoto.setTypeface(typeface);
        TextView textView_removeDriverPhoto = (TextView) findViewById(R.id.textView_removeDriverPhoto);
        textView_removeDriverPhoto.setTypeface(typeface);
        TextView textView_licensePhotoHeading = (TextView) findViewById(R.id.textView_licensePhotoHeading);
        textView_licensePhotoHeading.setTypeface(typeface);
        TextView textView_aadhaarPhotoHeading = (TextView) findViewById(R.id.textView_aadhaarPhotoHeading);
        textView_aadhaarPhotoHeading.setTypeface(typeface);
        TextView textView_cameraText2 = (TextView) findViewById(R.id.textView_cameraText2);
        textView_cameraText2.setTypeface(typeface);
        TextView textView_rotateLicensePhoto = (TextView) findViewById(R.id.textView_rotateLicensePhoto);
        textView_rotateLicensePhoto.setTypeface(typeface);
        TextView textView_rotateAadhaarPhoto = (TextView) findViewById(R.id.textView_rotateAadhaarPhoto);
        textView_rotateAadhaarPhoto.setTypeface(typeface);
        TextView textView_removeLicensePhoto = (TextView) findViewById(R.id.textView_removeLicensePhoto);
        textView_removeLicensePhoto.setTypeface(typeface);
        TextView textView_removeAadhaarPhoto = (TextView) findViewById(R.id.textView_removeAadhaarPhoto);
        textView_removeAadhaarPhoto.setTypeface(typeface);
        TextView textView_save = (TextView) findViewById(R.id.textView_save);
        textView_save.setTypeface(typeface);
        TextView textView_cancel = (TextView) findViewById(R.id.textView_cancel);
        textView_cancel.setTypeface(typeface);
        TextView textView_required = (TextView) findViewById(R.id.textView_required);
        textView_required.setTypeface(typeface);
        TextView textView_licenseValidity = (TextView) findViewById(R.id.textView_licenseValidity);
        textView_licenseValidity.setTypeface(typeface);
        TextView textView_validityDate = (TextView) findViewById(R.id.textView_validityDate);
        textView_validityDate.setTypeface(typeface);
        RadioButton radioButton_driver = (RadioButton) findViewById(R.id.radioButton_driver);
        radioButton_driver.setTypeface(typeface);
        RadioButton radioButton_ladyCare = (RadioButton) findViewById(R.id.radioButton_ladyCare);
        radioButton_ladyCare.setTypeface(typeface);
        EditText editText_firstName = (EditText) findViewById(R.id.editText_firstName);
        editText_firstName.setTypeface(typeface);
        EditText editText_lastName = (EditText) findViewById(R.id.editText_lastName);
        editText_lastName.setTypeface(typeface);
        EditText editText_mobile = (EditText) findViewById(R.id.editText_mobile);
        editText_mobile.setTypeface(typeface);
        EditText editText_license = (EditText) findViewById(R.id.editText_license);
        editText_license.setTypeface(typeface);
        EditText editText_exprnc = (EditText) findViewById(R.id.editText_exprnc);
        editText_exprnc.setTypeface(typeface);

        RadioButton r1 = (RadioButton) findViewById(R.id.radioButton_new_route);
        r1.setTypeface(typeface);
        RadioButton r2 = (RadioButton) findViewById(R.id.radioButton_bench_spare);
        r2.setTypeface(typeface);
        RadioButton r3 = (RadioButton) findViewById(R.id.radioButton_replacement);
        r3.setTypeface(typeface);

        TextView t4 = (TextView) findViewById(R.id.textView_newHireType);
        t4.setTypeface(typeface);
    }


    /**
     * Only the toolbar home arrow is handled. It goes through onBackPressed so unsaved input still
     * gets the confirmation dialog, and the call then falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles every view registered with this: camera captures, employee-type and hire-type
     * buttons, photo rotate and remove, and save. Hire-type taps that open a dialog fetch server
     * data first, and save starts the chain that ends in saveEmployeeData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayout_aadhaarPhoto2: {
                CheckPermissions  permissions = new CheckPermissions(NorritiaSupervisorAddNewEmployee.this);
                // Both the storage and the camera permission checks must pass. If either returns
                // false, the camera is not opened on this tap.
                if (!permissions.checkWriteExternalStoragePermission(OPEN_CAMERA_AADHAAR_PHOTO_REQ_CODE)) {
                    return;
                } else if (!permissions.checkCameraPermission(OPEN_CAMERA_AADHAAR_PHOTO_REQ_CODE)) {
                    return;
                }
                // Starts the camera without an output file, so the result comes back as a small
                // bitmap in the data extra, which onActivityResult reads.
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(i, OPEN_CAMERA_AADHAAR_PHOTO_REQ_CODE);
                break;
            }
            case R.id.linearLayout_driverPhotoCam: {
                CheckPermissions  permissions = new CheckPermissions(NorritiaSupervisorAddNewEmployee.this);
                if (!permissions.checkWriteExternalStoragePermission(OPEN_CAMERA_AADHAAR_PHOTO_REQ_CODE)) {
                    return;
                } else if (!permissions.checkCameraPermission(OPEN_CAMERA_AADHAAR_PHOTO_REQ_CODE)) {
                    return;
                }
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(i, OPEN_CAMERA_DRIVER_PHOTO_REQ_CODE);
                break;
            }
            case R.id.linearLayout_licesePhoto2: {
                CheckPermissions  permissions = new CheckPermissions(NorritiaSupervisorAddNewEmployee.this);
                if (!permissions.checkWriteExternalStoragePermission(OPEN_CAMERA_AADHAAR_PHOTO_REQ_CODE)) {
                    return;
                } else if (!permissions.checkCameraPermission(OPEN_CAMERA_AADHAAR_PHOTO_REQ_CODE)) {
                    return;
                }
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(i, OPEN_CAMERA_LICENSE_PHOTO_REQ_CODE);
                break;
            }
            // Switching employee type unchecks all hire-type buttons and clears both selection
            // markers before showHideInput applies the per-type rules. This keeps a hire choice
            // made for the other type from staying checked on screen.
            case R.id.radioButton_driver: {
                radioButton_new_route.setChecked(false);
                radioButton_bench_spare.setChecked(false);
                radioButton_replacement.setChecked(false);
                lastSelectedHireTypeRadio = "";
                newSelectedHireTypeRadio = "";
                showHideInput(getResources().getString(R.string.emp_type_driver));
                break;
            }
            case R.id.radioButton_ladyCare: {
                radioButton_new_route.setChecked(false);
                radioButton_bench_spare.setChecked(false);
                radioButton_replacement.setChecked(false);
                lastSelectedHireTypeRadio = "";
                newSelectedHireTypeRadio = "";
                showHideInput(getResources().getString(R.string.emp_type_lady_care));
                break;
            }
            case R.id.radioButton_replacement: {
                // Acts only when the tap leaves the button checked. The activity registers itself
                // on the shared GenericAlertDialog instance before the fetch, so the dialog opened
                // later in the dismiss listener reports back here. The type sent is DRIVER or LCC;
                // with neither employee type checked nothing is fetched.
                if (((RadioButton) v).isChecked()) {
                    {
                        newSelectedHireTypeRadio = "replacement";
                        GenericAlertDialog.getInstance(this).setNewHireActionListener(this);
                        if (radioButton_driver.isChecked()) {
                            getEmployeeDataForReplacement("DRIVER");
                        } else if (radioButton_ladyCare.isChecked()) {
                            getEmployeeDataForReplacement("LCC");
                        }
                    }
                }
                break;
            }
            // Follows the same pattern as replacement, but the new-route fetch is given DRIVER or
            // LADY_CARE and lists unassigned vehicles.
            case R.id.radioButton_new_route: {
                if (((RadioButton) v).isChecked()) {
                    newSelectedHireTypeRadio = "new_route";
                    GenericAlertDialog.getInstance(this).setNewHireActionListener(this);
                    if (radioButton_driver.isChecked()) {
                        getDataForNewRoute("DRIVER");
                    } else if (radioButton_ladyCare.isChecked()) {
                        getDataForNewRoute("LADY_CARE");
                    }
                }
                break;
            }
            // Bench spare opens no dialog and needs no extra details; the tap only records the
            // choice.
            case R.id.radioButton_bench_spare: {
                lastSelectedHireTypeRadio = "bench_spare";
                break;
            }
            // Each rotate tap asks rotateImage for 90 degrees on the stored bitmap and shows the
            // result. With no photo taken, the tap is ignored.
            case R.id.textView_rotateAadhaarPhoto: {
                if (mBitmapAadhaarPhoto != null) {
                    mBitmapAadhaarPhoto = NorritiaUtils.getInstance().rotateImage(mBitmapAadhaarPhoto, 90);
                    mImageViewAadhaarPhoto.setImageBitmap(mBitmapAadhaarPhoto);
                }
                break;
            }
            // The rotated bitmap replaces mBitmapDriverPhoto, the bitmap saveEmployeeData uploads,
            // so the upload keeps the orientation shown here.
            case R.id.textView_rotateDriverPhoto: {
                if (mBitmapDriverPhoto != null) {
                    mBitmapDriverPhoto = NorritiaUtils.getInstance().rotateImage(mBitmapDriverPhoto, 90);
                    mImageViewDriverPhoto.setImageBitmap(mBitmapDriverPhoto);
                }
                break;
            }
            case R.id.textView_rotateLicensePhoto: {
                if (mBitmapLicensePhoto != null) {
                    mBitmapLicensePhoto = NorritiaUtils.getInstance().rotateImage(mBitmapLicensePhoto, 90);
                    mImageViewLicensePhoto.setImageBitmap(mBitmapLicensePhoto);
                }
                break;
            }
            // Removing sets the field back to null, which makes validation and the unsaved-data
            // check treat the photo as absent, and shows the placeholder drawable.
            case R.id.textView_removeAadhaarPhoto: {
                if (mBitmapAadhaarPhoto != null) {
                    mBitmapAadhaarPhoto = null;
                    mImageViewAadhaarPhoto.setImageResource(R.drawable.default_image);
                }
                break;
            }
            case R.id.textView_removeDriverPhoto: {
                if (mBitmapDriverPhoto != null) {
                    mBitmapDriverPhoto = null;
                    mImageViewDriverPhoto.setImageResource(R.drawable.default_image);
                }
                break;
            }
            case R.id.textView_removeLicensePhoto: {
                if (mBitmapLicensePhoto != null) {
                    mBitmapLicensePhoto = null;
                    mImageViewLicensePhoto.setImageResource(R.drawable.default_image);
                }
                break;
            }
            // Validation runs first. Only when it passes does checkMobileNoExistInDB start the
            // site-type lookup whose reply drives the duplicate check and the save.
            case R.id.relativeLayout_save: {
                if (validateInputs()) {
                    checkMobileNoExistInDB();
                }
                break;
            }
        }
    }

    /**
     * Fetches the unassigned vehicles for this site and, when that succeeds, the site's routes,
     * then shows the new-route dialog. emp_type is DRIVER or LADY_CARE and is sent to the server
     * unchanged.
     */
    private void getDataForNewRoute(final String emp_type) {

        // Without a network, the hire choice is cleared through onDialogCancel so new route does
        // not stay checked with no details behind it.
        if (!NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorAddNewEmployee.this)) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.no_internet_employee_checklist));
            onDialogCancel("New Route");
            return;
        }
        // The four-argument show makes an indeterminate spinner that the user can't cancel, so it
        // closes only when the worker dismisses it. If the activity is finishing by then, the
        // worker skips dismiss and the listener below never runs.
        final ProgressDialog mDialog = ProgressDialog.show(this, null, "Please wait", true);
        // Runs on the UI thread once the worker dismisses the dialog, so all reading of the
        // replies and building of dialogs happens here rather than on the worker thread.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // Each failure path clears the hire choice and shows a message instead of the
                    // dialog. These are a null or non-SUCCESS vehicle reply, an empty vehicle
                    // list, and any exception while reading the JSON.
                    if (serverResponse != null && serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                        JSONArray listOfVehicles = serverResponse.getJSONArray("data");
                        if (listOfVehicles.length() > 0) {
                            //vehicles found
                            String tempArray[][] = new String[listOfVehicles.length()][4];
                            for (int i = 0; i < listOfVehicles.length(); i++) {
                                tempArray[i][0] = listOfVehicles.getJSONObject(i).getString("vehicle_seq");
                                tempArray[i][1] = listOfVehicles.getJSONObject(i).getString("registration_number");
                                tempArray[i][2] = listOfVehicles.getJSONObject(i).getString("route_seq");
                                tempArray[i][3] = listOfVehicles.getJSONObject(i).getString("route_name");
                            }

                            String tempForRouteArray[][] = null;
                            // Routes become rows of route_name and route_seq. When the route reply
                            // is missing or not SUCCESS, the dialog gets the single row No Routes
                            // Found with id -1 so it still has an entry to show.
                            if (routeForSiteServerResponse != null && routeForSiteServerResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                                JSONArray listOfRoutes = routeForSiteServerResponse.getJSONArray("data");
                                if (listOfVehicles.length() > 0) {
                                    tempForRouteArray = new String[listOfRoutes.length()][2];
                                    for (int i = 0; i < listOfRoutes.length(); i++) {
                                        tempForRouteArray[i][0] = listOfRoutes.getJSONObject(i).getString("route_name");
                                        tempForRouteArray[i][1] = listOfRoutes.getJSONObject(i).getString("route_seq");
                                    }
                                }
                            } else {
                                //No Routes Found for Site
                                tempForRouteArray = new String[1][2];
                                tempForRouteArray[0][0] = "No Routes Found";
                                tempForRouteArray[0][1] = "-1";
                            }
                            // The dialog receives newHireDetailsMap and reports back through
                            // onDialogSubmit or onDialogCancel on this activity, which onClick
                            // registered as its listener.
                            GenericAlertDialog.getInstance(NorritiaSupervisorAddNewEmployee.this).alertDialogForNewRouteHire(tempArray, tempForRouteArray, mStringSchool_name, newHireDetailsMap);
                        } else {
                            onDialogCancel("New Route");
                            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorAddNewEmployee.this, "No vehicles found for this site");
                        }
                    } else {
                        onDialogCancel("New Route");
                        NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorAddNewEmployee.this, "No vehicles found for this site");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onDialogCancel("New Route");
                    NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorAddNewEmployee.this, getString(R.string.some_error));
                }
            }
        });
        Thread t = new Thread() {
            public void run() {
                try {
                    // Both requests are made from this thread, in order. The route request is sent
                    // only after the vehicle request succeeds.
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("_action_code", "GET_UNASSIGNED_VEHICLES");
                    hashMap.put("site_seq", mStringSchoolId);
                    hashMap.put("emp_type", emp_type);
                    serverResponse = new JSONObject();
                    serverResponse = NorritiaServerConnector.postData(hashMap, NorritiaSupervisorAddNewEmployee.this);
                    if (serverResponse != null && serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                        HashMap<String, String> hashMap1 = new HashMap<String, String>();
                        hashMap1.put("_action_code", "GET_SITE_ROUTES");
                        hashMap1.put("site_seq", mStringSchoolId);
                        routeForSiteServerResponse = new JSONObject();
                        routeForSiteServerResponse = NorritiaServerConnector.postData(hashMap1, NorritiaSupervisorAddNewEmployee.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Dismissing is what hands control to the listener above. It is skipped while
                    // the activity is finishing or destroyed, so no dialogs are built on a closing
                    // screen.
                    if (mDialog != null && mDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                        mDialog.dismiss();
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Fetches everything the replacement dialog needs. First it gets all employees at this site;
     * on success it also gets the site's routes, the sites not assigned to the logged-in employee
     * and the replacement reasons. emp_type (DRIVER or LCC) only decides whether the medical
     * temporary-break reason is offered; the employee list is filtered by the checked
     * employee-type button.
     */
    private void getEmployeeDataForReplacement(final String emp_type) {

        // Without a network, the hire choice is cleared and nothing is fetched.
        if (!NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorAddNewEmployee.this)) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.no_internet_employee_checklist));
            onDialogCancel("replacement");
            return;
        }
        final ProgressDialog mDialog = ProgressDialog.show(this, null, "Please wait", true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // A null or non-SUCCESS employee reply, or an empty employee list, clears the
                    // hire choice and reports that no one can be replaced. The other three replies
                    // only fall back to placeholders.
                    if (serverResponse != null && serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                        JSONArray listOfEmployees = serverResponse.getJSONArray("data");
                        if (listOfEmployees.length() > 0) {
                            //employees found
                            ArrayList<EmployeeListReplacement> employeelist = new ArrayList<>();
                            for (int i = 0; i < listOfEmployees.length(); i++) {
                                JSONObject object = listOfEmployees.getJSONObject(i);

                                String tempEmpName = getStringFromJSONObject(object, "first_name") + " " + getStringFromJSONObject(object, "last_name");
                                String tempEmpId = getStringFromJSONObject(object, "employee_id");
                                String tempEmpRegNo = getStringFromJSONObject(object, "registration_number");
                                String tempEmpVehId = getStringFromJSONObject(object, "vehicle_seq");
                                String tempEmpVehRoute = getStringFromJSONObject(object, "route_name");
                                String tempEmpRouteId = getStringFromJSONObject(object, "route_seq");
                                String tempEmp_id_org = getStringFromJSONObject(object, "employee_id_org");
                                String tempEmp_type = getStringFromJSONObject(object, "designation");
                                EmployeeListReplacement newmember = new EmployeeListReplacement(tempEmpName, tempEmpId, tempEmpRegNo, tempEmpVehId,
                                        tempEmpVehRoute, tempEmpRouteId, tempEmp_id_org, tempEmp_type);
                                // Keeps only employees whose designation matches the checked type:
                                // DRIVER when the driver button is checked, LADY_CARE otherwise. A
                                // site with employees but none of that designation still opens the
                                // dialog, with an empty list.
                                if (radioButton_driver.isChecked()) {
                                    if ((newmember.getEmp_type()).equals("DRIVER")) {
                                        employeelist.add(newmember);
                                    }
                                } else {
                                    if ((newmember.getEmp_type()).equals("LADY_CARE")) {
                                        employeelist.add(newmember);
                                    }
                                }

                            }

                            // Route rows are route_name and route_seq, as in the new-route flow,
                            // with the same No Routes Found placeholder when the route reply is
                            // missing or failed.
                            String tempForReplacementArray[][] = null;
                            if (routeForSiteServerResponse != null && routeForSiteServerResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                                JSONArray listOfRoutes = routeForSiteServerResponse.getJSONArray("data");
                                if (listOfEmployees.length() > 0) {
                                    tempForReplacementArray = new String[listOfRoutes.length()][2];
                                    for (int i = 0; i < listOfRoutes.length(); i++) {
                                        tempForReplacementArray[i][0] = getStringFromJSONObject(listOfRoutes.getJSONObject(i), "route_name");
                                        tempForReplacementArray[i][1] = getStringFromJSONObject(listOfRoutes.getJSONObject(i), "route_seq");
                                    }
                                }
                            } else {
                                //No Routes Found for Site
                                tempForReplacementArray = new String[1][2];
                                tempForReplacementArray[0][0] = "No Routes Found";
                                tempForReplacementArray[0][1] = "-1";
                            }

                            // Sites the replaced employee can move to, as rows of school_name and
                            // school_seq. A missing or failed reply gives the single row No Sites
                            // Found with id -1.
                            String tempForNewSites[][] = null;
                            if (notAssignedSiteListServerResponse != null && notAssignedSiteListServerResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                                JSONArray listOfSites = notAssignedSiteListServerResponse.getJSONArray("data");
                                if (listOfEmployees.length() > 0) {
                                    tempForNewSites = new String[listOfSites.length()][2];
                                    for (int i = 0; i < listOfSites.length(); i++) {
                                        tempForNewSites[i][0] = getStringFromJSONObject(listOfSites.getJSONObject(i), "school_name");
                                        tempForNewSites[i][1] = getStringFromJSONObject(listOfSites.getJSONObject(i), "school_seq");
                                    }
                                }
                            } else {
                                //No Other Sites Found
                                tempForNewSites = new String[1][2];
                                tempForNewSites[0][0] = "No Sites Found";
                                tempForNewSites[0][1] = "-1";
                            }


                            // Reason names and ids are built as two parallel lists, so index i in
                            // one matches index i in the other even when a reason is skipped. When
                            // the reasons reply is missing or failed, the only choice offered is
                            // Other Breaks with id TEMP_BREAK_OTH.
                            ArrayList<String> reasonListNames = null;
                            ArrayList<String> reasonListIds = null;
                            if (tempReplacementReasonServerResponse != null && tempReplacementReasonServerResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                                JSONArray listofReasons = tempReplacementReasonServerResponse.getJSONArray("data");
                                if (listOfEmployees.length() > 0) {

                                    reasonListNames = new ArrayList<>();
                                    reasonListIds = new ArrayList<>();
                                    for (int i = 0; i < listofReasons.length(); i++) {
                                        //Do Not add Temp Medical Reason for Driver
                                        if (emp_type.equals("DRIVER") && getStringFromJSONObject(listofReasons.getJSONObject(i), "param_id").equals("TEMP_BREAK_ML")) {
                                            continue;
                                        }
                                        reasonListNames.add(getStringFromJSONObject(listofReasons.getJSONObject(i), "param_name"));
                                        reasonListIds.add(getStringFromJSONObject(listofReasons.getJSONObject(i), "param_id"));
                                    }
                                }
                            } else {
                                reasonListNames = new ArrayList<>();
                                reasonListIds = new ArrayList<>();
                                reasonListNames.add("Other Breaks");
                                reasonListIds.add("TEMP_BREAK_OTH");
                            }


                            // The dialog receives the employee list, routes, sites and reasons
                            // together with newHireDetailsMap, and reports back through
                            // onDialogSubmit or onDialogCancel.
                            GenericAlertDialog.getInstance(NorritiaSupervisorAddNewEmployee.this).alertDialogForReplacementHire(emp_type, tempForNewSites, employeelist, tempForReplacementArray
                                    , mStringSchool_name, reasonListNames, reasonListIds, newHireDetailsMap);
                        } else {
                            onDialogCancel("replacement");
                            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorAddNewEmployee.this, "No employees found for this site to replace!");
                        }
                    } else {
                        onDialogCancel("replacement");
                        NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorAddNewEmployee.this, "No employees found for this site to replace!");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onDialogCancel("replacement");
                    NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorAddNewEmployee.this, getString(R.string.some_error));
                }
            }
        });
        Thread t = new Thread() {
            public void run() {
                try {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // The three follow-up requests are sent only when the employee request
                    // succeeded. Each follow-up reply is stored as returned, including null.
                    hashMap.put("_action_code", "GET_ALL_SITE_EMP_DETAILS");
                    hashMap.put("site_seq", mStringSchoolId);
                    serverResponse = new JSONObject();
                    serverResponse = NorritiaServerConnector.postData(hashMap, NorritiaSupervisorAddNewEmployee.this);
                    if (serverResponse != null && serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                        //employees found
                        //now get data for sites and routes associated with this site
                        HashMap<String, String> hashMap1 = new HashMap<String, String>();
                        hashMap1.put("_action_code", "GET_SITE_ROUTES");
                        hashMap1.put("site_seq", mStringSchoolId);
                        routeForSiteServerResponse = new JSONObject();
                        routeForSiteServerResponse = NorritiaServerConnector.postData(hashMap1, NorritiaSupervisorAddNewEmployee.this);

                        //now get data for associated emp id to get their available sites
                        HashMap<String, String> hashMap2 = new HashMap<String, String>();
                        hashMap2.put("_action_code", "GET_NOT_ASGN_SITES");
                        // Open sites are looked up for the logged-in employee id, not for this
                        // site.
                        hashMap2.put("emp_id", db.getProperty(EMP_ID_LOGEDIN));
                        notAssignedSiteListServerResponse = new JSONObject();
                        notAssignedSiteListServerResponse = NorritiaServerConnector.postData(hashMap2, NorritiaSupervisorAddNewEmployee.this);

                        //now get data for replacement reasons
                        HashMap<String, String> hashMap3 = new HashMap<String, String>();
                        hashMap3.put("_action_code", "GET_REPLACEMENT_REASONS");
                        tempReplacementReasonServerResponse = NorritiaServerConnector.postData(hashMap3, NorritiaSupervisorAddNewEmployee.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorAddNewEmployee.this, getString(R.string.some_error));
                } finally {
                    // As in the new-route fetch, dismissing hands control to the listener unless
                    // the activity is closing.
                    if (mDialog != null && mDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                        mDialog.dismiss();
                    }
                }
            }
        };
        t.start();
    }


    /**
     * Reads a value as a string and returns -1 when the key is absent or its value can't be read
     * as a string. For example, with {route_seq: 7}, key route_seq gives 7 and key route_name
     * gives -1.
     */
    private String getStringFromJSONObject(JSONObject obj, String key) {
        if (obj.has(key)) {
            try {
                return obj.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "-1";
    }

    /**
     * Asks the database for the site-type rows of the logged-in employee. The reply reaches
     * handleResponse with tag getSiteTypeOfSchool, which continues with check_aadhaar_licence.
     */
    private void checkMobileNoExistInDB() {
        db.getSiteTypeOfSchool(db.getProperty(EMP_ID_LOGEDIN));
    }

    /**
     * Builds and sends the new employee. It maps the checked employee-type label to designation,
     * gender and group company and reads hire details from newHireDetailsMap. A worker thread then
     * posts ADD_ADHOC_EMPLOYEE, followed by document uploads for the returned id. site_type_actual
     * is this site's type from the lookup, or null when no row matched.
     */
    private void saveEmployeeData(String site_type_actual) {

        // The checked button is identified by its label text, compared with string resources, not
        // by its id. A label matching neither driver nor lady care leaves designation and gender
        // empty.
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        int radioButton_employee_type = radioGroup.getCheckedRadioButtonId();
        RadioButton radioButton_emp = (RadioButton) findViewById(radioButton_employee_type);
        String employee_type = radioButton_emp.getText().toString().trim();
        final String firstName = mEditTextFirstName.getText().toString().trim();
        final String lastName = mEditTextLastName.getText().toString().trim();
        final String mobileNo = mEditTextMobile.getText().toString().trim();
        final String experience = mEditTextExperience.getText().toString().trim();
        final String licenseNo = mEditTextLicenseNo.getText().toString().trim();
        final String aadhaar_no = mEditTextAddhaarNo.getText().toString().trim();


        //check employee type group_company
        String emp_type = "", group_company = "", gender = "";
        // For drivers, group company follows the site type: SCHOOL gives BSF, any other known type
        // gives BTS, and an unknown (null) type gives BSF. Lady care is set to BSF whatever the
        // site type.
        if (employee_type.equals(getResources().getString(R.string.emp_type_driver))) {
            emp_type = "DRIVER";
            gender = "MALE";
            if (site_type_actual != null && site_type_actual.equals("SCHOOL")) {
                group_company = "BSF";
            } else if (site_type_actual != null) {
                group_company = "BTS";
            } else {
                group_company = "BSF";
            }

        } else if (employee_type.equals(getResources().getString(R.string.emp_type_lady_care)) || employee_type.equals(getResources().getString(R.string.emp_type_lady_care2))) {
            emp_type = "LADY_CARE";
            gender = "FEMALE";
            group_company = "BSF";
        } else {

            // An unmatched label still gets a group company by the same site-type rule as drivers.
            if (site_type_actual != null && site_type_actual.equals("SCHOOL")) {
                group_company = "BSF";
            } else if (site_type_actual != null) {
                group_company = "BTS";
            } else {
                group_company = "BSF";
            }
            emp_type = "";
            gender = "";
        }

        // For a CORP site hire_type starts as -, and a checked hire button below still overrides
        // it.
        if(current_site_type.equals("CORP")) hire_type = "-";

        //get hire_type selected

        if (radioButton_replacement.isChecked()) {
            hire_type = "REPLCMNT";
        } else if (radioButton_new_route.isChecked()) {
            hire_type = "NEW_ROUTE";
        } else if (radioButton_bench_spare.isChecked()) {
            hire_type = "BENCH";
        }

        //Now get data related to replacement and new routes in case they are selected

        if (hire_type.equals("REPLCMNT")) {
            // A missing key yields null, and the equals calls below then throw. The catch then
            // asks for the replacement details again; for example, a map without replacement_type
            // fails at the PERM check.
            try {
                //Get permanent type: permanent or temp
                replacement_type = newHireDetailsMap.get("replacement_type");
                //get vehicle_replcmnt, route_replcmnt
                vehicle_replcmnt_seq = newHireDetailsMap.get("replace_veh_seq");
                route_replcmnt_seq = newHireDetailsMap.get("replace_route_seq");
                //get last working day is common to both PERM and TEMP replacements
                last_wrkng_day_replacement = newHireDetailsMap.get("last_working_day");
                //get remarks
                deact_remarks = newHireDetailsMap.get("remarks");
                replace_emp_id = newHireDetailsMap.get("replace_emp_id");
                // Values other than PERM or TEMP read nothing further, so only the shared
                // replacement fields are filled.
                if (replacement_type.equals("PERM")) {
                    //get new_site_seq/veh_seq/route_seq_new
                    reason_replacement = newHireDetailsMap.get("replacement_reason");
                    if (reason_replacement.equals("MOVE_TO_ANTHR_SITE")) {
                        new_site_seq = newHireDetailsMap.get("new_site_seq");
                        new_veh_seq = newHireDetailsMap.get("new_site_veh_seq");
                        new_route_seq = newHireDetailsMap.get("new_site_route_seq");
                    }
                    if (reason_replacement.equals("RESIGNED")) {
                        resign_reason = newHireDetailsMap.get("resign_reason");
                    }
                } else if (replacement_type.equals("TEMP")) {
                    //get replace_till date
                    replc_till = newHireDetailsMap.get("replace_till_date");
                    //get reason
                    reason_replacement = newHireDetailsMap.get("replacement_reason");
                }
            } catch (Exception e) {
                // Unchecking replacement and clearing both markers means the user must pick
                // replacement again, which refetches the lists and reopens the dialog.
                e.printStackTrace();
                NorritiaUtils.getInstance().alertDialogForMessage(this, "Some error occurred please submit the replacement details again!");
                radioButton_replacement.setChecked(false);
                lastSelectedHireTypeRadio = "";
                newSelectedHireTypeRadio = "";
                return;
            }

        } else if (hire_type.equals("NEW_ROUTE")) {

            // New route needs both keys from the new-route dialog. Without them the new-route
            // button is unchecked, so picking it again reopens the dialog.
            if (newHireDetailsMap == null || !newHireDetailsMap.containsKey("new_route_veh_seq") || !newHireDetailsMap.containsKey("route_seq_new_route")) {
                NorritiaUtils.getInstance().alertDialogForMessage(this, "Some error occurred!\nPlease submit new route details again!");
                radioButton_new_route.setChecked(false);
                lastSelectedHireTypeRadio = "";
                newSelectedHireTypeRadio = "";
                return;
            }
             veh_seq_new_route = newHireDetailsMap.get("new_route_veh_seq");
             route_seq_new_route = newHireDetailsMap.get("route_seq_new_route");
        }


        // The network check comes after all the local reads, so a missing connection leaves the
        // hire choice and its details in place for a retry.
        if (!NorritiaServerConnector.isNetworkConnected(this)) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, "Turn on internet to add new employee");
            return;
        }
        // Same hand-off as the fetches: the worker stores serverResponse and dismisses, and this
        // listener shows the outcome.
        final ProgressDialog mDialog = ProgressDialog.show(this, "Saving Data...", "Please wait", true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // Runs after the worker thread dismisses the dialog. On "SUCCESS" both
                    // attendance lists are marked for reload and the confirmation closes the
                    // activity; any other code asks the user to try later.
                    if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                        NorritiaSupervisorWorkingDayAttendance.IS_EMP_ADDED = true;
                        NorritiaSupervisorWorkingDayAttendance2.IS_EMP_ADDED = true;
                        NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(NorritiaSupervisorAddNewEmployee.this,
                                getResources().getString(R.string.empl_added_message));
                    } else {
                        NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorAddNewEmployee.this,
                                getString(R.string.sorry_try_later));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorAddNewEmployee.this,
                            getString(R.string.sorry_try_later));
                }
            }
        });
        // Final copies let the anonymous thread below read these locals.
        final String designation = emp_type;
        final String goupcompany = group_company;
        final String genderNew = gender;
        Thread t = new Thread() {
            public void run() {
                try {
                    // These fields go out for every hire type. replcmnt_type starts empty and is
                    // replaced only for REPLCMNT, and BENCH or - hire types send nothing beyond
                    // these common fields.
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("_action_code", "ADD_ADHOC_EMPLOYEE");
                    hashMap.put("first_name", firstName);
                    hashMap.put("last_name", lastName);
                    hashMap.put("designation", designation);
                    hashMap.put("gender", genderNew);
                    hashMap.put("employee_mgr", mStringLoggedUser);
                    hashMap.put("office_location", mStringSchoolId);
                    hashMap.put("group_company", goupcompany);
                    hashMap.put("experience", experience);
                    hashMap.put("contact_number", mobileNo);

                    //hire type with replacement and new route details
                    hashMap.put("hire_type", hire_type);
                    hashMap.put("replcmnt_type", "");
                    hashMap.put("resign_reason", resign_reason);
                    hashMap.put("aadhaar_no", aadhaar_no);
                    hashMap.put("license_no", licenseNo);

                    if (hire_type.equals("REPLCMNT")) {
                        hashMap.put("replcmnt_type", replacement_type);
                        hashMap.put("vehicle_replcmnt", vehicle_replcmnt_seq);
                        hashMap.put("route_replcmnt", route_replcmnt_seq);
                        hashMap.put("last_wrkng_day", last_wrkng_day_replacement);
                        hashMap.put("deact_remarks", deact_remarks);
                        hashMap.put("replc_emp", replace_emp_id);

                        if (replacement_type.equals("PERM")) {
                            hashMap.put("reason", reason_replacement);
                            if(reason_replacement.equals("MOVE_TO_ANTHR_SITE")){
                                //Employee is assigned a new site
                                hashMap.put("new_site", new_site_seq);
                                hashMap.put("new_veh", new_veh_seq);
                                hashMap.put("new_route", new_route_seq);
                            }
                        } else if (replacement_type.equals("TEMP")) {
                            hashMap.put("replc_till", replc_till);
                            hashMap.put("reason", reason_replacement);
                        }
                    } else if (hire_type.equals("NEW_ROUTE")) {
                        hashMap.put("vehicle",veh_seq_new_route);
                        hashMap.put("route",route_seq_new_route);

                    }


                    serverResponse = new JSONObject();
                    serverResponse = NorritiaServerConnector.postData(hashMap, NorritiaSupervisorAddNewEmployee.this);
                    String newEmpId = null;
                    // The new employee id is taken only from a SUCCESS reply, and without it no
                    // documents are uploaded.
                    if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                        //get newly added emp id
                        newEmpId = serverResponse.getJSONObject("data").getString("new_emp_id");
                    }
                    if (newEmpId != null) {
                        //now upload photo
                        HashMap<String, String> hashMap1 = new HashMap<String, String>();
                        hashMap1.put("_action_code", "UPLOAD_EMP_DOCUMENT");
                        // For each upload below, emp_id is the logged-in user and docs_for is the
                        // newly created employee.
                        hashMap1.put("emp_id", mStringLoggedUser);
                        hashMap1.put("docs_for", newEmpId);
                        hashMap1.put("doc_name", "PHOTO");
                        hashMap1.put("doc_number", "--");
                        hashMap1.put("valid_till", "--");
                        JSONObject uploadImageResponse = new JSONObject();
                        // The photo is sent as a PNG file part named INPUT_FILE. Upload replies
                        // are stored but not inspected, so the message shown afterwards depends
                        // only on the add request.
                        uploadImageResponse = NorritiaServerConnector.sendMultipartRequestEdited(hashMap1, "INPUT_FILE",
                                getByteArrayFromBitmap(mBitmapDriverPhoto), "driver_image.png", "image/png");
                        // Only drivers get the licence upload, which carries the licence number,
                        // the yyyy-MM-dd validity date and the licence photo. validateInputs
                        // requires that photo and date whenever the driver label is checked.
                        if (designation.equals("DRIVER")) {
                            //upload license image + license no and valid till date
                            HashMap<String, String> hashMap2 = new HashMap<String, String>();
                            hashMap2.put("_action_code", "UPLOAD_EMP_DOCUMENT");
                            hashMap2.put("emp_id", mStringLoggedUser);
                            hashMap2.put("docs_for", newEmpId);
                            hashMap2.put("doc_name", "DRIVING_LICENSE");
                            hashMap2.put("doc_number", licenseNo);
                            hashMap2.put("valid_till", mStringSelectedDate_yyyyMMdd);
                            JSONObject uploadLicenseImageResponse = new JSONObject();
                            uploadLicenseImageResponse = NorritiaServerConnector.sendMultipartRequestEdited(hashMap2, "INPUT_FILE",
                                    getByteArrayFromBitmap(mBitmapLicensePhoto), "license_image.png", "image/png");
                        }
                        // The Aadhaar number is sent as a document record through postData,
                        // without a file part.
                        if (aadhaar_no.length() != 0) {
                            //upload aadhaar no from UI
                            HashMap<String, String> hashMap3 = new HashMap<String, String>();
                            hashMap3.put("_action_code", "UPLOAD_EMP_DOCUMENT");
                            hashMap3.put("emp_id", mStringLoggedUser);
                            hashMap3.put("docs_for", newEmpId);
                            hashMap3.put("doc_name", "AADHAAR_CARD");
                            hashMap3.put("doc_number", aadhaar_no);
                            hashMap3.put("valid_till", "");
                            JSONObject uploadAadharInfoResponse = new JSONObject();
                            uploadAadharInfoResponse = NorritiaServerConnector.postData(hashMap3, NorritiaSupervisorAddNewEmployee.this);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // The dialog is dismissed even after a failure so the listener can report it,
                    // unless the activity is closing.
                    if (mDialog != null && mDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                        mDialog.dismiss();
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Checks the form in a fixed order and stops at the first problem, showing that problem's
     * message and returning false. Last name is the only text field never checked.
     */
    private boolean validateInputs() {

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        int radioButton_employee_type = radioGroup.getCheckedRadioButtonId();
        // RadioGroup reports -1 when no button in the group is checked.
        if (radioButton_employee_type == -1) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.empty_employee_type));
            return false;
        }
        if (!current_site_type.equals("CORP")) {
            radioGroup = (RadioGroup) findViewById(R.id.radioGroupHireType);
            int radioButton_hire_type = radioGroup.getCheckedRadioButtonId();
            if (radioButton_hire_type == -1) {
                NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.empty_hire_type));
                return false;
            }

            // Only replacement or new route pass this check; a bench-spare choice gets the same
            // empty-hire-type message.
            boolean newHire = radioButton_replacement.isChecked();
            boolean newRoute = radioButton_new_route.isChecked();

            if (!(newHire || newRoute)) {
                NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.empty_hire_type));
                return false;
            }
        }

        // The checked button's label decides the driver-only rules below: licence number, validity
        // date and licence photo are required only when it equals the driver label.
        RadioButton radioButton = (RadioButton) findViewById(radioButton_employee_type);
        String temp = radioButton.getText().toString().trim();

        final String firstName = mEditTextFirstName.getText().toString().trim();
        String lastName = mEditTextLastName.getText().toString().trim();
        final String mobileNo = mEditTextMobile.getText().toString().trim();
        final String licenseNo = mEditTextLicenseNo.getText().toString().trim();
        final String aadhaar_no = mEditTextAddhaarNo.getText().toString().trim();
        final String experience = mEditTextExperience.getText().toString().trim();
        if (firstName.equals("")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    getResources().getString(R.string.empty_first_name));
            return false;
        }
        if (mobileNo.equals("")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    getResources().getString(R.string.empty_mobile));
            return false;
        }
        // The mobile number must be exactly ten characters and match the platform phone pattern;
        // see isValidMobile.
        if (!isValidMobile(mobileNo)) {
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    getResources().getString(R.string.error_mobile));
            return false;
        }
        if (licenseNo.equals("") && temp.equals(getResources().getString(R.string.emp_type_driver))) {
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    getResources().getString(R.string.empty_license));
            return false;
        }
        //aadhaar no is required
        if (aadhaar_no.trim().length() == 0) {
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    getResources().getString(R.string.empty_aadhaar));
            return false;
        }

        //aadhaar no needs at least 12 characters
        if (aadhaar_no.trim().length()<12) {
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    getResources().getString(R.string.minlength_aadhaar_err));
            return false;
        }

        // The validity date is required only when the driver label is checked.
        if (mStringSelectedDate_yyyyMMdd.trim().equals("") && temp.equals(getResources().getString(R.string.emp_type_driver))) {
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    getResources().getString(R.string.empty_validity));
            return false;
        }

        if (experience.equals("")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    getResources().getString(R.string.empty_experience));
            return false;
        }
        // Experience must parse as a number strictly between 0 and 90; see isValidExperience.
        if (!isValidExperience(experience)) {
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    getResources().getString(R.string.error_experience));
            return false;
        }

        // A photo is required for both employee types; only the message differs.
        if (mBitmapDriverPhoto == null) {
            if (temp.equals(getResources().getString(R.string.emp_type_driver))) {
                NorritiaUtils.getInstance().alertDialogForMessage(this,
                        getResources().getString(R.string.empty_driver_image));
            } else {
                NorritiaUtils.getInstance().alertDialogForMessage(this,
                        getResources().getString(R.string.empty_lc_image));
            }
            return false;
        }
        if (mBitmapLicensePhoto == null && temp.equals(getResources().getString(R.string.emp_type_driver))) {
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    getResources().getString(R.string.empty_license_image));
            return false;
        }
        return true;
    }

    /**
     * Parses the text as a float and accepts only values strictly between 0 and 90. For example,
     * 2.5 passes, 0 and 90 fail, and text that doesn't parse fails through the caught exception.
     */
    private boolean isValidExperience(String experience) {

        try {
            float experinceFloat = Float.parseFloat(experience);
            if ((experinceFloat > 0) && (experinceFloat < 90)) {
                return true;
            }

        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Checks the length first, so only ten-character strings reach the pattern. For example, 12345
     * fails on length and 9876543210 passes both checks.
     */
    private boolean isValidMobile(String phone) {
        if (phone.length() != 10) {
            return false;
        } else {
            return Patterns.PHONE.matcher(phone).matches();
        }
    }


    /**
     * Stores the returned thumbnail in the slot chosen by the request code and shows it. A
     * cancelled capture (result not OK) leaves the existing photo in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_CAMERA_DRIVER_PHOTO_REQ_CODE) {
            if (resultCode == RESULT_OK) {
                mBitmapDriverPhoto = (Bitmap) data.getExtras().get("data");
                mImageViewDriverPhoto.setImageBitmap(mBitmapDriverPhoto);
            }
        } else if (requestCode == OPEN_CAMERA_LICENSE_PHOTO_REQ_CODE) {
            if (resultCode == RESULT_OK) {
                mBitmapLicensePhoto = (Bitmap) data.getExtras().get("data");
                mImageViewLicensePhoto.setImageBitmap(mBitmapLicensePhoto);
            }
        } else if (requestCode == OPEN_CAMERA_AADHAAR_PHOTO_REQ_CODE) {
            if (resultCode == RESULT_OK) {
                mBitmapAadhaarPhoto = (Bitmap) data.getExtras().get("data");
                mImageViewAadhaarPhoto.setImageBitmap(mBitmapAadhaarPhoto);
            }
        }
    }

    /**
     * Shows the input section and switches the licence fields for the chosen type. For each type,
     * the matching static flag in NorritiaSupervisorWorkingDayAttendance2 enables or disables
     * bench spare and new route, and replacement is unchecked in both branches. Lady care hides
     * the licence number, validity date and the linearLayout_hidePhoto block. An emp_type matching
     * neither label changes nothing.
     */
    private void showHideInput(String emp_type) {
        LinearLayout parent = (LinearLayout) findViewById(R.id.input_layout_parent);
        LinearLayout layoutLicense = (LinearLayout) findViewById(R.id.linearLayout_license);
        LinearLayout layoutPhoto = (LinearLayout) findViewById(R.id.linearLayout_hidePhoto);
        LinearLayout layoutLicenseValidity = (LinearLayout) findViewById(R.id.linearLayout_licenseValidity);
        View viewUnderLicenseNo = findViewById(R.id.view_under_license_no);
        View viewUnderValidityDate = findViewById(R.id.view_under_validity_date);
        TextView textView_photoHeading = (TextView) findViewById(R.id.textView_photoHeading);

        canNotAddEmpTv = (TextView) findViewById(R.id.textView_can_not_add_employee);

        if (emp_type.equals(getResources().getString(R.string.emp_type_driver))) {
            if ((!NorritiaSupervisorWorkingDayAttendance2.bCanAddDriver)) {
                //Disable the hire type radio buttons
                radioButton_bench_spare.setEnabled(false);
                radioButton_new_route.setEnabled(false);
                radioButton_replacement.setChecked(false);
            } else {
                radioButton_bench_spare.setEnabled(true);
                radioButton_new_route.setEnabled(true);
                radioButton_replacement.setChecked(false);
            }
            canNotAddEmpTv.setVisibility(View.GONE);
            parent.setVisibility(View.VISIBLE);
            layoutLicense.setVisibility(View.VISIBLE);
            layoutPhoto.setVisibility(View.VISIBLE);
            layoutLicenseValidity.setVisibility(View.VISIBLE);
            viewUnderLicenseNo.setVisibility(View.VISIBLE);
            viewUnderValidityDate.setVisibility(View.VISIBLE);
            textView_photoHeading.setText(getResources().getString(R.string.upload_driver_photo));
        } else if (emp_type.equals(getResources().getString(R.string.emp_type_lady_care))) {
            if ((!NorritiaSupervisorWorkingDayAttendance2.bCanAddLcc)) {
                //Disable the hire type radio buttons
                radioButton_bench_spare.setEnabled(false);
                radioButton_new_route.setEnabled(false);
                radioButton_replacement.setChecked(false);
            } else {
                radioButton_bench_spare.setEnabled(true);
                radioButton_new_route.setEnabled(true);
                radioButton_replacement.setChecked(false);
            }


            canNotAddEmpTv.setVisibility(View.GONE);
            parent.setVisibility(View.VISIBLE);
            layoutLicense.setVisibility(View.GONE);
            layoutPhoto.setVisibility(View.GONE);
            layoutLicenseValidity.setVisibility(View.GONE);
            viewUnderLicenseNo.setVisibility(View.GONE);
            viewUnderValidityDate.setVisibility(View.GONE);
            textView_photoHeading.setText(getResources().getString(R.string.upload_lc_photo));
        }


    }

    /**
     * Asks before leaving only when checkForUnsavedData finds input. Yes closes the activity,
     * while No or dismissing the prompt keeps it open; with no input the activity closes directly.
     */
    @Override
    public void onBackPressed() {
        boolean result = checkForUnsavedData();
        if (result) {
            // data unsaved
            // alert dialog
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    NorritiaSupervisorAddNewEmployee.this);
            builder.setMessage(getResources().getString(
                    R.string.unsaved_data));
            builder.setCancelable(true);
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                            finish();
                        }
                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();

                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            // if Unsaved data not exists
            finish();
        }

    }


    /**
     * Reports unsaved input when any text field, the validity date or any of the three photos is
     * non-empty. Typing only a last name is enough to trigger the prompt.
     */
    private boolean checkForUnsavedData() {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        int radioButton_employee_type = radioGroup.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton) findViewById(radioButton_employee_type);
        String temp = radioButton.getText().toString().trim();

        final String firstName = mEditTextFirstName.getText().toString().trim();
        String lastName = mEditTextLastName.getText().toString().trim();
        final String mobileNo = mEditTextMobile.getText().toString().trim();
        final String licenseNo = mEditTextLicenseNo.getText().toString().trim();
        final String aadhaar_no = mEditTextAddhaarNo.getText().toString().trim();
        final String experience = mEditTextExperience.getText().toString().trim();
        if (!(firstName.equals(""))) {
            return true;
        }
        if (!(lastName.equals(""))) {
            return true;
        }

        if (!(mobileNo.equals(""))) {
            return true;
        }
        if (!(licenseNo.equals(""))) {
            return true;
        }
        if (!(aadhaar_no.equals(""))) {
            return true;
        }
        if (!(mStringSelectedDate_yyyyMMdd.trim().equals(""))) {
            return true;
        }
        if (!(experience.equals(""))) {
            return true;
        }
        if (mBitmapDriverPhoto != null) {
            return true;
        }
        if (mBitmapLicensePhoto != null) {
            return true;
        }
        if (mBitmapAadhaarPhoto != null) {
            return true;
        }
        return false;
    }

    /**
     * Encodes a bitmap as PNG bytes in memory. PNG is lossless, so the quality argument of 100 has
     * no effect. The bitmap passed in must not be null.
     */
    private byte[] getByteArrayFromBitmap(Bitmap bi) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bi.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }


    /**
     * Sets the static add-driver and add-lady-care flags, which onCreate and showHideInput read,
     * back to true when this screen is destroyed. The next reader of those flags therefore starts
     * with additions allowed.
     */
    @Override
    protected void onDestroy() {
        NorritiaSupervisorWorkingDayAttendance2.bCanAddDriver = true;
        NorritiaSupervisorWorkingDayAttendance2.bCanAddLcc = true;
        super.onDestroy();
    }

    /**
     * Finds the row whose column 0 equals this site's id and returns its column 3. It returns null
     * for a null or empty array or when no row matches. For example, with rows 5,…,…,SCHOOL and
     * 9,…,…,CORP and site id 9, it returns CORP.
     */
    private String getSiteType(String school_sequence_data[][]) {
        if (school_sequence_data != null && school_sequence_data.length > 0) {
            for (int i = 0; i < school_sequence_data.length; i++) {
                if (school_sequence_data[i][0].equals(mStringSchoolId)) {
                    return school_sequence_data[i][3];
                }
            }
        }
        return null;
    }


    /**
     * Receives database replies by tag, and both responses are cast to String[][].
     * getSiteTypeOfSchool comes from the save path and continues the save; getSiteType comes from
     * onCreate and configures the form.
     */
    @Override
    public void handleResponse(Object response, String tag) {
        if (tag.equals("getSiteTypeOfSchool")) {
            String site_type = getSiteType((String[][]) response);
            // site_type may be null here. check_aadhaar_licence passes it on to saveEmployeeData,
            // whose group-company choice handles null.
            check_aadhaar_licence(site_type);
        } else if (tag.equals("getSiteType")) {
            String site_type = getSiteType((String[][]) response);
            // current_site_type drives validation and hire_type, so it must be set before the user
            // can save. A site with no matching row yields null here, kept as "" (not CORP).
            current_site_type = site_type != null ? site_type : "";
            if(current_site_type.equals("CORP")){
                //Hide the radio buttons for employee hire type and take it as not applicable
                View view4 = findViewById(R.id.view_above_hire_type_layout);
                view4.setVisibility(View.GONE);
                View ll = findViewById(R.id.hire_type_layout);
                ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * no_internet and some_error show their messages for any tag. Any other error text shows a
     * generic message only for the save-path tag, so such a failure in the startup lookup leaves
     * current_site_type empty without a message.
     */
    @Override
    public void handleError(String error, String tag) {
        if (error.equals("no_internet")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.incident_internet_error));
        } else if (error.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        } else if (tag.equals("getSiteTypeOfSchool")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        }
    }

    /**
     * A cancelled or failed hire dialog clears every hire-type button, whatever optionSelected
     * says, so no hire type stays checked without its details.
     */
    @Override
    public void onDialogCancel(String optionSelected) {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupHireType);
        radioGroup.clearCheck();
    }

    /**
     * Marks the hire type being opened as confirmed, keeps the reference to the dialog's map for
     * saveEmployeeData, and prints each entry to standard output.
     */
    @Override
    public void onDialogSubmit(String optionSelected, HashMap<String, String> newHireDetailsMap) {
        lastSelectedHireTypeRadio = newSelectedHireTypeRadio;
        this.newHireDetailsMap = newHireDetailsMap;
        for (Object key : newHireDetailsMap.keySet()) {
            String ke = (String) key;
            String val = newHireDetailsMap.get(key);
            System.out.println("NEW HIRE DATA-> " + ke + " -> " + val);
        }
    }

    /**
     * Sends the Aadhaar number, licence number and designation in a CHECK_EMP_EXIST request, then
     * continues to saveEmployeeData. An empty data list saves at once. Otherwise the returned
     * matches are shown, and the save goes ahead only when the user answers YES.
     */
    private void check_aadhaar_licence(final String site_type) {

        final String license_no = mEditTextLicenseNo.getText().toString().trim();
        final String aadhaar_no = mEditTextAddhaarNo.getText().toString().trim();
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        int radioButton_employee_type = radioGroup.getCheckedRadioButtonId();
        RadioButton radioButton_emp = (RadioButton) findViewById(radioButton_employee_type);
        String employee_type = radioButton_emp.getText().toString().trim();
        // Designation stays empty when the checked label matches neither type, and it is sent as
        // is.
        String designation = "";
        if (employee_type.equals(getResources().getString(R.string.emp_type_driver))) {
            designation = "DRIVER";
        } else if (employee_type.equals(getResources().getString(R.string.emp_type_lady_care)) || employee_type.equals(getResources().getString(R.string.emp_type_lady_care2))) {
            designation = "LADY_CARE";
        }
        final String designation_checked = designation;

        final ProgressDialog mDialog = ProgressDialog.show(this, "Loading...", "Please wait", true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // A non-SUCCESS reply, or any exception including a null reply, shows the
                    // try-later message and does not save.
                    if (checkResponseJson.getString("ERROR_CODE").equals("SUCCESS")) {
                        JSONArray dataArray = checkResponseJson.getJSONArray("data");
                        if (dataArray.length() == 0)
                            //no aadhar and license
                            saveEmployeeData(site_type);
                        else {
                            NorritiaUtils.getInstance().dialogExistingEmployees(NorritiaSupervisorAddNewEmployee.this, dataArray, new EmployeeListener() {
                                @Override
                                public void onProceed(String yes_no) {
                                    if (yes_no.equals("YES")) {
                                        saveEmployeeData(site_type);
                                    }
                                }
                            });
                        }
                    } else {
                        NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorAddNewEmployee.this,
                                getString(R.string.sorry_try_later));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorAddNewEmployee.this,
                            getString(R.string.sorry_try_later));
                }
            }
        });
        Thread t = new Thread() {
            public void run() {
                try {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("_action_code", "CHECK_EMP_EXIST");
                    hashMap.put("aadhaar_no", aadhaar_no);
                    hashMap.put("license_no", license_no);
                    hashMap.put("designation", designation_checked);
                    checkResponseJson = NorritiaServerConnector.postData(hashMap, NorritiaSupervisorAddNewEmployee.this);
                } catch (Exception e) {

                } finally {
                    // As in the other flows, dismissing hands control to the listener unless the
                    // activity is closing.
                    if (mDialog != null && mDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                        mDialog.dismiss();
                    }
                }
            }
        };
        t.start();

    }

}
