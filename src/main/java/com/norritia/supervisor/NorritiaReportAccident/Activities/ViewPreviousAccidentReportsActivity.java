/*
 * Lists the accident reports cached in the shared AppCommon singleton for one school, whose name
 * and seq arrive as intent extras. onCreate sets up the toolbar and list, attaches a
 * ViewReportsListAdapter only when reports are already cached, and then loads accident causes on a
 * background thread. Each request runs on its own thread, stores its JSON in a field and dismisses
 * a ProgressDialog. The dialog's dismiss listener then reads that field on the main thread, so the
 * dismiss is the handoff between the two threads. onResume reloads the reports from the server
 * once each time the static refresh flag is true.
 */
package com.norritia.supervisor.NorritiaReportAccident.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaReportAccident.Adapters.ViewReportsListAdapter;
import com.norritia.supervisor.NorritiaReportAccident.DataObjects.PreviousReportsDetailsObject;
import com.norritia.supervisor.NorritiaReportAccident.Utils.AppCommon;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPreviousAccidentReportsActivity extends AppCompatActivity implements NorritiaSynchListener {

	/**
	 * Static, so it outlives any one instance of this screen; onResume reads it and clears it, so
	 * setting it once triggers one refresh.
	 */
	public static boolean bIsRefreshReportRequired = false;

	private String school_name = null;
	private String school_seq = null;
	/**
	 * Written by the refresh worker thread and read by the refresh dialog's dismiss listener; it
	 * stays null until a request returns.
	 */
	public JSONObject jsonResponse = null;

	private Typeface typeface_bold, typeface_normal;
	private ViewReportsListAdapter adapter = null;
	/**
	 * Same handoff as jsonResponse, but for the accident cause request.
	 */
	private JSONObject jsonResponseAccidentCause = null;
	/**
	 * Both dialogs are kept in fields so onDestroy can release them; a field stays null if its
	 * dialog was never shown.
	 */
	private ProgressDialog accidentCauseDialog = null;
	private ProgressDialog refreshDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_previous_accident_reports);
		new NorritiaCrashReporter(ViewPreviousAccidentReportsActivity.this).registerCrashHandler();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
		ImageView logo = (ImageView) findViewById(R.id.toolbar_without_name_logo);
		logo.setImageResource(R.drawable.logo_black_text);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		NorritiaUtils.getInstance().addWelcomeMessage(ViewPreviousAccidentReportsActivity.this);
		
		typeface_bold = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
		typeface_normal = Typeface.createFromAsset(getAssets(), "fonts/TimesTenLTStd-Roman.otf");

		final Bundle bundle = this.getIntent().getExtras();

		TextView textView_heading = (TextView) findViewById(R.id.textView_heading_report_accident);
		TextView textView_school_name = (TextView) findViewById(R.id.textView_schoolName_report_accident);
		textView_heading.setTypeface(typeface_bold);
		textView_school_name.setTypeface(typeface_bold);

		// The name and seq fields are set only when a bundle arrives with a non-empty name;
		// otherwise both stay null.
		if(bundle != null && !bundle.getString("school_name").equals("")){
			textView_school_name.setText(bundle.getString("school_name"));
			this.school_name = bundle.getString("school_name");
			this.school_seq = bundle.getString("school_seq");
		}
		final ListView listView_previousReports = (ListView) findViewById(R.id.listview_view_accident_reports);

		Button button_add = (Button) findViewById(R.id.button_addNew);

		button_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(ViewPreviousAccidentReportsActivity.this, VehicleListReportAccidentsActivity.class);
				// Forwards the raw extra rather than the school_name field, while the seq comes
				// from the field.
				intent.putExtra("school_name", bundle != null ? bundle.getString("school_name") : null);
				intent.putExtra("school_seq", school_seq);
				startActivity(intent);

			}
		});

		// The adapter reads its rows from AppCommon itself, so it is created only when cached
		// reports exist; otherwise refreshReports creates it after a successful reload.
		if(AppCommon.getTheInstance(ViewPreviousAccidentReportsActivity.this).getReportsDetailsList().size() > 0) {
			adapter = new ViewReportsListAdapter(this, school_name, school_seq);
			listView_previousReports.setAdapter(adapter);
		}else{
			NorritiaUtils.getInstance().alertDialogForMessage(ViewPreviousAccidentReportsActivity.this, "No previous accident report's found!");
		}

		// Causes are fetched on every create, whether or not reports were cached.
		getAccidentCause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(bIsRefreshReportRequired){
			// The flag is cleared before the request starts, so a failed or offline refresh is not
			// retried on the next resume.
			bIsRefreshReportRequired = false;
			refreshReports(school_seq, school_name);
		}
	}

	private void getAccidentCause(){
		// The dialog is shown before the thread starts, so the worker's finally block always has a
		// dialog to dismiss.
		final ProgressDialog mProgressDialog = ProgressDialog.show(this, null, "Please wait!", true);
		accidentCauseDialog = mProgressDialog;
		// Runs on the main thread once the worker dismisses the dialog; this is where the worker's
		// response is read.
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				try {
					// A response without ERROR_CODE throws JSONException, which the catch below
					// only logs, with no alert.
					if (jsonResponseAccidentCause != null && jsonResponseAccidentCause.getString("ERROR_CODE").equals("SUCCESS")) {
						ArrayList<String> accidentCauseList = new ArrayList<String>();

						JSONArray array = jsonResponseAccidentCause.getJSONArray("data");
						for(int iterator = 0; iterator < array.length(); iterator++){
							// Each cause is trimmed, so an entry " Brake failure " is stored as
							// "Brake failure".
							accidentCauseList.add(array.getString(iterator).trim());

						}
						AppCommon.getTheInstance(ViewPreviousAccidentReportsActivity.this).setAccidentCauseList(accidentCauseList);
					}else{
						NorritiaUtils.getInstance().alertDialogForMessage(ViewPreviousAccidentReportsActivity.this, getString(R.string.some_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Thread thread = new Thread()
		{
			@Override
			public void run() {
				try {
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("_action_code", "GET_ACCIDENT_CAUSES");

					// If postData throws, the field keeps its previous value, which is null on the
					// first call and so makes the listener show the error alert.
					jsonResponseAccidentCause = NorritiaServerConnector.postData(parameters, ViewPreviousAccidentReportsActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					// The dialog is dismissed only while the activity is alive; if the check
					// fails, the listener never runs and the response is dropped.
					if(mProgressDialog != null && mProgressDialog.isShowing() && !isDestroyed() && !isFinishing()){
						mProgressDialog.dismiss();
					}
				}
			}
		};

		thread.start();
	}

	/**
	 * The site argument is sent as site_seq; when the device is offline, only an alert is shown.
	 */
	private void refreshReports(final String site, final String school_name){
		if(NorritiaServerConnector.isNetworkConnected(ViewPreviousAccidentReportsActivity.this)) {
			final ProgressDialog progressDialog = ProgressDialog.show(ViewPreviousAccidentReportsActivity.this, null, "Please wait!", true);
			refreshDialog = progressDialog;
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					try {
						// A null response, or any ERROR_CODE other than SUCCESS, leaves the cached
						// reports untouched.
						if (jsonResponse != null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")) {
							JSONArray jsonArray = jsonResponse.getJSONArray("data");
							ArrayList<PreviousReportsDetailsObject> arrayList = new ArrayList<PreviousReportsDetailsObject>();
							PreviousReportsDetailsObject previousReportsDetailsObject;

							for (int iterator = 0; iterator < jsonArray.length(); iterator++) {
								JSONObject jsonObject = jsonArray.getJSONObject(iterator);

								// Every key is read with getString, so one missing field throws
								// JSONException and leaves the old list in place with an alert.
								previousReportsDetailsObject = new PreviousReportsDetailsObject(jsonObject.getString("registration_number"), jsonObject.getString("vehicle_seq"), jsonObject.getString("driver_name"), jsonObject.getString("driver_id"), jsonObject.getString("accident_time"), jsonObject.getString("reporting_time"), jsonObject.getString("reported_by_id"), jsonObject.getString("reported_by_name"), jsonObject.getString("location"), jsonObject.getString("responsible_party"), jsonObject.getString("remarks"), jsonObject.getString("accident_seq"), jsonObject.getString("third_party_name"), jsonObject.getString("cause"), jsonObject.getString("acci_rep_to"), jsonObject.getString("emergency_team"), jsonObject.getString("any_injury"), jsonObject.getString("injury_serious"), jsonObject.getString("taken_hospital"), jsonObject.getString("hospital_name"), jsonObject.getString("settlement_by_parties"));
								arrayList.add(previousReportsDetailsObject);
							}
							// Replaces the shared list as a whole; the adapter reads AppCommon, so
							// notifyDataSetChanged is enough to show the new rows.
							AppCommon.getTheInstance(ViewPreviousAccidentReportsActivity.this).setReportsDetailsList(arrayList);
							// The list had no adapter yet when the screen opened without reports
							if (adapter == null) {
								adapter = new ViewReportsListAdapter(ViewPreviousAccidentReportsActivity.this, ViewPreviousAccidentReportsActivity.this.school_name, school_seq);
								((ListView) findViewById(R.id.listview_view_accident_reports)).setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							NorritiaUtils.getInstance().alertDialogForMessage(ViewPreviousAccidentReportsActivity.this, "Unable to refresh reports");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						NorritiaUtils.getInstance().alertDialogForMessage(ViewPreviousAccidentReportsActivity.this, "Unable to refresh reports");
					}
				}
			});

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						HashMap<String, String> parameters = new HashMap<String, String>();
						parameters.put("site_seq", site);
						parameters.put("_action_code", "GET_ACCIDENTS");

						// The response is picked up by the dismiss listener above once the finally
						// block dismisses the dialog.
						jsonResponse = NorritiaServerConnector.postData(parameters, ViewPreviousAccidentReportsActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Same liveness check as in getAccidentCause; skipping the dismiss also
						// skips the list update.
						if (progressDialog != null && progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
							progressDialog.dismiss();
						}
					}
				}
			};

			thread.start();
		}else{
			NorritiaUtils.getInstance().alertDialogForMessage(ViewPreviousAccidentReportsActivity.this, getResources().getString(R.string.no_internet_employee_checklist));
		}
	}

	@Override
	protected void onDestroy() {
		// Both releases run whether or not their dialogs were ever shown, so null fields reach
		// releaseDialog.
		NorritiaUtils.getInstance().releaseDialog(accidentCauseDialog);
		NorritiaUtils.getInstance().releaseDialog(refreshDialog);
		// Clears the shared AppCommon state (reports, photo lists, vehicle and site arrays; the
		// cause list is kept) only when the screen finishes, not when it is recreated.
		if (isFinishing()) {
			AppCommon.getTheInstance(this).resetAll();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow acts as a back press, and the return value still comes from the
		// superclass.
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Left empty: this screen receives its results through fields and dialog dismissal instead.
	 */
	@Override
	public void handleResponse(Object _obj, String str) {

	}

	@Override
	public void handleError(String error_code, String error_msg) {
		// Only the "some_error" code gets an alert; any other error code is ignored.
		if (error_code.equals("some_error")) {
			NorritiaUtils.getInstance().alertDialogForMessage(ViewPreviousAccidentReportsActivity.this, getString(R.string.some_error));
		}
	}
}
