/*
 * Shows one employee's checklist result, built entirely from intent extras: a header with the
 * date, employee, vehicle and role, a pass/fail verdict, and extra sections that appear only for a
 * failed alcometer check. The driver and report photos are fetched asynchronously by
 * DownloadImagesTask. On the check's own date, and only if no report image exists yet, the
 * supervisor can pick a gallery image. Control then runs from onClick to the gallery, then
 * onActivityResult, then confirm_upload, and finally updateImage, which posts the image as a PNG
 * on a background thread. The upload depends on mStringResponseSeq and mStringLoggedUser, which
 * onCreate must set first.
 */
package com.norritia.supervisor.UI;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.DownloadImagesTask;
import com.norritia.supervisor.UI.util.ImageLoaderObj;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The listener interfaces are implemented, but only handleError does anything: it reacts to the
 * single "some_error" code, and onDismiss and handleResponse are empty.
 */
public class NorritiaSupervisorEmpCheckListResult extends AppCompatActivity implements DialogInterface.OnDismissListener,View.OnClickListener, NorritiaSynchListener{
    private NorritiaDBManager db;
    /**
     * Logged-in employee id read from the local property store in onCreate; the upload sends it as
     * reported_by.
     */
    private String mStringLoggedUser;
    private static final String EMP_ID_LOGEDIN = "emp_id_logedin";
    private static final int OPEN_CAMERA_BLOOD_REPORT_REQ_CODE = 1;
    /**
     * Request code given to the gallery picker and matched again in onActivityResult to recognise
     * its reply.
     */
    private static final int OPEN_GALLERY_BLOOD_REPORT_REQ_CODE = 0;

    /**
     * Set from the extras in onCreate; it appears next to the employee name in the header.
     */
    private String mStringEmployeeId = null;
    /**
     * Check date in yyyy-MM-dd form. It is reformatted for the title and compared as plain text
     * with today's date to decide whether uploading is offered.
     */
    private String mStringCheckDate_yyyyMMdd = null;
    /**
     * Server-side id of this checklist response, sent as response_seq so the uploaded image is
     * attached to the right record.
     */
    private String mStringResponseSeq = null;


    /**
     * Created by updateImage and dismissed in that thread's finally block.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Holds the JSON reply from the most recent upload.
     */
    private JSONObject serverResponse = null;
    private ImageView mImageViewDriverPhoto = null;
    private ImageView mImageViewReportPhoto = null;
    /**
     * Kept as a field so the dialog's Yes handler can hide the upload row once an image is
     * confirmed.
     */
    private LinearLayout linearLayout_uploadImage;

