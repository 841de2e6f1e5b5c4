/*
 * Searches employees by name or mobile number and lets the user open one for registration. A tap
 * on the search button checks the text, chooses a search type and posts the query on a worker
 * thread. The reply is stored in a field. Closing the progress dialog runs onDismiss on the UI
 * thread, which turns that reply into the list. Tapping a row passes that driver's details to
 * Registration_Activity. After the screen is paused, each return to it repeats the last search.
 */
package com.norritia.supervisor.UI;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.DriverListObject;
import com.norritia.supervisor.UI.util.SearchDriverListViewAdapter;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NorritiaSupervisorSearchDriver extends AppCompatActivity implements NorritiaSynchListener, AdapterView.OnItemClickListener,View.OnClickListener,DialogInterface.OnDismissListener {


    private ListView driversListView;
    private EditText edittextSearchDriver;
    private RelativeLayout submitButtonLinearLayout;
    /**
     * Written by the worker thread and read by onDismiss. If postData throws, it keeps the reply
     * from an earlier search, if there was one.
     */
    private JSONObject serverResponse = null;
    /**
     * Static, so every instance of this activity shares it. onCreate sets it true and onPause sets
     * it false, so only resumes that follow a pause search again.
     */
    private static boolean first_time_call;
    /**
     * Replaced in onDismiss on each successful reply. onItemClick reads it by row position.
     */
    ArrayList<DriverListObject> driverArrayList;
    private String search_string = null;
    private String search_type = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norritia_supervisor_search_driver);
        (new NorritiaCrashReporter(this)).registerCrashHandler();

        //Add the toolbar implementation
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView toolbarLogo = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        toolbarLogo.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NorritiaUtils.getInstance().addWelcomeMessage(this);

        edittextSearchDriver = (EditText) findViewById(R.id.edittext_view_search_driver);
        driversListView = (ListView) findViewById(R.id.listview_search_driver);
        driversListView.setOnItemClickListener(this);

        submitButtonLinearLayout = (RelativeLayout) findViewById(R.id.search_button_search_driver);
        submitButtonLinearLayout.setOnClickListener(this);
        first_time_call = true;


    }

    @Override
    public void handleError(String server_response_command, final String type) {
        // Only the "some_error" command shows an alert. Any other command is ignored here.
        if (server_response_command.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorSearchDriver.this, getString(R.string.some_error));
        }
    }

    @Override
    public void handleResponse(Object server_response_command, final String type) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position can index this list because set_listview builds the adapter from the same
        // list.
        DriverListObject obj = driverArrayList.get(position);
        Intent i = new Intent(NorritiaSupervisorSearchDriver.this,Registration_Activity.class).putExtra("id",obj.getEmpID())
                .putExtra("name",obj.getEmpName()).putExtra("mobile",obj.getEmpContactNumber()).putExtra("site",obj.getEmpSite())
                .putExtra("emp_type",obj.getEmpType()).putExtra("registation_status",obj.getEmpRegistrationStatus());
        startActivity(i);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_button_search_driver) {
            search_string = null;
            // The earlier search text is overwritten here even if the new text fails the length
            // check. A later resume would then re-send text that was rejected.
            search_string = edittextSearchDriver.getText().toString().trim();

            // The count is of characters after trimming. "ab" is rejected, while "a b" passes.
            if (search_string.length()<3)
            {
                edittextSearchDriver.setError("Type at least 3 words");
                return;
            }

                //starts and ends with a digit then MOBILE, otherwise NAME
                if(search_string.matches("^\\d.*?\\d$"))
                {
                    search_type = "MOBILE";

                }
                else
                {
                    search_type = "NAME";
                }


            get_employee_details();

        }

    }



    private void get_employee_details() {
        // These stay null until a search passes the checks in onClick. A resume before any search
        // therefore sends nothing.
        if (search_type != null && search_string != null) {
            final ProgressDialog progressDialog;
            progressDialog = ProgressDialog.show(NorritiaSupervisorSearchDriver.this, "Searching ...", "Please wait", true);
            // The listener is set before the thread starts. Closing the dialog is the only path
            // that runs onDismiss, which processes the reply.
            progressDialog.setOnDismissListener(this);
            new Thread() {
                public void run() {
                    try {
                        HashMap<String, String> postData = new HashMap<String, String>();
                        postData.put("_action_code", "GET_EMPLOYEE_LIST");
                        postData.put("search_type", search_type);
                        postData.put("search_value", search_string);
                        // Sets the connector's shared static path type just before the post. Any
                        // other caller that sets it elsewhere affects the same value.
                        NorritiaServerConnector.URL_PATH_TYPE = "DRIVER_REG";
                        serverResponse = NorritiaServerConnector.postData(postData, NorritiaSupervisorSearchDriver.this);
                    } catch (Exception e) {
                        if (progressDialog != null && progressDialog.isShowing() && !NorritiaSupervisorSearchDriver.this.isDestroyed() && !NorritiaSupervisorSearchDriver.this.isFinishing()) {
                            progressDialog.dismiss();

                        }
                    } finally {
                        // Runs after both success and failure. The dialog is closed only while the
                        // activity is alive, so a reply that arrives after the activity closes is
                        // never shown.
                        if (progressDialog != null && progressDialog.isShowing() && !NorritiaSupervisorSearchDriver.this.isDestroyed() && !NorritiaSupervisorSearchDriver.this.isFinishing()) {
                            progressDialog.dismiss();

                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        try {
            // Runs on the UI thread once the progress dialog closes, which the worker thread does
            // only after the request returns, so the list is rebuilt only after the response is
            // stored. A null response shows some_error; a missing key throws here, and the catch
            // leaves the current list as it was.
            if (serverResponse == null) {
                NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
                return;
            }
            // A missing ERROR_CODE throws into the catch below. Any value other than SUCCESS
            // leaves the list unchanged and shows no message.
            if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
                //Parse the response into a list of drivers and pass it to the list view
                JSONArray arrayObject = serverResponse.getJSONArray("data");
                driverArrayList = new ArrayList<>();
                for (int i = 0; i < arrayObject.length(); i++) {
                    JSONObject tmpobj = arrayObject.getJSONObject(i);
                    // The displayed name joins first_name and last_name with one space. For
                    // example, "A" and "B" give "A B". Every key, including employee_id_org, must
                    // be present, or getString throws and set_listview is not reached.
                    DriverListObject driverListObject = new DriverListObject((tmpobj).getString("employee_id"), tmpobj.getString("first_name")+ " " + tmpobj.getString("last_name"), tmpobj.getString("contact_number"), tmpobj.getString("site"), tmpobj.getString("emp_typ"),tmpobj.getString("biometric_regn"),tmpobj.getString("employee_id_org"));
                    driverArrayList.add(driverListObject);
                }

                set_listview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void set_listview() {
        // A new adapter is built on each successful search rather than the old one being updated.
        SearchDriverListViewAdapter adapter = new SearchDriverListViewAdapter(this, driverArrayList);
        driversListView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar's back arrow arrives here as android.R.id.home and acts like the back
            // key. Other items go straight to the superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the stored search with its saved type and text, so results are refreshed after
        // returning from Registration_Activity.
        if(!first_time_call)
            get_employee_details();
    }

    @Override
    protected void onPause() {
        super.onPause();
        first_time_call = false;
    }

}
