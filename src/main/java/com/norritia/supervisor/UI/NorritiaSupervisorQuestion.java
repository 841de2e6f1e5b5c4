/*
 * Shows a vehicle's checklist questions with their recorded answers for one selected date, and
 * opens the photo checklist screen. onCreate reads the vehicle, school, staff and date from the
 * launching intent. If the date is today, it asks the database manager for today's checklist, and
 * the result comes back through handleResponse or handleError; otherwise it builds the answers
 * from a JSON array passed in the intent. Every path fills an answers grid with one row per
 * question, matching server rows to questions by question_seq, and hands the grid to the question
 * adapter. The static isChangesHappened flag controls a discard prompt on back, and successful
 * saves reported by the listener close the screen.
 */
package com.norritia.supervisor.UI;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaReportAccident.Utils.AppCommon;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaCheckListQuestionAdapter;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.VehicleChecklistPhotoActivity;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own dialog dismiss listener, as the synch listener that receives the database
 * manager's callbacks, and as the click listener for the photo button.
 */
public class NorritiaSupervisorQuestion extends AppCompatActivity implements DialogInterface.OnDismissListener, NorritiaSynchListener, View.OnClickListener {
    /**
     * The open mode comes from the intent and is given to the adapter for today's data; it falls
     * back to EDIT when the extras cannot be read.
     */
    private String mStringVehicleId = null, mStringModeOfOpen = null, mStringSelectedDate_MMMMddyyyyeeee;
    /**
     * Question rows from the database; column 0 of each row is the question key, which is matched
     * against question_seq and copied into column 1 of the answers.
     */
    private String[][] mStringQuestion = null;
    private ListView mListViewQuestion = null;
    private ImageView mImageViewCalendar = null;
    private Calendar myCalendar;
    private long mLongCurrentTime;
    private TextView mTextViewHeadingTwo = null;
    private String mStringSelectedDate_yyyyMMdd = null;
    private ProgressDialog progressDialog = null;
    /**
     * Read by onDismiss; its ERROR_CODE and data array decide between filling the list and showing
     * a fetch failure.
     */
    private JSONObject serverResponse = null;
    /**
     * The answer grid for today's date, eight columns per question, in the same layout as the grid
     * built for older dates.
     */
    private String stringAnswersForQuestion[][] = null;
    /**
     * Static, so every instance of this screen shares one flag; onBackPressed asks before leaving
     * while it is true, and onResume and successful saves clear it.
     */
    public static boolean isChangesHappened;
    private String vehicle_reg = null, school_id = null;
    /**
     * True from loadTodaysData until the next list fill through setListViewForOlderData; onDismiss
     * uses it to request today's load again after a failed fetch.
     */
    private boolean isCurrentDataLoad;
    /**
     * Written by the photo-type request thread and read by the progress dialog's dismiss listener
     * once that thread dismisses the dialog.
     */
    private JSONObject jsonResponse = null;