    /**
     * Every value comes from intent extras whose keys are string resources, so getExtras() must be
     * non-null. employeeType, response, checklistType and reportImage must also be non-null,
     * because equals is called on each of them directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norritia_supervisor_emp_check_list_result);

        (new NorritiaCrashReporter(this)).registerCrashHandler();

        // The toolbar shows a logo instead of a title, plus a back arrow; a tap on that arrow
        // reaches onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ((ImageView)findViewById(R.id.toolbar_without_name_logo)).setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        // Show back button
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NorritiaUtils.getInstance().addWelcomeMessage(this);

        TextView textView_checklistDate = (TextView)findViewById(R.id.textView_checklistDate);
        TextView textView_employeeName = (TextView)findViewById(R.id.textView_employeeName);
        TextView textView_vehicleNo = (TextView)findViewById(R.id.textView_vehicleNo);
        TextView textView_employeeType = (TextView)findViewById(R.id.textView_employeeType);

        TextView textView_employeeNameHeading = (TextView)findViewById(R.id.textView_employeeNameHeading);
        TextView textView_employeeTypeHeading = (TextView)findViewById(R.id.textView_employeeTypeHeading);
        TextView textView_checklistItem = (TextView)findViewById(R.id.textView_checklistItem);
        TextView textView_inspectionTimeHeading = (TextView)findViewById(R.id.textView_inspectionTimeHeading);
        TextView textView_inspectionTime = (TextView)findViewById(R.id.textView_inspectionTime);
        TextView textView_inspectedByHeading = (TextView)findViewById(R.id.textView_inspectedByHeading);
        TextView textView_inspectedBy = (TextView)findViewById(R.id.textView_inspectedBy);
        TextView textView_testResultHeading = (TextView)findViewById(R.id.textView_testResultHeading);
        ImageView imageView_result = (ImageView)findViewById(R.id.imageView_result);
        mImageViewDriverPhoto = (ImageView)findViewById(R.id.imageView_driverPhoto);
        mImageViewReportPhoto = (ImageView)findViewById(R.id.imageView_reportPhoto);
        TextView textView_result = (TextView)findViewById(R.id.textView_result);
        TextView textView_readingHeading = (TextView)findViewById(R.id.textView_readingHeading);
        TextView textView_reading = (TextView)findViewById(R.id.textView_reading);
        TextView textView_bloodReportHeading = (TextView)findViewById(R.id.textView_bloodReportHeading);
        TextView textView_photoHeading = (TextView)findViewById(R.id.textView_photoHeading);
        LinearLayout linearLayout_bloodReport = (LinearLayout)findViewById(R.id.linearLayout_bloodReport);
        LinearLayout linearLayout_photo = (LinearLayout)findViewById(R.id.linearLayuout_photo);
        LinearLayout linearLayout_reading = (LinearLayout)findViewById(R.id.linearLayout_reading);
        LinearLayout inspection_date_layout = (LinearLayout) findViewById(R.id.inspection_date_layout);
        LinearLayout imageLayout1 = (LinearLayout) findViewById(R.id.image_layout1);
        LinearLayout imageLayout2 = (LinearLayout) findViewById(R.id.image_layout2);
        linearLayout_uploadImage = (LinearLayout)findViewById(R.id.linearLayout_uploadImage);
        // The inspection date row is always hidden here, because the date already appears in the
        // header title.
        inspection_date_layout.setVisibility(View.GONE);

        // Both fonts are loaded from the assets folder; if either file is missing, createFromAsset
        // throws and the screen fails to open.
        Typeface timesNewRomanBold = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        Typeface timesRoman = Typeface.createFromAsset(getAssets(), "fonts/TimesTenLTStd-Roman.otf");

        textView_checklistDate.setTypeface(timesNewRomanBold);
        textView_employeeNameHeading.setTypeface(timesNewRomanBold);
        textView_employeeName.setTypeface(timesRoman);
        textView_vehicleNo.setTypeface(timesRoman);
        textView_employeeTypeHeading.setTypeface(timesNewRomanBold);
        textView_employeeType.setTypeface(timesRoman);
        textView_checklistItem.setTypeface(timesNewRomanBold);
        textView_inspectionTimeHeading.setTypeface(timesNewRomanBold);
        textView_inspectionTime.setTypeface(timesNewRomanBold);
        textView_inspectedByHeading.setTypeface(timesNewRomanBold);
        textView_inspectedBy.setTypeface(timesNewRomanBold);
        textView_testResultHeading.setTypeface(timesNewRomanBold);
        textView_result.setTypeface(timesNewRomanBold);
        textView_readingHeading.setTypeface(timesNewRomanBold);
        textView_reading.setTypeface(timesRoman);
        textView_bloodReportHeading.setTypeface(timesNewRomanBold);
        textView_photoHeading.setTypeface(timesNewRomanBold);

        // The keys for these extras must match the ones the launching screen uses, because both
        // come from the same string resources.
        mStringEmployeeId = getIntent().getExtras().getString(getResources().getString(R.string.pass_employee_id));
        mStringCheckDate_yyyyMMdd = getIntent().getExtras().getString(getResources().getString(R.string.pass_check_date));
        mStringResponseSeq = getIntent().getExtras().getString(getResources().getString(R.string.pass_response_seq));
        String employeeName = getIntent().getExtras().getString(getResources().getString(R.string.pass_empl_name));
        String vehicleNo = getIntent().getExtras().getString(getResources().getString(R.string.pass_veh_no));
        String employeeType = getIntent().getExtras().getString(getResources().getString(R.string.pass_empl_type));
        String checklistName = getIntent().getExtras().getString(getResources().getString(R.string.pass_checklist_name));
        String checklistType = getIntent().getExtras().getString(getResources().getString(R.string.pass_checklist_type));
        String response = getIntent().getExtras().getString(getResources().getString(R.string.pass_response));
        String checkTime = getIntent().getExtras().getString(getResources().getString(R.string.pass_check_time));
        String comments = getIntent().getExtras().getString(getResources().getString(R.string.pass_comments));
        String checkedBy = getIntent().getExtras().getString(getResources().getString(R.string.pass_checked_by));
        String image = getIntent().getExtras().getString(getResources().getString(R.string.pass_driver_image));
        String reportImage = getIntent().getExtras().getString(getResources().getString(R.string.pass_report_image));


        db = new NorritiaDBManager(this);
        // Read now so the background upload thread can use it without touching the database.
        mStringLoggedUser = db.getProperty(EMP_ID_LOGEDIN);
        // The yyyy-MM-dd date is rewritten as full month name, two-digit day, year and weekday
        // name, then inserted into the checklist_date format string.
        String dateTitle = NorritiaUtils.getInstance().changeDateFormat(mStringCheckDate_yyyyMMdd, "yyyy-MM-dd", "MMMM dd, yyyy EEEE");
        textView_checklistDate.setText(getResources().getString(R.string.checklist_date,dateTitle));
        // A name "A" and id "42" display as "A (42)".
        textView_employeeName.setText(employeeName+" ("+mStringEmployeeId+")");

        // A vehicle number that is null, empty, or the literal text "null" collapses the view, so
        // no blank line is left in the header.
        if (vehicleNo != null && !vehicleNo.equals("")&&!vehicleNo.equals("null")) {
            textView_vehicleNo.setText(vehicleNo);
        } else {
            textView_vehicleNo.setText("");
            textView_vehicleNo.setVisibility(View.GONE);
        }
        // Only the site-supervisor role id is turned into a readable name; any other role value is
        // shown exactly as received.
        if (employeeType.equals(getResources().getString(R.string.param_id_site_supervisor))) {
            textView_employeeType.setText(getResources().getString(R.string.param_name_site_supervisor));
        } else {
            textView_employeeType.setText(employeeType);
        }
        NorritiaUtils.getInstance().changeDateFormat(mStringCheckDate_yyyyMMdd, "yyyy-MM-dd", "MMMM dd, yyyy");
        textView_checklistItem.setText(checklistName);
        textView_inspectedBy.setText(checkedBy);
        textView_inspectionTime.setText(checkTime);

        // Only the exact string "yes" counts as a pass; "no", or any other value, shows the fail
        // icon and text.
        if (response.equals("yes")) {
            textView_result.setText(getResources().getString(R.string.test_result_pass));
            imageView_result.setImageResource(R.drawable.ic_tick);
            // API 23 and later read the colour resource; older versions parse a literal colour
            // string instead.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
                textView_result.setTextColor(ContextCompat.getColor(this,R.color.pass_green));
            }else{
                textView_result.setTextColor(Color.parseColor("#169f04"));
            }

        } else {
            textView_result.setText(getResources().getString(R.string.test_result_fail));
            imageView_result.setImageResource(R.drawable.ic_cross);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                textView_result.setTextColor(ContextCompat.getColor(this,R.color.fail_red));
            }else{
                textView_result.setTextColor(Color.parseColor("#e70808"));
            }

        }

        // The blood report, photo and reading sections, and both image rows, appear only for an
        // ALCOMETER check whose response is exactly "no". Any other combination hides all five.
        if (checklistType.equals("ALCOMETER") && response.equals("no")) {
            linearLayout_bloodReport.setVisibility(View.VISIBLE);
            linearLayout_photo.setVisibility(View.VISIBLE);
            linearLayout_reading.setVisibility(View.VISIBLE);
            imageLayout1.setVisibility(View.VISIBLE);
            imageLayout2.setVisibility(View.VISIBLE);
        } else {
            linearLayout_bloodReport.setVisibility(View.GONE);
            linearLayout_photo.setVisibility(View.GONE);
            linearLayout_reading.setVisibility(View.GONE);
            imageLayout1.setVisibility(View.GONE);
            imageLayout2.setVisibility(View.GONE);
        }
        // The comments text doubles as the reading value; it is set even when its section is
        // hidden.
        textView_reading.setText(comments);
        linearLayout_uploadImage.setOnClickListener(this);

        // Each ImageLoaderObj pairs a target ImageView with its image string, and each one gets
        // its own task, so the two downloads run independently.
        ImageLoaderObj imageLoader = new ImageLoaderObj(mImageViewDriverPhoto, image);
        new DownloadImagesTask().execute(imageLoader);

        ImageLoaderObj report = new ImageLoaderObj(mImageViewReportPhoto, reportImage);
        new DownloadImagesTask().execute(report);
        // The current time in milliseconds is formatted as yyyy-MM-dd so it can be compared
        // textually with the check date; both strings must use the same pattern for the match to
        // work.
        String currentDateText = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(System.currentTimeMillis()), "yyyy-MM-dd");
        // Uploading a report is only offered on the check date when none exists yet
        if(reportImage.equals("") && currentDateText.equals(mStringCheckDate_yyyyMMdd)){
            linearLayout_uploadImage.setVisibility(View.VISIBLE);
        } else {
            linearLayout_uploadImage.setVisibility(View.GONE);
        }
    }
    /**
     * The upload row is the only view routed here. It opens a picker for any image type and waits
     * for the result under the gallery request code.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayout_uploadImage:
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, OPEN_GALLERY_BLOOD_REPORT_REQ_CODE);
                break;
        }

    }

    /**
     * The result is used only when the request code matches, the result is RESULT_OK, and a
     * non-null Uri came back; a cancelled pick leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OPEN_GALLERY_BLOOD_REPORT_REQ_CODE:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        // The image is decoded by NorritiaUtils.loadImage before preview; the
                        // middle argument is passed as 0.
                        final Bitmap bitmap = NorritiaUtils.loadImage(selectedImage, 0, this);
                        confirm_upload(bitmap);
                    }
                }
                break;
        }
    }
    /**
     * The preview dialog cannot be dismissed by tapping outside, so the user must choose Yes or
     * No. On Yes, the bitmap goes into the report view and the upload row is hidden before the
     * server replies, so the row cannot start a second upload from this screen; a failed upload
     * shows it again. No closes the dialog and changes nothing.
     */
    private void confirm_upload(final Bitmap bitmap) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final AlertDialog.Builder builder = new AlertDialog.Builder(NorritiaSupervisorEmpCheckListResult.this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.upload_image));
        View linearlayout = layoutInflater.inflate(R.layout.norritia_supervisor_image_upload_layout, null);
        builder.setView(linearlayout);
        ((ImageView) (linearlayout.findViewById(R.id.imageView_upload)))
                .setImageBitmap(bitmap);
        builder.setPositiveButton("Yes", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mImageViewReportPhoto.setImageBitmap(bitmap);
                        linearLayout_uploadImage.setVisibility(View.GONE);
                        // The same bitmap shown in the preview is passed on, so the picked image
                        // is not decoded a second time.
                        updateImage(bitmap);
                        dialogInterface.cancel();
                    }
                }
        );
        builder.setNegativeButton("No", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }
        );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Dismiss events need no handling on this screen.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {


    }
    /**
     * The toolbar back arrow behaves like the system back button; the call then falls through to
     * the superclass, whose return value is passed back.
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
     * Opens an indeterminate progress dialog, then sends the request on a new thread so the
     * network call does not block the UI thread. The multipart request carries the action code,
     * response_seq, img_typ REPORT and reported_by, plus the image as an INPUT_FILE part named
     * blood_report.png with type image/png.
     */
    private void updateImage(final Bitmap bitmap) {

        progressDialog = ProgressDialog.show(this, "Saving Data...", "Please wait", true);

        new Thread() {

            @Override
            public void run() {
                boolean uploaded = false;
                try {
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("_action_code", "UPDATE_RESPONSE_IMAGE");
                    postData.put("response_seq", mStringResponseSeq);
                    postData.put("img_typ", "REPORT");
                    postData.put("reported_by", mStringLoggedUser);
                    serverResponse = NorritiaServerConnector.sendMultipartRequestEdited(postData, "INPUT_FILE", getByteArrayFromBitmap(bitmap), "blood_report.png", "image/png");
                    // ERROR_CODE must be exactly "SUCCESS" before data.response_seq is read; any
                    // other code returns early.
                    String errorCode = serverResponse.getString("ERROR_CODE");
                    String vehicleSeq = "";
                    if (errorCode.equals("SUCCESS")){
                        JSONObject jo =serverResponse.getJSONObject("data");
                        vehicleSeq =jo.getString("response_seq");
                        uploaded = true;

                    } else {
                        return;

                    }

                } catch (Exception ex) {
                } finally {
                    // The finally block runs on success, on early return and on exception. The
                    // dialog is dismissed only while it is still showing and the activity is
                    // neither finishing nor destroyed. A failed upload offers the row again.
                    if (progressDialog != null && progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    if (!uploaded) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed() || isFinishing()) return;
                                linearLayout_uploadImage.setVisibility(View.VISIBLE);
                                handleError("some_error", "");
                            }
                        });
                    }
                }
            }
        }.start();
    }
    /**
     * Encodes the whole bitmap as PNG into memory. PNG is lossless, so the quality value 100 has
     * no effect, and the array size grows with the image dimensions.
     */
    private byte[] getByteArrayFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bArray = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bArray;
    }
    /**
     * Only the "some_error" code produces an alert; any other error code is ignored.
     */
    @Override
    public void handleError(String errorCode, String message) {
        if (errorCode.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        }
    }
    /**
     * Successful responses need no handling on this screen.
     */
    @Override
    public void handleResponse(Object data, String message) {

    }

    @Override
    protected void onDestroy() {
        NorritiaUtils.getInstance().releaseDialog(progressDialog);
        super.onDestroy();
    }
}
