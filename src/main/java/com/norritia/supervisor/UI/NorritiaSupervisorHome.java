/*
 * Home screen activity for a supervisor: it hides every feature tile the launch extras do not
 * grant, and each tap runs a short chain of server calls and local database queries before it
 * opens that feature's activity. Network calls share one pattern: a ProgressDialog is shown, a
 * worker thread posts to NorritiaServerConnector and stores the JSON in a field, then dismisses
 * the dialog, and the dismiss listener reads that field on the main thread and picks the next
 * step. Results named after the NorritiaDBManager queries it starts, such as getDataForSchools,
 * come back through handleResponse and handleError. Replies arrive later, so the tapped tile is
 * kept in clickId, the chosen school in selectedSchoolId and selectedSchoolName, and several flows
 * reuse the same response fields.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaAddDocument.EmployeeListAddDocActivity;
import com.norritia.supervisor.NorritiaEmployeeRoster.CalendarDateSelectedListener;
import com.norritia.supervisor.NorritiaEmployeeRoster.DateObject;
import com.norritia.supervisor.NorritiaEmployeeRoster.RosterCalendar;
import com.norritia.supervisor.NorritiaEmployeeRoster.RosterListActivity;
import com.norritia.supervisor.NorritiaLeaveTracker.activities.EmployeeListActivity;
import com.norritia.supervisor.NorritiaReportAccident.Activities.VehicleListReportAccidentsActivity;
import com.norritia.supervisor.NorritiaReportAccident.Activities.ViewPreviousAccidentReportsActivity;
import com.norritia.supervisor.NorritiaReportAccident.DataObjects.PreviousReportsDetailsObject;
import com.norritia.supervisor.NorritiaReportAccident.Utils.AppCommon;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.storeAttendance.StoreAttendanceActivity;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home Page of the supervisor functionality
 */
