/*
 * Shows one employee's checklist for one check date, with a header built from intent extras, and
 * lets the list be refreshed from the server. On first display the list comes from a JSON array
 * passed in the intent; on each later resume it is fetched again on a background thread, and the
 * progress dialog's dismiss listener parses the reply back on the UI thread. The public static
 * fields are readable and writable from outside this class. A just-submitted question sequence and
 * response override that row's status when the list is built. A saved flag and message make
 * onResume show a success banner once and then clear it.
 */
package com.norritia.supervisor.UI;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaDriverChecklistItemAdapter;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NorritiaSupervisorDriverChecklistItem extends AppCompatActivity implements NorritiaSynchListener {

    /**
     * True from onCreate until the intent's JSON has been turned into a list; onResume uses it to
     * choose between the intent data and a server fetch.
     */
    private boolean FirstLoad;

    private String mStringEmployeeName=null;
    private String mStringVehicleNo=null;
    private String mStringEmployeeType=null;
    private String mStringEmployeeId = null;
    private String mStringCheckDate_yyyyMMdd = null;
    /**
     * Written by the background thread in loadData and read by the dismiss listener, so it must be
     * set before the dialog is dismissed.
     */
    private JSONObject serverResponse=null;
    private ProgressDialog progressDialog=null;
    private String mStringJsonData;
    private ListView mListViewChecklistQuestion=null;

    /**
     * These statics outlive any instance of this activity, which is why onCreate resets them and
     * onResume clears the flag and message after showing them.
     */
    public static boolean IS_DATA_SAVED;
    public static String SUBMITTED_QUESTION_SEQ;
    public static String SUBMITTED_RESPONSE;
    public static String SUBMITTED_MSG;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norritia_supervisor_driver_checklist_item);

        // Registered first so that failures in the rest of onCreate are reported too.
        new NorritiaCrashReporter(this).registerCrashHandler();
        /* Toolbar */
        Toolbar toolbar = findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView toolbarLogoView = findViewById(R.id.toolbar_without_name_logo);
        toolbarLogoView.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NorritiaUtils.getInstance().addWelcomeMessage(this);

        mListViewChecklistQuestion = findViewById(R.id.listview_driver);

        /* Title | Setting Layout view field */
        TextView checkListDate = findViewById(R.id.textView_checklistDate);
        TextView textViewEmployeeName = findViewById(R.id.textView_employeeName);
        TextView textViewVehivleNo = findViewById(R.id.textView_vehicleNo);
        TextView textViewEmployeeType = findViewById(R.id.textView_employeeType);
        TextView textViewheading1 = findViewById(R.id.textView_employeeNameHeading);
        TextView textViewheading2 = findViewById(R.id.textView_employeeTypeHeading);
        TextView textViewLastReportedData = findViewById(R.id.textView_lastReportedDate);
        TextView textViewError = findViewById(R.id.textView_errorMsg);
        TextView textViewSite = findViewById(R.id.loginWebsiteTextView);
        LinearLayout viewSuccessMsg = findViewById(R.id.linearLayout_successMsg);
        LinearLayout viewInspection = findViewById(R.id.inspection_date_layout);

        viewSuccessMsg.setVisibility(View.GONE);
        viewInspection.setVisibility(View.GONE);
        FirstLoad=true;

        /*Get data from the previous intent*/
        mStringCheckDate_yyyyMMdd = getIntent().getExtras().getString(getResources().getString(R.string.pass_check_date));
        // Every extra is read through getExtras(), so the starting intent must carry extras or
        // this throws; the keys come from string resources, except the organisation employee id,
        // which uses a literal key.
        mStringEmployeeId = getIntent().getExtras().getString(getResources().getString(R.string.pass_employee_id));
        mStringJsonData=getIntent().getExtras().getString(getResources().getString(R.string.pass_json_array));
        mStringEmployeeName=getIntent().getExtras().getString(getResources().getString(R.string.pass_empl_name));
        mStringVehicleNo=getIntent().getExtras().getString(getResources().getString(R.string.pass_veh_no));
        mStringEmployeeType=getIntent().getExtras().getString(getResources().getString(R.string.pass_empl_type));
        String orgEmpId=getIntent().getExtras().getString("employee_id_org");

        /* Parent alert submitted flag to be clear from Parent Activity */
        IS_DATA_SAVED=false;


        /* Set Font type */
        Typeface boldType = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        Typeface romanType = Typeface.createFromAsset(getAssets(), "fonts/TimesTenLTStd-Roman.otf");

        textViewheading1.setTypeface(boldType);
        textViewheading2.setTypeface(boldType);
        textViewError.setTypeface(romanType);
        textViewSite.setTypeface(boldType);

        // Reparses the yyyy-MM-dd check date into a long form with month name, day, year and
        // weekday for the title; the last-report line below uses the same date without the
        // weekday.
        String mStringToBeShown = NorritiaUtils.getInstance().changeDateFormat(mStringCheckDate_yyyyMMdd, "yyyy-MM-dd", "MMMM dd, yyyy EEEE");
        checkListDate.setText(getResources().getString(R.string.checklist_date, mStringToBeShown));
        checkListDate.setTypeface(boldType);
        textViewEmployeeName.setText(mStringEmployeeName+" ("+orgEmpId+")");
        textViewEmployeeName.setTypeface(romanType);
        // Null, an empty string and the literal text "null" all count as no vehicle, so the view
        // is blanked instead of showing "(null)".
        if(mStringVehicleNo!=null && !mStringVehicleNo.equals("") && !mStringVehicleNo.equals("null")){
            textViewVehivleNo.setText("("+mStringVehicleNo+")");
        } else {
            textViewVehivleNo.setText("");
        }
        textViewVehivleNo.setTypeface(romanType);
        // The employee type must be non-null here. The site supervisor id is swapped for its
        // display name, and any other type is shown as received.
        if (mStringEmployeeType.equals(getResources().getString(R.string.param_id_site_supervisor))) {
            textViewEmployeeType.setText(getResources().getString(R.string.param_name_site_supervisor));
        } else {
            textViewEmployeeType.setText(mStringEmployeeType);
        }
        textViewEmployeeType.setTypeface(romanType);

        mStringToBeShown = NorritiaUtils.getInstance().changeDateFormat(mStringCheckDate_yyyyMMdd, "yyyy-MM-dd", "MMMM dd, yyyy");
        mStringToBeShown = getResources().getString(R.string.last_report_date, mStringToBeShown);
        textViewLastReportedData.setText(mStringToBeShown);
        textViewLastReportedData.setTypeface(boldType);


        /*SET ALL THE Flag to remove all the caching data*/
        NorritiaSupervisorDriverChecklistItem.IS_DATA_SAVED = false;
        // Clearing these at creation stops a response or message left from an earlier checklist
        // screen from leaking into this one.
        NorritiaSupervisorDriverChecklistItem.SUBMITTED_RESPONSE = "";
        NorritiaSupervisorDriverChecklistItem.SUBMITTED_QUESTION_SEQ = "";
        NorritiaSupervisorDriverChecklistItem.SUBMITTED_MSG = "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button; the event still goes on to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Each question becomes a five-column row: sequence, text, type, status, last checked. A
     * missing key in any element throws JSONException, and the generic sorry alert is shown with
     * no list set. An empty array gives the no-items alert instead.
     */
    private void setQuestionList(JSONArray jsonArray) {
        try {
            JSONObject jo;
            if (jsonArray.length() > 0) {
                boolean alchometerFailed = false;
                String[][] checklistItems = new String[jsonArray.length()][5];
                for (int i = 0; i < jsonArray.length(); i++) {
                    jo = jsonArray.getJSONObject(i);
                    checklistItems[i][0] = jo.getString("question_seq");
                    checklistItems[i][1] = jo.getString("question_text");
                    checklistItems[i][2] = jo.getString("question_type");
                    checklistItems[i][3] = jo.getString("status");
                    checklistItems[i][4] = jo.getString("last_checked");
                    // The alcometer flag is decided from the server's status before the submitted
                    // override below, so one ALCOMETER row with status "no" marks the whole list
                    // as failed.
                    if (jo.getString("question_type").equals("ALCOMETER") && jo.getString("status").equals("no")) {
                        alchometerFailed = true;
                    }
                    // Example: a row with sequence "3" and status "yes" is shown as "no" when
                    // SUBMITTED_QUESTION_SEQ is "3" and SUBMITTED_RESPONSE is "no".
                    if (jo.getString("question_seq").equals(SUBMITTED_QUESTION_SEQ)) {
                        checklistItems[i][3] = SUBMITTED_RESPONSE;
                    }
                }
                NorritiaDriverChecklistItemAdapter checkListAdapter = new NorritiaDriverChecklistItemAdapter(NorritiaSupervisorDriverChecklistItem.this, checklistItems, mStringEmployeeId, mStringCheckDate_yyyyMMdd, mStringEmployeeName, mStringEmployeeType, mStringVehicleNo, alchometerFailed);
                mListViewChecklistQuestion.setAdapter(checkListAdapter);
            } else {
                NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorDriverChecklistItem.this, getResources().getString(R.string.no_check_list_item));
            }
        } catch (JSONException e) {
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorDriverChecklistItem.this, getResources().getString(R.string.sorry_try_later));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* The data which is loaded in OnCreate() is loaded when the activity is displayed 1st time (After starting an itent and not after a back operation) */
        if (!FirstLoad) {
            loadData();
        } else {
            try {
                // If the intent JSON fails to parse, the exception is dropped and FirstLoad stays
                // true, so the next resume tries the intent data again instead of the server.
                JSONArray jsonArray = new JSONArray(mStringJsonData);
                setQuestionList(jsonArray);
                FirstLoad = false;
            } catch (Exception e) {
            }
        }


        // Looked up again here because onCreate kept these views only in local variables.
        LinearLayout viewSucessMsg = findViewById(R.id.linearLayout_successMsg);
        TextView textViewError = findViewById(R.id.textView_errorMsg);

        // The banner shows the saved message once. The flag and message are cleared so the next
        // resume hides the banner unless something is saved again.
        if (NorritiaSupervisorDriverChecklistItem.IS_DATA_SAVED) {
            textViewError.setText(NorritiaSupervisorDriverChecklistItem.SUBMITTED_MSG);
            NorritiaSupervisorDriverChecklistItem.IS_DATA_SAVED=false;
            NorritiaSupervisorDriverChecklistItem.SUBMITTED_MSG="";
            viewSucessMsg.setVisibility(View.VISIBLE);
        } else {
            viewSucessMsg.setVisibility(View.GONE);
        }


    }




    private void loadData() {
        // The dialog is indeterminate and the user cannot cancel it; its dismissal is the only
        // signal that the fetch has ended.
        progressDialog=ProgressDialog.show(this,"Searching...", "Please wait",true);
        // Runs on the UI thread after the worker thread dismisses the dialog. Only an ERROR_CODE
        // of SUCCESS fills the list; any other code, or any exception from a null or incomplete
        // response, shows an alert that closes the activity.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try{
                    if(serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                        JSONArray jsonArray = serverResponse.getJSONArray("data");
                        setQuestionList(jsonArray);
                    }
                    else
                    {
                        NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(NorritiaSupervisorDriverChecklistItem.this,getResources().getString(R.string.sorry_try_later));
                    }

                }
                catch (Exception e)
                {
                    NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(NorritiaSupervisorDriverChecklistItem.this,getResources().getString(R.string.sorry_try_later));
                }

            }

        });
        // The network call runs off the UI thread; the finally block hands control back by
        // dismissing the dialog.
        new Thread(){
            public void run(){
                try
                {

                    HashMap<String, String> postDataParams = new HashMap<String, String>();
                    // The request asks for this employee's checklist on the check date, using the
                    // same values the header was built from.
                    postDataParams.put("_action_code", "GET_CHECKLIST_FOR_EMP");
                    postDataParams.put("emp_id", mStringEmployeeId);
                    postDataParams.put("check_date", mStringCheckDate_yyyyMMdd);
                    // Reset before the call, so if postData throws, the listener sees an empty
                    // object and its ERROR_CODE lookup fails into the catch path.
                    serverResponse=new JSONObject();
                    serverResponse=NorritiaServerConnector.postData(postDataParams,NorritiaSupervisorDriverChecklistItem.this);

                }
                catch (Exception ex)
                {

                }
                finally {
                    // The dialog is dismissed only while it is showing and the activity is neither
                    // finishing nor destroyed. Otherwise the listener never runs and the reply is
                    // not parsed.
                    if (progressDialog != null && progressDialog.isShowing() && !NorritiaSupervisorDriverChecklistItem.this.isDestroyed() && !NorritiaSupervisorDriverChecklistItem.this.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }.start();
    }
    @Override
    public void handleError(String errorCode,String msg) {
        // Only the "some_error" code raises an alert; every other error code passes through with
        // no visible effect.
        if(errorCode.equals("some_error"))
        {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        }
    }

    @Override
    public void handleResponse(Object data,String errorCode) {
    }

    @Override
    protected void onDestroy() {
        // Hands over the progress dialog, which is still null if loadData never ran, before the
        // activity is torn down.
        NorritiaUtils.getInstance().releaseDialog(progressDialog);
        super.onDestroy();
    }
}
