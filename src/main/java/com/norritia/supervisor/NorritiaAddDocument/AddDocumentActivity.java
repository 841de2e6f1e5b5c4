/*
 * Lets a supervisor view and add documents for one employee, whose id, name and type arrive as
 * intent extras. On start it fetches the employee's document statuses, appends them to a shared
 * AppCommon list and refreshes the list adapter, then fetches document paths and expiry dates into
 * AppCommon. A camera photo is returned for the document id held in the adapter's static field. It
 * is uploaded straight away, or first asks for an expiry date for four document kinds. Each server
 * call runs on its own thread behind a progress dialog; the dialog's dismiss listener reads the
 * result from a shared field and updates the screen.
 */
package com.norritia.supervisor.NorritiaAddDocument;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaReportAccident.Utils.AppCommon;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDocumentActivity extends AppCompatActivity implements NorritiaSynchListener {


    /**
     * Request code that onActivityResult matches; results with any other code, or without
     * RESULT_OK, are ignored.
     */
    public static final int OPEN_CAMERA_PHOTO_DOCS_REQ_CODE = 111;

    /**
     * Holds the result of both the upload and the status fetch. Their worker threads write it and
     * the matching progress dialog's dismiss listener reads it. An upload's listener starts a
     * status fetch only after it has read the upload result, so the two uses follow one another.
     */
    private JSONObject jsonResponse = null;

    /**
     * Key under which NorritiaDBManager stores the logged-in employee's id, which is sent as
     * emp_id on uploads.
     */
    private static final String EMP_ID_LOGEDIN = "emp_id_logedin";

    /**
     * Both values come from the intent extras in onCreate and are reused to refetch the statuses
     * after a successful upload.
     */
    private String selected_emp_id = null;
    private String selected_emp_type = null;
    private AddDocmentListViewAdapter adapter = null;
    /**
     * The expiry-date dialog most recently built by showImageDialog; the submit and cancel buttons
     * dismiss it through this field.
     */
    private AlertDialog alertDialog = null;

    /**
     * Result of the document path fetch, kept apart from jsonResponse and read only in that
     * fetch's dismiss listener.
     */
    private JSONObject serverResponse = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_document);
        new NorritiaCrashReporter(this).registerCrashHandler();
        Toolbar toolbar = findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(com.norritia.supervisor.R.drawable.ic_navigate_back_black);

        ImageView imageView = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        imageView.setImageResource(R.drawable.logo_black_text);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NorritiaUtils.getInstance().addWelcomeMessage(this);

        Typeface robotoBoldTypeFace = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        Typeface robotoRegularTypeFace = Typeface.createFromAsset(getAssets(), "fonts/TimesTenLTStd-Roman.otf");

        TextView headerTxtview = (TextView) findViewById(R.id.textView_heading_add_doc);
        headerTxtview.setTypeface(robotoBoldTypeFace);

        TextView schoolName = (TextView) findViewById(R.id.textView_schoolName_add_doc);
        schoolName.setTypeface(robotoBoldTypeFace);

        TextView designation = (TextView) findViewById(R.id.textView_designation_add_doc);
        designation.setTypeface(robotoBoldTypeFace);

        TextView docName = (TextView) findViewById(R.id.textView_doc_name_add_doc);
        docName.setTypeface(robotoBoldTypeFace);

        TextView docStatus = (TextView) findViewById(R.id.textView_doc_status_add_doc);
        docStatus.setTypeface(robotoBoldTypeFace);

        // The extras must be present and carry emp_type, since equals is called on it; types other
        // than DRIVER and LADY_CARE leave the designation text unchanged.
        schoolName.setText(getIntent().getExtras().getString("emp_name"));
        if (getIntent().getExtras().getString("emp_type").equals("DRIVER")) {
            designation.setText("Driver");
        } else if (getIntent().getExtras().getString("emp_type").equals("LADY_CARE")) {
            designation.setText("Lady Child Care");
        }

        ListView paramsListView = (ListView) findViewById(R.id.listView_add_doc_params);
        // The adapter gets the same type and id as the fields below; it is notified once the
        // status list has been filled.
        adapter = new AddDocmentListViewAdapter(this, getIntent().getExtras().getString("emp_type"), getIntent().getExtras().getString("emp_id"));
        paramsListView.setAdapter(adapter);
        selected_emp_id = getIntent().getExtras().getString("emp_id");
        selected_emp_type = getIntent().getExtras().getString("emp_type");
        // Starts the chained fetch: statuses first, then document paths, started from inside the
        // first call's dismiss listener.
        getDocsForEmployee(selected_emp_id, selected_emp_type);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful capture with this request code is handled; a cancelled capture leaves
        // the adapter's static uri and document id as they are.
        if (requestCode == OPEN_CAMERA_PHOTO_DOCS_REQ_CODE && resultCode == RESULT_OK) {

            // The photo is read back from the uri the adapter stored in its static field, and the
            // upload below is keyed by the adapter's static document id, which must be non-null
            // here.
            Bitmap bitmap = NorritiaUtils.loadImage(AddDocmentListViewAdapter.cameraImageUri, 0, this);

            // documents with an expiry date ask for it before uploading
            if (AddDocmentListViewAdapter.document_param_id.equals("DRIVING_LICENSE")) {
                showImageDialog(bitmap, "Driving License Expiry Date");
            } else if (AddDocmentListViewAdapter.document_param_id.equals("INSURANCE")) {
                showImageDialog(bitmap, "Insurance Expiry Date");
            } else if (AddDocmentListViewAdapter.document_param_id.equals("AGREEMENT")) {
                showImageDialog(bitmap, "Agreement Expiry Date");
            } else if (AddDocmentListViewAdapter.document_param_id.equals("POLICE_VERIFY")) {
                showImageDialog(bitmap, "Police Verification Expiry Date");
            } else {
                // Other document ids carry no expiry date, so "--" is sent as valid_till.
                uploadImages(bitmap, "--");
            }
        }
    }


    /**
     * Shows a dialog that previews the photo and asks for an expiry date. Tapping the date field
     * opens a date picker, and submit uploads only once a date is filled in. A null bitmap just
     * leaves the preview empty.
     */
    private void showImageDialog(final Bitmap capturedImageBitmap, String headerText) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialog_layout = inflater.inflate(R.layout.dialog_layout_employee_roster, null);

        TextView dialogHeaderTitle = (TextView) dialog_layout.findViewById(R.id.expiry_date_header_add_doc_dialog);
        dialogHeaderTitle.setText(headerText);

        final TextView dialogCommentEditText = (TextView) dialog_layout.findViewById(R.id.edittext_comment_roster_dialog);
        ImageView previewImageVW = (ImageView) dialog_layout.findViewById(R.id.doc_preview_image_view_dialog);
        final TextView errorMessage = (TextView) dialog_layout.findViewById(R.id.error_message_doc_expiry_dialog);
        if (capturedImageBitmap != null) {
            previewImageVW.setImageBitmap(capturedImageBitmap);
        }

        dialogCommentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorMessage.setVisibility(View.GONE);
                // Hides the empty-date error as soon as the picker is opened again.
                showDatePicker(dialogCommentEditText);
            }
        });

        LinearLayout submitButtonDialog = (LinearLayout) dialog_layout.findViewById(R.id.submit_button_roster_dialog);
        LinearLayout cancelButtonDialog = (LinearLayout) dialog_layout.findViewById(R.id.cancel_button_roster_dialog);

        cancelButtonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling forgets the pending photo uri and document id, so nothing is uploaded
                // for this capture.
                AddDocmentListViewAdapter.cameraImageUri = null;
                AddDocmentListViewAdapter.document_param_id = null;
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });


        submitButtonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty date field keeps the dialog open and shows the error text instead of
                // uploading.
                if (dialogCommentEditText.getText().toString().trim().length() != 0) {


                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    // The field holds the picker's "MMM dd, yyyy" text; the server is sent the
                    // same day as "yyyy-MM-dd".
                    String changedDateFormat = NorritiaUtils.getInstance().changeDateFormat(dialogCommentEditText.getText().toString().trim(), "MMM dd, yyyy", "yyyy-MM-dd");
                    uploadImages(capturedImageBitmap, changedDateFormat);

                } else {
                    errorMessage.setVisibility(View.VISIBLE);
                }
            }
        });

        dialogBuilder.setView(dialog_layout);

        // Overwrites the field, so the buttons always act on the dialog shown most recently.
        alertDialog = dialogBuilder.create();
        alertDialog.show();


    }

    /**
     * Opens a date picker set to today and writes the chosen day into the given field as "MMM dd,
     * yyyy"; any exception while building it is only printed.
     */
    private void showDatePicker(final TextView expiryDatePicker) {

        try {

            // Starts at the current date and time; onDateSet changes only year, month and day, so
            // the time of day is kept in the timestamp.
            final Calendar myCalendar = new GregorianCalendar();

            DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    myCalendar.set(Calendar.YEAR, year);
                    // DatePicker months are zero-based like Calendar.MONTH, so the value is stored
                    // without adjustment.
                    myCalendar.set(Calendar.MONTH, month);
                    myCalendar.set(Calendar.DAY_OF_MONTH, day);
                    String timeStamp = String.valueOf(myCalendar.getTimeInMillis());
                    String date = NorritiaUtils.getInstance().getDateFromTimeStamp(timeStamp, "MMM dd, yyyy");
                    expiryDatePicker.setText(date);
                }

            };

            DatePickerDialog datePickerDialog = new DatePickerDialog(AddDocumentActivity.this, datePickerListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
            // Sets the earliest pick to ten seconds before now, so today stays selectable while
            // earlier days do not.
            datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 10000);
            // 630720000000 ms is 630720000 s, or 7300 days, so the latest pick is 20 years of 365
            // days from now.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime() + 630720000000l);
            datePickerDialog.show();

        } catch (Exception exception) {

            exception.printStackTrace();
        }
    }


    /**
     * Uploads the photo as a PNG multipart request on a worker thread. The progress dialog's
     * dismiss listener then reports the outcome and, on success, refetches the status list.
     * Without network only a message is shown.
     */
    private void uploadImages(final Bitmap bitmap, final String docExpiryDate) {

        if (NorritiaServerConnector.isNetworkConnected(this)) {

            // The dialog cannot be cancelled by the user. Its dismissal is the only path that
            // hands the thread's result back to the screen.
            final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Please wait..!", true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    try {

                        // A null response (the upload threw IOException) or a non-SUCCESS one
                        // shows the retry message.
                        if (jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")) {

                            getDocsForEmployee(selected_emp_id, selected_emp_type);
                            NorritiaUtils.getInstance().alertDialogForMessage(AddDocumentActivity.this, "Submitted Successfully");

                        } else {

                            NorritiaUtils.getInstance().alertDialogForMessage(AddDocumentActivity.this, "Unable to upload photo! Please try again");
                        }

                    } catch (JSONException jsonException) {

                        jsonException.printStackTrace();
                    }
                }
            });

            Thread imageUploadThread = new Thread() {
                @Override
                public void run() {

                    try {

                        // id of the logged-in employee
                        String loggedInEmpId = new NorritiaDBManager(AddDocumentActivity.this).getProperty(EMP_ID_LOGEDIN);

                        // generate request map
                        HashMap<String, String> request_map = new HashMap<String, String>();
                        request_map.put("_action_code", "UPLOAD_EMP_DOCUMENT");
                        request_map.put("emp_id", loggedInEmpId);
                        // docs_for names the employee the document belongs to and is read from the
                        // adapter's static emp_id, not from selected_emp_id.
                        request_map.put("docs_for", AddDocmentListViewAdapter.emp_id);
                        request_map.put("doc_name", AddDocmentListViewAdapter.document_param_id);
                        // No document number is collected, so a placeholder is sent.
                        request_map.put("doc_number", "--");
                        request_map.put("valid_till", docExpiryDate);

                        // clear the previous response.
                        jsonResponse = null;

                        // post data to server.
                        jsonResponse = NorritiaServerConnector.sendMultipartRequestEdited(request_map, "INPUT_FILE", getByteArrayFromBitmap(bitmap), "employee_document.png", "image/png");

                    } catch (IOException exception) {

                        exception.printStackTrace();

                    } finally {

                        // Dismissing runs the listener above; if the activity is finishing or
                        // destroyed the dialog is left alone and no result is shown.
                        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {

                            progressDialog.dismiss();
                        }
                    }
                }
            };

            imageUploadThread.start();

        } else {

            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.no_internet_employee_checklist));
        }
    }

    /**
     * Encodes the bitmap as PNG; PNG is lossless, so the quality value of 100 has no effect. The
     * bitmap must not be null.
     */
    private byte[] getByteArrayFromBitmap(Bitmap bitmap) {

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


    /**
     * Fetches which documents the employee already has. On success, each returned document_name is
     * appended to the driver or lady-care list in AppCommon, chosen by emp_type; other types
     * append nothing. The adapter is then refreshed and the path fetch starts.
     */
    private void getDocsForEmployee(final String emp_id, final String emp_type) {

        if (NorritiaServerConnector.isNetworkConnected(this)) {

            final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Please wait..!", true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    try {

                        if (jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")) {

                            JSONArray jsonArray = jsonResponse.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (emp_type.equals("DRIVER")) {

                                    AppCommon.getTheInstance(AddDocumentActivity.this).getDriver_docs_status_list().add(jsonObject.getString("document_name"));
                                } else if (emp_type.equals("LADY_CARE")) {

                                    AppCommon.getTheInstance(AddDocumentActivity.this).getLcc_docs_status_list().add(jsonObject.getString("document_name"));
                                }
                            }

                            adapter.notifyDataSetChanged();
                            // Chained here so the path fetch starts only after the status request
                            // has finished and its response has been read.
                            getDocImagePathList(emp_id);

                        } else {

                            NorritiaUtils.getInstance().alertDialogForMessage(AddDocumentActivity.this, "Unable to get employee document status!");
                        }

                    } catch (JSONException jsonException) {

                        jsonException.printStackTrace();
                    }
                }
            });

            Thread getDocsForEmployeeThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // generate request map
                        HashMap<String, String> request_map = new HashMap<String, String>();
                        request_map.put("_action_code", "GET_DOCS_FOR_EMP");
                        // Only the id is sent; emp_type is used locally to pick the list.
                        request_map.put("emp_id", emp_id);

                        // initialise the JSONObject.
                        jsonResponse = new JSONObject();

                        // post data to server.
                        jsonResponse = NorritiaServerConnector.postData(request_map, AddDocumentActivity.this);

                    } catch (Exception exception) {

                        exception.printStackTrace();

                    } finally {
                        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {

                            progressDialog.dismiss();
                        }

                    }
                }
            };
            getDocsForEmployeeThread.start();

        } else {

            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.no_internet_employee_checklist));
        }
    }

    /**
     * Fetches each document's name, path and expiry date and stores them in AppCommon as a
     * rows-by-3 array; NO_DOCS_FOUND is accepted silently, while any other answer shows an error
     * message.
     */
    private void getDocImagePathList(final String emp_id) {

        if (NorritiaServerConnector.isNetworkConnected(this)) {

            final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Please wait!", true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {

                        if (serverResponse != null && serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {

                            // One row per returned document with columns name, path, valid_till;
                            // for example, two documents give a 2 x 3 array.
                            int ROW = 0, COLUMN = 0;

                            JSONArray jsonArray = serverResponse.getJSONArray("data");

                            ROW = jsonArray.length();
                            COLUMN = 3;

                            String[][] array = new String[ROW][COLUMN];

                            for (int i = 0; i < jsonArray.length(); i++) {

                                array[i][0] = jsonArray.getJSONObject(i).getString("document_name");
                                array[i][1] = jsonArray.getJSONObject(i).getString("document_path");
                                array[i][2] = jsonArray.getJSONObject(i).getString("valid_till");
                            }

                            // Replaces the whole array held in AppCommon.
                            AppCommon.getTheInstance(AddDocumentActivity.this).setEmp_doc_path_list(array);

                        } else if (serverResponse != null && serverResponse.getString("ERROR_CODE").equals("NO_DOCS_FOUND")) {
                            // no documents uploaded yet, nothing to show
                        } else {

                            NorritiaUtils.getInstance().alertDialogForMessage(AddDocumentActivity.this, "Some error occurred while fetching document images!");
                        }

                    } catch (JSONException jsonException) {

                        jsonException.printStackTrace();
                    }
                }
            });

            Thread getEmpDocumentListThread = new Thread() {

                @Override
                public void run() {

                    try {

                        // generate the request map.
                        HashMap<String, String> request_map = new HashMap<String, String>();
                        request_map.put("_action_code", "GET_EMPLOYEE_DOCUMENTS");
                        request_map.put("emp_id", emp_id);

                        // send the data to the server.
                        serverResponse = NorritiaServerConnector.postData(request_map, AddDocumentActivity.this);

                    } catch (Exception exception) {

                        exception.printStackTrace();

                    } finally {

                        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {

                            progressDialog.dismiss();
                        }
                    }
                }
            };
            getEmpDocumentListThread.start();

        } else {

            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.no_internet_employee_checklist));
        }
    }


    /**
     * Resets the shared status lists, the path array and the adapter's static document id, since
     * they are held outside this activity and would otherwise carry over to the next one.
     */
    @Override
    protected void onDestroy() {
        AppCommon.getTheInstance(this).setDriver_docs_status_list(null);
        AppCommon.getTheInstance(this).setLcc_docs_status_list(null);
        AppCommon.getTheInstance(this).setEmp_doc_path_list((String[][]) null);
        AddDocmentListViewAdapter.document_param_id = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            // The toolbar's up arrow acts like the back button; the call still falls through to
            // the superclass.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Responses delivered through the listener interface are ignored.
     */
    @Override
    public void handleResponse(Object o, String s) {

    }

    @Override
    public void handleError(String s, String s1) {

        // Only the "some_error" key shows a message; other keys are ignored, and a null key would
        // throw.
        if (s.equals("some_error")) {

            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        }
    }
}
