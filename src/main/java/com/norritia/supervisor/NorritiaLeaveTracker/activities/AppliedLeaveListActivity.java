/*
 * Shows a site's applied leaves and opens one with the employee's leave balances. onCreate reads
 * site_id and site_name from the intent and asks the database manager for the site's leaves;
 * handleResponse passes rows tagged getAllListOfLeaves to populateListView, which turns each row
 * into a LeaveDetailsObject for the adapter. Picking an entry calls onLeaveSelected, which fetches
 * the whole site's balances on a background thread into the shared serverResponse field and reads
 * them once the progress dialog is dismissed. A missing site id, an empty result or a list-loading
 * error closes the screen through an alert.
 */
package com.norritia.supervisor.NorritiaLeaveTracker.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaLeaveTracker.DataObjects.LeaveDetailsObject;
import com.norritia.supervisor.NorritiaLeaveTracker.adapters.AppliedLeaveListAdapter;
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

public class AppliedLeaveListActivity extends AppCompatActivity implements NorritiaSynchListener, AppliedLeaveListAdapter.LeaveReportSelectedListener {
	private String strSiteId = "", strSiteName = "";
	private NorritiaDBManager dbManager = null;
	/**
	 * Written by the background thread in onLeaveSelected and read in the dialog's dismiss
	 * listener, which runs only after the thread's finally block dismisses the dialog.
	 */
	private JSONObject serverResponse = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applied_leave_list);
		//enable crash reporting
		new NorritiaCrashReporter(AppliedLeaveListActivity.this).registerCrashHandler();
		
		
		//set up toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
		((ImageView) findViewById(R.id.toolbar_without_name_logo)).setImageResource(R.drawable.logo_black_text);
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		//add welcome message
		NorritiaUtils.getInstance().addWelcomeMessage(AppliedLeaveListActivity.this);
		
		TextView schoolName = (TextView) findViewById(R.id.textView_schoolName);
		dbManager = new NorritiaDBManager(AppliedLeaveListActivity.this);
		
		// Without extras or without a non-empty site_id the screen is closed; site_name only sets
		// the heading and may be absent.
		if (getIntent().getExtras() != null) {
			strSiteId = getIntent().getExtras().getString("site_id");
			strSiteName = getIntent().getExtras().getString("site_name");
			if (strSiteName != null && strSiteName.length() > 0)
				schoolName.setText(strSiteName);
			// handleResponse reacts to the tag getAllListOfLeaves by calling populateListView with
			// the rows.
			if (strSiteId != null && strSiteId.length() > 0)
				dbManager.getAllListOfLeaves(strSiteId);
			else
				closeActivity(getString(R.string.sorry_try_later));
		}
		else closeActivity(getString(R.string.sorry_try_later));
	}

	/**
	 * Each row needs at least 14 columns: 0 emp id, 1 leave type, 2 from-date, 3 from-shift, 4
	 * to-date, 5 to-shift, 6 status, 7 applied on, 8 reason, 9 contact, 10 address, 11 name, 12
	 * designation, 13 approver.
	 */
	private void populateListView(String[][] dbResult) {
		if (dbResult!=null && dbResult.length>0){
			ListView listView = (ListView) findViewById(R.id.list_view_leave_reports);
			ArrayList<LeaveDetailsObject> listOfLeaves = new ArrayList<>();
			for (int i = 0; i < dbResult.length; i++) {
				String appliedOn = dbResult[i][2];
				String nTo = dbResult[i][4];
				String duration;
				// A to-date that is empty, "0000-00-00" or "-" means a single day; any other value
				// gives a range.
				if (nTo.length() >= 1 && !nTo.equals("0000-00-00") && !nTo.equals("-")) {
					String shift1 = "", shift2 = "";
					if (dbResult[i][3].length() > 0 && !dbResult[i][3].equals("-"))
						shift1 = " (" + dbResult[i][3] + ")";
					if (dbResult[i][5].length() > 0 && !dbResult[i][5].equals("-"))
						shift2 = " (" + dbResult[i][5] + ")";
					// For a range, dates go from yyyy-MM-dd to MMM dd, yyyy, and each shift is
					// appended in parentheses unless it is empty or "-", giving "From (shift1) -
					// To (shift2)".
					duration = NorritiaUtils.getInstance().changeDateFormat(appliedOn, "yyyy-MM-dd", "MMM dd, yyyy")
							+ shift1 +
							" - " + NorritiaUtils.getInstance().changeDateFormat(nTo, "yyyy-MM-dd", "MMM dd, yyyy") + shift2;
				} else {
					duration = NorritiaUtils.getInstance().changeDateFormat(appliedOn, "yyyy-MM-dd", "MMM dd, yyyy");
					if (dbResult[i][3].length() > 0 && !dbResult[i][3].equals("-"))
						duration += " (" + dbResult[i][3] + ")";
				}
				
				// Department is always "-" and location is the site name from the intent, not a
				// column.
				listOfLeaves.add(new LeaveDetailsObject(dbResult[i][11], dbResult[i][0], "-",
						dbResult[i][12], strSiteName, dbResult[i][1],
						duration, dbResult[i][6], dbResult[i][7], dbResult[i][8],
						dbResult[i][9], dbResult[i][10], dbResult[i][13]));
			}
			listView.setAdapter(new AppliedLeaveListAdapter(AppliedLeaveListActivity.this,
					AppliedLeaveListActivity.this, listOfLeaves));
		}else closeActivity("No leave report's found for this site");
	}
	
	private void closeActivity(String message) {
		NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(AppliedLeaveListActivity.this, message);
	}
	
	@Override
	public void onLeaveSelected(final LeaveDetailsObject leaveDetailsObject) {
		// Without a connection only an alert is shown and no request is sent.
		if (!NorritiaServerConnector.isNetworkConnected(AppliedLeaveListActivity.this)) {
			NorritiaUtils.getInstance().alertDialogForMessage(AppliedLeaveListActivity.this,
					getString(R.string.no_internet_employee_checklist));
			return;
		}
		final ProgressDialog progressDialog = ProgressDialog.show(AppliedLeaveListActivity.this,
				null, "Please wait!", true);
		// The result is handled here rather than in the thread, so it runs once the background
		// request has finished and dismissed the dialog.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					if (serverResponse != null && serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
						JSONArray availableLeaves = serverResponse.getJSONArray("data");
						String paidLeaves = "", paidUsedLeaves = "", sickLeaves = "", sickUsedLeaves = "";
						// The first entry whose emp_id matches the selected leave wins; if none
						// match, all four balances stay "" and the details screen still opens.
						for (int i=0; i<availableLeaves.length(); i++) {
							JSONObject oneEmployee = availableLeaves.getJSONObject(i);
							if (getStringFromJSONObject(oneEmployee, "emp_id").equals(leaveDetailsObject.getEmpId())) {
								paidLeaves = getStringFromJSONObject(oneEmployee, "tot_paid");
								paidUsedLeaves = getStringFromJSONObject(oneEmployee, "paid_used");
								sickLeaves = getStringFromJSONObject(oneEmployee, "tot_sick");
								sickUsedLeaves = getStringFromJSONObject(oneEmployee, "sick_used");
								break;
							}
						}
						Intent intent = new Intent(AppliedLeaveListActivity.this, ViewLeaveReportActivity.class);
						intent.putExtra("object", leaveDetailsObject);
						intent.putExtra("available_privilege", paidLeaves);
						intent.putExtra("available_sick", sickLeaves);
						intent.putExtra("availed_privilege", paidUsedLeaves);
						intent.putExtra("availed_sick", sickUsedLeaves);
						startActivity(intent);
					} else {
						NorritiaUtils.getInstance().alertDialogForMessage(AppliedLeaveListActivity.this,
								getString(R.string.some_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					NorritiaUtils.getInstance().alertDialogForMessage(AppliedLeaveListActivity.this,
							getString(R.string.some_error));
				}
			}
		});
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, String> param = new HashMap<>();
					param.put("site_seq", strSiteId);
					param.put("_action_code", "GET_EMP_LEAVE_STATUS");
					// Clearing first means a failed post leaves null, so the dismiss listener
					// shows an error instead of reusing the previous selection's response.
					serverResponse = null;
					serverResponse = NorritiaServerConnector.postData(param, AppliedLeaveListActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// If the activity is finishing or destroyed the dialog is not dismissed, so
					// the listener never runs and no screen is opened.
					if (progressDialog != null && progressDialog.isShowing() &&
							!AppliedLeaveListActivity.this.isDestroyed() &&
							!AppliedLeaveListActivity.this.isFinishing())
						progressDialog.dismiss();
				}
			}
		}.start();
	}
	
	/**
	 * Returns "-" both when the field is absent and when reading it throws JSONException.
	 */
	private String getStringFromJSONObject(JSONObject jsonObject, String fieldName) {
		if (jsonObject.has(fieldName))
			try {
				return jsonObject.getString(fieldName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return "-";
	}
	
	@Override
	public void handleResponse(Object resultObj, String tag) {
		if (tag.equals("getAllListOfLeaves"))
			populateListView((String[][]) resultObj);
	}
	
	@Override
	public void handleError(String errorCode, String tag) {
		// One dialog per error, and each closes the screen; NO_DATA_FOUND gets its own message.
		if (errorCode.equals("some_error"))
			closeActivity(getString(R.string.some_error));
		else if (errorCode.equals("no_internet"))
			closeActivity(getString(R.string.no_internet_employee_checklist));
		else if (tag.equals("getAllListOfLeaves")) {
			// Errors with any other tag, apart from the two codes above, produce no dialog.
			if (errorCode.equals("NO_DATA_FOUND"))
				closeActivity("No leave found found for this site");
			else
				closeActivity(getString(R.string.some_error));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow behaves like the back button; the item is still passed on to super.
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}
}
