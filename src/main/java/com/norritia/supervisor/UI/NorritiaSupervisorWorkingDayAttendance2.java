/*
 * Runs the attendance screen for one site. It lists the site's employees for the current day and
 * lets the supervisor save or submit today's marks. It can also fetch a past date's attendance
 * from the server and show it read-only. Employee rows come from NorritiaDBManager through the
 * handleResponse callback, which builds presentList and the list adapter, and submission is a
 * chain of database calls where each reply starts the next. A past-date search runs on a
 * background thread, and dismissing its progress dialog hands the reply to onDismiss on the UI
 * thread. The static changed flag and the site's stored upload date decide whether leaving or
 * switching dates must first ask about unsaved marks.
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
import com.norritia.supervisor.UI.util.AttendanceEmployeeListAdapter2;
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
 * Serves as the click listener for Save, Submit and add-employee, as the listener for
 * NorritiaDBManager replies, and as the dismiss listener of the past-date search dialog.
 */
public class NorritiaSupervisorWorkingDayAttendance2 extends AppCompatActivity implements View.OnClickListener, NorritiaSynchListener, DialogInterface.OnDismissListener {

	/**
	 * Static flag for unsaved attendance marks. It is cleared on create, on Save, on submit and
	 * when the user chooses to discard. Together with uploadStatus, it is checked before going
	 * back, switching dates or opening the add-employee screen.
	 */
	public static boolean changed;
	private TextView attendance_for_day_textView;
	private TextView attendance_school_name_textView;
	private TextView attendance_working_day_textView;
	private ListView attendance_present_employee_listView;
	private NorritiaDBManager dbManager = null;
	/**
	 * Rows from getEmployeesForAttendance, one per employee. The columns read here are 0 sequence,
	 * 1 name, 2 type, 3 vehicle sequence, 4 vehicle number, 5 joining date as yyyy-MM-dd, 6
	 * attendance, 7 reason, 8 substitute name, 9 resignation type, 10 resignation remark, 11 leave
	 * type and 13 the value passed to setEmpIDOrg.
	 */
	private String[][] employeeData, existingAttendanceData = null;
	private String employeeId = null;
	private String selectedSchoolId = "";
	private EmployeeData employeeDataObj = null;
	private AttendanceEmployeeListAdapter2 presentListAdapter = null;
	private ProgressDialog progressDialog = null;
	private int buttonClicked = -1;
	private String whatDay = "";
	private static final String EMP_ID_LOGEDIN = "emp_id_logedin";
	/**
	 * Holds the reply of whichever background request ran last, either the attendance search or
	 * the strength check. It is written on a worker thread and read in the matching dismiss
	 * listener after the dialog closes.
	 */
	private JSONObject serverResponse = null;
	private ProgressDialog searchAttendanceprogressDialog = null;
	/**
	 * Device date as yyyy-MM-dd, taken once in onCreate. It is compared with uploadStatus and used
	 * as the date for saving and submitting.
	 */
	public static String todaysDate = "";
	private long currentTime;
	public static Activity activity;
	/**
	 * Static list the adapter renders. loadCurrentDateData and getActiveEmployees each replace it
	 * with a new list instead of clearing the old one.
	 */
	public static ArrayList<EmployeeData> presentList;
	ArrayList<AttendanceAbsentReasonData> attendanceReasonList = null;
	/**
	 * Updated from the DRIVER and LCC answers of the CHECK_EMP_STRENGTH reply. They are static, so
	 * other classes can read them.
	 */
	public static boolean bCanAddDriver = true;
	public static boolean bCanAddLcc = true;
	/**
	 * onResume reads this flag and resets it, then reloads the employee rows for today.
	 */
	public static boolean IS_EMP_ADDED = false;
	private String[][] attendanceReason;
	String string_searchDate = "";
	/**
	 * True while the list shows today's editable data (set by loadCurrentDateData) and false after
	 * a past date is shown (set by setListViewAdapter). A failed search rebuilds today's list only
	 * when this is true.
	 */
	private boolean isCurrentDayLoad;
	/**
	 * The value "VIEW" hides the Save and Submit buttons for today. Any other value keeps them
	 * visible.
	 */
	String mode_of_open = null;
	private RelativeLayout attendance_Save_button;
	private RelativeLayout attendance_Submit_button;
	private LinearLayout mLinearLayoutSubmitButton;
	private LinearLayout mLinearLayoutSubmittedMsg;
	/**
	 * Date stored under the site id when the site's attendance was last submitted, or
	 * "firstTimeUpload" when nothing is stored. When it equals todaysDate, today is treated as
	 * already submitted.
	 */
	public static String uploadStatus;
	/**
	 * Year, two-digit month (01 to 12) and day of the date currently displayed. setMyCalendar
	 * moves the picker back to these values when a search is declined or fails.
	 */
	String lastSelectedYear = null;
	String lastSelectedMonth = null;
	String lastSelectedDay = null;
	/**
	 * Date chosen in the picker, in yyyy-MM-dd form for the request and the joining-date filter,
	 * and in long form for the header.
	 */
	private String mStringSelectedDate_yyyyMMdd = null;
	private String mStringSelectedDate_MMMMddyyyyeeee;
	/**
	 * Backs the date picker. onDateSet moves it to the requested date before the search, so it
	 * holds that date until the search succeeds or setMyCalendar reverts it.
	 */
	Calendar myCalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norritia_supervisor_working_day_attendance);
		/**
		 * Register Crash Reporter per class.
		 */
		new NorritiaCrashReporter(this).registerCrashHandler();
		// Publishes this instance through the static field, and resets changed so each new screen
		// starts with no unsaved marks.
		activity = this;
		changed = false;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
		ImageView logoImageView = (ImageView) findViewById(R.id.toolbar_without_name_logo);
		logoImageView.setImageResource(R.drawable.logo_black_text);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		/**
		 * The method is called to show the welcome message if there is any
		 * changes.
		 */
		NorritiaUtils.getInstance().addWelcomeMessage(this);

		// Loads both fonts from assets. They are applied to the headings further down.
		Typeface TypefaceBold = Typeface.createFromAsset(getAssets(),
				"fonts/TimesNewRomanMTStd-Bold.otf");
		Typeface Typefaceroman = Typeface.createFromAsset(getAssets(),
				"fonts/TimesTenLTStd-Roman.otf");

		try {
			// If reading the extras throws, for example when the intent carries no extras bundle,
			// the mode falls back to "EDIT".
			mode_of_open = getIntent().getExtras().getString("OPEN_MODE");
		} catch (Exception e) {
			mode_of_open = "EDIT";
		}

		dbManager = new NorritiaDBManager(this);
		employeeId = dbManager.getProperty(EMP_ID_LOGEDIN);

		mLinearLayoutSubmittedMsg = (LinearLayout) findViewById(R.id.linearLayoutSubmittedMsg);
		// Stays hidden until loadCurrentDateData finds that today is already submitted.
		mLinearLayoutSubmittedMsg.setVisibility(View.GONE);

		selectedSchoolId = getIntent().getStringExtra("selectedSchoolId");

		// Requests the site's employee rows. The reply arrives in handleResponse, which stores
		// employeeData and calls loadCurrentDateData.
		this.dbManager.getEmployeesForAttendance(selectedSchoolId, "");

		TextView addNewEmpTextView = (TextView) findViewById(R.id.textView_addNewEmp);
		currentTime = System.currentTimeMillis();

		// All three date parts and todaysDate are read from the same millisecond value, so they
		// describe the same day.
		todaysDate = NorritiaUtils.getInstance().getDateFromTimeStamp(
				String.valueOf(currentTime), "yyyy-MM-dd");

		// Seeds the last-selected date with today, so a search that fails before any success
		// reverts the picker to today.
		lastSelectedYear = NorritiaUtils.getInstance().getDateFromTimeStamp(
				String.valueOf(currentTime), "yyyy");
		lastSelectedMonth = NorritiaUtils.getInstance().getDateFromTimeStamp(
				String.valueOf(currentTime), "MM");
		lastSelectedDay = NorritiaUtils.getInstance().getDateFromTimeStamp(
				String.valueOf(currentTime), "dd");

		// get last successful upload date of site
		uploadStatus = this.dbManager.getProperty(selectedSchoolId);

		attendance_for_day_textView = (TextView) findViewById(R.id.attendance_for_day_textView);
		attendance_school_name_textView = (TextView) findViewById(R.id.attendance_school_name_textView);
		attendance_working_day_textView = (TextView) findViewById(R.id.attendance_working_day_textView);

		String selectedSchoolName = getIntent().getStringExtra(
				"selectedSchoolName");
		attendance_school_name_textView.setText(selectedSchoolName);

		attendance_Save_button = (RelativeLayout) findViewById(R.id.attendance_Save_button);
		attendance_Submit_button = (RelativeLayout) findViewById(R.id.attendance_Submit_button);
		mLinearLayoutSubmitButton = (LinearLayout) findViewById(R.id.attendanceButtonsLayout);

		attendance_present_employee_listView = (ListView) findViewById(R.id.attendance_employee_listView);

		TextView login_website_textView = (TextView) findViewById(R.id.loginWebsiteTextView);
		login_website_textView.setTypeface(TypefaceBold);
		TextView textView1 = (TextView) findViewById(R.id.attendance_school_textView);
		TextView textView2 = (TextView) findViewById(R.id.textView13);
		TextView textView3 = (TextView) findViewById(R.id.textView102);
		TextView textView4 = (TextView) findViewById(R.id.textView101);

		attendance_for_day_textView.setTypeface(TypefaceBold);
		attendance_working_day_textView.setTypeface(TypefaceBold);
		textView1.setTypeface(TypefaceBold);
		attendance_school_name_textView.setTypeface(TypefaceBold);
		textView2.setTypeface(Typefaceroman);
		textView3.setTypeface(TypefaceBold);
		textView4.setTypeface(TypefaceBold);

		// Each reason row is [code, text], copied into objects for the adapter's absence-reason
		// choices.
		String[][] arrListLocal = dbManager.getReasons();
		attendanceReason = arrListLocal;
		attendanceReasonList = new ArrayList<AttendanceAbsentReasonData>();

		if (attendanceReason != null) {
			for (int i = 0; i < attendanceReason.length; i++) {

				AttendanceAbsentReasonData objAttendanceAbsentReason = new AttendanceAbsentReasonData();

				objAttendanceAbsentReason
						.setReasonCode(attendanceReason[i][0]);
				objAttendanceAbsentReason
						.setReasonText(attendanceReason[i][1]);
				attendanceReasonList.add(objAttendanceAbsentReason);
			}
		} else {
			// Keeps the list non-null and empty when the database returns no reasons.
			attendanceReasonList = new ArrayList<AttendanceAbsentReasonData>();
		}

		// Replaces a missing stored date with a sentinel, so later equals calls on uploadStatus
		// never run on null.
		if (this.uploadStatus == null) {
			uploadStatus = "firstTimeUpload";
		}

		attendance_Save_button.setOnClickListener(this);
		attendance_Submit_button.setOnClickListener(this);

		// Date Picker Code

		ImageView imageViewCalendar = (ImageView) findViewById(R.id.imageView_calendar);

		// Starts at the current date and time. The picker opens on whatever date this holds.
		myCalendar = new GregorianCalendar();

		// Picking today reloads local data. Picking any other date fetches that day from the
		// server, asking first if there are unsaved marks.
		final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				mStringSelectedDate_yyyyMMdd = NorritiaUtils.getInstance()
						.getDateFromTimeStamp(
								String.valueOf(myCalendar.getTimeInMillis()),
								"yyyy-MM-dd");

				mStringSelectedDate_MMMMddyyyyeeee = NorritiaUtils
						.getInstance().getDateFromTimeStamp(
								String.valueOf(myCalendar.getTimeInMillis()),
								"MMMM dd,yyyy EEEE");

				// Today stays on the local, editable path.
				if (mStringSelectedDate_yyyyMMdd.equals(todaysDate)) {

					// Reloads only when nothing is unsaved or today is already submitted.
					// Otherwise the list keeps the supervisor's in-progress marks.
					if (!changed
							|| uploadStatus.equals(todaysDate)) {
						dbManager.getEmployeesForAttendance(
								selectedSchoolId,
								mStringSelectedDate_yyyyMMdd);
					}
					lastSelectedYear = NorritiaUtils.getInstance()
							.getDateFromTimeStamp(
									String.valueOf(myCalendar
											.getTimeInMillis()), "yyyy");
					lastSelectedMonth = NorritiaUtils.getInstance()
							.getDateFromTimeStamp(
									String.valueOf(myCalendar
											.getTimeInMillis()), "MM");
					lastSelectedDay = NorritiaUtils.getInstance()
							.getDateFromTimeStamp(
									String.valueOf(myCalendar
											.getTimeInMillis()), "dd");

				} else {

					// Switching to a past date would replace the list, so unsaved marks for an
					// unsubmitted day need confirmation first.
					if (changed == true
							&& !uploadStatus.equals(todaysDate)) {

						AlertDialog.Builder builder = new AlertDialog.Builder(NorritiaSupervisorWorkingDayAttendance2.this);
						builder.setMessage(getResources().getString(R.string.unsaved_data_attendance_popup));
						builder.setCancelable(true);

						builder.setPositiveButton(
								"Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

										// The user accepted losing the marks, so the flag is
										// cleared before the list is replaced.
										changed = false;
										dialog.cancel();

										if (NorritiaServerConnector
												.isNetworkConnected(NorritiaSupervisorWorkingDayAttendance2.this)) {

											// Registers the activity as dismiss listener, so
											// closing this dialog runs onDismiss, which reads the
											// search reply.
											searchAttendanceprogressDialog = ProgressDialog
													.show(NorritiaSupervisorWorkingDayAttendance2.this,
															getResources()
																	.getString(
																			R.string.attendance_process_dialog_heading),
															getResources()
																	.getString(
																			R.string.attendance_process_dialog_text),
															true);
											searchAttendanceprogressDialog
													.setOnDismissListener(NorritiaSupervisorWorkingDayAttendance2.this);
											processThread();

										} else {
											// Offline: the picker reverts to the last shown date,
											// and today's list is rebuilt from employeeData, which
											// drops the discarded marks.
											setMyCalendar();
											loadCurrentDateData();
											NorritiaUtils
													.getInstance()
													.alertDialogForMessage(
															NorritiaSupervisorWorkingDayAttendance2.this,
															getResources()
																	.getString(
																			R.string.no_internet_attendance_search));

										}
									}
								});

						builder.setNegativeButton(
								"No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

										// Declined: only the picker date is reverted. The list and
										// its unsaved marks stay as they are.
										setMyCalendar();

										dialog.cancel();
									}
								});
						AlertDialog alert11 = builder.create();
						alert11.show();

					} else {

						// No unsaved marks, so the search starts without asking.
						if (NorritiaServerConnector
								.isNetworkConnected(NorritiaSupervisorWorkingDayAttendance2.this)) {

							searchAttendanceprogressDialog = ProgressDialog
									.show(NorritiaSupervisorWorkingDayAttendance2.this,
											getResources()
													.getString(
															R.string.attendance_process_dialog_heading),
											getResources()
													.getString(
															R.string.attendance_process_dialog_text),
											true);
							searchAttendanceprogressDialog
									.setOnDismissListener(NorritiaSupervisorWorkingDayAttendance2.this);
							processThread();

						} else {
							// Offline with nothing unsaved: the picker reverts and the current
							// list is left as it is.
							setMyCalendar();
							NorritiaUtils
									.getInstance()
									.alertDialogForMessage(
											NorritiaSupervisorWorkingDayAttendance2.this,
											getResources()
													.getString(
															R.string.no_internet_attendance_search));
						}

					}

				}

			}

		};

		imageViewCalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				DatePickerDialog datePickerDialog = new DatePickerDialog(
						NorritiaSupervisorWorkingDayAttendance2.this,
						dateSetListener, myCalendar.get(Calendar.YEAR),
						myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH));
				// Limits the picker to dates up to now, so the server is never asked about a
				// future day.
				datePickerDialog.getDatePicker().setMaxDate(
						new Date().getTime());
				datePickerDialog.show();

			}

		});

		addNewEmpTextView.setOnClickListener(this);
	} 

	/**
	 * Moves myCalendar back to the last displayed date. Calendar months start at 0, so "03"
	 * becomes 2, which is March. A parse failure is ignored, and any fields already set keep their
	 * new values.
	 */
	private void setMyCalendar() {

		try {
			myCalendar.set(Calendar.YEAR, Integer.parseInt(lastSelectedYear));
			myCalendar.set(Calendar.MONTH,
					Integer.parseInt(lastSelectedMonth) - 1);
			myCalendar.set(Calendar.DAY_OF_MONTH,
					Integer.parseInt(lastSelectedDay));

		} catch (Exception e) {
		}

	}

	/**
	 * Builds today's list from employeeData, decides the day type, and sets which buttons are
	 * visible.
	 */
	private void loadCurrentDateData() {

		isCurrentDayLoad = true;
		// Buttons are shown first, then hidden if today is already submitted or the screen is in
		// VIEW mode.
		mLinearLayoutSubmitButton.setVisibility(View.VISIBLE);

		if (uploadStatus.equals(todaysDate)) {
			mLinearLayoutSubmitButton.setVisibility(View.GONE);
			mLinearLayoutSubmittedMsg.setVisibility(View.VISIBLE);
		}

		if (mode_of_open.equals("VIEW")) {
			mLinearLayoutSubmitButton.setVisibility(View.GONE);
		}

		// Reads the clock again for the header and the weekday, separately from todaysDate.
		long currentTime = System.currentTimeMillis();

		String dayName = NorritiaUtils.getInstance().getDateFromTimeStamp(
				String.valueOf(currentTime), "EE");

		String currentDateHeader = NorritiaUtils.getInstance()
				.getDateFromTimeStamp(String.valueOf(currentTime),
						"MMMM dd, yyyy EEEE");

		attendance_for_day_textView.setText("Attendance for "
				+ currentDateHeader);

		// Saturday and Sunday count as weekly off without a holiday lookup. Only weekdays check
		// the site's holiday table for today.
		if (dayName.equals("Sat") || dayName.equals("Sun")) {
			whatDay = getResources().getString(R.string.what_day_weekly_off);
		} else {
			int count = dbManager.checkHoliday(selectedSchoolId, todaysDate);
			if (count > 0) {
				whatDay = getResources().getString(R.string.what_day_holiday);
			} else {
				whatDay = getResources().getString(
						R.string.what_day_working_day);
			}
		}

		attendance_working_day_textView.setText(whatDay);

		presentList = new ArrayList<EmployeeData>();

		// The first pass creates one object per row, with identity and vehicle details. A null
		// vehicle number shows the no-vehicle text instead.
		for (int i = 0; i < employeeData.length; i++) {

			employeeDataObj = new EmployeeData();
			employeeDataObj.setEmployeeSeq(employeeData[i][0]);
			employeeDataObj.setEmployeeName(employeeData[i][1]);
			employeeDataObj.setEmployeeType(employeeData[i][2]);
			employeeDataObj.setSchoolSeq(selectedSchoolId);
			employeeDataObj.setVehicleSeq(employeeData[i][3]);
			employeeDataObj.setEmployeeDoj(employeeData[i][5]);

			String vehicleNumber = employeeData[i][4] == null ? null
					: employeeData[i][4].toString();
			if (vehicleNumber != null) {
				employeeDataObj.setVehicleNumber(vehicleNumber);
			} else {
				employeeDataObj.setVehicleNumber(getResources().getString(
						R.string.no_veh_assigned));
			}

			employeeDataObj.setEmpIDOrg(employeeData[i][13]);

			presentList.add(employeeDataObj);
		}

		// The second pass copies the day's marks onto the same positions. Index i must refer to
		// the same employee in both passes, which holds because the first pass adds exactly one
		// entry per row.
		for (int i = 0; i < employeeData.length; i++) {
			presentList.get(i).setEmployeeSeq(employeeData[i][0]);
			presentList.get(i).setAttendance(employeeData[i][6]);
			presentList.get(i).setSubstituteName(employeeData[i][8]);
			presentList.get(i).setReason(employeeData[i][7]);
			presentList.get(i).setResignationType(employeeData[i][9]);
			presentList.get(i).setResignationRemark(employeeData[i][10]);
			presentList.get(i).setLeaveType(employeeData[i][11]);

		}

		// The adapter receives uploadStatus, todaysDate and mode_of_open, so rows stay editable
		// only in the mode and submission state given here.
		presentListAdapter = new AttendanceEmployeeListAdapter2(this,
				presentList, attendanceReasonList, whatDay, uploadStatus,
				todaysDate, mode_of_open, selectedSchoolId);
		presentListAdapter.notifyDataSetChanged();
		attendance_present_employee_listView.setAdapter(presentListAdapter);

	}

	@Override
	public void onClick(View view) {
		buttonClicked = view.getId();

		// Re-reads the stored upload date on every click, because a submission may have changed it
		// since onCreate.
		uploadStatus = this.dbManager.getProperty(selectedSchoolId);
		if (uploadStatus == null) {
			uploadStatus = "firstTimeUpload";
		}

		switch (buttonClicked) {
		case R.id.attendance_Save_button:
			this.saveDataLocally();
			break;

		case R.id.attendance_Submit_button:
			this.saveDataLocallyForSubmitButton();
			break;

		case R.id.textView_addNewEmp:

			// Adding an employee first asks the server about staff limits, so it needs a network
			// connection.
			if (!NorritiaServerConnector.isNetworkConnected(this)) {

				NorritiaUtils
						.getInstance()
						.alertDialogForMessage(
								this,
								"Turn on internet to add new employee");
				return;
			}
			checkEmplStrength();

			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar back arrow goes through onBackPressed, so the unsaved-marks prompt
				// applies there too.
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Makes no database call here. Before 13:00 it clears changed, which stops the unsaved
	 * prompts, and shows the saved message. From 13:00 on it shows only the cut-off message.
	 */
	private void saveDataLocally() {
		String hour = NorritiaUtils.getInstance()
				.getDateFromTimeStamp(
						String.valueOf(System.currentTimeMillis()), "H");
		boolean isTime = true;

		try {
			// Uses the 24-hour clock hour, so 12:59 ("12") passes and 13:00 ("13") is blocked. If
			// the hour fails to parse, isTime stays true and the save goes ahead.
			if (Integer.parseInt(hour) >= 13) {
				isTime = false;
			}
		} catch (Exception e) {
		}

		if (isTime) {

			changed = false;

			NorritiaUtils
					.getInstance()
					.alertDialogForMessage(
							this,
							"Your data has been saved locally. It has not been submitted. Please use 'Submit Attendance' for submitting.");
		} else {
			NorritiaUtils
					.getInstance()
					.alertDialogForMessage(
							this,
							"Attendance for the day cannot be submitted after 1pm. Please contact the site supervisor");
		}
	}

	/**
	 * Submits today's attendance by the first attendance screen's path: the same 13:00 rule as
	 * Save, a confirmation when a working-day row is unmarked, then save, re-read and submit
	 * (continued in handleResponse).
	 */
	private void saveDataLocallyForSubmitButton() {
		String hour = NorritiaUtils.getInstance().getDateFromTimeStamp(
				String.valueOf(System.currentTimeMillis()), "H");
		if (Integer.parseInt(hour) >= 13) {
			NorritiaUtils.getInstance().alertDialogForMessage(this,
					"Attendance for the day cannot be submitted after 1pm. Please contact the site supervisor");
			return;
		}
		boolean fullyMarked = true;
		// A row counts as unmarked only on a working day and only when its attendance is an empty
		// string; a null attendance does not count. For example, marks "P", "" and "A" on a
		// working day lead to the confirmation.
		for (EmployeeData data : presentList) {
			if (whatDay.equals(getResources().getString(R.string.what_day_working_day))
					&& data.getAttendance() != null && data.getAttendance().length() < 1) {
				fullyMarked = false;
			}
		}
		if (fullyMarked) {
			saveAttendanceToDB();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.attendance_not_marked));
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				saveAttendanceToDB();
			}
		});
		// Choosing NO only closes the dialog, so nothing is stored.
		builder.setNegativeButton("NO", null);
		builder.create().show();
	}

	/**
	 * On a weekly off or holiday, every row not marked P or A is stored as H.
	 */
	private void saveAttendanceToDB() {
		// Clears the unsaved flag before storing, so back navigation no longer asks.
		changed = false;
		// Example: on a holiday, marks "P", "A" and "" become "P", "A" and "H".
		if (!whatDay.equals(getResources().getString(R.string.what_day_working_day))) {
			for (EmployeeData data : presentList) {
				if (!data.getAttendance().equals("P") && !data.getAttendance().equals("A")) {
					data.setAttendance("H");
				}
			}
		}
		// Its reply "updateAttendance2" in handleResponse starts the rest of the submission chain.
		dbManager.updateAttendance2(presentList, todaysDate, selectedSchoolId, whatDay);
	}

	@Override
	public void onBackPressed() {

		// Asks only when there are unsaved marks and today is not yet submitted. Otherwise back
		// behaves normally.
		if (changed == true && !uploadStatus.equals(todaysDate)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(NorritiaSupervisorWorkingDayAttendance2.this);
			builder.setMessage(getResources().getString(R.string.unsaved_data_in_add_new));
			builder.setCancelable(true);

			builder.setPositiveButton("Continue without save",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							changed = false;
							dialog.cancel();
							// Discards the marks and closes the screen without saving.
							finish();
						}
					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert11 = builder.create();
			alert11.show();

		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Posts GET_SITE_ATTENDANCE for the site and the picked date on a worker thread, storing the
	 * reply in serverResponse.
	 */
	private void processThread() {

		new Thread() {

			public void run() {
				try {
					HashMap<String, String> postParameters = new HashMap<String, String>();

					postParameters.put("_action_code", "GET_SITE_ATTENDANCE");
					postParameters.put("site_seq", selectedSchoolId);
					postParameters.put("attend_date",
							mStringSelectedDate_yyyyMMdd);

					serverResponse = NorritiaServerConnector.postData(
							postParameters,
							NorritiaSupervisorWorkingDayAttendance2.this);

				} catch (Exception e) {
				} finally {
					// Dismissing the dialog is the signal that fires onDismiss with the reply. The
					// activity checks keep a finishing or destroyed screen from dismissing its
					// dialog.
					if (searchAttendanceprogressDialog != null
							&& searchAttendanceprogressDialog.isShowing()
							&& !isDestroyed() && !isFinishing()) {

						searchAttendanceprogressDialog.dismiss();
					}

				}
			}

		}.start();

	}

	/**
	 * Runs when the search dialog closes. On SUCCESS it rebuilds the list for the picked date and
	 * fills in the server's marks. On a failure code or any exception it reverts the picker and
	 * shows the failure message.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

		try {
			// A null reply or a missing ERROR_CODE throws JSONException or NullPointerException,
			// which the catch below handles as a failed fetch.
			String errorcode = serverResponse.getString("ERROR_CODE");
			if (errorcode.equals("SUCCESS")) {
				JSONArray jsonArrayAttendance = null;
				jsonArrayAttendance = serverResponse.getJSONArray("data");
				attendance_for_day_textView.setText("Attendance for "
						+ mStringSelectedDate_MMMMddyyyyeeee);
				
				// The picked date becomes the last displayed date only after a successful fetch.
				lastSelectedYear = NorritiaUtils.getInstance().getDateFromTimeStamp(
						String.valueOf(myCalendar
								.getTimeInMillis()), "yyyy");
				lastSelectedMonth = NorritiaUtils.getInstance().getDateFromTimeStamp(
						String.valueOf(myCalendar
								.getTimeInMillis()), "MM");
				lastSelectedDay = NorritiaUtils.getInstance().getDateFromTimeStamp(
						String.valueOf(myCalendar
								.getTimeInMillis()), "dd");

				// Replaces presentList with employees who had joined by the picked date. Their
				// marks start unset until the matching below.
				getActiveEmployees();

				if (jsonArrayAttendance.length() > 0) {
					// looping through all employee and searching for attendance
					// against it.

					for (int i = 0; i < presentList.size(); i++) {

						JSONObject objAttendanceRecord = null;

						String emp_id = presentList.get(i).getEmployeeSeq();
						String emp_doj = presentList.get(i).getEmployeeDoj();
						boolean empFound = false;

						// Scans the server records for this employee. A record missing any of the
						// four fields throws and sends the whole update to the failure path.
						for (int j = 0; j < jsonArrayAttendance.length(); j++) {

							objAttendanceRecord = jsonArrayAttendance
									.getJSONObject(j);
							String emp_id_server = objAttendanceRecord
									.getString("employee_id");
							String atd_status = objAttendanceRecord
									.getString("attendance_status");
							String sub_name = objAttendanceRecord
									.getString("sub_name");
							String reason = objAttendanceRecord
									.getString("comment");

							if (emp_id.equals(emp_id_server)) {
								empFound = true;

								// Example: a record with this employee's id and status "ABSENT"
								// gives "A", plus its sub_name and comment. Any status other than
								// PRESENT or ABSENT gives an empty mark.
								if (atd_status.equals("PRESENT")) {
									presentList.get(i).setAttendance("P");
								} else if (atd_status.equals("ABSENT")) {
									presentList.get(i).setAttendance("A");
								} else {
									presentList.get(i).setAttendance("");
								}

								presentList.get(i).setSubstituteName(sub_name);
								presentList.get(i).setReason(reason);

								// Only the first record with a matching id is used.
								break;
							}

						}

						// Employees with no server record are shown with blank mark, substitute
						// and reason.
						if (!empFound) {

							presentList.get(i).setAttendance("");
							presentList.get(i).setSubstituteName("");
							presentList.get(i).setReason("");
						}

					}

				} else {
					// An empty data array blanks every row.
					for (int k = 0; k < presentList.size(); k++) {
						presentList.get(k).setAttendance("");
						presentList.get(k).setSubstituteName("");
						presentList.get(k).setReason("");
					}

				}

				setListViewAdapter();

			} else {
				// The picker goes back to the last shown date. Today's list is rebuilt only if
				// today was on screen.
				setMyCalendar();
				if (this.isCurrentDayLoad) {
					loadCurrentDateData();
				}

				NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorWorkingDayAttendance2.this,
						getResources().getString(R.string.attendance_data_fetch_failed));
			}
		} catch (Exception e) {
			setMyCalendar();
			if (this.isCurrentDayLoad) {
				loadCurrentDateData();
			}

			NorritiaUtils.getInstance().alertDialogForMessage(this,
					getResources().getString(R.string.attendance_data_fetch_failed));

		}

	}

	/**
	 * Fills presentList with employees whose joining date (column 5) is on or before the picked
	 * date, or is "0000-00-00". For example, a joining date of 2020-05-10 is excluded for
	 * 2020-05-09 and included for 2020-05-10.
	 */
	private void getActiveEmployees() {
		presentList = new ArrayList<EmployeeData>();

		for (int i = 0; i < employeeData.length; i++) {

			String emp_name = employeeData[i][5];

			try {
				// Checking whether the selected date falls after employee date
				// of joining

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// If parsing fails, including on a null joining date, the exception is logged and
				// the employee is left out.
				Date date1 = sdf.parse(emp_name);
				Date date2 = sdf.parse(mStringSelectedDate_yyyyMMdd);
				// Both dates are parsed before this test, so the "0000-00-00" case is reached only
				// if that string parses.
				if (emp_name.equals("0000-00-00")
						|| date1.compareTo(date2) <= 0) {

					employeeDataObj = new EmployeeData();
					employeeDataObj.setEmployeeSeq(employeeData[i][0]);
					employeeDataObj.setEmployeeName(employeeData[i][1]);
					employeeDataObj.setEmployeeType(employeeData[i][2]);
					employeeDataObj.setSchoolSeq(selectedSchoolId);
					employeeDataObj.setVehicleSeq(employeeData[i][3]);
					employeeDataObj.setEmployeeDoj(employeeData[i][5]);
					Log.e("testing", "emp_name => " + employeeData[i][1]);
					Log.e("testing", "doj => " + employeeData[i][5]);
					String vehicleNumber = employeeData[i][4] == null ? null
							: employeeData[i][4].toString();
					if (vehicleNumber != null) {
						employeeDataObj.setVehicleNumber(vehicleNumber);
					} else {
						employeeDataObj
								.setVehicleNumber(getResources().getString(
										R.string.no_veh_assigned));
					}

					employeeDataObj.setEmpIDOrg(employeeData[i][13]);

					presentList.add(employeeDataObj);

				}

			} catch (Exception e) {
				Log.e("error", e + "");
			}
		}

	}

	private void setListViewAdapter() {

		// Marks the list as showing a past date and hides Save and Submit, so that date cannot be
		// submitted from here.
		isCurrentDayLoad = false;
		mLinearLayoutSubmitButton.setVisibility(View.GONE);
		// The weekday comes from the picked date rather than the clock. The holiday lookup also
		// uses the picked date.
		String string_millisec = NorritiaUtils.getInstance()
				.getMillisecsFromDate(mStringSelectedDate_yyyyMMdd,
						"yyyy-MM-dd");

		String dayName = NorritiaUtils.getInstance().getDateFromTimeStamp(
				string_millisec, "EE");

		if (dayName.equals("Sat") || dayName.equals("Sun")) {
			whatDay = getResources().getString(R.string.what_day_weekly_off);
		} else {
			int count = dbManager.checkHoliday(selectedSchoolId,
					mStringSelectedDate_yyyyMMdd);
			if (count > 0) {
				whatDay = getResources().getString(R.string.what_day_holiday);
			} else {
				whatDay = getResources().getString(
						R.string.what_day_working_day);
			}
		}

		attendance_working_day_textView.setText(whatDay);

		// Always uses VIEW mode, and passes the picked date in both slots where
		// loadCurrentDateData passes uploadStatus and todaysDate.
		presentListAdapter = new AttendanceEmployeeListAdapter2(this,
				presentList, attendanceReasonList, whatDay,
				mStringSelectedDate_yyyyMMdd, mStringSelectedDate_yyyyMMdd,
				"VIEW", selectedSchoolId);
		presentListAdapter.notifyDataSetChanged();
		attendance_present_employee_listView.setAdapter(presentListAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the flag is set, it is cleared first so the reload happens once. Today's rows are
		// then requested again with a new NorritiaDBManager, and the reply rebuilds the list
		// through handleResponse.
		if (IS_EMP_ADDED) {
			IS_EMP_ADDED = false;
			try {
				dbManager = new NorritiaDBManager(this);
				this.dbManager.getEmployeesForAttendance(selectedSchoolId,
						todaysDate);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Asks the server with CHECK_EMP_STRENGTH whether more staff may be added to this site. The
	 * reply is read when the "Please wait!" dialog closes, and the add-employee screen opens only
	 * if a driver or an LCC may still be added.
	 */
	private void checkEmplStrength() {
		if (NorritiaServerConnector
				.isNetworkConnected(NorritiaSupervisorWorkingDayAttendance2.this)) {

			final ProgressDialog dialog = ProgressDialog.show(NorritiaSupervisorWorkingDayAttendance2.this,
					null, "Please wait!", true);
			// Reads serverResponse, which this screen shares with the attendance search. It relies
			// on the thread below finishing before dismiss; a failed request leaves null there.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					try {

						if (serverResponse != null) {
							String errorcode = serverResponse
									.getString("ERROR_CODE");

							if (errorcode.equals("SUCCESS")) {

								JSONObject jsonObject = null;

								jsonObject = serverResponse
										.getJSONObject("data");

								// Only "YES" or "NO" change each flag. Any other value leaves the
								// flag as it was before the call.
								String controlDriver = jsonObject
										.getString("DRIVER");

								if (controlDriver.equals("NO")) {
									bCanAddDriver = false;
								} else if (controlDriver.equals("YES")) {
									bCanAddDriver = true;
								}

								String controlLcc = jsonObject.getString("LCC");
								if (controlLcc.equals("NO")) {
									bCanAddLcc = false;
								} else if (controlLcc.equals("YES")) {
									bCanAddLcc = true;
								}

								// When neither a driver nor an LCC may be added, the limit message
								// is shown and no screen opens.
								if (!bCanAddDriver && !bCanAddLcc) {

									NorritiaUtils
											.getInstance()
											.alertDialogForMessage(
													NorritiaSupervisorWorkingDayAttendance2.this,
													getString(R.string.error_msg_max_limit));

									return;
								} else {

									// Unsaved marks for an unsubmitted day need confirmation
									// before opening the add-employee screen. Continuing also
									// clears changed.
									if (changed == true
											&& !uploadStatus.equals(todaysDate)) {

										AlertDialog.Builder builder = new AlertDialog.Builder(NorritiaSupervisorWorkingDayAttendance2.this);
										builder.setMessage(getResources()
												.getString(
														R.string.unsaved_data_in_add_new));
										builder.setCancelable(true);

										builder.setPositiveButton(
												"Continue without save",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														changed = false;

														// The add-employee screen receives the site id and
														// the site name shown in the header.
														Intent i = new Intent(NorritiaSupervisorWorkingDayAttendance2.this,
																NorritiaSupervisorAddNewEmployee.class);
														i.putExtra(
																"pass_school_id",
																selectedSchoolId);
														i.putExtra(
																"pass_school_name",
																attendance_school_name_textView
																		.getText()
																		.toString());
														startActivity(i);
														dialog.cancel();
													}
												});
										builder.setNegativeButton(
												"Cancel",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});
										AlertDialog alert11 = builder.create();
										alert11.show();

									} else {

										Intent i = new Intent(NorritiaSupervisorWorkingDayAttendance2.this,
												NorritiaSupervisorAddNewEmployee.class);
										i.putExtra("pass_school_id",
												selectedSchoolId);
										i.putExtra("pass_school_name",
												attendance_school_name_textView
														.getText().toString());
										startActivity(i);
									}

								}

							} else {
								NorritiaUtils
										.getInstance()
										.alertDialogForMessage(
												NorritiaSupervisorWorkingDayAttendance2.this,
												getResources()
														.getString(
																R.string.sorry_try_later));
							}

						} else {
							NorritiaUtils
									.getInstance()
									.alertDialogForMessage(
											NorritiaSupervisorWorkingDayAttendance2.this,
											getResources()
													.getString(
															R.string.sorry_try_later));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
			new Thread() {

				@Override
				public void run() {
					try {

						HashMap<String, String> postParameters = new HashMap<String, String>();
						// This request uses the key school_seq, while the attendance search uses
						// site_seq.
						postParameters.put("school_seq", selectedSchoolId);
						postParameters.put("_action_code", "CHECK_EMP_STRENGTH");

						serverResponse = NorritiaServerConnector.postData(
								postParameters,
								NorritiaSupervisorWorkingDayAttendance2.this);

					} catch (Exception e) {
						e.printStackTrace();
						// onDismiss then shows sorry_try_later on the UI thread.
						serverResponse = null;
					} finally {
						// Same dismiss guard as the search. The dismissal runs the listener above.
						if (dialog != null && dialog.isShowing()
								&& !isDestroyed() && !isFinishing()) {
							dialog.dismiss();
						}
					}
				}

			}.start();
		} else {
			NorritiaUtils
					.getInstance()
					.alertDialogForMessage(
							this,
							getResources().getString(
									R.string.no_internet_employee_checklist));
		}
	}

	/**
	 * Dispatches NorritiaDBManager replies by method name. A load of employees rebuilds today's
	 * list. Submission runs as updateAttendance2, then getEmployeesForAttendanceTemp for today,
	 * then submitAttendanceForToday with those rows. Other names are ignored.
	 */
	@Override
	public void handleResponse(Object object, String methodName) {

		if (methodName.equals("getEmployeesForAttendance")) {
			employeeData = (String[][]) object;

			loadCurrentDateData();
		} else if (methodName.equals("updateAttendance2")) {
			dbManager.getEmployeesForAttendanceTemp(selectedSchoolId, todaysDate);
		} else if (methodName.equals("getEmployeesForAttendanceTemp")) {
			dbManager.submitAttendanceForToday((String[][]) object, todaysDate);
		} else if (methodName.equals("submitAttendanceForToday")) {
			// Stores today as the site's upload date, so uploadStatus matches todaysDate from then
			// on and later loads treat the day as submitted.
			dbManager.setProperty(selectedSchoolId, todaysDate);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.attendance_submitted));
			// The dialog cannot be cancelled, so the screen closes only through OK.
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					finish();
				}
			});
			builder.create().show();
		}

	}

	/**
	 * The error code "some_error" takes precedence over the method name. Otherwise load, save and
	 * submission failures each get their own message, and unknown names show nothing.
	 */
	@Override
	public void handleError(String errorCode, String methodName) {

		if (errorCode.equals("some_error")) {
			NorritiaUtils.getInstance().alertDialogForMessage(this,
					getString(R.string.some_error));
		} else
			 if (methodName.equals("getEmployeesForAttendance")) {
			NorritiaUtils.getInstance().alertDialogForMessage(this,
					getString(R.string.some_error));
		} else if (methodName.equals("updateAttendance2")) {
			NorritiaUtils.getInstance().alertDialogForMessage(this,
					getString(R.string.some_error) + "\nPlease try again");
		} else if (methodName.equals("getEmployeesForAttendanceTemp")
				|| methodName.equals("submitAttendanceForToday")) {
			NorritiaUtils.getInstance().alertDialogForMessage(this,
					"Sorry some error occurred while submitting attendance to server.\nPlease try again later.");
		}

	}

}