    /**
     * Gives the question list directly and delivers today's checklist later through this
     * activity's handleResponse and handleError.
     */
    private NorritiaDBManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norritia_supervisor_question);

        /**
         * Crash report
         */
        NorritiaCrashReporter bughirathiCrashReporter=new NorritiaCrashReporter(this);
        // Registers the crash handler before any view or intent data is touched.
        bughirathiCrashReporter.registerCrashHandler();

        /** Start of Toolbar */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);

        ImageView toolbarLogo = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        toolbarLogo.setImageResource(R.drawable.logo_black_text);

        setSupportActionBar(toolbar);
        // Shows the back arrow; its click arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /** End of Toolbar */

        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        TextView mTextView_headingOne = (TextView) findViewById(R.id.textView_headingOne);
        mTextViewHeadingTwo = (TextView) findViewById(R.id.textView_headingTwo);
        TextView mTextView_lastUpdated = (TextView) findViewById(R.id.textView_lastUpdated);
        TextView mTextViewVehicleDriver = (TextView) findViewById(R.id.textView_vehicleDriver);
        TextView mTextViewLadyCare = (TextView) findViewById(R.id.textView_ladyCare);

        TextView mTextView22 = (TextView) findViewById(R.id.textView22);
        TextView mTextViewLabel40 = (TextView) findViewById(R.id.textView40);
        TextView mTextView_loginWebsite = (TextView) findViewById(R.id.loginWebsiteTextView);
        LinearLayout mLinearLayout_calendarLayout = (LinearLayout) findViewById(R.id.linearlayout_calendarLayout);
        // The date comes fixed from the intent, so the calendar picker row stays hidden.
        mLinearLayout_calendarLayout.setVisibility(View.GONE);


        mTextView_headingOne.setTypeface(type);
        mTextViewHeadingTwo.setTypeface(type);
        mTextView_lastUpdated.setTypeface(type);
        mTextView22.setTypeface(type);
        mTextViewVehicleDriver.setTypeface(type);
        mTextViewLabel40.setTypeface(type);
        mTextViewLadyCare.setTypeface(type);
        mTextView_loginWebsite.setTypeface(type);

        mStringModeOfOpen = "EDIT";
        // A missing extras bundle throws and leaves EDIT; an extras bundle without OPEN_MODE makes
        // getString return null, so the mode can be null.
        try {
            mStringModeOfOpen = getIntent().getExtras().getString("OPEN_MODE");
        } catch (Exception e) {
            mStringModeOfOpen = "EDIT";
        }

        NorritiaUtils.getInstance().addWelcomeMessage(this);

        db = new NorritiaDBManager(NorritiaSupervisorQuestion.this);
        // These extras are read without a fallback; selected_date must be in yyyy-MM-dd form
        // because it is compared as text with today's date in that form.
        mStringVehicleId = getIntent().getExtras().getString("vehicle_id");
        vehicle_reg = getIntent().getExtras().getString("vehicle_reg");
        school_id = getIntent().getExtras().getString("school_id");

        mStringSelectedDate_yyyyMMdd = getIntent().getExtras().getString("selected_date");

        String driverName = getIntent().getExtras().getString("driver_name");
        String ladyCare = getIntent().getExtras().getString("lady_care");
        String oldDate = getIntent().getExtras().getString("last_updated");

        mListViewQuestion = (ListView) findViewById(R.id.listView_question);
        mImageViewCalendar = (ImageView) findViewById(R.id.imageView_calendar);

        // Blank, a dash and the literal text null all count as no date, and each shows "Last
        // updated on: -".
        if (oldDate == null || oldDate.trim().equals("") || oldDate.trim().equals("-") || oldDate.trim().equals("null")) {
            mTextView_lastUpdated.setText("Last updated on: -");
        } else {
            mTextView_lastUpdated.setText("Last updated on: " + oldDate);
        }

        // Blank or dash shows "--"; unlike the date, the literal text null is shown as it is.
        if (driverName == null || driverName.trim().equals("") || driverName.trim().equals("-")) {
            mTextViewVehicleDriver.setText("--");
        } else {
            mTextViewVehicleDriver.setText(driverName);
        }

        if (ladyCare == null || ladyCare.trim().equals("") || ladyCare.trim().equals("-")) {
            mTextViewLadyCare.setText("--");
        } else {
            mTextViewLadyCare.setText(ladyCare);
        }

        mLongCurrentTime = System.currentTimeMillis();
        // Today's date in the same yyyy-MM-dd form as selected_date, so the two can be compared as
        // plain strings.
        String todayDate = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(mLongCurrentTime), "yyyy-MM-dd");

        mTextView_headingOne.setText(vehicle_reg + " " + school_id);

        String mStringSelectedDate = mStringSelectedDate_yyyyMMdd;
        // Reformats the selected date into month name, two-digit day, year and weekday for the
        // second heading.
        mStringSelectedDate = NorritiaUtils.getInstance().changeDateFormat(mStringSelectedDate, "yyyy-MM-dd", "MMMM dd, yyyy EEEE");
        mTextViewHeadingTwo.setText(mStringSelectedDate);

        // Today's date loads asynchronously through the database manager; any other date uses the
        // saved responses passed in the intent.
        if (mStringSelectedDate_yyyyMMdd.equals(todayDate)) {
            loadTodaysData();
        } else {
            JSONArray jsonArrayResponse=new JSONArray();
            // A missing or malformed array leaves the empty array created above, which
            // loadDataFromJsonArray turns into rows with blank answers.
            String vehicleListStr = getIntent().getExtras().getString("pass_json_array");
            try {
                 jsonArrayResponse = new JSONArray(vehicleListStr);
            } catch (Exception e) {

            }
            loadDataFromJsonArray(jsonArrayResponse);
        }
        LinearLayout vehicleChecklistPhotoCam = (LinearLayout) findViewById(R.id.linearLayout_vehicleChecklistPhotoCam);
        vehicleChecklistPhotoCam.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the photo layout is registered with this listener, so other views never reach this
        // method.
        if(v.getId()==R.id.linearLayout_vehicleChecklistPhotoCam){
            getVehPhotoType();
        }
    }

    /**
     * Fetches the vehicle photo types on a background thread under a progress dialog and handles
     * the result in the dialog's dismiss listener. This works because the thread dismisses the
     * dialog only after it stores jsonResponse. With no network it shows a message and sends no
     * request.
     */
    private void getVehPhotoType() {
        boolean internet=NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorQuestion.this);
        if(internet) {
            final ProgressDialog progressDialog = ProgressDialog.show(NorritiaSupervisorQuestion.this, null, "Please wait!", true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    try {
                        // Only an ERROR_CODE of SUCCESS with a non-empty data array opens the
                        // photo screen; any other outcome, including a null response, shows the
                        // try-later message.
                        if (jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                ArrayList<String> vehicle_checklist_photo_caption_list = new ArrayList<String>();
                                ArrayList<String> vehicle_checklist_photo_type_list = new ArrayList<String>();
                                // Captions and types are collected side by side, so index i of
                                // each list describes the same photo type.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    vehicle_checklist_photo_caption_list.add(jsonObject.getString("caption"));
                                    vehicle_checklist_photo_type_list.add(jsonObject.getString("type"));
                                }
                                // The lists go on the shared AppCommon instance rather than into
                                // the intent, so they must be set before the photo activity
                                // starts.
                                AppCommon.getTheInstance(NorritiaSupervisorQuestion.this).setVeh_checklist_photo_caption_list(vehicle_checklist_photo_caption_list);
                                AppCommon.getTheInstance(NorritiaSupervisorQuestion.this).setVeh_checklist_photo_type_list(vehicle_checklist_photo_type_list);

                                Intent intent = new Intent(NorritiaSupervisorQuestion.this, VehicleChecklistPhotoActivity.class);
                                intent.putExtra("sch_name", school_id);
                                intent.putExtra("veh_reg_num", vehicle_reg);
                                intent.putExtra("veh_seq", mStringVehicleId);
                                startActivity(intent);
                            } else {
                                NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorQuestion.this, getResources().getString(R.string.sorry_try_later));
                            }
                        } else {
                            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorQuestion.this, getResources().getString(R.string.sorry_try_later));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorQuestion.this, getResources().getString(R.string.sorry_try_later));
                    }
                }
            });

            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {

                        HashMap<String, String> postDataParams = new HashMap<String, String>();
                        postDataParams.put("_action_code", "GET_VEHICLE_PHOTO_TYPES");
                        // Cleared before the request so that a failed call leaves null, and the
                        // listener then shows the try-later message instead of reusing an earlier
                        // response.
                        jsonResponse=null;
                        jsonResponse = NorritiaServerConnector.postData(postDataParams, NorritiaSupervisorQuestion.this);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // This dismiss is what fires the listener above; when the activity is
                        // finishing or destroyed, the dialog is not dismissed and no result is
                        // handled.
                        if (progressDialog != null && progressDialog.isShowing() && !NorritiaSupervisorQuestion.this.isDestroyed() && !isFinishing())
                            progressDialog.dismiss();
                    }
                }
            };
            thread.start();
        }else{
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.no_internet_employee_checklist));
        }
    }

    /**
     * Builds the answer grid for a date other than today from a JSON array of saved responses and
     * shows it through setListViewForOlderData in VIEW mode.
     */
    private void loadDataFromJsonArray(JSONArray jsonArrayResponse) {
        mStringQuestion = db.getAllQuestions();

        // A null question list leaves nothing to match against, so only the error alert appears
        // and the list stays empty.
        if (mStringQuestion == null) {
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorQuestion.this, getString(R.string.some_error));
        } else {
            /***
             * 0 answer unique key
             * 1 question unique key
             * 2 vehicle unique key
             * 3 correctIncorrectValue
             * 4 commentsValue
             * 5 actionRespValue
             * 6 sparePartRespValue
             */
            String answers[][] = new String[mStringQuestion.length][8];
            // Rows are eight wide; column 7 is not in the key list above and is always set to an
            // empty string here, and every row gets this empty answer key in column 0.
            String answerKey = "";

            // An empty array skips the matching entirely and goes straight to blank rows.
            if (jsonArrayResponse.length() > 0) {

                for (int i = 0; i < mStringQuestion.length; i++) {
                    // The try covers one question at a time, so a malformed element stops filling
                    // only the current row; later questions are still processed.
                    try {
                        answers[i][0] = answerKey;
                        answers[i][1] = mStringQuestion[i][0];
                        answers[i][2] = mStringVehicleId;
                        answers[i][7] = "";

                        // Scans every server row for this question's key. A hit copies the four
                        // answer fields and breaks; each miss writes blanks. For example, with
                        // question key 7 and rows whose question_seq are 3 and then a padded 7,
                        // the first pass blanks the row and the second pass fills it from the
                        // second element.
                        for (int j = 0; j < jsonArrayResponse.length(); j++) {
                            JSONObject jsonObject = jsonArrayResponse.getJSONObject(j);
                            String question_seqStr = jsonObject.getString("question_seq").trim();
                            // The value is unused, but the lookup still throws when question_text
                            // is absent, which abandons this question's row.
                            jsonObject.getString("question_text");
                            String correctIncorrectStr = jsonObject.getString("response");
                            String commentsStr = jsonObject.getString("comments");
                            String actionRespStr = jsonObject.getString("action_resp");
                            String sparePartRespStr = jsonObject.getString("spare_part_resp");
                            if (mStringQuestion[i][0].equals(question_seqStr)) {
                                answers[i][3] = correctIncorrectStr;
                                answers[i][4] = commentsStr;
                                answers[i][5] = actionRespStr;
                                answers[i][6] = sparePartRespStr;
                                break;
                            } else {
                                answers[i][3] = "";
                                answers[i][4] = "";
                                answers[i][5] = "";
                                answers[i][6] = "";
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // With no saved responses, every question still gets a row with blank answers, so
                // the list shows all questions.
                for (int i = 0; i < mStringQuestion.length; i++) {
                    answers[i][0] = answerKey;
                    answers[i][1] = mStringQuestion[i][0];
                    answers[i][2] = mStringVehicleId;
                    answers[i][3] = "";
                    answers[i][4] = "";
                    answers[i][5] = "";
                    answers[i][6] = "";
                    answers[i][7] = "";
                }
            }
            setListViewForOlderData(answers);
        }

    }


    /**
     * Marks a today load as in progress and asks the database manager for this vehicle's
     * checklist. The question list is read first because handleResponse and handleError size their
     * grids from it.
     */
    private void loadTodaysData() {
        isCurrentDataLoad = true;
        mStringQuestion = db.getAllQuestions();
        // When the list is null no request is made, so the callbacks are never reached from here
        // with a null question list.
        if (mStringQuestion == null)
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorQuestion.this, getString(R.string.some_error));
        else {
            // the result is delivered through handleResponse / handleError
            db.getTodaysCheckListForVehicle(mStringVehicleId);
        }
    }

    /**
     * Fills the list from serverResponse when the activity acts as a dialog dismiss listener. The
     * row building matches loadDataFromJsonArray, but one try covers the whole method here, so any
     * bad element or a null serverResponse goes to the failure path instead of leaving a partial
     * row.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {

                JSONArray jsonArrayResponse = serverResponse.getJSONArray("data");

                String answers[][] = new String[mStringQuestion.length][8];
                String answerKey = "";

                if (jsonArrayResponse.length() > 0) {

                    for (int i = 0; i < mStringQuestion.length; i++) {
                        answers[i][0] = answerKey;
                        answers[i][1] = mStringQuestion[i][0];
                        answers[i][2] = mStringVehicleId;
                        answers[i][7] = "";

                        for (int j = 0; j < jsonArrayResponse.length(); j++) {
                            JSONObject jsonObject = jsonArrayResponse.getJSONObject(j);
                            String question_seqStr = jsonObject.getString("question_seq").trim();
                            jsonObject.getString("question_text");
                            String correctIncorrectStr = jsonObject.getString("response");
                            String commentsStr = jsonObject.getString("comments");
                            String actionRespStr = jsonObject.getString("action_resp");
                            String sparePartRespStr = jsonObject.getString("spare_part_resp");

                            if (mStringQuestion[i][0].equals(question_seqStr)) {
                                answers[i][3] = correctIncorrectStr;
                                answers[i][4] = commentsStr;
                                answers[i][5] = actionRespStr;
                                answers[i][6] = sparePartRespStr;
                                break;
                            } else {
                                answers[i][3] = "";
                                answers[i][4] = "";
                                answers[i][5] = "";
                                answers[i][6] = "";
                            }

                        }
                    }

                } else {
                    for (int i = 0; i < mStringQuestion.length; i++) {
                        answers[i][0] = answerKey;
                        answers[i][1] = mStringQuestion[i][0];
                        answers[i][2] = mStringVehicleId;
                        answers[i][3] = "";
                        answers[i][4] = "";
                        answers[i][5] = "";
                        answers[i][6] = "";
                        answers[i][7] = "";
                    }
                }
                setListViewForOlderData(answers);

            } else {
                // On failure, a pending today load is requested again before the failure alert
                // appears; for an older date only the alert appears.
                if (isCurrentDataLoad)
                    loadTodaysData();
                NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.attendance_data_fetch_failed));
            }
        } catch (Exception e) {
            if (isCurrentDataLoad)
                loadTodaysData();
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.attendance_data_fetch_failed));
        }
    }

    /**
     * Clears isCurrentDataLoad because a list is now shown, and always passes VIEW to the adapter,
     * whatever open mode came from the intent.
     */
    private void setListViewForOlderData(String[][] answers) {
        isCurrentDataLoad = false;
        NorritiaCheckListQuestionAdapter questionAdapter = new NorritiaCheckListQuestionAdapter(NorritiaSupervisorQuestion.this, mStringQuestion, mStringVehicleId, answers, "VIEW");
        mListViewQuestion.setAdapter(questionAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar back arrow goes through onBackPressed, so it gets the same unsaved-data
            // prompt as the device back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Yes cancels the dialog and finishes the activity; No only cancels it, leaving the screen
        // and the flag as they were.
        if (isChangesHappened) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(NorritiaSupervisorQuestion.this);
            builder1.setMessage("You have unsaved data.\nDo you want to proceed without saving?");
            builder1.setCancelable(true);
            builder1.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            NorritiaSupervisorQuestion.this.finish();
                        }
                    });

            builder1.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, so the prompt only covers changes made since the activity last
        // came to the foreground.
        isChangesHappened = false;
    }

    @Override
    public void handleResponse(Object obj,String apiMethodName) {
        if(apiMethodName.equals("getTodaysCheckListForVehicle")){
            // Shown while the grid below is built and adapted within this same call.
            final ProgressDialog progressDialog = ProgressDialog.show(NorritiaSupervisorQuestion.this, null, "Please wait..!", true);
            try{
                JSONObject jsonResponse;
                jsonResponse=(JSONObject) obj;
                // Kept in a field and sized from mStringQuestion, which loadTodaysData sets before
                // it sends the request that leads here.
                stringAnswersForQuestion = new String[mStringQuestion.length][8];
                String quest_ansKey = "";
                JSONArray jsonArrayResponse = jsonResponse.getJSONArray("data");
                    // Same key matching as for older dates: a match breaks the scan, and otherwise
                    // the blanks written by the last miss remain.
                    for (int i = 0; i < mStringQuestion.length; i++) {
                        stringAnswersForQuestion[i][0] = quest_ansKey;
                        stringAnswersForQuestion[i][1] = mStringQuestion[i][0];
                        stringAnswersForQuestion[i][2] = mStringVehicleId;
                        stringAnswersForQuestion[i][7] = "";

                        for (int j = 0; j < jsonArrayResponse.length(); j++) {
                            JSONObject jsonObject = jsonArrayResponse.getJSONObject(j);
                            String question_seqStr = jsonObject.getString("question_seq").trim();
                            String response_Temp = jsonObject.getString("response");
                            String comments_Temp = jsonObject.getString("comments");
                            String actionRespStr_Temp = jsonObject.getString("action_resp");
                            String sparePartRespStr_Temp = jsonObject.getString("spare_part_resp");

                            if (mStringQuestion[i][0].equals(question_seqStr)) {
                                stringAnswersForQuestion[i][3] = response_Temp;
                                stringAnswersForQuestion[i][4] = comments_Temp;
                                stringAnswersForQuestion[i][5] = actionRespStr_Temp;
                                stringAnswersForQuestion[i][6] = sparePartRespStr_Temp;
                                break;
                            } else {
                                stringAnswersForQuestion[i][3] = "";
                                stringAnswersForQuestion[i][4] = "";
                                stringAnswersForQuestion[i][5] = "";
                                stringAnswersForQuestion[i][6] = "";
                            }
                        }

                    }
                // Unlike older dates, the adapter gets the intent's open mode, so today's
                // checklist follows EDIT or whatever the caller passed.
                NorritiaCheckListQuestionAdapter questionAdapter = new NorritiaCheckListQuestionAdapter(NorritiaSupervisorQuestion.this, mStringQuestion, mStringVehicleId, stringAnswersForQuestion, mStringModeOfOpen);
                mListViewQuestion.setAdapter(questionAdapter);

                if (progressDialog != null && progressDialog.isShowing() && !NorritiaSupervisorQuestion.this.isFinishing())
                    progressDialog.dismiss();
            }catch(JSONException e){
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing() && !NorritiaSupervisorQuestion.this.isFinishing())
                    progressDialog.dismiss();
                NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorQuestion.this, getString(R.string.some_error));
            }
        }
        // Checked separately from the block above, so each API name runs only its own branch.
        if(apiMethodName.equals("saveChecklistToServer")){
            isChangesHappened = false;
            NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this, "Checklist saved.");
        } else if(apiMethodName.equals("saveSubmitChecklistToServer")){
            isChangesHappened = false;
            NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this, "Checklist saved and submitted.");
        }
    }

    @Override
    public void handleError(String Message, String apiMethodName) {
        if(Message.equals("some_error")){
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorQuestion.this, getString(R.string.some_error));
            return;
        }
        if(Message.equals("no_internet") && !apiMethodName.equals("saveChecklistToServer") && !apiMethodName.equals("saveSubmitChecklistToServer")){
            NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this, getString(R.string.incident_internet_error));
            return;
        }
        // For today's checklist, both messages below give a grid of blank answers in the open
        // mode; any other message leaves the list unchanged.
        if(apiMethodName.equals("getTodaysCheckListForVehicle")) {
            if (Message.equals("NO_DATA_FOUND")) { // todays data not found (display an Empty ListView)
                stringAnswersForQuestion = new String[mStringQuestion.length][8];
                for (int i = 0; i < mStringQuestion.length; i++) {
                    stringAnswersForQuestion[i][0] = "";
                    stringAnswersForQuestion[i][1] = mStringQuestion[i][0];
                    stringAnswersForQuestion[i][2] = mStringVehicleId;
                    stringAnswersForQuestion[i][3] = "";
                    stringAnswersForQuestion[i][4] = "";
                    stringAnswersForQuestion[i][5] = "";
                    stringAnswersForQuestion[i][6] = "";
                    stringAnswersForQuestion[i][7] = "";
                }
                NorritiaCheckListQuestionAdapter questionAdapter = new NorritiaCheckListQuestionAdapter(this, mStringQuestion, mStringVehicleId, stringAnswersForQuestion, mStringModeOfOpen);
                mListViewQuestion.setAdapter(questionAdapter);
            } else if (Message.equals("MISSING_INPUT")) { // display an Empty ListView as well
                stringAnswersForQuestion = new String[mStringQuestion.length][8];
                for (int i = 0; i < mStringQuestion.length; i++) {
                    stringAnswersForQuestion[i][0] = "";
                    stringAnswersForQuestion[i][1] = mStringQuestion[i][0];
                    stringAnswersForQuestion[i][2] = mStringVehicleId;
                    stringAnswersForQuestion[i][3] = "";
                    stringAnswersForQuestion[i][4] = "";
                    stringAnswersForQuestion[i][5] = "";
                    stringAnswersForQuestion[i][6] = "";
                    stringAnswersForQuestion[i][7] = "";
                }
                NorritiaCheckListQuestionAdapter questionAdapter = new NorritiaCheckListQuestionAdapter(this, mStringQuestion, mStringVehicleId, stringAnswersForQuestion, mStringModeOfOpen);
                mListViewQuestion.setAdapter(questionAdapter);
            }
        }
        if(apiMethodName.equals("saveChecklistToServer")){
            // "some_error" has already returned above; every other error for this call gets the
            // generic message.
            NorritiaUtils.getInstance().alertDialogForMessage(this,"Sorry! Some error occurred, please try again later.");
        }
        else if(apiMethodName.equals("saveSubmitChecklistToServer")){
            // NO_CHECKLIST_SAVED gets its own message; every other error for this call, including
            // a no_internet that fell through, gets the generic one.
            if(Message.equals("NO_CHECKLIST_SAVED")){
                NorritiaUtils.getInstance().alertDialogForMessage(this,"Sorry! Some error occurred, checklist not saved.\n please try again later.");
            }else
                NorritiaUtils.getInstance().alertDialogForMessage(this,"Sorry! Some error occurred, please try again later.");
        }

    }
}