public class NorritiaSupervisorHome extends AppCompatActivity implements View.OnClickListener,DialogInterface.OnDismissListener,NorritiaSynchListener  {
	/**
	 * Local store used for properties such as the logged-in employee id and as the source of the
	 * asynchronous school and employee queries; onResume rebuilds it when it is null and finish
	 * replaces it before clearing properties.
	 */
	private NorritiaDBManager db;
	/**list of school names which are assigned to this user*/
	private ArrayList<String> schoolListName=null;
	/**list of school ids which are assigned to this user*/
	private ArrayList<String> schoolListId=new ArrayList<String>();
	/**list id of the selected school*/
	private String selectedSchoolId="";
	/**
	 * Name that goes with selectedSchoolId. Both are set by a school picker or by handleClick,
	 * read later by getReportIncidentData, getTodaysDate and onDismiss, and reset to empty strings
	 * after an attendance or checklist screen has been opened.
	 */
	private String selectedSchoolName="";
	/**progress dialog comman to the whole class*/
	private ProgressDialog progressDialog=null;
	/**json response*/
	private JSONObject serverResponse=null;
	/**all school details fetched from db*/
	private String[][] schoolDetailsResp=null;
	/**
	 * View id of the last tapped tile, written at the start of onClick and read after the
	 * asynchronous work by handleClick and performClickAction. It stays -1 until the first tap,
	 * and both switches then match no case.
	 */
	private int clickId=-1;
	/**
	 * Logged-in employee id, read once in onCreate and sent as emp_id by the site, incident and
	 * school queries. Other calls read the property again from db at the time they run.
	 */
	private String mEmployee_id;
	/**
	 * Static, so it outlives this activity instance. onCreate fills it from the launching intent
	 * only while it is null, and later launches keep the first granted feature set for the whole
	 * process.
	 */
	public static Bundle accessBundle=null;
	/**
	 * Keys looked up in accessBundle. A tile stays visible only when its key maps to the string
	 * GRANT.
	 */
	private static final String LEAVE_TRACKER_ACTION= "leave_tracker_action";
	private static final String FUEL_ACTION= "fuel_action";
	private static final String ATTENDANCE_ACTION= "attendance_action";
	private static final String CHECKLIST_ACTION= "checklist_action";
	private static final String EMP_CHECKLIST_ACTION= "emp_checklist_action";
	private static final String INCIDENT_REPORT_ACTION= "incident_report_action";
	private static final String VEH_SIGN_OFF_ACTION= "veh_sign_off_action";
	private static final String DRIVER_REG_ACTION= "driver_reg_action";
	private static final String ACCIDENT_REPORT_ACTION= "accident_report_action";
	private static final String ADD_DOCUMENT_ACTION= "add_document_action";
	private static final String EMP_ROSTER_ACTION= "emp_roster_action";
	private static final String STORE_ATTENDANCE= "store_attendance_action";
	/**
	 * Keys for NorritiaDBManager properties. EMP_ID_LOGEDIN holds the logged-in employee id, and
	 * CHECKLIST_LAST_VEHICLE_ID is written with column 0 of the chosen school row before the
	 * vehicle checklist opens.
	 */
	private static final String EMPLOYEE_DESIGNATION="emp_designation";
	private static final String EMP_ID_LOGEDIN = "emp_id_logedin";
	private static final String CHECKLIST_LAST_VEHICLE_ID="checklist_last_vehicle_id";
	/**this boolean holds time validity for attendance module*/
	private boolean bIsTimeValidForAttendance=false;
	/**json response for the dates for roster*/
	private JSONObject jsonDateRangeResponse=null;
	/**calendar listener*/
	private CalendarDateSelectedListener listener=new CalendarDateSelectedListener(){

		// Runs when a day is picked in the RosterCalendar. The calendar dialog is closed first,
		// then the pieces are joined in year-month-day order, so year Y, mth M and date D give the
		// string "Y-M-D" for the roster request. strCurrentDate is passed along unchanged.
		@Override
		public void onDateSelectedListener(String date, String mth, String year,String strCurrentDate) {
			RosterCalendar.getTheInstance().dismissCalendarDialog();
			getRosterForDay(year+"-"+mth+"-"+date,strCurrentDate);
		}

	};
	/**json response for the roster for particular date*/
	private JSONObject jsonRosterResponse=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The crash handler is registered right after the layout is set, so failures in the rest
		// of setup are reported as well.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norritia_supervisor_home);
		NorritiaCrashReporter cr = new NorritiaCrashReporter(this);
		cr.registerCrashHandler();
		Toolbar mToolbar=(Toolbar)findViewById(R.id.toolbar_without_name);
		mToolbar.setTitle("");
		ImageView mImg=(ImageView)findViewById(R.id.toolbar_without_name_logo);
		mImg.setImageResource(R.drawable.logo_black_text);
		setSupportActionBar(mToolbar);
		// The toolbar must be installed as the action bar before the welcome message is added to
		// the screen.
		NorritiaUtils.getInstance().addWelcomeMessage(NorritiaSupervisorHome.this);
		db=new NorritiaDBManager(this);
		LinearLayout fuelLayout=(LinearLayout)findViewById(R.id.layoutForFuel);
		LinearLayout attendanceLayout=(LinearLayout)findViewById(R.id.layoutForAttendance);
		LinearLayout checklistLayout=(LinearLayout)findViewById(R.id.layoutForChecklist);
		LinearLayout employeeChecklistLayout=(LinearLayout)findViewById(R.id.layoutForDriverChecklist);
		LinearLayout incidentReportLayout=(LinearLayout)findViewById(R.id.layoutForIncidentReport);
		LinearLayout signOffLayout=(LinearLayout)findViewById(R.id.linearLayout_vehSignOff);
		LinearLayout driverRegLayout=(LinearLayout)findViewById(R.id.linearLayout_driverRegistration);
		LinearLayout reportAccidentLayout=(LinearLayout)findViewById(R.id.layoutForAccidentReport);
		LinearLayout addDoclayout=(LinearLayout)findViewById(R.id.linearLayout_addEmpDocs);
		LinearLayout empRosterLayout=(LinearLayout)findViewById(R.id.layoutForEmployeeRoster);
		LinearLayout lvtTrackerLayout=(LinearLayout)findViewById(R.id.layoutForLeaveTracker);
		// This tile gets its click listener before the permission checks; every other tile gets
		// one after them, whether or not it was hidden.
		lvtTrackerLayout.setOnClickListener(this);
		LinearLayout storeAttendance=(LinearLayout)findViewById(R.id.layoutForStoreAttendance);
		mEmployee_id = db.getProperty(EMP_ID_LOGEDIN);
		// Only the first launch fills the static bundle. A null bundle skips every check below and
		// leaves all tiles visible.
		if(accessBundle==null){
			accessBundle=getIntent().getExtras();
		}
		// All checks share one try block, so the first exception, such as a missing key whose null
		// value is compared, stops the remaining checks and those later tiles stay visible.
		try {
			if(accessBundle!=null&&!accessBundle.getString(LEAVE_TRACKER_ACTION).equals("GRANT")){
				lvtTrackerLayout.setVisibility(View.GONE);
			}
			if(accessBundle!=null&&!accessBundle.getString(FUEL_ACTION).equals("GRANT")){
				fuelLayout.setVisibility(View.GONE);
			}
			if(accessBundle!=null&&!accessBundle.getString(ATTENDANCE_ACTION).equals("GRANT")){
				attendanceLayout.setVisibility(View.GONE);
			}
			if(accessBundle!=null&&!accessBundle.getString(CHECKLIST_ACTION).equals("GRANT")){
				checklistLayout.setVisibility(View.GONE);
			}
			if(accessBundle!=null&&!accessBundle.getString(EMP_CHECKLIST_ACTION).equals("GRANT")){
				employeeChecklistLayout.setVisibility(View.GONE);
			}
			if(accessBundle!=null&&!accessBundle.getString(INCIDENT_REPORT_ACTION).equals("GRANT")){
				incidentReportLayout.setVisibility(View.GONE);
			}
			if(accessBundle!=null&&!accessBundle.getString(VEH_SIGN_OFF_ACTION).equals("GRANT")){
				signOffLayout.setVisibility(View.GONE);
			}
			if(accessBundle!=null&&!accessBundle.getString(DRIVER_REG_ACTION).equals("GRANT")){
				driverRegLayout.setVisibility(View.GONE);
			}
			if(accessBundle!=null&&!accessBundle.getString(ACCIDENT_REPORT_ACTION).equals("GRANT")){
				reportAccidentLayout.setVisibility(View.GONE);
			}
			if(accessBundle!=null&&!accessBundle.getString(ADD_DOCUMENT_ACTION).equals("GRANT")){
				addDoclayout.setVisibility(View.GONE);
			}
			if(accessBundle!=null&&!accessBundle.getString(EMP_ROSTER_ACTION).equals("GRANT")){
				empRosterLayout.setVisibility(View.GONE);
			}
			if(accessBundle!=null&&!accessBundle.getString(STORE_ATTENDANCE).equals("GRANT")){
				storeAttendance.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		fuelLayout.setOnClickListener(this);
		attendanceLayout.setOnClickListener(this);
		checklistLayout.setOnClickListener(this);
		employeeChecklistLayout.setOnClickListener(this);
		incidentReportLayout.setOnClickListener(this);
		signOffLayout.setOnClickListener(this);
		driverRegLayout.setOnClickListener(this);
		reportAccidentLayout.setOnClickListener(this);
		addDoclayout.setOnClickListener(this);
		empRosterLayout.setOnClickListener(this);
		storeAttendance.setOnClickListener(this);
		TextView changePwd=(TextView)findViewById(R.id.id_change_password);
		changePwd.setOnClickListener(this);
		// A single Typeface is loaded from assets and applied to every label, so the font file is
		// read once per onCreate.
		Typeface typeFaceOtf = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
		changePwd.setTypeface(typeFaceOtf);
		TextView websiteTv=(TextView)findViewById(R.id.loginWebsiteTextView);
		websiteTv.setTypeface(typeFaceOtf);

		TextView fuelTv=(TextView)findViewById(R.id.textView_fuel);
		TextView attendanceTv=(TextView)findViewById(R.id.textView_attend);
		TextView employeeChecklistTv=(TextView)findViewById(R.id.textView_empcheck);
		TextView vehChecklistTv=(TextView)findViewById(R.id.textView_vehcheck);
		TextView incidentReport=(TextView)findViewById(R.id.textView_reportinci);
		TextView signOffTv=(TextView)findViewById(R.id.textView_vehsignoff);
		TextView driverRegTv=(TextView)findViewById(R.id.driver_registration);
		TextView reportAccTv=(TextView)findViewById(R.id.textView_reportAccident);
		TextView addDocTv=(TextView)findViewById(R.id.textView_add_emp_docs);
		TextView empRosterTv=(TextView)findViewById(R.id.textView_employee_roster);

		fuelTv.setTypeface(typeFaceOtf);
		attendanceTv.setTypeface(typeFaceOtf);
		employeeChecklistTv.setTypeface(typeFaceOtf);
		vehChecklistTv.setTypeface(typeFaceOtf);
		incidentReport.setTypeface(typeFaceOtf);
		signOffTv.setTypeface(typeFaceOtf);
		driverRegTv.setTypeface(typeFaceOtf);
		reportAccTv.setTypeface(typeFaceOtf);
		addDocTv.setTypeface(typeFaceOtf);
		empRosterTv.setTypeface(typeFaceOtf);
	}

	@Override
	public void onClick(View v) {
		// Stored before the switch because handleClick and performClickAction run after a server
		// or database reply and need to know which tile started the flow.
		clickId=v.getId();
		switch (v.getId()) {
		// Fuel and incident report ask the database for the user's schools; handleResponse stores
		// the reply in schoolDetailsResp and handleClick decides what opens.
		case R.id.layoutForFuel:
			db.getDataForSchools(db.getProperty(EMP_ID_LOGEDIN));
			break;
		case R.id.layoutForAttendance:
			// Attendance, both checklists and vehicle sign-off first refresh the cached metadata.
			// performClickAction then continues the flow once all downloads have finished.
			getMetaData("attendance");
			break;
		case R.id.layoutForDriverChecklist:
			getMetaData("driver_checklist");
			break;
		case R.id.id_change_password:
			startActivity(new Intent(NorritiaSupervisorHome.this,NorritiaSupervisorChangePwd.class));
			break;
		case R.id.layoutForChecklist:
			getMetaData("vehicle_checklist");
			break;
		case R.id.layoutForIncidentReport:
			db.getDataForSchools(mEmployee_id);
			break;
		case R.id.linearLayout_vehSignOff:
			getMetaData("vehicle_sign_off");
			break;
		case R.id.linearLayout_driverRegistration:
			startActivity(new Intent(NorritiaSupervisorHome.this,NorritiaSupervisorSearchDriver.class));
			break;
		case R.id.layoutForAccidentReport:
			// Accident report, add document and leave tracker first fetch the assigned sites from
			// the server; the string passed in selects the branch inside getSchoolSitesAssigned.
			getSchoolSitesAssigned("report_accident");
			break;
		case R.id.linearLayout_addEmpDocs:
			getSchoolSitesAssigned("add_document");
			break;
		case R.id.layoutForEmployeeRoster:
			// Roster and store attendance start by reading the server clock, so dates and the
			// attendance cut-off follow server time, not the device clock.
			getServer_ts("roster","");
			break;
		case R.id.layoutForLeaveTracker:
			getSchoolSitesAssigned("leave_tracker");
			break;
		case R.id.layoutForStoreAttendance:
			getServer_ts("attendance_store", "STORE");
			break;

		default:
			break;
		}
	}
	/**
	 * Loads the roster dates of one month and shows them in the RosterCalendar. currentDate is
	 * expected in yyyy-MM-dd form, because the month sent to the server is everything before its
	 * last hyphen, so yyyy-MM-dd becomes yyyy-MM.
	 */
	private void getDatesForRosterCalendar(final String currentDate){
		if (NorritiaServerConnector.isNetworkConnected(this)) {
			final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Please wait!",true);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try{
						// Runs on the main thread after the worker dismisses the dialog. A null
						// response or any code other than SUCCESS shows sorry_try_later instead of
						// a calendar.
						if(jsonDateRangeResponse!=null&&jsonDateRangeResponse.getString("ERROR_CODE").equals("SUCCESS")){
							final JSONArray serverArray=jsonDateRangeResponse.getJSONArray("data");
							if(serverArray!=null&&serverArray.length()>0){
								ArrayList<DateObject> dates=new ArrayList<>();
								for(int i=0;i<serverArray.length();i++){
									// Only the trimmed date of each entry is kept; the second
									// DateObject argument is always an empty string here.
									dates.add(new DateObject(serverArray.getJSONObject(i).getString("date").trim(),""));
								}
								if(dates.size()>0){
									RosterCalendar.getTheInstance().showCalendar(NorritiaSupervisorHome.this,listener, dates,currentDate,db.getProperty(EMP_ID_LOGEDIN));
								}
							}else{
								// An empty data array still opens the calendar, just with no
								// marked dates, so the supervisor can browse and pick a day.
								RosterCalendar.getTheInstance().showCalendar(NorritiaSupervisorHome.this,listener, new ArrayList<DateObject>(),currentDate,db.getProperty(EMP_ID_LOGEDIN));
							}
						}else{
							NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.sorry_try_later));
						}

					}catch(Exception ex){
						ex.printStackTrace();
						NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.sorry_try_later));
					}
				}
			});
			new Thread() {
				public void run() {
					try {
						String month=currentDate.substring(0, currentDate.lastIndexOf("-"));
						final HashMap<String, String> inputs = new HashMap<String, String>();
						inputs.put("_action_code", "GET_ROSTER_DATES");
						inputs.put("month", month);
						inputs.put("emp_id",db.getProperty(EMP_ID_LOGEDIN));
						// Written on the worker thread and read by the dismiss listener above. The
						// listener only runs after dismiss in the finally block, so it sees this
						// value.
						jsonDateRangeResponse = NorritiaServerConnector.postData(inputs,NorritiaSupervisorHome.this);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Dismiss is skipped once the activity is destroyed or finishing, so the
						// listener never touches a dead activity; in that case the result is
						// simply dropped.
						if (progressDialog != null && progressDialog.isShowing()&&!NorritiaSupervisorHome.this.isDestroyed()&&!NorritiaSupervisorHome.this.isFinishing()) {
							progressDialog.dismiss();
						}
					}
				}
			}.start();
		} else {
			NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_internet_employee_checklist));
		}
	}
	/**
	 * Fetches the roster tasks of one date and opens RosterListActivity with the raw JSON array as
	 * a string, plus the chosen date and the server's current date. An empty array shows a message
	 * and opens nothing.
	 */
	private void getRosterForDay(final String date,final String strCurrentDate ){
		if (NorritiaServerConnector.isNetworkConnected(this)) {
			final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Please wait!",true);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try{
						if(jsonRosterResponse!=null&&jsonRosterResponse.getString("ERROR_CODE").equals("SUCCESS")){
							final JSONArray serverArray=jsonRosterResponse.getJSONArray("data");
							if(serverArray!=null&&serverArray.length()>0){
								Intent rosterIntent=new Intent(NorritiaSupervisorHome.this,RosterListActivity.class);
								rosterIntent.putExtra("roster_json",serverArray.toString());
								rosterIntent.putExtra("date",date);
								rosterIntent.putExtra("current_date",strCurrentDate);
								startActivity(rosterIntent);
							}else{
								NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,"No roster found for this date");
							}
						}else{
							NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.sorry_try_later));
						}

					}catch(Exception ex){
						// Parsing errors are printed and, like the calendar loader, end with
						// sorry_try_later.
						ex.printStackTrace();
						NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.sorry_try_later));
					}
				}
			});
			new Thread() {
				public void run() {
					try {
						final HashMap<String, String> inputs = new HashMap<String, String>();
						inputs.put("_action_code", "GET_ROSTER_TASKS");
						inputs.put("date", date);
						inputs.put("emp_id",db.getProperty(EMP_ID_LOGEDIN));
						jsonRosterResponse = NorritiaServerConnector.postData(inputs,NorritiaSupervisorHome.this);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (progressDialog != null && progressDialog.isShowing()&&!NorritiaSupervisorHome.this.isDestroyed()&&!NorritiaSupervisorHome.this.isFinishing()) {
							progressDialog.dismiss();
						}
					}
				}
			}.start();
		} else {
			NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_internet_employee_checklist));
		}

	}
	/**
	 * Replies of the two requests in getReportIncidentData: the incidents of the selected site and
	 * the incident types. Both must be filled before the dismiss listener reads them.
	 */
	private JSONObject serverIncidentResponse;
	private JSONObject serverCategoryResponse;

	/**
	 * Needs selectedSchoolId and selectedSchoolName set before it is called, since the worker
	 * thread and the listener both read the fields. The screen opens only when both the incident
	 * list and the type list report SUCCESS.
	 */
	private void getReportIncidentData(){
		if (NorritiaServerConnector.isNetworkConnected(this)) {
			final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Please wait",true);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try{
						// If either reply is null, the call throws and the catch below shows
						// sorry_try_later, so nothing opens.
						String errorCodeInc=serverIncidentResponse.getString("ERROR_CODE");
						String errorCodeCat=serverCategoryResponse.getString("ERROR_CODE");
						if(errorCodeInc.equals("SUCCESS")&&errorCodeCat.equals("SUCCESS")){
							JSONArray array=serverIncidentResponse.getJSONArray("data");
							JSONArray catArray=serverCategoryResponse.getJSONArray("data");
							Intent intent=new Intent(NorritiaSupervisorHome.this,NorritiaSupervisorReportIncident.class);
							intent.putExtra(getResources().getString(R.string.home_page_emp_checklist_school_seq), selectedSchoolId);
							intent.putExtra(getResources().getString(R.string.home_page_emp_checklist_school_name), selectedSchoolName);
							intent.putExtra(getResources().getString(R.string.pass_json_array), array.toString());
							intent.putExtra(getResources().getString(R.string.pass_category_json_array),catArray.toString());
							startActivity(intent);
						}else{
							NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.sorry_try_later));
						}

					}catch(Exception ex){
						ex.printStackTrace();
						NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.sorry_try_later));
					}
				}
			});
			new Thread() {
				public void run() {
					try {
						final HashMap<String, String> inputs = new HashMap<String, String>();
						inputs.put("_action_code", "GET_ALL_INCIDENTS");
						inputs.put("emp_id", mEmployee_id);
						inputs.put("site_seq", selectedSchoolId);
						serverIncidentResponse = NorritiaServerConnector.postData(inputs,NorritiaSupervisorHome.this);
						
						// The type request runs only after the incident request returns and on the
						// same thread, so the two calls are never in flight at once; an exception
						// in the first skips the second.
						final HashMap<String, String> inputs1 = new HashMap<String, String>();
						inputs1.put("_action_code", "GET_INCIDENT_TYPES");
						serverCategoryResponse = NorritiaServerConnector.postData(inputs1,NorritiaSupervisorHome.this);

					} catch (Exception e) {
					} finally {
						if (progressDialog != null && progressDialog.isShowing()&&!NorritiaSupervisorHome.this.isDestroyed()&&!NorritiaSupervisorHome.this.isFinishing()) {
							progressDialog.dismiss();
						}
					}
				}
			}.start();
		} else {
			NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_internet_employee_checklist));
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the manager when the field is null, so a return to this screen always has a
		// database handle.
		if(db==null){
			db=new NorritiaDBManager(this);
		}
	}
	/**
	 * Vehicle checklist picker for more than one school. Rows are schoolDetailsResp entries, with
	 * column 2 shown as the label and column 0 stored as the last checklist id.
	 */
	private void alertBoxWithListView(final String[][] schoolList) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Select School" );
		alertDialog.setCancelable(true);
		final ListView list = new ListView(this);
		list.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,  LinearLayout.LayoutParams.MATCH_PARENT ));
		final ArrayList<String> vList = new ArrayList<String>();

		for(int i = 0; i< schoolList.length; i++){
			vList.add(schoolList[i][2]);        
		}

		list.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_1, vList));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The property is written before the checklist opens, so
				// NorritiaSupervisorCheckListHome can read the chosen row from the database
				// instead of from the intent.
				db.setProperty(CHECKLIST_LAST_VEHICLE_ID, schoolList[position][0]);
				Intent veh_checklsit_intent = new Intent(NorritiaSupervisorHome.this,NorritiaSupervisorCheckListHome.class);
				veh_checklsit_intent.putExtra("school_name", schoolList[position][2]);
				alertDialog.dismiss();
				startActivity(veh_checklsit_intent);
			}
		});

		alertDialog.setView(list);
		alertDialog.show();
	}
	/**
	 * Employee checklist picker. handleClick must fill schoolListName and schoolListId from the
	 * same rows first, because a tapped position indexes both lists.
	 */
	private void dialogForSchoolSelectionForEmployeeChecklist(){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		android.app.AlertDialog.Builder dialogBuilder=new android.app.AlertDialog.Builder(this);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setTitle("Select School");
		View dialogView=inflater.inflate(R.layout.select_school_spinner, null);
		dialogBuilder.setView(dialogView);
		ListView listView =(ListView)dialogView.findViewById(R.id.select_school_listView);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, schoolListName);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		listView.setAdapter(dataAdapter);
		final android.app.AlertDialog dialog=dialogBuilder.create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				selectedSchoolId=schoolListId.get(position).toString();
				selectedSchoolName=schoolListName.get(position).toString();
				if (!TextUtils.isEmpty(selectedSchoolId)) {
					Intent intent=new Intent(NorritiaSupervisorHome.this,NorritiaSupervisorDriverChecklist.class);
					intent.putExtra(getResources().getString(R.string.home_page_emp_checklist_school_seq), selectedSchoolId);
					intent.putExtra(getResources().getString(R.string.home_page_emp_checklist_school_name), selectedSchoolName);
					// An empty string is sent for the JSON array, so this path opens the checklist
					// screen without a preloaded employee list.
					intent.putExtra(getResources().getString(R.string.pass_json_array), "");
					startActivity(intent);
				}
				// The dialog is cancelled after the tap whether or not an id was found, so an
				// empty id closes the picker and opens nothing.
				dialog.cancel();
			}

		});
		dialog.show();
	}
	/**
	 * Incident report picker. It writes the selection fields before calling getReportIncidentData,
	 * because that method sends and passes on those fields.
	 */
	private void dialogForSchoolSelectionForReportIncident(){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		android.app.AlertDialog.Builder dialogBuilder=new android.app.AlertDialog.Builder(this);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setTitle("Select School");
		View dialogView=inflater.inflate(R.layout.select_school_spinner, null);
		dialogBuilder.setView(dialogView);
		ListView listView =(ListView)dialogView.findViewById(R.id.select_school_listView);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, schoolListName);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		listView.setAdapter(dataAdapter);
		final android.app.AlertDialog dialog=dialogBuilder.create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				selectedSchoolId=schoolListId.get(position).toString();
				selectedSchoolName=schoolListName.get(position).toString();
				if (!TextUtils.isEmpty(selectedSchoolId)) {
					getReportIncidentData();
				}
				dialog.cancel();
			}

		});
		dialog.show();
	}
	/**
	 * Accident report picker built from the site array that getSchoolSitesAssigned just stored in
	 * AppCommon, where column 0 is the name and column 1 is school_seq.
	 */
	private void dialogForSchoolSelectionForReportAccident(){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		android.app.AlertDialog.Builder dialogBuilder=new android.app.AlertDialog.Builder(this);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setTitle("Select School");
		View dialogView=inflater.inflate(R.layout.select_school_spinner, null);
		dialogBuilder.setView(dialogView);
		ListView listView =(ListView)dialogView.findViewById(R.id.select_school_listView);
		String[][] sites_assigned = AppCommon.getTheInstance(this).getSiteArray();
		final ArrayList<String> schoolNameList = new ArrayList<String>();
		final ArrayList<String> schoolIdList = new ArrayList<String>();
		for (int i=0;i<sites_assigned.length;i++){
			schoolNameList.add(sites_assigned[i][0]);
			schoolIdList.add(sites_assigned[i][1]);
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, schoolNameList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		listView.setAdapter(dataAdapter);
		final android.app.AlertDialog dialog=dialogBuilder.create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// These locals shadow the fields of the same names, so picking a site for an
				// accident report leaves the activity's selection untouched and passes the values
				// directly.
				String selectedSchoolId=schoolIdList.get(position).toString();
				String selectedSchoolName=schoolNameList.get(position).toString();
				if (!TextUtils.isEmpty(selectedSchoolId)) {
					checkPreviousAccidentReports(selectedSchoolId,selectedSchoolName);
				}
				dialog.cancel();
			}

		});
		dialog.show();
	}
	/**
	 * Add document picker built from the AppCommon site array. Unlike the accident picker it
	 * writes the activity fields, which getEmployeeListForAddDocs later clears.
	 */
	private void dialogForSchoolSelectionForAddDocument(){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		android.app.AlertDialog.Builder dialogBuilder=new android.app.AlertDialog.Builder(this);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setTitle("Select School");
		View dialogView=inflater.inflate(R.layout.select_school_spinner, null);
		dialogBuilder.setView(dialogView);
		ListView listView =(ListView)dialogView.findViewById(R.id.select_school_listView);
		String[][] sites_assigned = AppCommon.getTheInstance(this).getSiteArray();
		final ArrayList<String> schoolNameList = new ArrayList<String>();
		final ArrayList<String> schoolIdList = new ArrayList<String>();
		for (int i=0;i<sites_assigned.length;i++){
			schoolNameList.add(sites_assigned[i][0]);
			schoolIdList.add(sites_assigned[i][1]);
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, schoolNameList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		listView.setAdapter(dataAdapter);
		final android.app.AlertDialog dialog=dialogBuilder.create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				selectedSchoolId=schoolIdList.get(position).toString();
				selectedSchoolName=schoolNameList.get(position).toString();
				if (!TextUtils.isEmpty(selectedSchoolId)) {
					getEmployeeListForAddDocs(selectedSchoolId,selectedSchoolName);
				}
				dialog.cancel();
			}

		});
		dialog.show();
	}
	/**
	 * Shows the school selection dialog for the leave tracker.
	 */
	private void dialogForSchoolSelectionForLeaveTracker(){
		// Same site array as the other AppCommon pickers; a tap stores the selection and opens the
		// leave tracker for that site with no further server call.
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		android.app.AlertDialog.Builder dialogBuilder=new android.app.AlertDialog.Builder(this);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setTitle("Select School");
		View dialogView=inflater.inflate(R.layout.select_school_spinner, null);
		dialogBuilder.setView(dialogView);
		ListView listView =(ListView)dialogView.findViewById(R.id.select_school_listView);
		String[][] sites_assigned = AppCommon.getTheInstance(this).getSiteArray();
		final ArrayList<String> schoolNameList = new ArrayList<String>();
		final ArrayList<String> schoolIdList = new ArrayList<String>();
		for (int i=0;i<sites_assigned.length;i++){
			schoolNameList.add(sites_assigned[i][0]);
			schoolIdList.add(sites_assigned[i][1]);
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, schoolNameList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		listView.setAdapter(dataAdapter);
		final android.app.AlertDialog dialog=dialogBuilder.create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				selectedSchoolId=schoolIdList.get(position).toString();
				selectedSchoolName=schoolNameList.get(position).toString();
				if (!TextUtils.isEmpty(selectedSchoolId)) {
					performLeaveAction(selectedSchoolId,selectedSchoolName);
				}
				dialog.cancel();
			}

		});
		dialog.show();
	}
	/**
	 * Shared reply slot for getSchoolSitesAssigned, checkPreviousAccidentReports, getVehicleList,
	 * getServer_ts and getTodaysDate. Each writes it on its worker thread and reads it in its
	 * dismiss listener, so a new request replaces whatever the previous flow left here.
	 */
	private JSONObject jsonResponse;
	/**
	 * Initiates fetching the list of schools assigned to the supervisor.
	 */
	private void getSchoolSitesAssigned(final String value){
		// A null reply shows some_error; a code other than SUCCESS is reported as
		// no_school_allotted.
		if (NorritiaServerConnector.isNetworkConnected(this)) {
			final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Please wait!",true);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try{
						if(jsonResponse==null){
							NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.some_error));
						}else if(jsonResponse.getString("ERROR_CODE").equals("SUCCESS")){
							String[][] sites=null;
							JSONArray array=jsonResponse.getJSONArray("data");
							// Each site becomes a two-column row: name at index 0, school_seq at
							// index 1. That order is the reverse of schoolDetailsResp, where the
							// id sits at column 0.
							sites=new String[array.length()][2];
							for (int i=0;i<array.length();i++){
								JSONObject c=array.getJSONObject(i);
								sites[i][0]=c.getString("school_name");
								sites[i][1]=c.getString("school_seq");
							}
							AppCommon.getTheInstance(NorritiaSupervisorHome.this).setSiteArray(sites);
							// Cleared once parsed, so if the next request in the chain fails
							// before writing the field, its listener sees null instead of this
							// site list.
							jsonResponse=null;
							// More than one site shows the matching picker; exactly one skips the
							// picker and goes straight on with that site; zero sites matches
							// neither branch and nothing happens.
							if (sites.length>1){
								if (value.equals("report_accident")){
									dialogForSchoolSelectionForReportAccident();
								}else if(value.equals("add_document")){
									dialogForSchoolSelectionForAddDocument();
								}else if(value.equals("leave_tracker")){
									dialogForSchoolSelectionForLeaveTracker();
								}
							}else if(sites.length==1){
								if (value.equals("report_accident")){
									checkPreviousAccidentReports(sites[0][1],sites[0][0]);
								}else if(value.equals("add_document")){
									getEmployeeListForAddDocs(sites[0][1],sites[0][0]);
								}else if(value.equals("leave_tracker")){
									performLeaveAction(sites[0][1],sites[0][0]);
								}
							}
						} else {
							NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.no_school_allotted));
						}
					}catch(JSONException ex){
						ex.printStackTrace();
						NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.sorry_try_later));
					}
				}
			});
			new Thread() {
				public void run() {
					try {
						final HashMap<String, String> inputs = new HashMap<String, String>();
						inputs.put("_action_code", "GET_SITES_FOR_USER");
						inputs.put("emp_id", mEmployee_id);
						jsonResponse = NorritiaServerConnector.postData(inputs,NorritiaSupervisorHome.this);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (progressDialog != null && progressDialog.isShowing()&&!NorritiaSupervisorHome.this.isDestroyed()&&!NorritiaSupervisorHome.this.isFinishing()) {
							progressDialog.dismiss();
						}
					}
				}
			}.start();
		} else {
			NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_internet_employee_checklist));
		}

	}
	/**
	 * Loads all accident reports of a site. SUCCESS stores them in AppCommon and opens the history
	 * screen; NO_ACCIDENTS goes straight to vehicle selection; MISSING_INPUT shows a message; any
	 * other code, a null reply or an unreadable one shows sorry_try_later.
	 */
	private void checkPreviousAccidentReports(final String selectedSchoolId,final String  selectedSchoolName){
		if (NorritiaServerConnector.isNetworkConnected(this)) {
			final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Please wait!",true);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try{
						if(jsonResponse!=null&&jsonResponse.getString("ERROR_CODE").equals("SUCCESS")){
							JSONArray array=jsonResponse.getJSONArray("data");
							ArrayList<PreviousReportsDetailsObject> reportList=new ArrayList<>();
							for (int i=0;i<array.length();i++){
								JSONObject c=array.getJSONObject(i);
								// Each report reads a fixed set of keys with getString, which
								// throws JSONException when a key is absent, so one incomplete
								// entry stops the whole list and sorry_try_later is shown.
								PreviousReportsDetailsObject previousReportsDetailsObject=new PreviousReportsDetailsObject(c.getString("registration_number"),
										c.getString("vehicle_seq"), c.getString("driver_name"), c.getString("driver_id"), c.getString("accident_time"),
										c.getString("reporting_time"), c.getString("reported_by_id"), c.getString("reported_by_name"), c.getString("location"),
										c.getString("responsible_party"), c.getString("remarks"),c.getString("accident_seq"),c.getString("third_party_name")
										,c.getString("cause"),c.getString("acci_rep_to"),c.getString("emergency_team"),c.getString("any_injury")
										,c.getString("injury_serious"),c.getString("taken_hospital"),c.getString("hospital_name"),c.getString("settlement_by_parties"));
								reportList.add(previousReportsDetailsObject);
							}
							AppCommon.getTheInstance(NorritiaSupervisorHome.this).setReportsDetailsList(reportList);
							Intent pastReportIntent=new Intent(NorritiaSupervisorHome.this,ViewPreviousAccidentReportsActivity.class);
							pastReportIntent.putExtra("school_name", selectedSchoolName);
							pastReportIntent.putExtra("school_seq", selectedSchoolId);
							startActivity(pastReportIntent);
						}else if(jsonResponse!=null&&jsonResponse.getString("ERROR_CODE").equals("NO_ACCIDENTS")){
							// Starts another network step from inside this listener; that step
							// shows its own progress dialog and overwrites the shared
							// jsonResponse.
							getVehicleList(selectedSchoolId,selectedSchoolName);
						}else if(jsonResponse!=null&&jsonResponse.getString("ERROR_CODE").equals("MISSING_INPUT")) {
							NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,"Invalid input! Please try again");
						}else{
							NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.sorry_try_later));
						}
					}catch(JSONException ex){
						ex.printStackTrace();
						NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.sorry_try_later));
					}
				}
			});
			new Thread() {
				public void run() {
					try {
						final HashMap<String, String> inputs = new HashMap<String, String>();
						inputs.put("site_seq", selectedSchoolId);
						inputs.put("_action_code", "GET_ACCIDENTS");
						jsonResponse = NorritiaServerConnector.postData(inputs,NorritiaSupervisorHome.this);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (progressDialog != null && progressDialog.isShowing()&&!NorritiaSupervisorHome.this.isDestroyed()&&!NorritiaSupervisorHome.this.isFinishing()) {
							progressDialog.dismiss();
						}
					}
				}
			}.start();
		} else {
			NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_internet_employee_checklist));
		}
	}
	/**
	 * Loads the vehicles of a site into a four-column array in AppCommon (vehicle_seq,
	 * registration_number, driver_id, driver_name) and opens VehicleListReportAccidentsActivity
	 * when at least one exists.
	 */
	private void getVehicleList(final String		 selectedSchoolId,final String  selectedSchoolName){
		if (NorritiaServerConnector.isNetworkConnected(this)) {
			final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Please wait!",true);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try{
						if(jsonResponse==null){
							NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.some_error));
						}else if(jsonResponse.getString("ERROR_CODE").equals("SUCCESS")){
							String[][] sites=null;
							JSONArray array=jsonResponse.getJSONArray("data");
							sites=new String[array.length()][4];
							for (int i=0;i<array.length();i++){
								JSONObject c=array.getJSONObject(i);
								sites[i][0]=c.getString("vehicle_seq");
								sites[i][1]=c.getString("registration_number");
								sites[i][2]=c.getString("driver_id");
								sites[i][3]=c.getString("driver_name");
							}
							AppCommon.getTheInstance(NorritiaSupervisorHome.this).setVehicleList(sites);
							jsonResponse=null;
							// The count is read back from AppCommon, not from the local array, so
							// the screen that opens sees the same array that was checked.
							if (AppCommon.getTheInstance(NorritiaSupervisorHome.this).getVehicleList().length > 0){
								Intent selectVehicleIntent=new Intent(NorritiaSupervisorHome.this,VehicleListReportAccidentsActivity.class);
								selectVehicleIntent.putExtra("school_seq",selectedSchoolId);
								selectVehicleIntent.putExtra("user_id",mEmployee_id);
								selectVehicleIntent.putExtra("school_name",selectedSchoolName);
								startActivity(selectVehicleIntent);
							}else{
								// An empty list ends in no_vehicle_allotted; a failed reply shows
								// some_error above.
								NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.no_vehicle_allotted));
							}
						} else {
							NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.no_vehicle_allotted));
						}
					}catch(JSONException ex){
						ex.printStackTrace();
						NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.sorry_try_later));
					}
				}
			});
			new Thread() {
				public void run() {
					try {
						final HashMap<String, String> inputs = new HashMap<String, String>();
						inputs.put("_action_code", "GET_SITE_VEHICLES");
						inputs.put("site_seq", selectedSchoolId);
						jsonResponse = NorritiaServerConnector.postData(inputs,NorritiaSupervisorHome.this);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (progressDialog != null && progressDialog.isShowing()&&!NorritiaSupervisorHome.this.isDestroyed()&&!NorritiaSupervisorHome.this.isFinishing()) {
							progressDialog.dismiss();
						}
					}
				}
			}.start();
		} else {
			NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_internet_employee_checklist));
		}
	}
	
	/**
	 * Shown when school attendance is past the cut-off. Its positive button still loads the day's
	 * attendance through ATTENDANCE_SCHOOL, and because bIsTimeValidForAttendance is then false,
	 * launchAttendanceActivity opens the screen in VIEW mode.
	 */
	private void attendance_timeout_popup(final String message) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(R.string.view_attendance_popup_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				getTodaysDate("ATTENDANCE_SCHOOL","","");
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.cancel_attendance_popup_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();    
			}
		});
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 * Store version of the cut-off dialog. Its positive button launches the store attendance
	 * screen directly in VIEW mode with no employee query.
	 */
	private void attendance_timeout_popup_store(final String message) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(R.string.view_attendance_popup_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				getTodaysDate("ATTENDANCE_STORE_LAUNCH","STORE","VIEW");
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.cancel_attendance_popup_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 * Helper method to display the options to do attendance for either school or corporate
	 */
	private void dialogForSchoolSelection(){
		// Attendance picker for users with several sites. schoolListName and schoolListId must
		// already hold the rows of schoolDetailsResp in the same order, because column 3 of the
		// tapped row chooses the path.
		LayoutInflater schoolInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		android.app.AlertDialog.Builder schoolBuilder=new android.app.AlertDialog.Builder(this);
		schoolBuilder.setCancelable(true);
		schoolBuilder.setTitle("Select school");
		View schoolDialogView=schoolInflater.inflate(R.layout.select_school_spinner, null);
		schoolBuilder.setView(schoolDialogView);
		ListView schoolListView =(ListView)schoolDialogView.findViewById(R.id.select_school_listView);
		ArrayAdapter<String> schoolDataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, schoolListName);
		schoolDataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		schoolListView.setAdapter(schoolDataAdapter);

		final android.app.AlertDialog schoolDialog=schoolBuilder.create();
		schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				selectedSchoolId=schoolListId.get(position).toString();
				selectedSchoolName=schoolListName.get(position).toString();
				if (!TextUtils.isEmpty(selectedSchoolId)) {
					// SCHOOL sites go through the server-time check and the cut-off; CORP sites
					// skip it and load their employees at once. Any other type value does nothing.
					if(schoolDetailsResp[position][3].equals("SCHOOL")){
						getServer_ts("attendance","SCHOOL");
					} else if(schoolDetailsResp[position][3].equals("CORP")){
						getTodaysDate("ATTENDANCE_CORP","","");
					}
				}
				schoolDialog.cancel();
			}
		});
		schoolDialog.show();
	}

	/**
	 * Loads the document status of every employee at a site, stores it in AppCommon as five
	 * columns (emp_id, designation, emp_name, status, employee_id_org) and opens
	 * EmployeeListAddDocActivity for that site.
	 */
	private void getEmployeeListForAddDocs(final String selectedSchoolId,final String selectedSchoolName) {
		if (NorritiaServerConnector.isNetworkConnected(this)) {
			final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Please wait",true);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try{
						// A null reply throws here and falls to the catch, which shows
						// sorry_try_later, the same message as a non-SUCCESS code.
						if(serverResponse.getString("ERROR_CODE").equals("SUCCESS")){
							final JSONArray serverArray = serverResponse.getJSONArray("data");
							if (serverArray.length() > 0){
								String[][] employeeList=null;
								employeeList=new String[serverArray.length()][5];
								int i=0;
								for(int j = 0; j < serverArray.length(); j++){
									JSONObject c = serverArray.getJSONObject(j);
									employeeList[i][0]=c.getString("emp_id");
									employeeList[i][1]=c.getString("designation");
									employeeList[i][2]=c.getString("emp_name");
									employeeList[i][3]=c.getString("status");
									employeeList[i][4]=c.getString("employee_id_org");
									i++;
								}
								AppCommon.getTheInstance(NorritiaSupervisorHome.this).setEmployee_details(employeeList);
								Intent intEmpList=new Intent(NorritiaSupervisorHome.this,EmployeeListAddDocActivity.class);
								intEmpList.putExtra(getResources().getString(R.string.home_page_emp_checklist_school_seq), selectedSchoolId);
								intEmpList.putExtra(getResources().getString(R.string.home_page_emp_checklist_school_name), selectedSchoolName);
								startActivity(intEmpList);
							}else{
								NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.no_employee_list));
							}
							// The selection is cleared on any SUCCESS reply, including an empty
							// list, so the next flow starts with no school chosen.
							NorritiaSupervisorHome.this.selectedSchoolId="";
							NorritiaSupervisorHome.this.selectedSchoolName="";
						} else {
							NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.sorry_try_later));
						}

					}catch(Exception ex){
						ex.printStackTrace();
						NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.sorry_try_later));
					}
				}
			});
			final String strCurrentDate = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(System.currentTimeMillis()),"yyyy-MM-dd");
			new Thread() {
				public void run() {
					try {
						final HashMap<String, String> inputs = new HashMap<String, String>();
						inputs.put("_action_code", "GET_SITE_EMP_DOC_STAT");
						inputs.put("site_seq", selectedSchoolId);
						serverResponse = NorritiaServerConnector.postData(inputs,NorritiaSupervisorHome.this);
					} catch (Exception e) {
					} finally {
						if (progressDialog != null && progressDialog.isShowing()&&!NorritiaSupervisorHome.this.isDestroyed()&&!NorritiaSupervisorHome.this.isFinishing()) {
							progressDialog.dismiss();
						}
					}
				}
			}.start();
		} else {
			NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_internet_employee_checklist));
		}

	}

	/**
	 * Uses the class-level progressDialog and this activity as its dismiss listener, so the reply
	 * is handled by onDismiss, not by an inline listener as in the other loaders.
	 */
	private void getEmployeeList() {
		if (NorritiaServerConnector.isNetworkConnected(this)) {
			progressDialog = ProgressDialog.show(this, null, "Please wait",true);
			progressDialog.setOnDismissListener(this);
			processThread();
		} else {
			NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_internet_employee_checklist));
		}

	}

	private void processThread() {
		// Today's date comes from the device clock here, formatted as yyyy-MM-dd, unlike the
		// attendance flows which read the server clock.
		final String strCurrentDate = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(System.currentTimeMillis()),"yyyy-MM-dd");
		new Thread() {
			public void run() {
				try {
					final HashMap<String, String> inputs = new HashMap<String, String>();
					inputs.put("_action_code", "GET_EMPS_CHECKLIST");
					inputs.put("check_date", strCurrentDate);
					serverResponse = NorritiaServerConnector.postData(inputs,NorritiaSupervisorHome.this);
				} catch (Exception e) {
				} finally {
					if (progressDialog != null && progressDialog.isShowing()&&!NorritiaSupervisorHome.this.isDestroyed()&&!NorritiaSupervisorHome.this.isFinishing()) {
						progressDialog.dismiss();
					}
				}

			}
		}.start();

	}
	/**Launches attendance activity based on the boolean flag*/
	private void launchAttendanceActivity(String[][] employee_detailsResp,String site_type){
		//To determine whether the attendance is open either in edit mode or in view mode
		String open_interface_mode = "EDIT";

		// Column 12 holds the record status. The loop ends in VIEW only when every row is
		// SUBMITTED; the first row with another status sets EDIT and stops. For example, SUBMITTED
		// then PENDING gives VIEW then EDIT, and an empty array keeps the starting EDIT.
		for (int i=0;i<employee_detailsResp.length;i++){
			if (employee_detailsResp[i][12].equals("SUBMITTED")){
				open_interface_mode = "VIEW"; //Already submitted. So even if record timestamp if < 1PM or time isvalid for attendance show it in view mode
			}
			else{
				open_interface_mode = "EDIT";
				break;
			}
		}
		//After getting attendance data for all employees from server
		//based on atleast one record open interface in edit mode or view mode. But if all live records set as submitted then the
		//attendance page is always open in view mode onlyall the time
		if(site_type.equals("SCHOOL")){
			// School attendance after the cut-off is forced into VIEW even if rows are still open;
			// corporate sites below always use the mode found in the loop.
			if (bIsTimeValidForAttendance){
				//It's before 1PM so open in the determined mode
				getTodaysDate("",site_type,open_interface_mode);
			}else{
				//It's after 1PM so open in VIEW mode only
				getTodaysDate("",site_type,"VIEW");
			}
		}
		else{
			// An empty action sends getTodaysDate to its final branch, which opens
			// NorritiaSupervisorWorkingDayAttendance with the site fields and this mode.
			getTodaysDate("",site_type,open_interface_mode);	
		}
	}
	/**Launches store attendance activity based on the boolean flag*/
	private void launchStoreAttendanceActivity(String[][] employee_detailsResp){
		//To determine whether the attendance is open either in edit mode or in view mode
		String open_interface_mode = "EDIT";		

		// Same rule as the school scan: store attendance is editable only while at least one row
		// in column 12 is not SUBMITTED, and the time flag can still force VIEW.
		for (int i=0;i<employee_detailsResp.length;i++){
			if (employee_detailsResp[i][12].equals("SUBMITTED")){
				open_interface_mode = "VIEW"; //Already submitted. So even if record timestamp if < 1PM or time isvalid for attendance show it in view mode
			}
			else{
				open_interface_mode = "EDIT";
				break;
			}
		}
		//		After getting attendance data for all employees from server
		//		based on atleast one record open interface in edit mode or view mode. But if all live records set as submitted then the
		//		attendance page is always open in view mode onlyall the time
		if (bIsTimeValidForAttendance){
			//		It's before 1PM so open in the determined mode
			getTodaysDate("ATTENDANCE_STORE_LAUNCH","STORE",open_interface_mode);
		}else{
			//		It's after 1PM so open in VIEW mode only
			getTodaysDate("ATTENDANCE_STORE_LAUNCH","STORE","VIEW");
		}
	}
	/**
	 * Dismiss listener only for the dialog made by getEmployeeList. It reads serverResponse from
	 * the GET_EMPS_CHECKLIST request and opens the driver checklist with the array as a string
	 * when it is not empty.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			// A null serverResponse throws here and ends in the catch, which shows
			// sorry_try_later.
			if(serverResponse.getString("ERROR_CODE").equals("SUCCESS")){
				final JSONArray array = serverResponse.getJSONArray("data");
				if (array.length() > 0){
					Intent intent=new Intent(this,NorritiaSupervisorDriverChecklist.class);
					intent.putExtra(getResources().getString(R.string.home_page_emp_checklist_school_seq), selectedSchoolId);
					intent.putExtra(getResources().getString(R.string.home_page_emp_checklist_school_name), selectedSchoolName);
					intent.putExtra(getResources().getString(R.string.pass_json_array), array.toString());
					startActivity(intent);
				}else{
					NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_employee_list));
				}
				selectedSchoolId="";
				selectedSchoolName="";
			} else {
				NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.sorry_try_later));
			}

		}catch(Exception ex){
			ex.printStackTrace();
			NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.sorry_try_later));
		}

	}
	/**
	 * Callback for the database queries. A non-null reply is cast to String[][] and routed by
	 * reqType; the cast assumes the sender's types match these names.
	 */
	@Override
	public void handleResponse(Object resp, String reqType) {
		//success		
		if(resp!=null){
			if(reqType.equals("getDataForSchools")){
				// Kept in a field because handleClick and the school pickers read it after this
				// callback returns.
				schoolDetailsResp=(String[][])resp;
				handleClick();
			}else if(reqType.equals("getEmployeesForAttendance")){
				launchAttendanceActivity((String[][])resp,"SCHOOL");			
			}else if(reqType.equals("getEmployeesForAttendanceCorp")){
				launchAttendanceActivity((String[][])resp,"CORP");			
			}else if(reqType.equals("getStoreEmployeesForAttendance")){
				launchStoreAttendanceActivity((String[][])resp);			
			}
		}else{
			if(reqType.equals("getEmployeesForAttendance")){
				// A null reply for school attendance is turned into a 0 by 0 String array, so the
				// screen still opens with no rows: the scan loop does not run and the mode stays
				// EDIT unless the time flag forces VIEW.
				int[] dimension={0,0};
				launchAttendanceActivity((String[][])Array.newInstance(String.class,dimension),"SCHOOL");				

			}else{
				NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
			}
		}		

	}

	@Override
	public void handleError(String errorCode, String reqType) {
		// The generic some_error and no_internet codes are matched before reqType, so they win for
		// every request type.
		if (errorCode.equals("some_error")) {
			NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
		} else if (errorCode.equals("no_internet")) {
			NorritiaUtils.getInstance().alertDialogForMessage(this,getString(R.string.incident_internet_error));
		} else if(reqType.equals("getEmployeesForAttendance")||reqType.equals("getEmployeesForAttendanceCorp")){
			NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
		}else if(reqType.equals("getDataForSchools")){
			// NO_SITES is told apart from other failures of the school query only here, and shows
			// no_school_allotted.
			if(errorCode.equals("NO_SITES")){
				NorritiaUtils.getInstance().alertDialogForMessage(this,getString(R.string.no_school_allotted));
			}else{
				NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
			}

		}else if(reqType.equals("getRosterDetails")){

		}
	}
	/**
	 * Continues a tap after schoolDetailsResp has arrived, switching on clickId. Rows are read as
	 * column 0 id, column 2 name and, for attendance, column 3 site type SCHOOL or CORP.
	 */
	private void handleClick(){
		switch (clickId) {
		case R.id.layoutForFuel:
			if(schoolDetailsResp.length>0){
				Intent intent=new Intent(this,NorritiaSupervisorSelectSchool.class);
				Bundle bundle = new Bundle();
				// The whole array is sent as a Serializable extra, so the fuel screen gets every
				// assigned school and does its own picking.
				bundle.putSerializable("schoolDetailsList",schoolDetailsResp);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_school_allotted));
			}
			break;
		case R.id.layoutForAttendance:
			// Fresh name and id lists are made on every pass, and names and ids are added in the
			// same loop, so they share positions.
			schoolListName=new ArrayList<String>();
			schoolListId=new ArrayList<String>();
			if(schoolDetailsResp.length>0){
				if(schoolDetailsResp.length==1){
					selectedSchoolName = schoolDetailsResp[0][2];
					selectedSchoolId = schoolDetailsResp[0][0];
					if(schoolDetailsResp[0][3].equals("SCHOOL")){
						getServer_ts("attendance","SCHOOL");
					} else if(schoolDetailsResp[0][3].equals("CORP")){
						getTodaysDate("ATTENDANCE_CORP","","");
					}
				}else if(schoolDetailsResp.length>1){
					for (int i=0;i<schoolDetailsResp.length;i++){
						schoolListName.add(schoolDetailsResp[i][2]);
						schoolListId.add(schoolDetailsResp[i][0]);
					}
					dialogForSchoolSelection();
				}
			}else{
				NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_school_allotted));
			}
			break;
		case R.id.layoutForDriverChecklist:
			schoolListName=new ArrayList<String>();
			schoolListId=new ArrayList<String>();
			if(schoolDetailsResp.length==0){
				NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_school_allotted));
			}else{
				if(schoolDetailsResp.length==1){
					selectedSchoolName=schoolDetailsResp[0][2];
					selectedSchoolId=schoolDetailsResp[0][0];
					Intent intent=new Intent(this,NorritiaSupervisorDriverChecklist.class);
					intent.putExtra(getResources().getString(R.string.home_page_emp_checklist_school_seq), selectedSchoolId);
					intent.putExtra(getResources().getString(R.string.home_page_emp_checklist_school_name), selectedSchoolName);
					intent.putExtra(getResources().getString(R.string.pass_json_array), "");
					startActivity(intent);
				}else if(schoolDetailsResp.length>1){
					for (int i=0;i<schoolDetailsResp.length;i++){
						schoolListName.add(schoolDetailsResp[i][2]);
						schoolListId.add(schoolDetailsResp[i][0]);
					}
					dialogForSchoolSelectionForEmployeeChecklist();
				}
			}
			break;
		// Zero schools show a message, one school opens the checklist directly, and several go to
		// alertBoxWithListView, which works from the array itself and not from the name and id
		// lists.
		case R.id.layoutForChecklist:
			if(schoolDetailsResp.length==0){
				NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_school_allotted));
			}else{
				if(schoolDetailsResp.length==1){
					db.setProperty(CHECKLIST_LAST_VEHICLE_ID, schoolDetailsResp[0][0]);
					Intent veh_checklsit_intent = new Intent(NorritiaSupervisorHome.this,
							NorritiaSupervisorCheckListHome.class);
					veh_checklsit_intent.putExtra("school_name", schoolDetailsResp[0][2]);
					startActivity(veh_checklsit_intent);
				}else{
					alertBoxWithListView(schoolDetailsResp);
				}
			}
			break;
		case R.id.layoutForIncidentReport:
			schoolListName=new ArrayList<String>();
			schoolListId=new ArrayList<String>();
			if(schoolDetailsResp.length==0){
				NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_school_allotted));
			}else{
				if(schoolDetailsResp.length==1){
					selectedSchoolName=schoolDetailsResp[0][2];
					selectedSchoolId=schoolDetailsResp[0][0];
					getReportIncidentData();
				}else if(schoolDetailsResp.length>1){
					for (int i=0;i<schoolDetailsResp.length;i++){
						schoolListName.add(schoolDetailsResp[i][2]);
						schoolListId.add(schoolDetailsResp[i][0]);
					}
					dialogForSchoolSelectionForReportIncident();
				}
			}
			break;
		case R.id.id_change_password:
			startActivity(new Intent(NorritiaSupervisorHome.this,NorritiaSupervisorChangePwd.class));
			break;
		default:
			break;
		}
	}
	/**
	 * Method called when the finish is called and deletes the properties added. 
	 */
	@Override
	public void finish() {
		// A new manager is made before clearing, so removal works even if onResume never rebuilt
		// the field. After this the stored employee id and the checklist id are gone.
		db=new NorritiaDBManager(this);
		db.removeProperties();
		super.finish();
	}

	/**
	 * Initiates the fetching of the server date and time to compare with the record timestamp for processing date edit check
	 */
	private void getServer_ts(final String action, final String site_type) {

		if (NorritiaServerConnector.isNetworkConnected(this)) {
			final ProgressDialog progressDialog = ProgressDialog.show(this,null, "Please wait!",true);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try{
						if(jsonResponse!=null&&jsonResponse.getString("ERROR_CODE").equals("SUCCESS")){
							try {
								if(action.equals("attendance")|| action.equals("attendance_store")){
									if(site_type.equals("SCHOOL") || site_type.equals("STORE")){
										//do not allow attendance update after 1PM from supervisor. Add condition to check time value
										JSONObject jsonObj = jsonResponse.getJSONObject("data");
										String strServerDate = jsonObj.getString("time");									
										// The server string in yyyy-MM-dd HH:mm:ss form is turned
										// into epoch milliseconds and formatted back with pattern
										// H, a 0 to 23 hour. For example 12:59:59 gives 12 and is
										// allowed, while 13:00:00 gives 13 and hits the cut-off.
										String epochServerDate = NorritiaUtils.getInstance().getMillisecsFromDate(strServerDate,"yyyy-MM-dd HH:mm:ss");
										String epochServerTime = NorritiaUtils.getInstance().getDateFromTimeStamp(epochServerDate,"H");
										String strServerDateOnly = NorritiaUtils.getInstance().getDateFromTimeStamp(epochServerDate,"yyyy-MM-dd");
										// The flag is set before the popup or the query, because
										// launchAttendanceActivity and
										// launchStoreAttendanceActivity read it when the employee
										// reply comes back.
										if (Integer.parseInt(epochServerTime) >= 13){//>1PM
											bIsTimeValidForAttendance = false;
											if(site_type.equals("STORE")){
												attendance_timeout_popup_store(getResources().getString(R.string.attendance_cant_submit));
											}else{
												attendance_timeout_popup(getResources().getString(R.string.attendance_cant_submit));	
											}
										}
										else{											
											bIsTimeValidForAttendance = true;
											if(action.equals("attendance_store")){
												// Only the date part is passed, so the employee
												// query uses the server's calendar day. The school
												// query also needs selectedSchoolId, which the
												// caller set before starting this method.
												db.getStoreEmployeesForAttendance(strServerDateOnly);
											}
											else{
												//before 1PM so allow a new attendance to be filled for today's date												
												db.getEmployeesForAttendance(selectedSchoolId,strServerDateOnly);
											}
										}	
									}else if(site_type.equals("CORP") && action.equals("attendance")){
										// Currently allow attendance for corporate site all the time. 
										
									}
								}
								else if(action.equals("roster")){
									JSONObject jsonObj = jsonResponse.getJSONObject("data");
									String strServerDateRos = jsonObj.getString("time");
									// Keeps the text before the first space, so the date part of a
									// yyyy-MM-dd HH:mm:ss value becomes the calendar's current
									// date.
									String strCurrentDate=strServerDateRos.substring(0,strServerDateRos.indexOf(" "));
									getDatesForRosterCalendar(strCurrentDate);
								}
								else{

								}							
							} 
							catch (Exception ex) {
								ex.printStackTrace();
								NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this, getResources().getString(R.string.sorry_try_later));
							} 													
						}else{
							NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.sorry_try_later));
						}
					}catch(JSONException ex){
						ex.printStackTrace();
					}
				}
			});
			new Thread() {
				public void run() {
					try {
						final HashMap<String, String> inputs = new HashMap<String, String>();
						inputs.put("_action_code", "GET_SERVER_TIME");
						jsonResponse = NorritiaServerConnector.postData(inputs,NorritiaSupervisorHome.this);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (progressDialog != null && progressDialog.isShowing()&&!NorritiaSupervisorHome.this.isDestroyed()&&!NorritiaSupervisorHome.this.isFinishing()) {
							progressDialog.dismiss();
						}
					}
				}
			}.start();
		} else {
			NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_internet_employee_checklist));
		}
	}
	/**
	 * Reads the server clock again and passes only its yyyy-MM-dd part on. The action picks the
	 * next step: one of three employee queries, the store attendance screen, or, for any other
	 * value including an empty one, the working-day attendance screen.
	 */
	private void getTodaysDate(final String action, final String site_type, final String open_mode) {
		if (NorritiaServerConnector.isNetworkConnected(this)) {
			final ProgressDialog progressDialog = ProgressDialog.show(this, null,"Please wait!",true);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try{
						if(jsonResponse!=null&&jsonResponse.getString("ERROR_CODE").equals("SUCCESS")){
							try {
								JSONObject jsonObj = jsonResponse.getJSONObject("data");
								String strServerDate = jsonObj.getString("time");
								String epochServerDate = NorritiaUtils.getInstance().getMillisecsFromDate(strServerDate,"yyyy-MM-dd HH:mm:ss");
								String strServerDateOnly = NorritiaUtils.getInstance().getDateFromTimeStamp(epochServerDate,"yyyy-MM-dd");
								if (action.equals("ATTENDANCE_CORP")){
									db.getEmployeesForAttendanceCorp(selectedSchoolId,strServerDateOnly);
								}
								else if(action.equals("ATTENDANCE_SCHOOL")){
									db.getEmployeesForAttendance(selectedSchoolId,strServerDateOnly);
								}
								else if(action.equals("ATTENDANCE_STORE")){
									db.getStoreEmployeesForAttendance(strServerDateOnly);
								}
								else if(action.equals("ATTENDANCE_STORE_LAUNCH")){
									// Store attendance needs no site, so only the mode and date
									// are passed; the selection fields are still cleared
									// afterwards.
									Intent intent=new Intent(NorritiaSupervisorHome.this,StoreAttendanceActivity.class);
									intent.putExtra("OPEN_MODE", open_mode);
									intent.putExtra("today_date", strServerDateOnly);
									NorritiaSupervisorHome.this.startActivity(intent);
									selectedSchoolId="";
									selectedSchoolName="";
								}
								else{
									Intent intent=new Intent(NorritiaSupervisorHome.this,NorritiaSupervisorWorkingDayAttendance.class);
									intent.putExtra("selectedSchoolId", selectedSchoolId);
									intent.putExtra("selectedSchoolName", selectedSchoolName);
									intent.putExtra("site_type", site_type);
									intent.putExtra("OPEN_MODE", open_mode);
									intent.putExtra("today_date", strServerDateOnly);
									NorritiaSupervisorHome.this.startActivity(intent);
									// Cleared only after the intent has copied the values, so the
									// screen gets the selection while this activity starts the
									// next flow with none.
									selectedSchoolId="";
									selectedSchoolName="";
								}

							} 
							catch (Exception ex) {
								ex.printStackTrace();
								NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this, getResources().getString(R.string.sorry_try_later));
							} 													
						}else{
							NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.sorry_try_later));
						}
					}catch(JSONException ex){
						ex.printStackTrace();
					}
				}
			});
			new Thread() {
				public void run() {
					try {
						final HashMap<String, String> inputs = new HashMap<String, String>();
						inputs.put("_action_code", "GET_SERVER_TIME");
						jsonResponse = NorritiaServerConnector.postData(inputs,NorritiaSupervisorHome.this);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (progressDialog != null && progressDialog.isShowing()&&!NorritiaSupervisorHome.this.isDestroyed()&&!NorritiaSupervisorHome.this.isFinishing()) {
							progressDialog.dismiss();
						}
					}
				}
			}.start();
		} else {
			NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_internet_employee_checklist));
		}
	}
	/**
	 * Opens the leave tracker employee list for the given site
	 */
	private void performLeaveAction(String siteId,String siteName){
		// The site is passed in the intent and not through the activity fields, so callers can use
		// either a picker or the single-site shortcut.
		Intent leavetracker=new Intent(this,EmployeeListActivity.class);
		leavetracker.putExtra("site_id",siteId);
		leavetracker.putExtra("site_name",siteName);
		startActivity(leavetracker);
	}
	/**
	 * Request map and reply of the metadata download currently being handled. getMetaData sets
	 * both for each step and handleServerResponse reads them, so the two must always belong to the
	 * same request.
	 */
	private JSONObject serviceOutput=null;
	private HashMap<String,String> serviceInputs=null;
	/**
	 * Downloads five metadata lists one after another on one worker thread and saves each
	 * successful list in the local database. A failing code marks the run as failed but the loop
	 * still requests the remaining lists; performClickAction then either shows an error or
	 * continues the tapped feature.
	 */
	private void getMetaData(final String actionType){
		if (NorritiaServerConnector.isNetworkConnected(this)) {
			final ProgressDialog progressDialog = ProgressDialog.show(this, null,"Please wait",true);
			final ArrayList<HashMap<String,String>> inputsList=new ArrayList<HashMap<String,String>>();
			HashMap<String,String> cpmDesignationMap=new HashMap<String,String>();
				
			HashMap<String,String> metaDataMap=new HashMap<String,String>();
			metaDataMap.put("_action_code", "GET_CHECKLIST_QUESTIONS");
			inputsList.add(metaDataMap);

			final HashMap<String,String> metaDataMapHoliday=new HashMap<String,String>();
			metaDataMapHoliday.put("_action_code", "GET_SCHOOL_HOLIDAYS");
			inputsList.add(metaDataMapHoliday);

			final HashMap<String,String> leaveReasonsMap=new HashMap<String,String>();
			leaveReasonsMap.put("_action_code", "GET_ALL_ABSENT_REASON");
			inputsList.add(leaveReasonsMap);

			final HashMap<String,String> leaveResponsesMap=new HashMap<String,String>();
			leaveResponsesMap.put("_action_code", "GET_ALL_RESP_REASONS");
			inputsList.add(leaveResponsesMap);

			final HashMap<String,String> responsesMap=new HashMap<String,String>();
			responsesMap.put("_action_code", "GET_RESIGN_REASONS");
			inputsList.add(responsesMap);
			new Thread() {
				public void run() {
					try {
						boolean isError=false;
						for(int i=0;i<inputsList.size();i++){
							serviceInputs = inputsList.get(i);
							serviceOutput = NorritiaServerConnector.postData(serviceInputs,NorritiaSupervisorHome.this);
							// A reply whose code is not SUCCESS is dropped and only sets the error
							// flag; the remaining requests still run.
							if(!serviceOutput.getString("ERROR_CODE").equals("SUCCESS")){
								serviceOutput=null;
								isError=true;
							}else if(!handleServerResponse()){
								isError=true;
							}
						}
						// Called on the worker thread after all five requests; it switches to the
						// main thread itself before touching any views or starting activities.
						performClickAction(isError);
					} catch (Exception e) {
						e.printStackTrace();
						performClickAction(true);
					} finally {
						// This dialog has no dismiss listener; the next step was already queued by
						// performClickAction before it closes.
						if (progressDialog != null && progressDialog.isShowing()&&!NorritiaSupervisorHome.this.isDestroyed()&&!NorritiaSupervisorHome.this.isFinishing()) {
							progressDialog.dismiss();
						}
					}
				}
			}.start();
		} else {
			NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.no_internet_employee_checklist));
		}
	}
	/**
	 * Picks the database update by the action code of the current request. An empty data array
	 * skips the update, so rows already stored stay as they are. Returns false when the reply
	 * could not be stored.
	 */
	private boolean handleServerResponse(){
		try {
			if(serviceOutput!=null){
				if(serviceInputs.get("_action_code").equals("GET_CHECKLIST_QUESTIONS")){
					if(serviceOutput.getJSONArray("data").length()!=0){
						// Checklist questions are the only list saved together with a second
						// array, addnl_data, taken from the same reply.
						db.updateChecklistQuestions(serviceOutput.getJSONArray("data"),serviceOutput.getJSONArray("addnl_data"));
					}
				}else if(serviceInputs.get("_action_code").equals("GET_SCHOOL_HOLIDAYS")){
					if(serviceOutput.getJSONArray("data").length()!=0){
						db.updateHoliday(serviceOutput.getJSONArray("data"));
					}
				}else if(serviceInputs.get("_action_code").equals("GET_ALL_ABSENT_REASON")){
					if(serviceOutput.getJSONArray("data").length()!=0){
						db.updateAbsentReason(serviceOutput.getJSONArray("data"));
					}
				}else if(serviceInputs.get("_action_code").equals("GET_ALL_RESP_REASONS")){
					if(serviceOutput.getJSONArray("data").length()!=0){
						db.updateResponseReasons(serviceOutput.getJSONArray("data"));
					}
				}else if(serviceInputs.get("_action_code").equals("GET_RESIGN_REASONS")){
					if(serviceOutput.getJSONArray("data").length()!=0){
						db.updateResignationReasons(serviceOutput.getJSONArray("data"));
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Continues a metadata-backed tap on the main thread. On success, attendance and both
	 * checklists go on to the school query whose reply reaches handleClick; vehicle sign-off needs
	 * no school and opens at once.
	 */
	private void performClickAction(final boolean error){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(error){
					NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorHome.this,getResources().getString(R.string.sorry_try_later));
				}else{
					switch (clickId) {
					case R.id.layoutForAttendance:
						db.getDataForSchools(mEmployee_id);
						break;
					case R.id.layoutForDriverChecklist:
						db.getDataForSchools(mEmployee_id);
						break;
					case R.id.layoutForChecklist:
						// The vehicle checklist reads the employee id from the stored property
						// again, while the other two cases use mEmployee_id read in onCreate.
						db.getDataForSchools(db.getProperty(EMP_ID_LOGEDIN));	
						break;
					case R.id.linearLayout_vehSignOff:
						Intent signOffIntent=new Intent(NorritiaSupervisorHome.this,NorritiaSupervisorVehicleChecklistSignOff.class);
						startActivity(signOffIntent);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		NorritiaUtils.getInstance().releaseDialog(progressDialog);
		super.onDestroy();
	}
}
