/*
 * Shows one date's roster tasks as a list, built from a JSON array passed in the launching intent.
 * Tapping a row stores its task id and asks the database manager for details. A response tagged
 * "getRosterDetails" reaching handleResponse opens ViewRosterActivity with those details. On
 * resume, if the static isRosterChanged flag is true, the date's tasks are refetched on a worker
 * thread. The progress dialog's dismissal then rebuilds the list from the shared
 * jsonRosterResponse field.
 */
package com.norritia.supervisor.NorritiaEmployeeRoster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RosterListActivity extends AppCompatActivity implements NorritiaSynchListener,
		RostersListAdapter.RosterItemClickListener {

	private NorritiaDBManager dbManager = null;
	private String strDateSelected = "";
	private String strCurrentDate = "";
	private String strRosterIdSelected = "";
	/**
	 * Written by the worker thread in refreshRoster and read in the dialog's dismiss listener; the
	 * read follows because dismiss is called only after the assignment.
	 */
	private JSONObject jsonRosterResponse = null;

	/**
	 * Static, so it is shared across instances; onResume clears it before refreshing, so each time
	 * it is set triggers at most one refetch.
	 */
	public static boolean isRosterChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roster_list);

		NorritiaCrashReporter crashReporter =
				new NorritiaCrashReporter(RosterListActivity.this);
		crashReporter.registerCrashHandler();

		Toolbar toolbar = findViewById(R.id.toolbar_without_name);
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
		ImageView ivToolbarLogo = findViewById(R.id.toolbar_without_name_logo);
		ivToolbarLogo.setImageResource(R.drawable.logo_black_text);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		NorritiaUtils.getInstance().addWelcomeMessage(this);
		dbManager = new NorritiaDBManager(RosterListActivity.this);
		// Without extras the date label and list stay empty and the date fields remain "".
		if (getIntent().getExtras() != null) {
			String strRoster = getIntent().getExtras().getString("roster_json");
			strCurrentDate = getIntent().getExtras().getString("current_date");
			strDateSelected = getIntent().getExtras().getString("date");

			// Reformats the yyyy-MM-dd intent value to the "MMM dd, yyyy" display form.
			String strDate = NorritiaUtils.getInstance().
					changeDateFormat(strDateSelected, "yyyy-MM-dd", "MMM dd, yyyy");
			TextView tvDate = (TextView)findViewById(R.id.date_selected_roster);
			tvDate.setText(strDate);

			try{
				JSONArray jsonRosterArray = new JSONArray(strRoster);
				populateListView(jsonRosterArray);
			}catch (JSONException e){
				e.printStackTrace();
				closeActivity(getString(R.string.sorry_try_later));
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private void closeActivity(String msg){
		NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this,msg);
	}

	/**
	 * Fills three parallel lists so index i of each describes the same task; an empty array leaves
	 * any earlier adapter in place.
	 */
	private void populateListView(JSONArray jsonRosterArray) throws Exception{
		if(jsonRosterArray.length() > 0){
			ArrayList<String> taskNames = new ArrayList<>();
			ArrayList<String> taskIds = new ArrayList<>();
			ArrayList<String> taskStatus = new ArrayList<>();
			for(int i=0; i<jsonRosterArray.length(); i++){
				JSONObject jsonTaskItem = jsonRosterArray.getJSONObject(i);
				taskNames.add(jsonTaskItem.getString("task_name"));
				taskIds.add(jsonTaskItem.getString("task_id"));
				taskStatus.add(jsonTaskItem.getString("status"));
			}

			ListView lvRosters = (ListView)findViewById(R.id.roster_listview);
			RostersListAdapter rostersListAdapter = new RostersListAdapter(
					RosterListActivity.this,RosterListActivity.this,taskIds,taskNames,taskStatus);
			lvRosters.setAdapter(rostersListAdapter);
		}
	}

	/**
	 * A non-empty array must hold at least eight entries: 0-3 visit fields, 4 site name, 5 contact
	 * name, 6 contact number, 7 address.
	 */
	private void launchViewRosterActivity(String[] strRosterDetails){
		if(strRosterDetails!=null && strRosterDetails.length>0) {
			Intent i = new Intent(this,ViewRosterActivity.class);
			i.putExtra("date_selected", strDateSelected);
			i.putExtra("current_date", strCurrentDate);
			i.putExtra("site_name", strRosterDetails[4]);
			i.putExtra("contact_number", strRosterDetails[6]);
			i.putExtra("contact_name", strRosterDetails[5]);
			i.putExtra("address", strRosterDetails[7]);
			//index 0 : visit_date , 1 : visit_time , 2 : status, 3: remarks
			i.putExtra("visit_date", strRosterDetails[0]);
			i.putExtra("visit_time", strRosterDetails[1]);
			i.putExtra("visit_status", strRosterDetails[2]);
			i.putExtra("visit_remarks", strRosterDetails[3]);
			i.putExtra("task_id", strRosterIdSelected);
			startActivity(i);


		}else {
			NorritiaUtils.getInstance().alertDialogForMessage(RosterListActivity.this,
					"Some problem occurred while fetching roster details!" +
							"\nPlease try later.");
		}
	}

	@Override
	public void handleResponse(Object response, String source) {

		// Only the "getRosterDetails" source is handled; a null response for it does nothing.
		if(source.equals("getRosterDetails")){
			if(response!=null) {
				String[] strRosterDetails = (String[]) response;
				launchViewRosterActivity(strRosterDetails);
			}
		}
	}

	@Override
	public void handleError(String error, String errorCode) {
		if(error.equals("some_error"))
			NorritiaUtils.getInstance().alertDialogForMessage(RosterListActivity.this,
					"Some problem occurred while fetching roster details!" +
							"\nPlease try later.");
		else if(error.equals("no_internet"))
			NorritiaUtils.getInstance().
					alertDialogForMessage(RosterListActivity.this,
							getString(R.string.incident_internet_error));

		// This check only runs when neither case above matched, so a failed "getRosterDetails"
		// shows a single message.
		else if(errorCode.equals("getRosterDetails"))
			NorritiaUtils.getInstance().alertDialogForMessage(RosterListActivity.this,
					"Some problem occurred while fetching roster details!" +
							"\nPlease try later.");
	}

	@Override
	public void onRosterSelected(String strRosterId, String status) {
		// Kept so the detail screen receives it as "task_id" once the details response arrives.
		strRosterIdSelected = strRosterId;
			dbManager.getRosterDetails(strRosterId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isRosterChanged){
			// Cleared first, so a later resume does not refetch unless the flag is set again.
			isRosterChanged = false;
			refreshRoster(strDateSelected);
		}
	}

	private void refreshRoster(final String date) {
		// Captured so the worker thread can check whether the activity is still alive before
		// dismissing the dialog.
		final Activity mActivity = this;
		if(NorritiaServerConnector.isNetworkConnected(RosterListActivity.this)) {
			final ProgressDialog pd = ProgressDialog.show(RosterListActivity.this,
					null, "Please wait!", true);
			// Runs on the UI thread when the worker dismisses the dialog; if the activity is
			// finishing or destroyed, the dialog is never dismissed and this never runs.
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try{
						// Holds the response of this refresh; it is null when the request
						// failed.
						if(jsonRosterResponse!=null &&
								jsonRosterResponse.getString("ERROR_CODE").equals("SUCCESS")){
							JSONArray jsonRosters = jsonRosterResponse.getJSONArray("data");
							// A successful response with an empty "data" array closes the screen
							// with a message.
							if(jsonRosters!=null && jsonRosters.length() > 0){
								populateListView(jsonRosters);
							}else{
								closeActivity("No roster found for selected date");
							}
						}else{
							closeActivity(getResources().getString(R.string.sorry_try_later));
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			// Network work runs off the UI thread.
			new Thread() {
				@Override
				public void run() {
					try {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("_action_code", "GET_ROSTER_TASKS");
						data.put("date", date);
						data.put("emp_id", dbManager.getProperty("emp_id_logedin"));
						// If postData throws, the field keeps whatever it held before, and the
						// dismiss listener reads that value.
						jsonRosterResponse = NorritiaServerConnector.postData(data, RosterListActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (pd != null && pd.isShowing()) {
							if (!mActivity.isDestroyed() && !mActivity.isFinishing())
								pd.dismiss();
						}
					}
				}
			}.start();
		}else{
			// Offline, only an alert is shown; the list stays unchanged and the flag is already
			// cleared.
			NorritiaUtils.getInstance().alertDialogForMessage(RosterListActivity.this,
					getResources().getString(R.string.no_internet_employee_checklist));
		}
	}
}
