/*
 * Shows one site's staff attendance for a date and lets a supervisor mark it, save it locally and
 * then submit it. Database requests go through NorritiaDBManager, and their results come back
 * through handleResponse or handleError, keyed by request name rather than returned. Those
 * callbacks then rebuild employeeData and the list adapter, or continue a chain. Saving runs in a
 * fixed order: server-time check (SCHOOL only), local update, resigned-employee capture, submit
 * prompt, temp fetch, submission, marking the date as submitted. Picking today reloads local data;
 * picking an earlier date fetches that day's attendance, and a failed fetch rolls the picker back.
 * Several fields are public static, so other classes can read or change them while this screen is
 * open.
 */
package com.norritia.supervisor.UI;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norritia.supervisor.DataObjects.AttendanceAbsentReasonData;
import com.norritia.supervisor.DataObjects.EmployeeData;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.AttendanceEmployeeListAdapter;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NorritiaSynchListener so NorritiaDBManager can deliver results to this screen; the
 * dismiss listener required by DialogInterface.OnDismissListener is left empty here.
 */
public class NorritiaSupervisorWorkingDayAttendance extends AppCompatActivity implements View.OnClickListener,NorritiaSynchListener,DialogInterface.OnDismissListener
{
	private ListView attendance_present_employee_listView;
	/**
	 * Built in onCreate and built again in onResume after an employee is added.
	 */
	private NorritiaDBManager dbManager = null;
	/**
	 * One row per employee as the database returns it; by setter, columns are 0 seq, 1 name, 2
	 * type, 3 vehicle seq, 4 vehicle number, 5 date of joining, 6 attendance, 7 reason, 8
	 * substitute, 9 resignation type, 10 resignation remark, 11 leave type, 12 submit status, 13
	 * org id, 14 replace status.
	 */
	private String[][] employeeData = null;
	/**
	 * selectedSiteType is compared with "SCHOOL" and "CORP" throughout; any other value takes
	 * neither branch in the save, date and list code.
	 */
	private String selectedSchoolId = "", selectedSchoolName = "",  selectedSiteType = "";
	private LinearLayout mLinearLayoutSubmitButton;
	private LinearLayout mLinearLayoutSubmittedMsg;
	
	private EmployeeData employeeDataObj = null;
	private AttendanceEmployeeListAdapter presentListAdapter = null;
	/**
	 * The yyyy-MM-dd form drives database calls and date comparisons; the long form is used only
	 * for the heading built in setListViewAdapter.
	 */
	private String mStringSelectedDate_MMMMddyyyyeeee,mStringSelectedDate_yyyyMMdd;
	private ProgressDialog progressDialog = null;
	private int buttonClicked = -1;
	/**
	 * Read before any reload, navigation or date change to warn about unsaved marks; this class
	 * only ever sets it to false.
	 */
	public static boolean changed;
	/**
	 * Holds one of three string resources (weekly off, holiday, working day) and decides whether
	 * marking is required and how blanks are saved.
	 */
	private String whatDay = "";
	
	/**
	 * Written by the worker thread in checkEmplStrength and read by that call's dismiss listener
	 * on the UI thread.
	 */
	private JSONObject serverResponse = null;

	/**
	 * Filled by the GET_EMP_ROTATION worker thread in get_rotation_data and read when its progress
	 * dialog is dismissed.
	 */
	private JSONObject rotationDataResponse = null;

	private ProgressDialog searchAttendanceprogressDialog = null;
	
	/**
	 * Absence reasons from the local database, handed to every adapter built on this screen.
	 */
	private ArrayList<AttendanceAbsentReasonData> attendanceReasonList = null;
	private TextView attendance_for_day_textView,attendance_working_day_textView;

	/**
	 * "VIEW" hides the save/submit buttons and is passed to the adapter; "EDIT" is the default.
	 */
	private String mode_of_open = null;
	/**
	 * Year, month (01-12) and day of the last date whose list was actually shown; setMyCalendar
	 * rolls the picker back to them.
	 */
	String lastSelectedYear=null,lastSelectedMonth=null,lastSelectedDay=null;

	/**
	 * The property stored under the school id, set to the date of the last submission, or
	 * "firstTimeUpload" when none. Equal to todaysDate means today is already submitted.
	 */
	public static String uploadStatus;

	private String[][] existingRotationData = null;
	private JSONObject jsonResponse = null;
	/**
	 * Must be a yyyy-MM-dd string from the "today_date" extra; onCreate splits and parses it, and
	 * it caps the date picker.
	 */
	public static String todaysDate = "";
	private Calendar myCalendar;
	/**
	 * When true, onResume clears it and reloads the employee list.
	 */
	public static boolean IS_EMP_ADDED = false;

