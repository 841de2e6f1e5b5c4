/*
 * Lets a supervisor report an incident for one school: take or pick a photo, choose a category or
 * type one in, write a description, and send it to the server. onCreate reads the school and the
 * category list from the launching intent, builds the form and fills the spinner. Save runs
 * validateInputs, then confirmSave, then submitIncidentReport, which shows a progress dialog and
 * starts processThread on a worker thread. That thread stores the reply in serverResponse and
 * dismisses the dialog, and onDismiss then reads the reply to either finish or show a failure
 * message. mBitmapPhoto holds the current photo and is shared by the photo actions, validation,
 * back navigation and upload.
 */
package com.norritia.supervisor.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.CheckPermissions;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NorritiaSupervisorAddIncident extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener,DialogInterface.OnDismissListener, NorritiaSynchListener{

    private TextView mTextViewSchoolName, mTextViewRotatePhoto, mTextViewRemovePhoto;
    private EditText mEditTextOtherCategory, mEditTextDescription;
    private LinearLayout mLinearLayoutOtherCategory;
    private Spinner mSpinnerCategory;
    private ImageView mImageViewPhoto;
    /**
     * The only copy of the chosen photo. Null means no photo; validateInputs, onBackPressed and
     * the remove and rotate actions all test for null.
     */
    private Bitmap mBitmapPhoto = null;
    private String mStringSchoolId;
    private JSONArray mJsonArrayCategory;
    /**
     * Written by the worker thread in processThread and read in onDismiss. It stays null if the
     * request throws before assigning it.
     */
    private JSONObject serverResponse;
    private NorritiaDBManager db;
    private ProgressDialog progressDialog;

    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private static final int OPEN_CAMERA_PHOTO_REQ_CODE = 0;
    private static final int OPEN_GALLERY_PHOTO_REQ_CODE = 1;

    /**
     * Key passed to db.getProperty; the value it returns is sent as reported_by.
     */
    private static final String EMP_ID_LOGEDIN ="emp_id_logedin";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setting the activity content
        this.setContentView(R.layout.activity_norritia_supervisor_add_incident);

        NorritiaCrashReporter bcr = new NorritiaCrashReporter(this);
        bcr.registerCrashHandler();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        mToolbar.setTitle("");

        mToolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);

        ImageView mImageViewToolbarLogo= (ImageView) findViewById(R.id.toolbar_without_name_logo);
        mImageViewToolbarLogo.setImageResource(R.drawable.logo_black_text);

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NorritiaUtils.getInstance().addWelcomeMessage(this);

        TextView mTextViewHeading = (TextView) findViewById(R.id.textView_reportHeading);
        mTextViewSchoolName = (TextView) findViewById(R.id.textView_schoolName);
        TextView mTextViewSelectMode = (TextView) findViewById(R.id.textView_selectModeHeading);
        TextView mTextViewCameraText = (TextView) findViewById(R.id.textView_cameraText1);
        TextView mTextViewBrowseText = (TextView) findViewById(R.id.textView_browseText);
        mTextViewRotatePhoto = (TextView) findViewById(R.id.textView_rotatePhoto);
        mTextViewRemovePhoto = (TextView) findViewById(R.id.textView_removePhoto);
        TextView mTextViewSelectCategory = (TextView) findViewById(R.id.textView_selectCategoryHeading);
        mEditTextOtherCategory = (EditText) findViewById(R.id.editText_otherCategory);
        TextView mTextViewDescription = (TextView) findViewById(R.id.textView_descHeading);
        mEditTextDescription = (EditText) findViewById(R.id.editText_desc);
        TextView mTextViewSave = (TextView) findViewById(R.id.textView_save);
        TextView mTextViewLoginWebsite = (TextView) findViewById(R.id.loginWebsiteTextView);
        LinearLayout mLinearLayoutPhoto = (LinearLayout) findViewById(R.id.linearLayout_photo);
        LinearLayout mLinearLayoutBrowse = (LinearLayout) findViewById(R.id.linearLayout_browse);
        mSpinnerCategory = (Spinner) findViewById(R.id.spinner_category);
        mLinearLayoutOtherCategory = (LinearLayout) findViewById(R.id.linearLayout_otherCategory);
        mLinearLayoutOtherCategory.setVisibility(View.GONE);
        mImageViewPhoto = (ImageView) findViewById(R.id.imageView_photo);
        RelativeLayout mRelativeLayoutSave = (RelativeLayout) findViewById(R.id.relativeLayout_save);

        db = new NorritiaDBManager(this);

        // set typeface
        Typeface fontTimesNewRoman = Typeface.createFromAsset(getAssets(),
                "fonts/TimesNewRomanMTStd-Bold.otf");
        mTextViewHeading.setTypeface(fontTimesNewRoman);
        mTextViewSchoolName.setTypeface(fontTimesNewRoman);
        mTextViewSelectMode.setTypeface(fontTimesNewRoman);
        mTextViewCameraText.setTypeface(fontTimesNewRoman);
        mTextViewBrowseText.setTypeface(fontTimesNewRoman);
        mTextViewRotatePhoto.setTypeface(fontTimesNewRoman);
        mTextViewRemovePhoto.setTypeface(fontTimesNewRoman);
        mTextViewSelectCategory.setTypeface(fontTimesNewRoman);
        mEditTextOtherCategory.setTypeface(fontTimesNewRoman);
        mTextViewDescription.setTypeface(fontTimesNewRoman);
        mEditTextDescription.setTypeface(fontTimesNewRoman);
        mTextViewSave.setTypeface(fontTimesNewRoman);
        mTextViewLoginWebsite.setTypeface(fontTimesNewRoman);

        // All three values come from extras keyed by resource strings, so the caller must use the
        // same keys; getExtras() is dereferenced directly, so launching without extras fails here.
        String mStringSchoolName = getIntent().getExtras().getString
                (getResources().getString(R.string.home_page_emp_checklist_school_name));
        mStringSchoolId = getIntent().getExtras().getString
                (getResources().getString(R.string.home_page_emp_checklist_school_seq));
        String mStringJsonArrayCategory = getIntent().getExtras().getString
                (getResources().getString(R.string.pass_category_json_array));

        //convert string to jsonarray
        try {
            mJsonArrayCategory = new JSONArray(mStringJsonArrayCategory);
        } catch (Exception e) {
            // Any parse failure leaves an empty array, so the spinner then offers only the Other
            // entry.
            mJsonArrayCategory = new JSONArray();
        }

        // set school name
        mTextViewSchoolName.setText(mStringSchoolName);

        // set the onclick listener
        mLinearLayoutPhoto.setOnClickListener(this);
        // One listener handles every clickable view, and onClick tells them apart by view id.
        mLinearLayoutBrowse.setOnClickListener(this);
        mTextViewRemovePhoto.setOnClickListener(this);
        mTextViewRotatePhoto.setOnClickListener(this);
        mSpinnerCategory.setOnItemSelectedListener(this);
        mRelativeLayoutSave.setOnClickListener(this);

        // set the category spinner
        setCategorySpinner();

    }

    // populate the category spinner
    private void setCategorySpinner() {
        // Builds the spinner items from each object's "question_text" and always appends the Other
        // entry last. For example, two objects with texts "A" and "B" give the items A, B, Other.
        // A malformed element throws, the stack trace is printed, and the spinner keeps no
        // adapter.
        try {
            List<String> categoryList = new ArrayList<String>();
            JSONObject mJsonObjectQuestion;
            for (int i = 0; i<mJsonArrayCategory.length(); i++) {
                mJsonObjectQuestion = mJsonArrayCategory.getJSONObject(i);
                categoryList.add(mJsonObjectQuestion.getString("question_text"));
            }
            categoryList.add(getResources().getString(R.string.dropdown_value_other));

            //creating adapter for category dropdown
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    R.layout.select_school_spinner_text_style, categoryList);

            // attaching data adapter to spinner
            dataAdapter.setDropDownViewResource(R.layout.dropdown_element);
            mSpinnerCategory.setAdapter(dataAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayout_photo:
                CheckPermissions permissions = new CheckPermissions(this);
                // The camera intent starts only if checkCameraPermission(2) returns true;
                // otherwise nothing is launched.
                if(permissions.checkCameraPermission(2)){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, OPEN_CAMERA_PHOTO_REQ_CODE);
                }else{
                    return;
                }
                break;
            case R.id.linearLayout_browse:
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, OPEN_GALLERY_PHOTO_REQ_CODE);
                break;
            case R.id.textView_removePhoto:
                // Clearing the field, not just the view, is what makes validation and back
                // navigation treat the photo as gone.
                if (mBitmapPhoto != null) {
                    mBitmapPhoto = null;
                    mImageViewPhoto.setImageResource(R.drawable.default_image);
                }
                break;
            case R.id.textView_rotatePhoto:
                if (mBitmapPhoto != null) {
                    // Each tap passes 90 to rotateImage and replaces the stored bitmap with the
                    // result. Rotations therefore build on one another, and the uploaded image is
                    // the rotated one.
                    mBitmapPhoto = NorritiaUtils.getInstance().rotateImage(mBitmapPhoto, 90);
                    mImageViewPhoto.setImageBitmap(mBitmapPhoto);
                }
                break;
            case R.id.relativeLayout_save:
                validateInputs();
                break;
            default:
                break;
        }

    }

    //validations for required fields
    private void validateInputs() {
        // Checks run in a fixed order and only the first failure is shown: photo, then the Other
        // text when Other is chosen, then description. With no photo and an empty description,
        // only the image error appears. Blank means empty after trim.
        if (mBitmapPhoto == null) {
            // check if bitmap is null
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    getResources().getString(R.string.incident_image_error));
        } else if (mSpinnerCategory.getSelectedItem().toString().equals
                (getResources().getString(R.string.dropdown_value_other)) &&
                mEditTextOtherCategory.getText().toString().trim().equals("")) {
            // check if category other box is empty when Other is selected
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    getResources().getString(R.string.incident_category_error));
        } else if (mEditTextDescription.getText().toString().trim().equals("")) {
            // check if description box is empty
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    getResources().getString(R.string.incident_desc_error));
        } else {
            //all inputs validated, confirm and submit report
            confirmSave();
        }
    }

    // making a confirmation dialog before saving
    private void confirmSave() {
        // The dialog is not cancelable, so the user must answer Yes or No. Only Yes goes on to
        // submitIncidentReport.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.incident_rprt_confirmation));
        builder.setCancelable(false);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        submitIncidentReport();
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    private void submitIncidentReport() {
        // Connectivity is checked before anything is shown; without a network the user gets an
        // error and no thread starts.
        if (NorritiaServerConnector.isNetworkConnected(this)) {
            progressDialog = ProgressDialog.show(this, "Saving...",
                    "Please wait", true);

            //listener for dialog dismiss, handles the server response
            progressDialog.setOnDismissListener(this);

            //process request
            processThread();
        }else{
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    getResources().getString(R.string.incident_internet_error));
        }
    }

    // thread for processing request
    private void processThread() {
        // Every input is read here on the UI thread before the worker starts, because Android
        // views must not be touched from a background thread. The thread only uses these final
        // copies plus the two fields.
        final String reportedBy = db.getProperty(EMP_ID_LOGEDIN);
        String selectedCategory = mSpinnerCategory.getSelectedItem().toString();
        // When the Other entry is chosen, the typed text becomes the title; otherwise the spinner
        // text is used. For example, Other with "Broken gate" typed gives the title "Broken gate".
        final String title = selectedCategory.equals
                (getResources().getString(R.string.dropdown_value_other)) ?
                mEditTextOtherCategory.getText().toString() : selectedCategory;
        final String description = mEditTextDescription.getText().toString();
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    HashMap<String,String> hashMapParams = new HashMap<>();
                    hashMapParams.put("_action_code","REPORT_INCIDENT");
                    hashMapParams.put("reported_by",reportedBy);
                    hashMapParams.put("title",title);
                    hashMapParams.put("description",description);
                    hashMapParams.put("site_seq",mStringSchoolId);
                    // Sends the form fields together with the photo as a PNG part named
                    // incident_image.png under the field INPUT_FILE, and keeps the parsed reply
                    // for onDismiss.
                    serverResponse = NorritiaServerConnector.sendMultipartRequestEdited(hashMapParams,"INPUT_FILE",
                                    getByteArrayFromBitmap(mBitmapPhoto), "incident_image.png","image/png");
                      } catch (Exception e) {
                        // On failure serverResponse stays as it was, and dismissing the dialog
                        // still triggers onDismiss, which then reports failure. The dialog is only
                        // dismissed while the activity is alive, to avoid touching a window that
                        // is being torn down.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            if(!isDestroyed() && !isFinishing()){
                                progressDialog.dismiss();
                            }
                            return;
                        }
                    } finally {
                        // The finally block covers the success path. Dismissing here, not
                        // returning from the request, is what hands control back to the UI through
                        // onDismiss.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            if(!isDestroyed() && !isFinishing()){
                                progressDialog.dismiss();
                            }
                        }
                    }

                  }
        };
        thread.start();
    }

    // process the result from camera or gallery
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Without an output location the camera app returns a small bitmap in the "data" extra,
        // and that is what is stored. A result other than RESULT_OK leaves the current photo
        // unchanged.
        if (requestCode == OPEN_CAMERA_PHOTO_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = result.getExtras();
                mBitmapPhoto = (Bitmap) extras.get("data");
                mImageViewPhoto.setImageBitmap(mBitmapPhoto);
            }
        } else if (requestCode == OPEN_GALLERY_PHOTO_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = result.getData();
                if (selectedImage != null) {
                    // The gallery image is decoded from the returned Uri through loadImage,
                    // passing 0 as its second argument. A null Uri is ignored.
                    mBitmapPhoto = NorritiaUtils.loadImage(selectedImage, 0, this);
                    mImageViewPhoto.setImageBitmap(mBitmapPhoto);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow goes through onBackPressed, so it gets the same unsaved-data check
        // as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The free-text row is shown only while the selected item's text equals the Other string,
        // and it is hidden again for any other choice.
        if (parent.getId() == R.id.spinner_category) {
            if (mSpinnerCategory.getSelectedItem().toString().equals
                    (getResources().getString(R.string.dropdown_value_other))) {
                mLinearLayoutOtherCategory.setVisibility(View.VISIBLE);
            } else {
                mLinearLayoutOtherCategory.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    //process after dialog dismisses
    @Override
    public void onDismiss(DialogInterface dialog) {
        // serverResponse must hold an ERROR_CODE of "SUCCESS" for the report to count as saved. In
        // that case the flag on NorritiaSupervisorReportIncident is set and the screen closes.
        // Any other code, a missing key or a null response (the catch) shows the same failure
        // message and keeps the form so the user can retry.
        try{
            if(serverResponse.getString("ERROR_CODE").equals("SUCCESS")){
                NorritiaSupervisorReportIncident.isSaved = true;
                finish();
            }else{
                NorritiaUtils.getInstance().alertDialogForMessage(this,
                        getResources().getString(R.string.add_incident_failed));
            }
        }catch (Exception e){
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    getResources().getString(R.string.add_incident_failed));
        }

    }

    // method to convert bitmap to byte array
    private byte[] getByteArrayFromBitmap (Bitmap bitmap){
        // PNG is lossless, so the quality value of 100 has no effect. Closing a
        // ByteArrayOutputStream has no effect either, so the catch is never reached in practice.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    // ask for confirmation before leaving if any input is filled
    @Override
    public void onBackPressed() {
        // Counts as unsaved if there is a photo or either text box is non-blank after trim.
        // Other-category text counts even while its row is hidden. With nothing entered, the
        // normal back action runs straight away.
        if(mBitmapPhoto!=null || !(mEditTextOtherCategory.getText().toString().trim().equals("")) ||
                !(mEditTextDescription.getText().toString().trim().equals(""))){
            // make confirmation dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.unsaved_data));
            // Unlike the save confirmation, this dialog can be cancelled by tapping outside it,
            // which leaves the user on the form.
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

            AlertDialog alert11 = builder.create();
            alert11.show();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void handleResponse(Object response, String responseType) {

    }

    @Override
    public void handleError(String errorCode, String errorMessage) {
        // Only the "some_error" code produces a message; every other code is ignored.
        if(errorCode.equals("some_error")){
            NorritiaUtils.getInstance().alertDialogForMessage(this,
                    this.getString(R.string.some_error));
        }
    }

    @Override
    protected void onDestroy() {
        NorritiaUtils.getInstance().releaseDialog(progressDialog);
        super.onDestroy();
    }
}
