/*
 * Shows a vehicle's registration and school heading above a list of checklist photo types, and
 * fetches each type's submit status from the server whenever the screen resumes. A worker thread
 * posts the request, stores the reply in jsonResponse and dismisses a progress dialog. The
 * dialog's dismiss listener then parses the reply on the UI thread, puts the statuses into the
 * AppCommon singleton and tells the adapter to redraw. The adapter reads statuses from that same
 * singleton, so rows show no status until it is filled. When offline, or when the reply is empty
 * or failed, the screen calls alertDialogForMessageCloseTheActivity with a message.
 */
package com.norritia.supervisor.UI.util;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaReportAccident.Utils.AppCommon;
import com.norritia.supervisor.DataObjects.VehicleChecklistPhotoObject;
import com.norritia.supervisor.R;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleChecklistPhotoActivity extends AppCompatActivity implements NorritiaSynchListener {

    private NorritiaDBManager db = null;
    private String schoolName = "";
    /**
     * Vehicle details passed in by the launching intent. vehSeq is sent to the server and handed
     * to the adapter for the submit screen.
     */
    private String vehRegNum = "";
    private String vehSeq = "";
    private VehicleChecklistPhotoAdapter photoAdapter = null;
    /**
     * Written by the worker thread and read in the dialog's dismiss listener. The thread dismisses
     * the dialog only after the write, which orders the two.
     */
    private JSONObject jsonResponse = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_checklist_photo);
        //----Register the crash Handler------//
        new NorritiaCrashReporter(VehicleChecklistPhotoActivity.this).registerCrashHandler();

        //----Using the tool bar as ActionBar----//
        Toolbar app_toolbar=(Toolbar)findViewById(R.id.toolbar_without_name);
        app_toolbar.setTitle("");
        app_toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView title = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        title.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(app_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //------Show back button on action bar----//

        Typeface mFontStyle = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");

        //-----Show the welcome Message----//
        NorritiaUtils.getInstance().addWelcomeMessage(this);

        //----Initialize the db Manager----//
        db = new NorritiaDBManager(this);

        //-----Get the vehicle sequence----//
        try {
            // When the extras bundle is absent, the exception is logged and the fields stay empty.
            // A missing key instead yields null, which the heading shows as "null".
            vehSeq = getIntent().getExtras().getString("veh_seq");
            vehRegNum = getIntent().getExtras().getString("veh_reg_num");
            schoolName = getIntent().getExtras().getString("sch_name");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //----Set Vehicle details ------//
        TextView textViewOne = (TextView) findViewById(R.id.textView_headingOne_checklist_photo);
        textViewOne.setTypeface(mFontStyle);
        textViewOne.setText(vehRegNum + "\n" + schoolName);

        //----Set text for the list view----//
        TextView typeText = (TextView) findViewById(R.id.textView_heading_vehicle_photo_checklist);
        typeText.setTypeface(mFontStyle);

        //----Initialize and set the list view with the response----//
        ListView listView = (ListView) findViewById(R.id.list_view_checklist_photo_params);

        // Photo type ids and their captions come from the shared singleton as parallel lists. The
        // adapter uses the ids to match statuses and the captions as labels.
        ArrayList<String> paramList = AppCommon.getTheInstance(this).getVeh_checklist_photo_type_list();
        ArrayList<String> paramListNames = AppCommon.getTheInstance(this).getVeh_checklist_photo_caption_list();
            photoAdapter = new VehicleChecklistPhotoAdapter(vehSeq, this, paramList, paramListNames);
            listView.setAdapter(photoAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the statuses each time the screen comes
        // back, for example after the submit screen opened by the adapter closes.
        getVehPhotoType();
    }

    //----Function to get all the type of vehicle photos with status----//
    private void getVehPhotoType() {

        if (NorritiaServerConnector.isNetworkConnected(VehicleChecklistPhotoActivity.this)) {
            // The dialog is created, and its dismiss listener set, before the thread starts, so a
            // dismissal from the thread always reaches the listener.
            final ProgressDialog progressDialog = ProgressDialog.show(VehicleChecklistPhotoActivity.this, null, "Please wait!", true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try {
                        // A null reply (the call threw, or returned nothing) or any code other
                        // than SUCCESS shows the try-later message.
                        if (jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                ArrayList<VehicleChecklistPhotoObject> vehPhotoStatusList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Each entry must carry type, submit and file strings. A
                                    // missing key throws JSONException, which is only logged, so
                                    // the singleton keeps its old list and no message shows.
                                    vehPhotoStatusList.add(new VehicleChecklistPhotoObject(jsonObject.getString("type").trim(), jsonObject.getString("submit").trim(), jsonObject.getString("file").trim()));
                                }
                                // Replaces the whole status list, which every row reads again on
                                // redraw.
                                AppCommon.getTheInstance(VehicleChecklistPhotoActivity.this).setVehPhotoStatusList(vehPhotoStatusList);
                                if(photoAdapter != null){
                                    photoAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty data array is handled like a failure.
                                NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(VehicleChecklistPhotoActivity.this, getResources().getString(R.string.sorry_try_later));
                            }
                        } else
                            NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(VehicleChecklistPhotoActivity.this, VehicleChecklistPhotoActivity.this.getResources().getString(R.string.sorry_try_later));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                        nameValuePairs.put("_action_code", "GET_VEHICLE_PHOTO_STATUS");
                        nameValuePairs.put("vehicle_seq", vehSeq);
                        //----Make SYNC Call-----//
                        jsonResponse = null;
                        jsonResponse = NorritiaServerConnector.postData(nameValuePairs, VehicleChecklistPhotoActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Dismissing in finally covers both success and exceptions. While the
                        // activity is finishing or destroyed the dialog stays up, so the listener
                        // never runs and the reply is dropped.
                        if (progressDialog != null && progressDialog.isShowing() && !VehicleChecklistPhotoActivity.this.isDestroyed() && !VehicleChecklistPhotoActivity.this.isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            };
            thread.start();
        } else
            NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(VehicleChecklistPhotoActivity.this, getResources().getString(R.string.no_internet_employee_checklist));
    }

    //-------Override the back button on ActionBar------//
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow on the toolbar behaves like the system back button.
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }//end of back button

    /**
     * Left empty because this screen takes its reply straight from postData.
     */
    @Override
    public void handleResponse(Object o, String s) {

    }

    @Override
    public void handleError(String error_code, String requestId) {
        // Only the some_error code shows a message, and other codes are ignored.
        if (error_code.equals("some_error"))
            NorritiaUtils.getInstance().alertDialogForMessage(VehicleChecklistPhotoActivity.this, getString(R.string.some_error));
    }

}