	boolean bAttandanceSubmitted = false;
	public static Activity activity;
	private boolean isCurrentDayLoad;
	/**
	 * The day before todaysDate in yyyy-MM-dd, used by the CORP rules that also allow editing
	 * yesterday.
	 */
	public static String yesterdayDate = "";
	/**
	 * The rows the adapter shows, rebuilt from employeeData on every load; saving and validation
	 * read from it.
	 */
	public static ArrayList<EmployeeData> presentList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norritia_supervisor_working_day_attendance);
		// Registered before any other setup so that failures later in onCreate are reported.
		NorritiaCrashReporter reporter = new NorritiaCrashReporter(this);
		reporter.registerCrashHandler();
		activity = this;

		// A new screen starts with no unsaved edits, even though the flag is static and may carry
		// a value from an earlier instance.
		changed=false;

		Toolbar toolbar = findViewById(R.id.toolbar_without_name);
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
		ImageView toolbarLogo = findViewById(R.id.toolbar_without_name_logo);
		toolbarLogo.setImageResource(R.drawable.logo_black_text);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		NorritiaUtils.getInstance().addWelcomeMessage(this);
		
        Typeface times_b = Typeface.createFromAsset(getAssets(),"fonts/TimesNewRomanMTStd-Bold.otf");
        Typeface times = Typeface.createFromAsset(getAssets(),"fonts/TimesTenLTStd-Roman.otf");
        // The catch only runs if reading the extras throws; a missing OPEN_MODE key reads as null
        // rather than "EDIT".
        mode_of_open = "EDIT";

        try{
        	mode_of_open = this.getIntent().getExtras().getString("OPEN_MODE");
        	selectedSiteType = getIntent().getExtras().getString("site_type");
			todaysDate = getIntent().getExtras().getString("today_date");
			mStringSelectedDate_yyyyMMdd = todaysDate;
        }catch(Exception e){
        	mode_of_open = "EDIT";
        }
        // Must follow reading todaysDate, since yesterdayDate is derived from it.
        setYesterdayDateString();
		dbManager = new NorritiaDBManager(this);
		mLinearLayoutSubmittedMsg = findViewById(R.id.linearLayoutSubmittedMsg);
		mLinearLayoutSubmittedMsg.setVisibility(View.GONE);
		selectedSchoolId = getIntent().getStringExtra("selectedSchoolId");
		selectedSchoolName = getIntent().getStringExtra("selectedSchoolName");
		// The list arrives later in handleResponse under "getEmployeesForAttendance", which calls
		// loadCurrentDateData.
		dbManager.getEmployeesForAttendance(selectedSchoolId, todaysDate);
		TextView addNewEmpTextView = (TextView) findViewById(R.id.textView_addNewEmp);
		// Seeds the roll-back date with today, so a failed first past-date fetch returns the
		// picker to today.
		long millisecs = Long.parseLong(NorritiaUtils.getInstance().getMillisecsFromDate(todaysDate,"yyyy-MM-dd"));
		lastSelectedYear = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(millisecs),"yyyy");
		lastSelectedMonth = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(millisecs),"MM");
		lastSelectedDay = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(millisecs),"dd");
		// Null when nothing has been submitted for this school; replaced below by
		// "firstTimeUpload", which never equals a yyyy-MM-dd date.
		uploadStatus = dbManager.getProperty(selectedSchoolId);
		attendance_for_day_textView = (TextView) findViewById(R.id.attendance_for_day_textView);
		TextView attendanceSchoolName = (TextView) findViewById(R.id.attendance_school_name_textView);
		attendance_working_day_textView = (TextView) findViewById(R.id.attendance_working_day_textView);
		TextView attendanceheading = (TextView) findViewById(R.id.textView105);
		attendanceheading.setTypeface(times_b);
		attendanceSchoolName.setText(selectedSchoolName);
		RelativeLayout relativeLayoutSave = (RelativeLayout) findViewById(R.id.attendance_Save_button);
		RelativeLayout relativeLayoutSubmit = (RelativeLayout) findViewById(R.id.attendance_Submit_button);
		mLinearLayoutSubmitButton = (LinearLayout) findViewById(R.id.attendanceButtonsLayout);
		
		attendance_present_employee_listView = (ListView) findViewById(R.id.attendance_employee_listView);
		TextView attendance_footer_textView = (TextView) findViewById(R.id.loginWebsiteTextView);
		attendance_footer_textView.setTypeface(times_b);
		TextView attendanceTextView = (TextView) findViewById(R.id.attendance_school_textView);
		TextView textView13 = (TextView) findViewById(R.id.textView13);
		TextView mTextViewPresentAbsent = (TextView) findViewById(R.id.textView102);
		TextView textView101 = (TextView) findViewById(R.id.textView101);


		attendance_for_day_textView.setTypeface(times_b);
		attendance_working_day_textView.setTypeface(times_b);
		attendanceTextView.setTypeface(times_b);
		attendanceSchoolName.setTypeface(times_b);
		textView13.setTypeface(times);
		mTextViewPresentAbsent.setTypeface(times_b);
		textView101.setTypeface(times_b);

		
		// Each row is read as column 0 reason code and column 1 reason text; a null result leaves
		// the reason list empty.
		String[][] mDBResultAnsKeyArray = dbManager.getReasons();
		
		attendanceReasonList = new ArrayList<AttendanceAbsentReasonData>();
		if(mDBResultAnsKeyArray!=null)
		{	
			for(int i=0;i<mDBResultAnsKeyArray.length;i++)
			{
				AttendanceAbsentReasonData attAbsReasnData = new AttendanceAbsentReasonData();
				attAbsReasnData.setReasonCode(mDBResultAnsKeyArray[i][0]);
				attAbsReasnData.setReasonText(mDBResultAnsKeyArray[i][1]);
				attendanceReasonList.add(attAbsReasnData);
			}
		} else {
			attendanceReasonList = new ArrayList<AttendanceAbsentReasonData>();
		}
		if(uploadStatus==null) {
			uploadStatus = "firstTimeUpload";
		}
		
		relativeLayoutSave.setOnClickListener(this);
		relativeLayoutSubmit.setOnClickListener(this);

		// Only Save is reachable here; submission starts from the prompt after a save.
		relativeLayoutSubmit.setVisibility(View.GONE);

        	/*Code to load calendar dates*/
		ImageView calendarImageView = (ImageView) findViewById(R.id.imageView_calendar);
		// Calendar months are zero-based, so the month part is lowered by one; a month part of 3
		// becomes index 2.
		final String[] calArray = todaysDate.split("-");
		int year = Integer.parseInt(calArray[0]);
		int month = Integer.parseInt(calArray[1]) - 1;
		int day = Integer.parseInt(calArray[2]);
		myCalendar = new GregorianCalendar(year, month, day);
		final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) {
				// The picker's month is already zero-based, so it is stored without adjustment.
				myCalendar.set(Calendar.YEAR, selectedyear);
				myCalendar.set(Calendar.MONTH, selectedmonth);
				myCalendar.set(Calendar.DAY_OF_MONTH, selectedday);
				mStringSelectedDate_yyyyMMdd = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "yyyy-MM-dd");
				mStringSelectedDate_MMMMddyyyyeeee = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "MMMM dd,yyyy EEEE");
				// For SCHOOL, today reloads from the local database and any earlier date needs the
				// network; CORP rules live in onCalendarDateSelectedCorp.
				if (selectedSiteType.equals("SCHOOL")) {
					if (mStringSelectedDate_yyyyMMdd.equals(todaysDate)) {
						// Unsaved edits are already on today's list, so it is not reloaded over
						// them.
						if(!changed || uploadStatus.equals(todaysDate)){
							dbManager.getEmployeesForAttendance(selectedSchoolId, todaysDate);
						}
						// Records today as the last shown date for later roll-backs.
						lastSelectedYear = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "yyyy");
						lastSelectedMonth = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "MM");
						lastSelectedDay = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "dd");
					} else{

						// Leaving today with unsaved marks that are not yet submitted asks first,
						// because fetching another date replaces the list.
						if (changed && !uploadStatus.equals(todaysDate)) {
							final AlertDialog.Builder alertDialog = new AlertDialog.Builder(NorritiaSupervisorWorkingDayAttendance.this);
							alertDialog.setMessage(NorritiaSupervisorWorkingDayAttendance.this.getResources().getString(R.string.unsaved_data_attendance_popup));
							alertDialog.setCancelable(true);
							// "Yes" discards the marks and fetches the chosen date. Offline, it
							// resets to today and rebuilds the list from the employeeData already
							// held.
							alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									changed = false;
									dialog.cancel();
									if(NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorWorkingDayAttendance.this)) {
										processThread();
									}else{
										setMyCalendar();
										mStringSelectedDate_yyyyMMdd = todaysDate;
										loadCurrentDateData();
										NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this,getResources().getString(R.string.no_internet_attendance_search));
									}
								}
							});
							// "No" keeps the current list and moves the picker back to the date
							// shown.
							alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									setMyCalendar();
									dialog.cancel();
								}
							});
							(alertDialog.create()).show();
						} else {
							// With nothing unsaved the fetch starts at once; offline the picker is
							// rolled back and a message shown.
							if (NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorWorkingDayAttendance.this)) {
								processThread();
							} else {
								setMyCalendar();
								NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getResources().getString(R.string.no_internet_attendance_search));
							}
						}
					}
				} else if(selectedSiteType.equals("CORP")){
					onCalendarDateSelectedCorp();
				}
			}

		};
		calendarImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens on the date currently held in myCalendar, so after a roll-back it shows
				// the date on screen.
				DatePickerDialog dpDialog = new DatePickerDialog(NorritiaSupervisorWorkingDayAttendance.this, date,
						myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH));
				long currentMillis = Long.parseLong(NorritiaUtils.getInstance().getMillisecsFromDate(todaysDate, "yyyy-MM-dd"));
				// Dates after todaysDate cannot be chosen.
				dpDialog.getDatePicker().setMaxDate(currentMillis);
				dpDialog.show();
			}
		});


		addNewEmpTextView.setOnClickListener(this);
		RelativeLayout rotationRelativeLayout = (RelativeLayout) findViewById(R.id.view_rotation_data);
		rotationRelativeLayout.setOnClickListener(this);
		// The rotation view button is wired but hidden.
		rotationRelativeLayout.setVisibility(View.GONE);
		
	}

	/**
	 * CORP sites treat today and yesterday as editable dates and any earlier date as read-only,
	 * which setListViewAdapter enforces.
	 */
	private void onCalendarDateSelectedCorp() {
		if (mStringSelectedDate_yyyyMMdd.equals(todaysDate)) {
			// Today is reloaded only when there are unsaved, unsubmitted marks; otherwise the list
			// on screen is kept.
			if(changed && !uploadStatus.equals(todaysDate)){
				dbManager.getEmployeesForAttendance(selectedSchoolId, todaysDate);
			}
			lastSelectedYear = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "yyyy");
			lastSelectedMonth = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "MM");
			lastSelectedDay = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "dd");
		} else if(mStringSelectedDate_yyyyMMdd.equals(yesterdayDate)){

			// Yesterday asks about unsaved marks unless yesterday is the recorded submission date.
			if (changed && !uploadStatus.equals(yesterdayDate)) {
				changeAlertDialog();
			}
			else {
				if (NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorWorkingDayAttendance.this)) {
					processThread();
				} else {
					setMyCalendar();
					NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getResources().getString(R.string.no_internet_attendance_search));
				}
			}
		} else {
			// todaysDate and yesterdayDate differ, so uploadStatus cannot equal both and this asks
			// whenever changed is set.
			if (changed && (!uploadStatus.equals(todaysDate) || !uploadStatus.equals(yesterdayDate))) {
				changeAlertDialog();
			}
			else{
				if(NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorWorkingDayAttendance.this)) {
					processThread();
				}else{
					setMyCalendar();
					NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this,getResources().getString(R.string.no_internet_attendance_search));
				}
			}
		}
	}

	/**
	 * Shared CORP prompt: "Yes" discards marks and fetches the chosen date if online, rolling back
	 * if offline; "No" rolls the picker back.
	 */
	private void changeAlertDialog(){
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(NorritiaSupervisorWorkingDayAttendance.this);
		alertDialog.setMessage(NorritiaSupervisorWorkingDayAttendance.this.getResources().getString(R.string.unsaved_data_attendance_popup));
		alertDialog.setCancelable(true);
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				changed = false;
				dialog.cancel();
				if(NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorWorkingDayAttendance.this)) {
					processThread();
				}else{
					setMyCalendar();
					NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this,getResources().getString(R.string.no_internet_attendance_search));
				}
			}
		});
		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setMyCalendar();
				dialog.cancel();
			}
		});
		(alertDialog.create()).show();
	}

	private void setYesterdayDateString(){
		try {
			// Steps back one calendar day from midnight of todaysDate. If anything throws,
			// yesterdayDate keeps its previous value, which starts as "".
			long millisecs = Long.parseLong(NorritiaUtils.getInstance().getMillisecsFromDate(todaysDate, "yyyy-MM-dd"));
			Calendar yesterdayCal = Calendar.getInstance();
			yesterdayCal.setTimeInMillis(millisecs);
			// Calendar.add carries across month and year bounds, so the first day of a month gives
			// the last day of the previous month.
			yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);
			millisecs = yesterdayCal.getTimeInMillis();
			yesterdayDate = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(millisecs), "yyyy-MM-dd");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Restores the picker and the selected yyyy-MM-dd date to the date last loaded. If the stored
	 * parts fail to parse, both are left as they are.
	 */
	private void setMyCalendar(){
		try{
			myCalendar.set(Calendar.YEAR, Integer.parseInt(lastSelectedYear));
			// The stored month is 1-based text, so one is taken off for Calendar.
			myCalendar.set(Calendar.MONTH, Integer.parseInt(lastSelectedMonth) -1);
			myCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(lastSelectedDay));
			// Rebuilding the yyyy-MM-dd string keeps later comparisons and fetches on the
			// rolled-back date.
			mStringSelectedDate_yyyyMMdd = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "yyyy-MM-dd");
		}catch(Exception e){}
	}

	/**
	 * Shows today's list from employeeData; called from handleResponse and from the offline "Yes"
	 * path.
	 */
	private void loadCurrentDateData() {
		LinearLayout linearLayout_viewRotation = (LinearLayout) findViewById(R.id.linearLayout_viewRotation);
		// Buttons default to visible and are hidden when today is already submitted or the screen
		// is in VIEW mode.
		isCurrentDayLoad = true;
		mLinearLayoutSubmitButton.setVisibility(View.VISIBLE);
		// A matching uploadStatus means today was submitted, so the submitted message replaces the
		// buttons.
		if(uploadStatus.equals(todaysDate)){
			mLinearLayoutSubmitButton.setVisibility(View.GONE);
			mLinearLayoutSubmittedMsg.setVisibility(View.VISIBLE);
		}
		if(mode_of_open.equals("VIEW")){
			mLinearLayoutSubmitButton.setVisibility(View.GONE);
		}
		// Round-trips the selected date through milliseconds to get the day name and heading text,
		// and to rewrite the yyyy-MM-dd string in the same format.
		long millisecs = Long.parseLong(NorritiaUtils.getInstance().getMillisecsFromDate(mStringSelectedDate_yyyyMMdd, "yyyy-MM-dd"));
		String dayOfTheWeek = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(millisecs), "EE");
		String strDate = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(millisecs), "MMMM dd, yyyy EEEE");

		attendance_for_day_textView.setText("Attendance for "+strDate);
		mStringSelectedDate_yyyyMMdd = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(millisecs), "yyyy-MM-dd");

		// Weekends are taken from the short day name; on weekdays a positive holiday count for the
		// school marks a holiday.
		if(dayOfTheWeek.equals("Sat") || dayOfTheWeek.equals("Sun")){
			whatDay = getResources().getString(R.string.what_day_weekly_off);
		}else{
			// The holiday check here is made against todaysDate.
			if(dbManager.checkHoliday(selectedSchoolId,todaysDate)>0){
				whatDay = getResources().getString(R.string.what_day_holiday);
			}else{
				whatDay = getResources().getString(R.string.what_day_working_day);
			}
		}

		attendance_working_day_textView.setText(whatDay);

		// Pass one creates an entry per row with identity and vehicle fields; a null vehicle
		// number shows the no-vehicle text.
		presentList = new ArrayList<EmployeeData>();
		if(employeeData!=null) {
			for (int i = 0; i < employeeData.length; i++) {
				employeeDataObj = new EmployeeData();
				employeeDataObj.setEmployeeSeq(employeeData[i][0]);
				employeeDataObj.setEmployeeName(employeeData[i][1]);
				employeeDataObj.setEmployeeType(employeeData[i][2]);
				employeeDataObj.setSchoolSeq(selectedSchoolId);
				employeeDataObj.setVehicleSeq(employeeData[i][3]);
				employeeDataObj.setEmployeeDoj(employeeData[i][5]);
				employeeDataObj.setReplace_status(employeeData[i][14]);
				if (employeeData[i][4] != null) {
					employeeDataObj.setVehicleNumber(employeeData[i][4]);
				} else {
					employeeDataObj.setVehicleNumber(getResources().getString(R.string.no_veh_assigned));
				}
				employeeDataObj.setEmpIDOrg(employeeData[i][13]);
				presentList.add(employeeDataObj);
			}
		}

		// Pass two adds attendance, reason, substitute, resignation and leave fields by the same
		// index, which lines up because pass one adds every row.
		if(employeeData!=null) {
			for (int i = 0; i < employeeData.length; i++) {
				presentList.get(i).setEmployeeSeq(employeeData[i][0]);
				presentList.get(i).setAttendance(employeeData[i][6]);
				presentList.get(i).setSubstituteName(employeeData[i][8]);
				presentList.get(i).setReason(employeeData[i][7]);
				presentList.get(i).setResignationType(employeeData[i][9]);
				presentList.get(i).setResignationRemark(employeeData[i][10]);
				presentList.get(i).setLeaveType(employeeData[i][11]);
			}
		}
		// The adapter receives today's date and the current uploadStatus so it can decide whether
		// rows are editable.
		presentListAdapter = new AttendanceEmployeeListAdapter(this, presentList, attendanceReasonList,whatDay,uploadStatus,todaysDate,mode_of_open,selectedSchoolId);
		presentListAdapter.notifyDataSetChanged();
		attendance_present_employee_listView.setAdapter(presentListAdapter);
	}


	@Override
	public void onClick(View view)
	{
		// The submitted date is read again on each click, since a submission may have changed it
		// since onCreate.
		buttonClicked=view.getId();
		uploadStatus = dbManager.getProperty(selectedSchoolId);
		if(uploadStatus==null) {
			uploadStatus = "firstTimeUpload";
		}
		switch (buttonClicked)
		{
			case R.id.attendance_Save_button:
				// SCHOOL saves first check the server clock; CORP saves go straight to the local
				// save.
				if(selectedSiteType.equals("SCHOOL")){
					getServer_ts("SAVE");
				}else if(selectedSiteType.equals("CORP")){
					saveDataLocally();
				}
				break;
			case R.id.textView_addNewEmp:

				// Adding an employee needs the network because checkEmplStrength asks the server
				// for allowed staff types.
				if(!NorritiaServerConnector.isNetworkConnected(this)){
					NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, "Turn on internet to add new employee");
				}else {
					checkEmplStrength();
				}

				break;
				default:
		}
	}

	/**
	 * Past dates come from the server on a worker thread; today's rotation comes from the local
	 * database through handleResponse "getRotationData".
	 */
	private void get_rotation_data()
	{
		if(mStringSelectedDate_yyyyMMdd!=null && !mStringSelectedDate_yyyyMMdd.equals(todaysDate)) {
			if (NorritiaServerConnector.isNetworkConnected(this)) {
				final ProgressDialog progressDialog = ProgressDialog.show(this, getResources().getString(R.string.attendance_process_dialog_heading), getResources().getString(R.string.attendance_process_dialog_text), true);
				// The listener runs on the UI thread after the worker dismisses the dialog, so the
				// response is read only after the request ends.
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						try {
							// Any exception here, including a missing response, is caught below
							// and nothing is shown.
							if (rotationDataResponse.getString("ERROR_CODE").equals("SUCCESS")) {
								JSONArray rotationData = rotationDataResponse.getJSONArray("data");
								if (rotationData.length() > 0) {
									Intent i = new Intent(NorritiaSupervisorWorkingDayAttendance.this, NorritiaSupervisorViewRotation.class);
									i.putExtra("school_id", selectedSchoolId);
									i.putExtra("school_name", selectedSchoolName);
									i.putExtra("date", mStringSelectedDate_yyyyMMdd);
									i.putExtra("data", rotationData.toString());
									startActivity(i);
								} else {
									NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getResources().getString(R.string.no_rotation_data));
								}
							} else {
								NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getResources().getString(R.string.no_rotation_data));
							}
						} catch (Exception e) {
						}
					}
				});
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("_action_code", "GET_EMP_ROTATION");
							hashMap.put("school_seq", selectedSchoolId);
							hashMap.put("rotation_date", mStringSelectedDate_yyyyMMdd);
							// Written from the worker thread, then read by the dismiss listener
							// above.
							rotationDataResponse = NorritiaServerConnector.postData(hashMap, NorritiaSupervisorWorkingDayAttendance.this);
						} catch (Exception e) {
						} finally {
							// Skipping dismissal while the activity is finishing or destroyed also
							// skips the listener, so no dialog or screen is opened then.
							if (progressDialog != null && progressDialog.isShowing()
									&& !NorritiaSupervisorWorkingDayAttendance.this.isDestroyed() && !NorritiaSupervisorWorkingDayAttendance.this.isFinishing()) {
								progressDialog.dismiss();
							}
						}
					}
				};
				thread.start();
			} else {
				NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.no_internet_attendance_search));
			}
		}else {
			dbManager.getRotationData(mStringSelectedDate_yyyyMMdd, selectedSchoolId);
		}
	}

	private void arrangeRotationData()
	{
		// Converts local rotation rows to the JSON layout the rotation screen receives; null or
		// empty shows the no-data message.
		if(existingRotationData != null && existingRotationData.length > 0){
			JSONArray rotationData = new JSONArray();
			// Column order differs from key order: 0 and 1 are from/to vehicle seq, 2 and 3
			// from/to employee id, 4 and 5 names, 6 and 7 registration numbers, 8 from type, 9 and
			// 10 org ids.
			for(int i=0; i<existingRotationData.length; i++)
			{
				try {
					JSONObject obj = new JSONObject();
					obj.put("from_vehicle_seq", existingRotationData[i][0]);
					obj.put("from_emp_id", existingRotationData[i][2]);
					obj.put("to_vehicle_seq", existingRotationData[i][1]);
					obj.put("to_emp_id", existingRotationData[i][3]);
					obj.put("from_emp_name", existingRotationData[i][4]);
					obj.put("to_emp_name", existingRotationData[i][5]);
					obj.put("from_regn_no", existingRotationData[i][6]);
					obj.put("to_regn_no", existingRotationData[i][7]);
					obj.put("from_emp_type", existingRotationData[i][8]);
					obj.put("from_employee_id_org", existingRotationData[i][9]);
					obj.put("to_employee_id_org", existingRotationData[i][10]);
					// A row that throws while being built is not added; other rows keep their own
					// index.
					rotationData.put(i, obj);
				}catch (Exception e)
				{

				}
			}

			if(rotationData.length() > 0)
			{
				Intent i = new Intent(NorritiaSupervisorWorkingDayAttendance.this, NorritiaSupervisorViewRotation.class);
				i.putExtra("school_id", selectedSchoolId);
				i.putExtra("school_name", selectedSchoolName);
				// Local rotation data is only fetched for today, so todaysDate is passed as the
				// date.
				i.putExtra("date",  todaysDate);
				i.putExtra("data", rotationData.toString());
				startActivity(i);
			}else {
				NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getResources().getString(R.string.no_rotation_data));
			}
		}else {
			NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getResources().getString(R.string.no_rotation_data));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow goes through onBackPressed so the unsaved-marks prompt still
		// applies.
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		return (super.onOptionsItemSelected(item));
	}

	/**
	 * Asks the server for its clock and refuses SCHOOL saves from hour 13 onward; the popuptext
	 * argument is not read.
	 */
	private void getServer_ts(final String popuptext){
		if(NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorWorkingDayAttendance.this)) {
			final ProgressDialog progressDialog = ProgressDialog.show(NorritiaSupervisorWorkingDayAttendance.this, null, "Please wait!", true);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try {
						if (jsonResponse!=null && jsonResponse.getString("ERROR_CODE").equals("SUCCESS")) {
							JSONObject dataObj = jsonResponse.getJSONObject("data");
							String dateTime = dataObj.getString("time");
							// The server time is parsed as yyyy-MM-dd HH:mm:ss and reformatted as
							// a 0-23 hour.
							String millisecs = NorritiaUtils.getInstance().getMillisecsFromDate(dateTime, "yyyy-MM-dd HH:mm:ss");
							String hour = NorritiaUtils.getInstance().getDateFromTimeStamp(millisecs, "H");
							try {
								// An hour of 12 (up to 12:59) still saves, while 13 blocks the
								// save; a missing response or unparsable hour shows the try-later
								// message.
								if (Integer.parseInt(hour) >= 13) {
									NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getResources().getString(R.string.attendance_cant_submit));
								} else {
									saveDataLocally();
								}
							}catch(Exception e){
								e.printStackTrace();
								NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getResources().getString(R.string.sorry_try_later));
							}
						} else {
							NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getResources().getString(R.string.sorry_try_later));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getResources().getString(R.string.sorry_try_later));
					}
				}
			});
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						// The request carries only the action code.
						hashMap.put("_action_code", "GET_SERVER_TIME");
						jsonResponse = NorritiaServerConnector.postData(hashMap, NorritiaSupervisorWorkingDayAttendance.this);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (progressDialog != null && progressDialog.isShowing()
								&& !NorritiaSupervisorWorkingDayAttendance.this.isDestroyed() && !NorritiaSupervisorWorkingDayAttendance.this.isFinishing()) {
							progressDialog.dismiss();
						}
					}
				}
			};
			thread.start();
		}else{
			NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getResources().getString(R.string.no_internet_employee_checklist));
		}
	}

	private void saveDataLocally(){
		// An incomplete working-day list needs confirmation before saving; "NO" leaves everything
		// unsaved.
		if(!checkAttendanceFullyMarked()) {
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(NorritiaSupervisorWorkingDayAttendance.this);
			alertDialog.setMessage(NorritiaSupervisorWorkingDayAttendance.this.getResources().getString(R.string.attendance_not_marked));
			alertDialog.setCancelable(true);
			alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					saveAttendanceToDB();
				}
			});
			alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			(alertDialog.create()).show();
		}else {
			saveAttendanceToDB();
		}
	}

	/**
	 * Clears the unsaved flag before writing, then hands the list to updateAttendance2, whose
	 * success continues in handleResponse.
	 */
	private void saveAttendanceToDB(){
		changed = false;
		// On a weekly off or holiday, every status other than P or A is saved as H, so a blank
		// mark on a holiday is stored as H.
		if(!whatDay.equals(getResources().getString(R.string.what_day_working_day)) && employeeData!=null){

			for (EmployeeData data : presentList) {
				if(!data.getAttendance().equals("P") && !data.getAttendance().equals("A")) {
					data.setAttendance("H");
				}
			}
		}
		dbManager.updateAttendance2(presentList, mStringSelectedDate_yyyyMMdd, selectedSchoolId,whatDay);
	}

	/**
	 * True as soon as one absent employee has a real vehicle number; employees showing the
	 * no-vehicle text are ignored.
	 */
	private boolean checkValidForSubstitution(){
		if (employeeData!=null) {

			for (EmployeeData data : presentList) {
				if(data.getAttendance().equals("A")) {
					if (!data.getVehicleNumber().equals(getResources().getString(R.string.no_veh_assigned))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Non-working days count as fully marked; on working days an empty-string mark makes the list
	 * incomplete, while a null mark is not counted.
	 */
	private boolean checkAttendanceFullyMarked(){
		if(!whatDay.equals(getResources().getString(R.string.what_day_working_day))) {
			return true;
		}

		if(employeeData!=null) {

			for (EmployeeData data : presentList) {
				if(data.getAttendance()!=null && data.getAttendance().length()<1 ){
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Unsaved marks on an unsubmitted day prompt; "Continue without save" clears the flag and
		// closes, "Cancel" stays.
		if (changed && !uploadStatus.equals(todaysDate)) {
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(NorritiaSupervisorWorkingDayAttendance.this);
			alertDialog.setMessage(NorritiaSupervisorWorkingDayAttendance.this.getResources().getString(R.string.unsaved_data_in_add_new));
			alertDialog.setCancelable(true);
			alertDialog.setPositiveButton("Continue without save", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					changed = false;
					dialog.cancel();
					NorritiaSupervisorWorkingDayAttendance.this.finish();
				}
			});
			alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			(alertDialog.create()).show();
		} else {
			super.onBackPressed();
		}
	}

	private void processThread(){
		// Fetches the selected date's attendance; handleResponse shows it with setListViewAdapter
		// or rolls back on an empty result.
		dbManager.getEmployeesPreviousAttendance(selectedSchoolId,mStringSelectedDate_yyyyMMdd);
	}
	
	/**
	 * Keeps only employees who joined on or before the selected date, or whose joining date is
	 * "0000-00-00".
	 */
	private void getActiveEmployees(){
		presentList  = new ArrayList<EmployeeData>();
		if(employeeData!=null)
		{
			for(int i=0;i<employeeData.length;i++)
			{
				String empDOJ = employeeData[i][5];

				SimpleDateFormat sdfmt2;
				try {
					sdfmt2 = new SimpleDateFormat("yyyy-MM-dd");
					Date dateOfJoining = sdfmt2.parse(empDOJ);
					Date selectedDate = sdfmt2.parse(mStringSelectedDate_yyyyMMdd);
					// compareTo of zero or less includes someone who joined on the selected date
					// itself.
					if(empDOJ.equals("0000-00-00") || dateOfJoining.compareTo(selectedDate) <= 0){
						employeeDataObj = new EmployeeData();
						employeeDataObj.setEmployeeSeq(employeeData[i][0]);
						employeeDataObj.setEmployeeName(employeeData[i][1]);
						employeeDataObj.setEmployeeType(employeeData[i][2]);
						employeeDataObj.setSchoolSeq(selectedSchoolId);
						employeeDataObj.setVehicleSeq(employeeData[i][3]);
						employeeDataObj.setEmployeeDoj(employeeData[i][5]);
						if(employeeData[i][4]!=null){
							employeeDataObj.setVehicleNumber(employeeData[i][4]);
						}else{
							employeeDataObj.setVehicleNumber(getResources().getString(R.string.no_veh_assigned));
						}
						employeeDataObj.setEmpIDOrg(employeeData[i][13]);
						presentList.add(employeeDataObj);
					}
				} catch (Exception e) {
					Log.e("error",""+e);
				}
			}
		}
	}
	
	/**
	 * Shows a fetched date's list, including submit status (column 12), and makes that date the
	 * new roll-back point.
	 */
	private void setListViewAdapter() {
		presentList = new ArrayList<EmployeeData>();
		if(employeeData!=null) {
			for (int i = 0; i < employeeData.length; i++) {
				employeeDataObj = new EmployeeData();
				employeeDataObj.setEmployeeSeq(employeeData[i][0]);
				employeeDataObj.setEmployeeName(employeeData[i][1]);
				employeeDataObj.setEmployeeType(employeeData[i][2]);
				employeeDataObj.setSchoolSeq(selectedSchoolId);
				employeeDataObj.setVehicleSeq(employeeData[i][3]);
				employeeDataObj.setEmployeeDoj(employeeData[i][5]);
				employeeDataObj.setReplace_status(employeeData[i][14]);
				if (employeeData[i][4] != null) {
					employeeDataObj.setVehicleNumber(employeeData[i][4]);
				} else {
					employeeDataObj.setVehicleNumber(getResources().getString(R.string.no_veh_assigned));
				}
				employeeDataObj.setEmpIDOrg(employeeData[i][13]);
				presentList.add(employeeDataObj);
			}
		}

		// Same index pairing as in loadCurrentDateData, which relies on the first loop adding
		// every row.
		if(employeeData!=null) {
			for (int i = 0; i < employeeData.length; i++) {
				presentList.get(i).setEmployeeSeq(employeeData[i][0]);
				presentList.get(i).setAttendance(employeeData[i][6]);
				presentList.get(i).setSubstituteName(employeeData[i][8]);
				presentList.get(i).setReason(employeeData[i][7]);
				presentList.get(i).setResignationType(employeeData[i][9]);
				presentList.get(i).setResignationRemark(employeeData[i][10]);
				presentList.get(i).setLeaveType(employeeData[i][11]);
				presentList.get(i).setSubmit_status(employeeData[i][12]);
			}
		}
		attendance_for_day_textView.setText("Attendance for "+mStringSelectedDate_MMMMddyyyyeeee);
		// Records this date as last shown, so later failed fetches return here instead of to
		// today.
		lastSelectedYear = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "yyyy");
		lastSelectedMonth = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "MM");
		lastSelectedDay = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "dd");

		if(selectedSiteType.equals("CORP")){
			// This local mode shadows the field, so the field's value from onCreate is unchanged
			// for later loads.
			String mode_of_open = "EDIT";
			// EDIT as soon as one employee is not SUBMITTED; VIEW only if every one is. With three
			// employees and the second unsubmitted, the loop stops at EDIT; an empty list stays
			// EDIT.
			for (int k = 0; k < presentList.size(); k++) {

				if(!presentList.get(k).getSubmit_status().equals("SUBMITTED"))
				{
					mode_of_open="EDIT";
					break;
				}
				else
				{
					mode_of_open="VIEW";
				}
			}

			// Any CORP date other than today or yesterday is read-only.
			if(mStringSelectedDate_yyyyMMdd.equals(todaysDate) || mStringSelectedDate_yyyyMMdd.equals(yesterdayDate)){
			}else {
				mode_of_open ="VIEW";
			}

			// When today is the first of the month, yesterday falls in the previous month and is
			// also read-only.
			if(mStringSelectedDate_yyyyMMdd.equals(yesterdayDate) && isFirstDayOfTheMonth()){
				mode_of_open ="VIEW";
			}

			// Marks the list as a fetched date rather than today's.
			isCurrentDayLoad = false;
			LinearLayout linearLayout_viewRotation = (LinearLayout) findViewById(R.id.linearLayout_viewRotation);
			if(mode_of_open.equals("EDIT")){
				mLinearLayoutSubmitButton.setVisibility(View.VISIBLE);
			}else{
				mLinearLayoutSubmitButton.setVisibility(View.GONE);
			}
			String millisecs = NorritiaUtils.getInstance().getMillisecsFromDate(mStringSelectedDate_yyyyMMdd, "yyyy-MM-dd");
			String dayOfTheWeek = NorritiaUtils.getInstance().getDateFromTimeStamp(millisecs, "EE");
			if(dayOfTheWeek.equals("Sat") || dayOfTheWeek.equals("Sun")){
				whatDay = getResources().getString(R.string.what_day_weekly_off);
			}else{
				if(dbManager.checkHoliday(selectedSchoolId,mStringSelectedDate_yyyyMMdd)>0){
					whatDay = getResources().getString(R.string.what_day_holiday);
				}else{
					whatDay = getResources().getString(R.string.what_day_working_day);
				}
			}
			attendance_working_day_textView.setText(whatDay);
			// The adapter gets the selected date and the mode worked out above.
			presentListAdapter = new AttendanceEmployeeListAdapter(this,presentList,attendanceReasonList,whatDay,uploadStatus,mStringSelectedDate_yyyyMMdd,mode_of_open, selectedSchoolId);
			presentListAdapter.notifyDataSetChanged();
			attendance_present_employee_listView.setAdapter(presentListAdapter);
		} else if(selectedSiteType.equals("SCHOOL")){
			// SCHOOL past dates are always read-only, so the buttons are hidden.
			isCurrentDayLoad = false;
			LinearLayout linearLayout_viewRotation = (LinearLayout) findViewById(R.id.linearLayout_viewRotation);
			mLinearLayoutSubmitButton.setVisibility(View.GONE);
			String millisecs = NorritiaUtils.getInstance().getMillisecsFromDate(mStringSelectedDate_yyyyMMdd, "yyyy-MM-dd");
			String dayOfTheWeek = NorritiaUtils.getInstance().getDateFromTimeStamp(millisecs, "EE");
			if(dayOfTheWeek.equals("Sat") || dayOfTheWeek.equals("Sun")){
				whatDay = getResources().getString(R.string.what_day_weekly_off);
			}else{
				if(dbManager.checkHoliday(selectedSchoolId,mStringSelectedDate_yyyyMMdd)>0){
					whatDay = getResources().getString(R.string.what_day_holiday);
				}else{
					whatDay = getResources().getString(R.string.what_day_working_day);
				}
			}
			attendance_working_day_textView.setText(whatDay);
			// The selected date is passed where uploadStatus goes, together with VIEW mode.
			presentListAdapter = new AttendanceEmployeeListAdapter(this,presentList,attendanceReasonList,whatDay,mStringSelectedDate_yyyyMMdd,mStringSelectedDate_yyyyMMdd,"VIEW",selectedSchoolId);
			presentListAdapter.notifyDataSetChanged();
			attendance_present_employee_listView.setAdapter(presentListAdapter);
		}
	}

	/**
	 * Compares the day part of todaysDate with "01".
	 */
	private boolean isFirstDayOfTheMonth(){
		String millisecs = NorritiaUtils.getInstance().getMillisecsFromDate(todaysDate, "yyyy-MM-dd");
		String day = NorritiaUtils.getInstance().getDateFromTimeStamp(millisecs, "dd");
		if(day.equals("01")){
			return true;
		}else{
			return false;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Clears the flag first so the reload runs once per set.
		if(IS_EMP_ADDED) {
			IS_EMP_ADDED = false;
			try {
				dbManager = new NorritiaDBManager(this);
				// The result returns under "getEmployeesForAttendance", which shows it through
				// loadCurrentDateData.
				dbManager.getEmployeesForAttendance(selectedSchoolId, mStringSelectedDate_yyyyMMdd);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Asks the server which staff types may be added, stores them as static flags on
	 * NorritiaSupervisorWorkingDayAttendance2, then opens the add-employee screen.
	 */
	private void checkEmplStrength() {
		if (NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorWorkingDayAttendance.this)) {
			final ProgressDialog progressDialog = ProgressDialog.show(NorritiaSupervisorWorkingDayAttendance.this, null, "Please wait!", true);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try {
						if (serverResponse!=null && serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {
							// Only "YES" or "NO" change a flag; any other value leaves the
							// previous setting.
							if(serverResponse.getJSONObject("data").getString("DRIVER").equals("NO")){
								NorritiaSupervisorWorkingDayAttendance2.bCanAddDriver = false;
							}else if(serverResponse.getJSONObject("data").getString("DRIVER").equals("YES")){
								NorritiaSupervisorWorkingDayAttendance2.bCanAddDriver = true;
							}
							if(serverResponse.getJSONObject("data").getString("LCC").equals("NO")){
								NorritiaSupervisorWorkingDayAttendance2.bCanAddLcc = false;
							}else if(serverResponse.getJSONObject("data").getString("LCC").equals("YES")){
								NorritiaSupervisorWorkingDayAttendance2.bCanAddLcc = true;
							}

							// Unsaved, unsubmitted marks prompt before leaving; continuing
							// discards them.
							if(changed && !uploadStatus.equals(todaysDate)){
								final AlertDialog.Builder alertDialog = new AlertDialog.Builder(NorritiaSupervisorWorkingDayAttendance.this);
								alertDialog.setMessage(NorritiaSupervisorWorkingDayAttendance.this.getResources().getString(R.string.unsaved_data_in_add_new));
								alertDialog.setCancelable(true);
								alertDialog.setPositiveButton("Continue without save", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										changed = false;
										Intent i = new Intent(NorritiaSupervisorWorkingDayAttendance.this, NorritiaSupervisorAddNewEmployee.class);
										i.putExtra("pass_school_id", selectedSchoolId);
										i.putExtra("pass_school_name", selectedSchoolName);
										NorritiaSupervisorWorkingDayAttendance.this.startActivity(i);
										dialog.cancel();
									}
								});
								alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
								(alertDialog.create()).show();
							}else{
								Intent i = new Intent(NorritiaSupervisorWorkingDayAttendance.this, NorritiaSupervisorAddNewEmployee.class);
								i.putExtra("pass_school_id", selectedSchoolId);
								i.putExtra("pass_school_name", selectedSchoolName);
								NorritiaSupervisorWorkingDayAttendance.this.startActivity(i);
							}

						} else {
							NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getResources().getString(R.string.sorry_try_later));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						// The school seq tells the server which site's limits to check.
						hashMap.put("school_seq",selectedSchoolId);
						hashMap.put("_action_code", "CHECK_EMP_STRENGTH");
						serverResponse = NorritiaServerConnector.postData(hashMap, NorritiaSupervisorWorkingDayAttendance.this);
					} catch (Exception e) {
						e.printStackTrace();
						// onDismiss then shows sorry_try_later on the UI thread.
						serverResponse = null;
					} finally {
						if (progressDialog != null && progressDialog.isShowing()
								&& !NorritiaSupervisorWorkingDayAttendance.this.isDestroyed() && !NorritiaSupervisorWorkingDayAttendance.this.isFinishing()) {
							progressDialog.dismiss();
						}
					}
				}
			};
			thread.start();
		} else {
			NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getResources().getString(R.string.no_internet_employee_checklist));
		}
	}

	/**
	 * Collects absent employees whose leave type is the resigned text and stores them through
	 * dbManager.saveResignedEmp, then always opens the submit prompt.
	 */
	private void saveResignedEmpToSharedPref(final String school_seq){
		if(presentList.size()>0) {

			// Gathering first sizes the array exactly, with one row per match.
			ArrayList<EmployeeData> resignedLeaveList = new ArrayList<>();
			for(int i=0; i<presentList.size(); i++){
				EmployeeData data = presentList.get(i);
				if(data.getAttendance().equals("A")) {
					if (data.getLeaveType().equals(getResources().getString(R.string.leave_type_resigned))) {
						resignedLeaveList.add(data);
					}
				}
			}

			if(resignedLeaveList.size()>0){
				// Five columns per row: seq, resignation type, reason, remark, substitute; a blank
				// remark or substitute is stored as "-".
				String[][]resignedEmployee = new String[resignedLeaveList.size()][5];
					for (int i = 0; i < resignedLeaveList.size(); i++) {
						EmployeeData data = resignedLeaveList.get(i);
						if (data.getAttendance().equals("A")) {
							if (data.getLeaveType().equals(getResources().getString(R.string.leave_type_resigned))) {
								resignedEmployee[i][0] = data.getEmployeeSeq();
								resignedEmployee[i][1] = data.getResignationType();
								resignedEmployee[i][2] = data.getResignation_reason();
								if(data.getResignationRemark()==null
				   						|| data.getResignationRemark().trim().isEmpty()){
									resignedEmployee[i][3] = "-";
								}else{
									resignedEmployee[i][3] = data.getResignationRemark();
								}

								if(data.getSubstituteName()==null
				   						|| data.getSubstituteName().trim().isEmpty()){
									resignedEmployee[i][4] = "-";
								}else{
									resignedEmployee[i][4] = data.getSubstituteName();
								}
							}
						}
					}
					String presentDate = mStringSelectedDate_yyyyMMdd;
					dbManager.saveResignedEmp(school_seq,resignedEmployee, presentDate);
				}
			}
		// Runs even when no resigned employees were found, so every successful save ends at the
		// submit prompt.
		actionAfterAttendanceSubmitted();
	}

	private void actionAfterAttendanceSubmitted(){
		if(selectedSiteType.equals("CORP")){
			// The warning text differs by site type.
			submit_popup(getResources().getString(R.string.submit_attendance_warning_corp));
		}else{
			submit_popup(getResources().getString(R.string.submit_attendance_warning));
		}
	}

	private void submit_popup(String popuptext){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(NorritiaSupervisorWorkingDayAttendance.this);
		alertDialog.setMessage(popuptext);
		// Not cancellable, so the user must choose submit or no.
		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton("Submit Attendance", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();

				// Submission needs the network; it reads temp rows for the date, and
				// handleResponse passes them to submitAttendanceForToday.
				if(NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorWorkingDayAttendance.this)) {
					dbManager.getEmployeesForAttendanceTemp(selectedSchoolId, mStringSelectedDate_yyyyMMdd);
				}else{
					NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this,getResources().getString(R.string.attend_internet_error));
				}
			}
		});
		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		(alertDialog.create()).show();
	}

	@Override
	public void handleResponse(Object values, String requestName) {
		// Dispatches database results by request name; unknown names do nothing.
		if(requestName.equals("getEmployeesForAttendance")) {
			employeeData = (String[][]) values;
			loadCurrentDateData();

		} else if (requestName.equals("getEmployeesPreviousAttendance")) {
			String[][] previousData = (String[][]) values;
			// An empty or null result keeps the previous list on screen, rolls the picker back to
			// it and shows an error.
			if (previousData!=null && previousData.length>0) {
				employeeData = previousData;
				setListViewAdapter();
			}else {
				setMyCalendar();
				NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getString(R.string.some_error) + "\nPlease try again");
			}
		} else if(requestName.equals("updateAttendance2")){

			// A successful local save continues into resigned-employee capture and the submit
			// prompt.
			saveResignedEmpToSharedPref(selectedSchoolId);

		}else if(requestName.equals("getRotationData")){
			existingRotationData = (String[][]) values;
			arrangeRotationData();
		}else if(requestName.equals("getEmployeesForAttendanceTemp")){
			// The temp rows are sent straight on for submission under the selected date.
			dbManager.submitAttendanceForToday((String[][]) values,mStringSelectedDate_yyyyMMdd);
		}else if(requestName.equals("submitAttendanceForToday")){
			String presentDate = mStringSelectedDate_yyyyMMdd;
			String schoolId = selectedSchoolId;
			// Resigned employees stored for this date are deactivated, with the logged-in employee
			// id as modifier.
			boolean res = dbManager.checkIfResignationEmpExists(schoolId,presentDate);
			if(res) {
				String[][] resignedEmployee = dbManager.getResignedEmployee(schoolId, presentDate);
				if (resignedEmployee != null && resignedEmployee.length > 0) {
					String modifiedBy = dbManager.getProperty("emp_id_logedin");
					dbManager.checkAndDeactivateEmployee(schoolId, modifiedBy, resignedEmployee, presentDate);
				}
			}
			// Records the date as submitted for this school; uploadStatus then matches it, and
			// today's list shows as submitted.
			dbManager.setProperty(schoolId, presentDate);
			showAttendanceSubmitted();
		}
	}

	@Override
	public void handleError(String errorCode, String requestName) {
		// The generic code is handled first, whatever the request. Unknown codes for unlisted
		// requests show nothing. A past date that failed to load rolls the picker back.
		if(requestName.equals("getEmployeesPreviousAttendance")){
			setMyCalendar();
		}
		if(errorCode.equals("some_error")){
			NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getString(R.string.some_error));
		}else{
			if(requestName.equals("getEmployeesForAttendance")) {
				NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getString(R.string.some_error));
			} else if (requestName.equals("getEmployeesPreviousAttendance")) {
				NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getString(R.string.some_error));
			} else if(requestName.equals("updateAttendance2")){
				NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, getString(R.string.some_error) + "\nPlease try again");
			}else if(requestName.equals("getEmployeesForAttendanceTemp")){
				NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, "Sorry some error occurred while submitting attendance to server.\nPlease try again later.");
			}else if(requestName.equals("submitAttendanceForToday")){
				NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance.this, "Some some error occurred while submitting attendance to server!\nPlease try again later.");
			}
		}
	}

	/**
	 * Not cancellable; OK closes the screen once submission is recorded.
	 */
	public void showAttendanceSubmitted(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(NorritiaSupervisorWorkingDayAttendance.this);
		alertDialog.setMessage(NorritiaSupervisorWorkingDayAttendance.this.getResources().getString(R.string.attendance_submitted));
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}
		});
		(alertDialog.create()).show();
	}

	/**
	 * Required by DialogInterface.OnDismissListener; nothing happens here.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

	}
}
