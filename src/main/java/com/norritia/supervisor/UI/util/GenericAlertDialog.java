/*
 * Builds the modal dialogs a supervisor uses to record a replacement hire, a new-route hire or a
 * spare-bench hire, and reports each outcome to a NewHireDialogActionListener as a tag string plus
 * a key/value map. One shared instance, reached through getInstance, holds the current context,
 * the open dialog and every view and table the replacement form uses, so the form's listeners and
 * helper methods all read and write the same fields. In the replacement form, choosing a new site
 * starts a background vehicle fetch that fills the vehicle spinner, and picking a vehicle without
 * a route starts a route fetch; each worker thread leaves its JSON in a field that the progress
 * dialog's dismiss listener reads. Earlier answers passed in as existingData are put back into the
 * widgets when their saved employee type matches. Plain OK messages go through
 * alertDialogForMessage, whose purpose code decides what OK does.
 */
package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritia.supervisor.DataObjects.EmployeeListReplacement;
import com.norritia.supervisor.DataObjects.ResignationReasonObj;
import com.norritia.supervisor.R;
import com.norritia.supervisor.util.NorritiaServerConnector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance is its own listener for message OK buttons, the two replacement radio buttons and
 * the new-site, vehicle and new-route spinners, so all of these callbacks share the fields below.
 */
public class GenericAlertDialog implements DialogInterface.OnClickListener,
										   DialogInterface.OnDismissListener,
										   CompoundButton.OnCheckedChangeListener,
										   AdapterView.OnItemSelectedListener{

	/**
	 * Created on the first getInstance call and reused after that, so field state carries over
	 * from one dialog to the next until resetDataForNewHire clears part of it.
	 */
	private static GenericAlertDialog theInstance = null;

	/**
	 * Static and overwritten by every getInstance call; it builds all dialogs, inflaters and
	 * adapters, and several paths cast it to Activity, so callers have to pass an Activity.
	 */
	private static Context mContext = null;

	/**
	 * Written by alertDialogForMessage and read by onClick; being one field, the purpose of the
	 * most recently built message dialog governs OK on any message dialog still open.
	 */
	private int purpose;
	public static final int PURPOSE_MESSAGE = 111;
	/**
	 * Makes the OK button of a message dialog start the read-phone-state permission check instead
	 * of only closing.
	 */
	protected static final int PURPOSE_PERMISSION = 112;

	/**
	 * The replacement or new-route dialog currently shown; both builders dismiss and drop the
	 * previous one first, and their submit handlers dismiss it on success.
	 */
	private AlertDialog alertDialog = null;

	private Spinner replace_employeeSpinner;
	private RadioButton radioButton_permanent, radioButton_temporary;

	private Spinner spinnerRouteReplaceEmp;
	private TextView routeNoTv;

	private TextView  vehicleNoTv;

	private Spinner resignationReasonSpinner;

	private TextView lastWorkingDayTv;

	/**
	 * whichDateTextView tells the shared date callback which picker opened it:
	 * "hire_to_text_view", "hire_from_text_view", or any other value for the last working day; the
	 * two new-route strings hold the new-route dialog's last chosen sequences.
	 */
	private String whichDateTextView = "", vehicleNumNewRoute = "", routeNumNewRoute = "";
	/**
	 * Chosen dates in yyyy-MM-dd form, which is what goes into the submit map; the matching text
	 * views show the same dates as "MMM dd, yyyy".
	 */
	private String mStrLastDaySelectedDate_yyyyMMdd = null,
				   mStrHireToDaySelectedDate_yyyyMMdd = null,
				   mStrHireFromDaySelectedDate = null;

	/**
	 * One row per entry. Route tables and the site table are [name, seq]; the new-site vehicle
	 * table is [registration number, route name, vehicle seq, route seq]. A seq of "-1" marks a
	 * placeholder row or an absent value.
	 */
	private String[][] strArrRouteListReplaceEmp = null, strArrSitesListForNewSite = null, strArrVehicleListNewSite = null, strArrRouteListNewRoute = null;

	private Spinner reasonLeavingSpinner,newSiteSpinner, vehicleNumNewSiteSpinner, routeNewSiteSpinner, reasonLeavingSpinnerTemp;

	private TextView isReplacementHeading, hireFromDateTv, hireToDateTv;

	private LinearLayout moveToAnotherSiteLayout, layoutHireToHireFrom, layoutLastWorkingDay, layoutReasonLeaving, layoutReason, layoutResignationReason;
	private View viewBelowReasonSpinner, viewBoboveReason, viewBetweenReasonLeaving, rootView = null;

	private TextView routeNewSiteTv;

	private ArrayList<EmployeeListReplacement> replacementEmpArrayList = null;

	/**
	 * replacementReasonList holds the four permanent reasons in a fixed order; the two temporary
	 * lists run in parallel, so a display name and its id share the same index.
	 */
	private ArrayList<String> replacementReasonList = null, replacementTempReasonList = null, replacementTepReasonIdList = null;

	/**
	 * Written by the vehicle and route worker threads and read by the matching progress dialog's
	 * dismiss listener once the thread has dismissed it.
	 */
	private JSONObject serverResponse = null, routeForSiteServerResponse = null;

	/**
	 * The button handlers call this directly, so it has to be set before a dialog's buttons are
	 * pressed.
	 */
	private NewHireDialogActionListener dialogActionListener = null;
	/**
	 * Earlier answers keyed by the same names the submit maps use; they are put back only when the
	 * "selected_emp_type" entry equals selectedEmpType.
	 */
	private HashMap<String, String> existingData = new HashMap<>();
	private String selectedEmpType = "";

	/**
	 * Reply to the employee-strength check, written by its worker thread and read in the progress
	 * dialog's dismiss listener.
	 */
	private JSONObject empStrengthServerResponse;

	private GenericAlertDialog() {
		empStrengthServerResponse  = null;
	}

	public static GenericAlertDialog getInstance(Context context) {

		// The context is replaced even when the instance is reused, so each new dialog is built
		// against the caller's context.
		mContext = context;

		if (theInstance == null) {
			theInstance = new GenericAlertDialog();
		}

		return theInstance;
	}
	
	public void setNewHireActionListener(NewHireDialogActionListener listener) {

		dialogActionListener = listener;
	}

	/**
	 * Builds and shows the replacement form: the employee being replaced with their vehicle and
	 * route, permanent or temporary replacement, reason, dates, remarks and, for a move, the new
	 * site, vehicle and route. routesList and strArrSiteList rows are [name, seq];
	 * replacementTempReasonList and tempReplaceReasonIdList are parallel display and id lists. A
	 * valid Submit hands a map tagged "Replacement dialog" to the listener, except a move to
	 * another site, which first passes through checkEmpStrength.
	 */
	public void alertDialogForReplacementHire(final String emp_type, final String[][] strArrSiteList, final ArrayList<EmployeeListReplacement> replacementEmpList, final String[][] routesList, String siteName,
											  ArrayList<String> replacementTempReasonList, final ArrayList<String> tempReplaceReasonIdList, HashMap<String, String> existingData) {

		this.existingData = existingData;
		selectedEmpType = emp_type;

		// Any dialog left from an earlier call is dismissed and dropped, so only one form is open
		// and alertDialog refers to the new one.
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {

				alertDialog.dismiss();
			}
			alertDialog = null;
		}
		replacementEmpArrayList = replacementEmpList;
		strArrRouteListReplaceEmp = routesList;
		strArrSitesListForNewSite = strArrSiteList;
		this.replacementTempReasonList = replacementTempReasonList;
		replacementTepReasonIdList = tempReplaceReasonIdList;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Back press and outside taps do not close the form; only Cancel or a successful Submit
		// do.
		builder.setCancelable(false);
		rootView = inflater.inflate(R.layout.replacement_new_hire_dialog_layout, null, true);
		builder.setView(rootView);
		// typeface is used for headings and font for values; both are loaded from assets each time
		// the form is built.
		Typeface typeface = Typeface
				.createFromAsset(mContext.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");

		Typeface font = Typeface
				.createFromAsset(mContext.getAssets(), "fonts/TimesTenLTStd-Roman.otf");

		viewBetweenReasonLeaving = rootView.findViewById(R.id.view_between_reason_layout);

//		ReplacementUI
		isReplacementHeading = (TextView) rootView.findViewById(R.id.textview_is_replacement_dialog_replacement);
		isReplacementHeading.setTypeface(typeface);
		radioButton_permanent = (RadioButton) rootView.findViewById(R.id.radio_button_permanent_replacement_dialog);
		radioButton_permanent.setTypeface(font);
		// This runs before the radio listeners are attached further down, so it does not call
		// onCheckedChanged or perm_hire_ui_update.
		radioButton_permanent.setChecked(true);
		radioButton_temporary = (RadioButton) rootView.findViewById(R.id.radio_button_temporary_replacement_dialog);
		radioButton_temporary.setTypeface(font);

		((TextView) rootView.findViewById(R.id.text_view_site_name_dialog_replacement)).setTypeface(typeface);

		TextView site_name_dialog_replacement = (TextView) rootView.findViewById(R.id.textView_site_name_dialog_replacement);
		site_name_dialog_replacement.setTypeface(font);
		site_name_dialog_replacement.setText(siteName);

		layoutReasonLeaving = (LinearLayout) rootView.findViewById(R.id.layout_reason_leaving_replacement_dialog);

		((TextView) rootView.findViewById(R.id.textView_reason_leaving_dialog_replacement)).setTypeface(typeface);

		layoutResignationReason = (LinearLayout) rootView.findViewById(R.id.layout_resignation_reason_replacement_dialog);
		layoutResignationReason.setVisibility(View.GONE);
		viewBetweenReasonLeaving.setVisibility(View.GONE);

		// The order matters: positions 0 to 3 are how the stored codes RESIGNED, ABSCONDED,
		// BLACK_LISTED and MOVE_TO_ANTHR_SITE are put back below, and the reason listener and the
		// submit branches compare these exact display strings.
		replacementReasonList = new ArrayList<>();

		replacementReasonList.add("Resigned");
		replacementReasonList.add("Absconding");
		replacementReasonList.add("Black Listed");
		replacementReasonList.add("Move to another site");

		reasonLeavingSpinner = (Spinner) rootView.findViewById(R.id.spinner_reason_leaving_dialog_replacement);
		reasonLeavingSpinnerTemp = (Spinner) rootView.findViewById(R.id.spinner_reason_leaving_dialog_replacement_temp);

		ArrayAdapter<String> arrayAdapterReason = new ArrayAdapter<>(mContext, R.layout.custom_spinner_drop_down_add_new_employee, replacementReasonList);
		arrayAdapterReason.setDropDownViewResource(R.layout.dropdown_element);
		reasonLeavingSpinner.setAdapter(arrayAdapterReason);

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, R.layout.custom_spinner_drop_down_add_new_employee, this.replacementTempReasonList);
		arrayAdapter.setDropDownViewResource(R.layout.dropdown_element);
		reasonLeavingSpinnerTemp.setAdapter(arrayAdapter);

		// Puts back the temporary reason by finding the saved replacement_reason in the id list
		// and selecting that index; the try keeps a missing key or an unmatched id from stopping
		// the build.
		if (this.existingData != null && this.existingData.containsKey("selected_emp_type")) {

			if (this.existingData.get("selected_emp_type").equals(selectedEmpType)) {
				try {
					reasonLeavingSpinnerTemp.setSelection(tempReplaceReasonIdList.indexOf(this.existingData.get("replacement_reason")));
				}
				catch (Exception e) {
					//Do nothing.
				}
			}
		}

		((TextView) rootView.findViewById(R.id.textView_replace_employee_dialog_replacement)).setTypeface(typeface);

		replace_employeeSpinner = (Spinner) rootView.findViewById(R.id.spinner_replace_employee_dialog_replacement);

		((TextView) rootView.findViewById(R.id.text_vehicleNo_dialog_replacement)).setTypeface(typeface);
		vehicleNoTv = (TextView) rootView.findViewById(R.id.text_view_vehicleNo_dialog_replacement);
		vehicleNoTv.setTypeface(font);

		((TextView) rootView.findViewById(R.id.text_routeNo_dialog_replacement)).setTypeface(typeface);
		routeNoTv = (TextView) rootView.findViewById(R.id.text_view_routeNo_dialog_replacement);
		routeNoTv.setTypeface(font);

		spinnerRouteReplaceEmp = (Spinner) rootView.findViewById(R.id.spinner_route_replace_emp_dialog_replacement);

		layoutLastWorkingDay = (LinearLayout) rootView.findViewById(R.id.layout_last_working_day_replacement_dialog);

		((TextView) rootView.findViewById(R.id.text_last_working_day_replacement_dialog)).setTypeface(typeface);

		ImageView calendar_last_working_day_dialog = (ImageView) rootView.findViewById(R.id.imageView_calendar_last_working_day_dialog);

		lastWorkingDayTv = (TextView) rootView.findViewById(R.id.textView_last_working_day_date_dialog);
		lastWorkingDayTv.setTypeface(font);

		hireFromDateTv = (TextView) rootView.findViewById(R.id.textView_hire_from_date_dialog);
		hireFromDateTv.setTypeface(font);

		hireToDateTv = (TextView) rootView.findViewById(R.id.textView_hire_to_date_dialog);
		hireToDateTv.setTypeface(font);

		// One calendar serves all three pickers, so each picker opens on the last date chosen in
		// any of them, starting from today.
		final Calendar myCalendar = new GregorianCalendar();
		// Every pick overwrites mStrLastDaySelectedDate_yyyyMMdd and then copies it into the
		// hire-to or hire-from field when that picker was the one opened, so after a hire date is
		// chosen the last-day field holds that date too. Both strings are formatted from the same
		// millisecond value.
		final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				mStrLastDaySelectedDate_yyyyMMdd = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "yyyy-MM-dd");

				String setDateToTextField = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "MMM dd, yyyy");

				if (whichDateTextView.equals("hire_to_text_view")) {
					mStrHireToDaySelectedDate_yyyyMMdd = mStrLastDaySelectedDate_yyyyMMdd;
					hireToDateTv.setText(setDateToTextField);
				}
				else if (whichDateTextView.equals("hire_from_text_view")) {
					mStrHireFromDaySelectedDate = mStrLastDaySelectedDate_yyyyMMdd;
					hireFromDateTv.setText(setDateToTextField);
				}
				else {
					lastWorkingDayTv.setText(setDateToTextField);
				}
			}
		};

		calendar_last_working_day_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Set before the picker opens so the shared callback writes into the
				// last-working-day view.
				whichDateTextView = "last_day_text_view";
				DatePickerDialog dialog = new DatePickerDialog(mContext, date, myCalendar
						.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH));
				// The minimum is one second before now, so today can still be picked; the maximum
				// is now plus 2505600000 ms, which is 29 days (2505600000 / 86400000).
				dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
				dialog.getDatePicker().setMaxDate(new Date().getTime() + 2505600000L);

				dialog.show();
			}
		});

		layoutHireToHireFrom = (LinearLayout) rootView.findViewById(R.id.layout_hire_from_to_replacement_dialog);
		layoutHireToHireFrom.setVisibility(View.GONE);

		((TextView) rootView.findViewById(R.id.text_hire_from_replacement_dialog)).setTypeface(typeface);
		((ImageView) rootView.findViewById(R.id.imageView_calendar_hire_from_dialog)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				whichDateTextView = "hire_from_text_view";
				DatePickerDialog dialog = new DatePickerDialog(mContext, date, myCalendar
						.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH));
				// Minimum and maximum are both one second before now, so this picker offers only
				// today.
				dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
				dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);

				dialog.show();
			}
		});

		((TextView) rootView.findViewById(R.id.text_hire_to_replacement_dialog)).setTypeface(typeface);
		((ImageView) rootView.findViewById(R.id.imageView_calendar_hire_to_dialog)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				whichDateTextView = "hire_to_text_view";
				DatePickerDialog dialog = new DatePickerDialog(mContext, date, myCalendar
						.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH));
				dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
				// The hire-to date runs from today to 10281600000 ms ahead, which is 119 days
				// (10281600000 / 86400000).
				dialog.getDatePicker().setMaxDate(new Date().getTime() + 10281600000L);

				dialog.show();
			}
		});
		
		layoutReason = (LinearLayout) rootView.findViewById(R.id.layout_remarks);
		viewBoboveReason = rootView.findViewById(R.id.view_above_reason);
		((TextView) rootView.findViewById(R.id.text_remark_dialog_replacement)).setTypeface(typeface);
		
		final EditText remarksEdTxt = (EditText) rootView.findViewById(R.id.edit_text_remark_dialog_replacement);
		remarksEdTxt.setTypeface(font);

		// Saved remarks go into the permanent remarks box; the same "remarks" value is also put
		// into the other-reason box below, because the temporary "Other Breaks" path submits its
		// text under that key.
		if (this.existingData != null && this.existingData.containsKey("selected_emp_type")) {

			if (this.existingData.get("selected_emp_type").equals(selectedEmpType)) {
				try {
					remarksEdTxt.setText(this.existingData.get("remarks"));
				}
				catch (Exception e) {
					//Do nothing.
				}
			}
		}

		moveToAnotherSiteLayout = (LinearLayout) rootView.findViewById(R.id.layout_move_to_site_replacement_dialog);
		moveToAnotherSiteLayout.setVisibility(View.GONE);

		((TextView) rootView.findViewById(R.id.textView_new_site_dialog_replacement)).setTypeface(typeface);
		newSiteSpinner = (Spinner) rootView.findViewById(R.id.spinner_new_site_dialog_replacement);

		((TextView) rootView.findViewById(R.id.textView_vehicle_new_site_dialog_replacement)).setTypeface(typeface);
		vehicleNumNewSiteSpinner = (Spinner) rootView.findViewById(R.id.spinner_vehicle_new_site_dialog_replacement);

		((TextView) rootView.findViewById(R.id.textView_route_new_site_dialog_replacement)).setTypeface(typeface);

		routeNewSiteTv = (TextView) rootView.findViewById(R.id.text_view_routeNo_new_site_dialog_replacement);
		routeNewSiteTv.setTypeface(font);
		routeNewSiteSpinner = (Spinner) rootView.findViewById(R.id.spinner_route_new_site_dialog_replacement);

		((TextView) rootView.findViewById(R.id.text_doj_dialog_replacement)).setTypeface(typeface);

		TextView textDojTv = (TextView) rootView.findViewById(R.id.textView_doj_dialog_replacement);
		textDojTv.setTypeface(font);
		viewBelowReasonSpinner = rootView.findViewById(R.id.view_below_reason_layout);
		// The join date shown is today's date in yyyy-MM-dd; it is display only and never enters
		// the submit map.
		long date_of_join_in_millis = System.currentTimeMillis();
		textDojTv.setText(NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(date_of_join_in_millis), "yyyy-MM-dd"));

		radioButton_permanent.setOnCheckedChangeListener(this);
		radioButton_temporary.setOnCheckedChangeListener(this);

		// Index 0 is the "Select"/"--" placeholder, which keeps spinner positions aligned with
		// resignationReasonId and lets submit spot an unmade choice by its "--" id.
		ArrayList<String> resignationReasonName = new ArrayList<>();
		resignationReasonName.add("Select");
		final ArrayList<String> resignationReasonId = new ArrayList<>();
		resignationReasonId.add("--");

		// Names and ids come from the app-wide data structure; an empty list leaves only the
		// placeholder.
		for (ResignationReasonObj resignReason : AppDataStructure.getTheInstance().getResignationReasonObjArrayList()) {
			resignationReasonName.add(resignReason.getReason_param_name());
			resignationReasonId.add(resignReason.getReason_param_id());
		}

		resignationReasonSpinner = (Spinner) rootView.findViewById(R.id.spinner_resignation_reason_dialog_replacement);

		ArrayAdapter<String> reasonArray = new ArrayAdapter<>(mContext, R.layout.custom_spinner_drop_down_add_new_employee, resignationReasonName);
		reasonArray.setDropDownViewResource(R.layout.dropdown_element);
		resignationReasonSpinner.setAdapter(reasonArray);

		if (this.existingData != null && this.existingData.containsKey("selected_emp_type")) {

			if (this.existingData.get("selected_emp_type").equals(selectedEmpType)) {
				try {
					// indexOf gives -1 when the saved id is not in the list; the try keeps that
					// case or a missing key from stopping the build.
					int pos = resignationReasonId.indexOf(this.existingData.get("resign_reason"));
					resignationReasonSpinner.setSelection(pos);
				}
				catch (Exception e) {
					//Do nothing.
				}
			}
		}

		final LinearLayout otherReasonLayout = (LinearLayout) rootView.findViewById(R.id.layout_other_reason_replacement_temp);
		final EditText otherReasonEditText = (EditText) rootView.findViewById(R.id.edit_text_other_reason_dialog_replacement_temp);

		if (this.existingData != null && this.existingData.containsKey("selected_emp_type")) {

			if (this.existingData.get("selected_emp_type").equals(selectedEmpType)) {
				try {
					otherReasonEditText.setText(this.existingData.get("remarks"));
				}
				catch (Exception e) {
					//Do nothing.
				}
			}
		}

		// The free-text box is shown only when the temporary reason reads exactly "Other Breaks",
		// the same text the submit handler checks before requiring that box to be filled.
		reasonLeavingSpinnerTemp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

				String selectedReason = reasonLeavingSpinnerTemp.getSelectedItem().toString();

				if (selectedReason.equals("Other Breaks")) {

					otherReasonLayout.setVisibility(View.VISIBLE);
				}
				else {
					otherReasonLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// Labels are "name (org id)" in replacementEmpList order, so a spinner position indexes
		// replacementEmpList directly in the listener and the submit handler.
		ArrayList<String> replacementEmpName = new ArrayList<>();

		for (EmployeeListReplacement emp : replacementEmpList) {

			replacementEmpName.add(emp.getEmp_name() + " (" + emp.getEmp_id_org() +")");
		}

		ArrayAdapter<String> replacementEmp = new ArrayAdapter<>(mContext, R.layout.custom_spinner_drop_down_add_new_employee, replacementEmpName);
		replacementEmp.setDropDownViewResource(R.layout.dropdown_element);
		replace_employeeSpinner.setAdapter(replacementEmp);

		if (this.existingData != null && this.existingData.containsKey("selected_emp_type")) {

			if (this.existingData.get("selected_emp_type").equals(selectedEmpType)) {
				try {
					// The position saved as replace_emp_id_position on submit is put straight
					// back; a missing key or a parse failure is caught and the default stays.
					replace_employeeSpinner.setSelection(Integer.parseInt(this.existingData.get("replace_emp_id_position")));
				}
				catch (Exception e) {
					//Do nothing.
				}
			}
		}

		// A route_seq of "-1" means the chosen employee has no route, so the fixed route label is
		// hidden and a route spinner filled from routesList is shown instead; otherwise the label
		// shows their route. The vehicle label reads "Vehicle not assigned" when veh_seq is "-1".
		replace_employeeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (replacementEmpList.get(position).getRoute_seq().equals("-1")) {
					if (replacementEmpList.get(replace_employeeSpinner.getSelectedItemPosition()).getVeh_seq().equals("-1")) {
						vehicleNoTv.setText("Vehicle not assigned");
					}
					else {
						vehicleNoTv.setText(replacementEmpList.get(position).getVeh_registration_num());
					}
					routeNoTv.setVisibility(View.GONE);
					routeNoTv.setText("");
					spinnerRouteReplaceEmp.setVisibility(View.VISIBLE);
					setRouteOnSpinnerForReplacement();
				}
				else {
					if (replacementEmpList.get(replace_employeeSpinner.getSelectedItemPosition()).getVeh_seq().equals("-1")) {
						vehicleNoTv.setText("Vehicle not assigned");
					}
					else {
						vehicleNoTv.setText(replacementEmpList.get(position).getVeh_registration_num());
					}
					routeNoTv.setVisibility(View.VISIBLE);
					spinnerRouteReplaceEmp.setVisibility(View.GONE);
					routeNoTv.setText(replacementEmpList.get(position).getRoute());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Selecting a new site goes to this instance's onItemSelected, which starts the vehicle
		// fetch for that site.
		newSiteSpinner.setOnItemSelectedListener(this);

		// For a TEMP replacement, checking the temporary radio already fires onCheckedChanged and
		// temp_hire_ui_update, which the next line runs again. Both UI updates clear date labels
		// and perm_hire_ui_update resets the reason to position 0, so the saved dates and reason
		// are applied only after them.
		if (this.existingData != null && this.existingData.containsKey("selected_emp_type")) {

			if (this.existingData.get("selected_emp_type").equals(selectedEmpType)) {
				try {
					if (this.existingData.get("replacement_type").equals("TEMP")) {
						radioButton_temporary.setChecked(true);
						temp_hire_ui_update();
					}
					else{
						perm_hire_ui_update();
					}

					mStrLastDaySelectedDate_yyyyMMdd = this.existingData.get("last_working_day");
					lastWorkingDayTv.setText(NorritiaUtils.getInstance().changeDateFormat(mStrLastDaySelectedDate_yyyyMMdd,  "yyyy-MM-dd",  "MMM dd, yyyy"));

					// Maps the stored code back to its position in replacementReasonList; any
					// other code, such as a temporary reason id, leaves the current selection.
					if (this.existingData.get("replacement_reason").equals("RESIGNED")) {
						reasonLeavingSpinner.setSelection(0);
					}
					else if (this.existingData.get("replacement_reason").equals("ABSCONDED")) {
						reasonLeavingSpinner.setSelection(1);
					}
					else if (this.existingData.get("replacement_reason").equals("BLACK_LISTED")) {
						reasonLeavingSpinner.setSelection(2);
					}
					else if (this.existingData.get("replacement_reason").equals("MOVE_TO_ANTHR_SITE")) {
						reasonLeavingSpinner.setSelection(3);
					}

					// Hire-from is read from "last_working_day" because the temporary submit
					// stores hire-from under that key. Any exception in this block skips the
					// restores after it.
					mStrHireFromDaySelectedDate = this.existingData.get("last_working_day");
					hireFromDateTv.setText(NorritiaUtils.getInstance().changeDateFormat(mStrHireFromDaySelectedDate,  "yyyy-MM-dd",  "MMM dd, yyyy"));

					mStrHireToDaySelectedDate_yyyyMMdd = this.existingData.get("replace_till_date");
					hireToDateTv.setText(NorritiaUtils.getInstance().changeDateFormat(mStrHireToDaySelectedDate_yyyyMMdd,  "yyyy-MM-dd",  "MMM dd, yyyy"));
				}
				catch (Exception e) {
					//Do nothing.
				}
			}
		}

		// The three leaving reasons show only the last-day row; "Move to another site" also shows
		// the new-site block and fills the site spinner, whose selection then starts the vehicle
		// fetch. The resignation-reason row is shown only for "Resigned".
		reasonLeavingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (replacementReasonList.get(position).equals("Resigned") || replacementReasonList.get(position).equals("Black Listed") || replacementReasonList.get(position).equals("Absconding")) {
					layoutLastWorkingDay.setVisibility(View.VISIBLE);
					moveToAnotherSiteLayout.setVisibility(View.GONE);
				}
				else if (replacementReasonList.get(position).equals("Move to another site")) {
					layoutLastWorkingDay.setVisibility(View.VISIBLE);
					moveToAnotherSiteLayout.setVisibility(View.VISIBLE);
					setNewSitesSpinner(strArrSitesListForNewSite);
				}

				if (replacementReasonList.get(position).equals("Resigned")) {

					viewBetweenReasonLeaving.setVisibility(View.VISIBLE);
					layoutResignationReason.setVisibility(View.VISIBLE);
				}
				else {

					viewBetweenReasonLeaving.setVisibility(View.GONE);
					layoutResignationReason.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Null listeners here, real ones in onShow: a View.OnClickListener set on a shown dialog
		// button replaces the built-in handler that would close the dialog, so a failed check can
		// return and leave the form open.
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("Submit", null);

		alertDialog = builder.create();

		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// getButton returns the buttons only once the dialog has been created and shown,
				// which is why this wiring sits in onShow.
				Button add_button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialogActionListener.onDialogCancel("Replacement dialog");
						alertDialog.dismiss();
					}
				});

				add_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {
							HashMap<String, String> dataMap = new HashMap<>();
							dataMap.put("selected_emp_type", emp_type);
							//Data map for replacement. Start

							if (replacementEmpList.get(replace_employeeSpinner.getSelectedItemPosition()).getEmp_id().equals("-1")) {
								alertDialogForMessage("Please select employee for replacement to proceed!", PURPOSE_MESSAGE);
								return;
							}

							// The position is saved next to the id so a later call can reselect
							// the same row from existingData.
							dataMap.put("replace_emp_id", replacementEmpList.get(replace_employeeSpinner.getSelectedItemPosition()).getEmp_id());
							dataMap.put("replace_emp_id_position", String.valueOf(replace_employeeSpinner.getSelectedItemPosition()));

							if (replacementEmpList.get(replace_employeeSpinner.getSelectedItemPosition()).getVeh_seq().equals("-1")) {
								dataMap.put("replace_veh_seq", "-1");
							}
							else{
								dataMap.put("replace_veh_seq", replacementEmpList.get(replace_employeeSpinner.getSelectedItemPosition()).getVeh_seq());
							}

							// For an employee without a route the route seq is column 1 of the row
							// chosen in the route spinner; the inner "-1" test stores the same
							// value either way.
							if (replacementEmpList.get(replace_employeeSpinner.getSelectedItemPosition()).getRoute_seq().equals("-1")) {
								if (routesList[spinnerRouteReplaceEmp.getSelectedItemPosition()][1].equals("-1")) {
									dataMap.put("replace_route_seq", "-1");
								}
								else{
									dataMap.put("replace_route_seq",routesList[spinnerRouteReplaceEmp.getSelectedItemPosition()][1]);
								}
							}
							else {
								dataMap.put("replace_route_seq", replacementEmpList.get(replace_employeeSpinner.getSelectedItemPosition()).getRoute_seq());
							}

							// Temporary path: reason, then hire-from, then hire-to are checked in
							// that order. Emptiness is judged on the text labels while the values
							// sent are the yyyy-MM-dd fields, and hire-from goes out as
							// last_working_day.
							if (radioButton_temporary.isChecked()) {

								dataMap.put("replacement_type", "TEMP");

								String selectedReason = reasonLeavingSpinnerTemp.getSelectedItem().toString();

								if (selectedReason.equals("Other Breaks")) {
									if (otherReasonEditText.getText().toString().trim().length() > 0) {

										dataMap.put("remarks", otherReasonEditText.getText().toString().trim());
										dataMap.put("replacement_reason", "TEMP_BREAK_OTH");
									}
									else {
										otherReasonEditText.requestFocus();
										otherReasonEditText.setError("Please enter reason!");
										return;
									}
								}
								else {
									// Any reason other than "Other Breaks" sends the id at the
									// same index in tempReplaceReasonIdList, with empty remarks.
									int brakSelected = reasonLeavingSpinnerTemp.getSelectedItemPosition();
									dataMap.put("remarks", "");
									dataMap.put("replacement_reason", tempReplaceReasonIdList.get(brakSelected));
								}

								if (hireFromDateTv.getText().toString().trim().equals("")) {
									alertDialogForMessage("Please Select Hire From Date!", PURPOSE_MESSAGE);
									return;
								}
								else {
									dataMap.put("last_working_day", mStrHireFromDaySelectedDate);
								}

								if (hireToDateTv.getText().toString().trim().equals("")) {
									alertDialogForMessage("Please Select Hire To Date!", PURPOSE_MESSAGE);
									return;
								}
								else {
									dataMap.put("replace_till_date", mStrHireToDaySelectedDate_yyyyMMdd);
								}

								dialogActionListener.onDialogSubmit("Replacement dialog", dataMap);
								alertDialog.dismiss();

							}
							else if (radioButton_permanent.isChecked()) {

								// Permanent path: remarks, then last working day, then the fields
								// for the chosen reason; each failed check returns and leaves the
								// form open.
								dataMap.put("replacement_type", "PERM");

								// Remarks
								if (remarksEdTxt.getText().toString().trim().equals("")) {

									remarksEdTxt.setError("Please enter some remarks!");
									remarksEdTxt.requestFocus();
									return;
								}
								else {
									dataMap.put("remarks", remarksEdTxt.getText().toString().trim());
								}

								if (lastWorkingDayTv.getText().toString().trim().equals("")) {
									alertDialogForMessage("Please Select Last Working Day!", PURPOSE_MESSAGE);
									return;
								}
								else {
									dataMap.put("last_working_day", mStrLastDaySelectedDate_yyyyMMdd);
								}

								// For "Resigned", a placeholder choice ("--") shows a message and
								// keeps the form open; otherwise the resignation id and code are
								// added and the map submitted.
								if (reasonLeavingSpinner.getSelectedItem().toString().trim().equals("Resigned")) {

									String resignReasonSelectedID = resignationReasonId.get(resignationReasonSpinner.getSelectedItemPosition());

									if (resignReasonSelectedID.equals("--")) {
										NorritiaUtils.getInstance().alertDialogForMessage((Activity) mContext, "Please select resignation reason.");
									}
									else {
										dataMap.put("resign_reason", resignReasonSelectedID);
										dataMap.put("replacement_reason", "RESIGNED");
										dialogActionListener.onDialogSubmit("Replacement dialog", dataMap);
										alertDialog.dismiss();
									}
								}
								else if (reasonLeavingSpinner.getSelectedItem().toString().trim().equals("Absconding")) {
									dataMap.put("replacement_reason", "ABSCONDED");
									dialogActionListener.onDialogSubmit("Replacement dialog", dataMap);
									alertDialog.dismiss();
								}
								else if (reasonLeavingSpinner.getSelectedItem().toString().trim().equals("Black Listed")) {
									dataMap.put("replacement_reason", "BLACK_LISTED");
									dialogActionListener.onDialogSubmit("Replacement dialog", dataMap);
									alertDialog.dismiss();
								}
								else if (reasonLeavingSpinner.getSelectedItem().toString().trim().equals("Move to another site")) {
									// A move needs a site list, a real site (seq not "-1") and a
									// loaded vehicle table. new_site_veh_seq is column 2 of the
									// chosen vehicle row; the route is its column 3 unless that is
									// "-1", in which case the route spinner's row is used, or "-1"
									// when no routes were loaded or the "No Routes Found" row is
									// shown.
									dataMap.put("replacement_reason", "MOVE_TO_ANTHR_SITE");

									if (strArrSiteList == null || strArrSiteList.length <= 0) {
										alertDialogForMessage(mContext.getString(R.string.some_error), PURPOSE_MESSAGE);
										return;
									}
									else {
										if (strArrSiteList[newSiteSpinner.getSelectedItemPosition()][1].equals("-1")) {

											alertDialogForMessage("No site has been selected!\nCan't proceed", PURPOSE_MESSAGE);
											return;
										}
										else {

											dataMap.put("new_site_seq", strArrSiteList[newSiteSpinner.getSelectedItemPosition()][1]);

											if (strArrVehicleListNewSite != null && strArrVehicleListNewSite.length > 0) {

												dataMap.put("new_site_veh_seq", strArrVehicleListNewSite[vehicleNumNewSiteSpinner.getSelectedItemPosition()][2]);

												if (strArrVehicleListNewSite[vehicleNumNewSiteSpinner.getSelectedItemPosition()][3].equals("-1")) {
													if (strArrRouteListNewRoute != null && strArrRouteListNewRoute.length > 0) {
														// The placeholder row is recognised by its display
														// text, since its seq column holds "-1" as well.
														if (routeNewSiteSpinner.getSelectedItem().equals("No Routes Found")) {
															dataMap.put("new_site_route_seq", "-1");
														}
														else {
															dataMap.put("new_site_route_seq", strArrRouteListNewRoute[routeNewSiteSpinner.getSelectedItemPosition()][1]);
														}
													}
													else{
														dataMap.put("new_site_route_seq", "-1");
													}
												}
												else{
													dataMap.put("new_site_route_seq", strArrVehicleListNewSite[vehicleNumNewSiteSpinner.getSelectedItemPosition()][3]);
												}
												// Submission is deferred: checkEmpStrength submits
												// and closes the form only if the server allows the
												// move, and the return below keeps this handler from
												// doing anything more.
												checkEmpStrength((Activity) mContext, alertDialog, dialogActionListener, dataMap, emp_type);
											}
											else {
												alertDialogForMessage(mContext.getString(R.string.some_error), PURPOSE_MESSAGE);
											}
											return;
										}
									}
								}
							}
						}catch (Exception e) {
							// Any runtime exception during validation, such as indexing a table
							// with no selected row, is printed here and the form stays open.
							e.printStackTrace();
						}
					}
				});
			}
		});

		alertDialog.show();
	}

	/**
	 * Asks the server whether the target site can take another employee of emp_type, then submits
	 * dataMapEmp and closes the replacement form only when allowed. A worker thread posts
	 * CHECK_EMP_STRENGTH with school_seq set to new_site_seq, stores the reply and dismisses the
	 * progress dialog, and the dismiss listener acts on that reply. With no network only a message
	 * is shown.
	 */
	private void checkEmpStrength(final Activity mActivity, final AlertDialog alertDialog, final NewHireDialogActionListener listener, final HashMap<String, String> dataMapEmp, final String emp_type) {

		if (NorritiaServerConnector.isNetworkConnected(mActivity)) {

			final ProgressDialog progressDialog = ProgressDialog.show(mActivity, null, "Please wait!", true);

			// A null reply or an ERROR_CODE other than SUCCESS shows the try-later message, and so
			// does a JSON error while reading it.
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

					try {
						if (empStrengthServerResponse != null && empStrengthServerResponse.getString("ERROR_CODE").equals("SUCCESS")) {

							boolean isMoveAllowed = false;

							// The move is allowed only when data.DRIVER or data.LCC, for the
							// matching type, is exactly "YES"; for any other employee type
							// isMoveAllowed stays false and the generic refusal is shown.
							if (emp_type.equals("DRIVER")) {
								if (!empStrengthServerResponse.getJSONObject("data").getString("DRIVER").equals("NO") &&
										empStrengthServerResponse.getJSONObject("data").getString("DRIVER").equals("YES")) {

									isMoveAllowed = true;
								}
							}
							else if (emp_type.equals("LCC")) {
								if (!empStrengthServerResponse.getJSONObject("data").getString("LCC").equals("NO") &&
										empStrengthServerResponse.getJSONObject("data").getString("LCC").equals("YES")) {

									isMoveAllowed = true;
								}
							}

							if (isMoveAllowed) {
								listener.onDialogSubmit("Replacement dialog", dataMapEmp);
								alertDialog.dismiss();
							}
							else if (emp_type.equals("DRIVER")) {
								NorritiaUtils.getInstance().alertDialogForMessage(mActivity, "Employee can't be moved to selected site because maximum limit allowed for Drivers at this site is reached.");
							}
							else {
								NorritiaUtils.getInstance().alertDialogForMessage(mActivity, "Employee can't be moved to selected site!");
							}
						}
						else {
							NorritiaUtils.getInstance().alertDialogForMessage(mActivity, mActivity.getResources().getString(R.string.sorry_try_later));
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
						NorritiaUtils.getInstance().alertDialogForMessage(mActivity, mActivity.getResources().getString(R.string.sorry_try_later));
					}

				}
			});

			Thread employeeChecklistThread = new Thread() {

				@Override
				public void run() {

					try {
						HashMap<String, String> map = new HashMap<>();

						map.put("school_seq", dataMapEmp.get("new_site_seq"));
						map.put("_action_code", "CHECK_EMP_STRENGTH");
						// Cleared before the request so a failed post leaves it null and the
						// dismiss listener reports try-later rather than reading an older reply.
						empStrengthServerResponse = null;
						empStrengthServerResponse = NorritiaServerConnector.postData(map, mActivity);
					}
					catch (Exception e) {
						e.printStackTrace();
						NorritiaUtils.getInstance().alertDialogForMessage(mActivity, mActivity.getResources().getString(R.string.sorry_try_later));
					}
					finally {
						// The dismissal is what runs the result handling; it is skipped when the
						// activity is finishing or destroyed.
						if (progressDialog != null && progressDialog.isShowing()) {
							if (!mActivity.isDestroyed() && !mActivity.isFinishing())
								progressDialog.dismiss();
						}
					}
				}
			};
			employeeChecklistThread.start();
		}
		else {
			NorritiaUtils.getInstance().alertDialogForMessage(mActivity, mActivity.getResources().getString(R.string.no_internet_employee_checklist));
		}
	}

	/**
	 * Fills the replacement route spinner with column 0 of strArrRouteListReplaceEmp and
	 * preselects the row whose column 1 equals the saved replace_route_seq; with several matches
	 * the last wins. For rows [["R1","5"],["R2","9"]] and a saved "9", position 1 is chosen. A
	 * null or empty table shows the generic error.
	 */
	private void setRouteOnSpinnerForReplacement() {

		if (strArrRouteListReplaceEmp != null && strArrRouteListReplaceEmp.length > 0) {

			ArrayList<String> routeNameArray = new ArrayList<>();
			int posSelected = -1;
			for (int i = 0; i < strArrRouteListReplaceEmp.length; i ++) {

				routeNameArray.add(strArrRouteListReplaceEmp[i][0]);

				if (existingData != null && existingData.containsKey("selected_emp_type")) {

					if (existingData.get("selected_emp_type").equals(selectedEmpType)) {
						try {
							if (strArrRouteListReplaceEmp[i][1].equals(existingData.get("replace_route_seq"))) {
								posSelected = i;
							}
						}
						catch (Exception e) {
							//Do nothing.
						}
					}
				}
			}
			ArrayAdapter<String> routeArrayAdapter = new ArrayAdapter<>(mContext, R.layout.custom_spinner_drop_down_add_new_employee, routeNameArray);
			routeArrayAdapter.setDropDownViewResource(R.layout.dropdown_element);
			spinnerRouteReplaceEmp.setAdapter(routeArrayAdapter);

			if (posSelected != -1) {
				try {
					spinnerRouteReplaceEmp.setSelection(posSelected);
				}
				catch (Exception e) {
					//Do nothing.
				}
			}
		}
		else {
			alertDialogForMessage(mContext.getString(R.string.some_error), PURPOSE_MESSAGE);
		}
	}

	/**
	 * Same pattern as the route spinner: column 0 is shown and the row whose seq equals the saved
	 * new_site_seq is preselected; a null or empty table shows the generic error instead.
	 */
	private void setNewSitesSpinner(String[][] strArrSiteNames) {

		if (strArrSiteNames != null && strArrSiteNames.length > 0) {

			ArrayList<String> siteNameArray = new ArrayList<>();
			int posSelected = -1;
			for (int i = 0; i < strArrSiteNames.length; i++) {

				siteNameArray.add(strArrSiteNames[i][0]);

				if (existingData != null && existingData.containsKey("selected_emp_type")) {

					if (existingData.get("selected_emp_type").equals(selectedEmpType)) {
						try {
							if (strArrSiteNames[i][1].equals(existingData.get("new_site_seq"))) {
								posSelected = i;
							}
						}
						catch (Exception e) {
							//Do nothing.
						}
					}
				}
			}
			ArrayAdapter<String> siteNameArrayAdapter = new ArrayAdapter<>(mContext, R.layout.custom_spinner_drop_down_add_new_employee, siteNameArray);
			siteNameArrayAdapter.setDropDownViewResource(R.layout.dropdown_element);
			newSiteSpinner.setAdapter(siteNameArrayAdapter);

			if (posSelected != -1) {
				try {
					newSiteSpinner.setSelection(posSelected);
				}
				catch (Exception e) {
					//Do nothing.
				}
			}
		}
		else {
			alertDialogForMessage(mContext.getString(R.string.some_error), PURPOSE_MESSAGE);
		}
	}

	/**
	 * Fetches the vehicles of site_seq with GET_VEHICLE_ROUTES on a worker thread; the dismiss
	 * listener turns "data" into rows [registration_number, route_name, vehicle_seq, route_seq].
	 * An empty array, a non-SUCCESS code, a null reply or a JSON error each give one "No Vehicle
	 * Found" row with "-1" seqs, so every outcome refills the vehicle spinner.
	 */
	private void getAllVehiclesForSchool(final String site_seq) {

		if (NorritiaServerConnector.isNetworkConnected(mContext)) {

			final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, "Please wait", true);

			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

					try {
						if (serverResponse.getString("ERROR_CODE").equals("SUCCESS")) {

							String[][] strArrVehicleList = null;

							JSONArray vehicleArray = serverResponse.getJSONArray("data");

							if (vehicleArray.length() > 0) {

								strArrVehicleList = new String[vehicleArray.length()][4];
								for (int i = 0; i < vehicleArray.length(); i++) {
									strArrVehicleList[i][0] = vehicleArray.getJSONObject(i).getString("registration_number");
									strArrVehicleList[i][1] = vehicleArray.getJSONObject(i).getString("route_name");
									strArrVehicleList[i][2] = vehicleArray.getJSONObject(i).getString("vehicle_seq");
									strArrVehicleList[i][3] = vehicleArray.getJSONObject(i).getString("route_seq");
								}
								strArrVehicleListNewSite = strArrVehicleList;
								setNewRouteVehicleSpinner(strArrVehicleListNewSite);
							}
							else {

								strArrVehicleList = new String[1][4];
								strArrVehicleList[0][0] = "No Vehicle Found";
								strArrVehicleList[0][1] = "-";
								strArrVehicleList[0][2] = "-1";
								strArrVehicleList[0][3] = "-1";
								strArrVehicleListNewSite = strArrVehicleList;
								setNewRouteVehicleSpinner(strArrVehicleListNewSite);
							}
						}
						else {
							String[][] strArrVehicleList = new String[1][4];
							strArrVehicleList[0][0] = "No Vehicle Found";
							strArrVehicleList[0][1] = "-";
							strArrVehicleList[0][2] = "-1";
							strArrVehicleList[0][3] = "-1";
							strArrVehicleListNewSite = strArrVehicleList;
							setNewRouteVehicleSpinner(strArrVehicleListNewSite);
						}
					}
					catch (Exception e) {
						e.printStackTrace();

						String[][] strArrVehicleList = new String[1][4];
						strArrVehicleList[0][0] = "No Vehicle Found";
						strArrVehicleList[0][1] = "-";
						strArrVehicleList[0][2] = "-1";
						strArrVehicleList[0][3] = "-1";
						strArrVehicleListNewSite = strArrVehicleList;
						setNewRouteVehicleSpinner(strArrVehicleListNewSite);
					}
				}
			});

			Thread employeeChecklistThread = new Thread() {

				@Override
				public void run() {

					try {
						HashMap<String, String> map = new HashMap<>();
						map.put("_action_code", "GET_VEHICLE_ROUTES");
						map.put("site_seq", site_seq);
						// If postData throws, the empty object stays; getString("ERROR_CODE") on
						// it throws JSONException, which the dismiss listener catches and turns
						// into the placeholder row.
						serverResponse = new JSONObject();
						serverResponse = NorritiaServerConnector.postData(map, mContext);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						if (progressDialog != null && progressDialog.isShowing()) {
							// Dismissing starts the dismiss listener above; it is skipped while
							// the activity is finishing.
							if (mContext != null && !((Activity)mContext).isFinishing())
								progressDialog.dismiss();
						}
					}
				}
			};
			employeeChecklistThread.start();
		}
		else {
			NorritiaUtils.getInstance().alertDialogForMessage((Activity) mContext, mContext.getString(R.string.no_internet_employee_checklist));
		}
	}

	/**
	 * Shows column 0 of each row and preselects the row whose column 2 equals the saved
	 * new_site_veh_seq. It then attaches this instance as the spinner's listener, whose vehicle
	 * branch chooses between a fixed route label and a route fetch.
	 */
	private void setNewRouteVehicleSpinner(String[][] strArrVehicleListNewSite) {

		if (strArrVehicleListNewSite != null && strArrVehicleListNewSite.length > 0) {

			ArrayList<String> vehicleArray = new ArrayList<>();
			int posSelected = -1;
			for (int i = 0; i < strArrVehicleListNewSite.length; i++) {
				vehicleArray.add(strArrVehicleListNewSite[i][0]);

				if (existingData != null && existingData.containsKey("selected_emp_type")) {

					if (existingData.get("selected_emp_type").equals(selectedEmpType)) {
						try {
							if (strArrVehicleListNewSite[i][2].equals(existingData.get("new_site_veh_seq"))) {
								posSelected = i;
							}
						}
						catch (Exception e) {
							//Do nothing.
						}
					}
				}
			}

			ArrayAdapter<String> vehicleArrayAdapter = new ArrayAdapter<>(mContext, R.layout.custom_spinner_drop_down_add_new_employee, vehicleArray);
			vehicleArrayAdapter.setDropDownViewResource(R.layout.dropdown_element);
			vehicleNumNewSiteSpinner.setAdapter(vehicleArrayAdapter);
			// The parameter shadows the field, so this.strArrVehicleListNewSite is needed to keep
			// the table that onItemSelected and submit index by spinner position.
			this.strArrVehicleListNewSite = strArrVehicleListNewSite;

			if (posSelected != -1) {
				try {
					vehicleNumNewSiteSpinner.setSelection(posSelected);
				}
				catch (Exception e) {
					//Do nothing.
				}
			}
			vehicleNumNewSiteSpinner.setOnItemSelectedListener(this);
		}
		else {
			alertDialogForMessage(mContext.getString(R.string.some_error), PURPOSE_MESSAGE);
		}
	}

	/**
	 * Fetches the routes of site_seq with GET_SITE_ROUTES; rows are [route_name, route_seq]. A
	 * non-SUCCESS code or an error gives one "No Routes Found" row with seq "-1". A SUCCESS with
	 * an empty array leaves the table null, so setRouteSpinnerNewSite shows the generic error and
	 * submit falls back to "-1".
	 */
	private void getAllRoutesForSite(final String site_seq) {

		if (NorritiaServerConnector.isNetworkConnected(mContext)) {

			final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, "Please wait", true);

			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

					try {
						String[][] strArrRoutes = null;
						// A null response throws a NullPointerException, which is caught, and the
						// route spinner then gets the placeholder row.
						if (routeForSiteServerResponse.getString("ERROR_CODE").equals("SUCCESS")) {
							JSONArray allRoutes = routeForSiteServerResponse.getJSONArray("data");
							if (allRoutes.length() > 0) {
								strArrRoutes = new String[allRoutes.length()][2];
								for (int i = 0; i < allRoutes.length(); i++) {
									strArrRoutes[i][0] = allRoutes.getJSONObject(i).getString("route_name");
									strArrRoutes[i][1] = allRoutes.getJSONObject(i).getString("route_seq");
								}
							}
							// Stored before the spinner is filled, because submit reads this table
							// by the route spinner's position.
							strArrRouteListNewRoute = strArrRoutes;
							setRouteSpinnerNewSite(strArrRouteListNewRoute);
						}
						else {
							strArrRoutes = new String[1][2];
							strArrRoutes[0][0] = "No Routes Found";
							strArrRoutes[0][1] = "-1";
							strArrRouteListNewRoute = strArrRoutes;
							setRouteSpinnerNewSite(strArrRouteListNewRoute);
						}
					}
					catch (Exception e) {
						e.printStackTrace();

						String[][] strArrRoutes = new String[1][2];
						strArrRoutes[0][0] = "No Routes Found";
						strArrRoutes[0][1] = "-1";
						strArrRouteListNewRoute = strArrRoutes;
						setRouteSpinnerNewSite(strArrRouteListNewRoute);
					}
				}
			});

			Thread employeeChecklistThread = new Thread() {

				@Override
				public void run() {

					try {
						HashMap<String, String> map = new HashMap<>();
						map.put("_action_code", "GET_SITE_ROUTES");
						map.put("site_seq", site_seq);

						// As with the vehicle fetch, a failed post leaves the empty object, whose
						// missing ERROR_CODE ends in the placeholder route row.
						routeForSiteServerResponse = new JSONObject();
						routeForSiteServerResponse = NorritiaServerConnector.postData(map, mContext);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						if (progressDialog != null && progressDialog.isShowing()) {
							if (mContext != null && !((Activity)mContext).isFinishing())
								progressDialog.dismiss();
						}
					}
				}
			};
			employeeChecklistThread.start();
		}
		else {
			NorritiaUtils.getInstance().alertDialogForMessage((Activity) mContext, mContext.getString(R.string.no_internet_employee_checklist));
		}
	}

	/**
	 * The spinner is made visible before the table is checked, so on the error path it still shows
	 * with its previous adapter. The row whose seq equals the saved new_site_route_seq is
	 * preselected, and this instance becomes its listener, whose route branch does nothing.
	 */
	private void setRouteSpinnerNewSite(String[][] strArrRoutes) {

		routeNewSiteSpinner.setVisibility(View.VISIBLE);
		if (strArrRoutes != null && strArrRoutes.length > 0) {

			ArrayList<String> routeNames = new ArrayList<>();
			int routeSelected = -1;
			for (int i = 0; i < strArrRoutes.length; i++) {
				routeNames.add(strArrRoutes[i][0]);

				if (existingData != null && existingData.containsKey("selected_emp_type")) {

					if (existingData.get("selected_emp_type").equals(selectedEmpType)) {
						try {
							if (strArrRoutes[i][1].equals(existingData.get("new_site_route_seq"))) {
								routeSelected = i;
							}
						}
						catch (Exception e) {
							//Do nothing.
						}
					}
				}
			}
			ArrayAdapter<String> routeArrayAdapter = new ArrayAdapter<>(mContext, R.layout.custom_spinner_drop_down_add_new_employee, routeNames);
			routeArrayAdapter.setDropDownViewResource(R.layout.dropdown_element);
			routeNewSiteSpinner.setAdapter(routeArrayAdapter);

			if (routeSelected != -1) {
				try {
					routeNewSiteSpinner.setSelection(routeSelected);
				}
				catch (Exception e) {
					//Do nothing.
				}
			}
			routeNewSiteSpinner.setOnItemSelectedListener(this);
		}
		else {
			alertDialogForMessage(mContext.getString(R.string.some_error), PURPOSE_MESSAGE);
		}
	}


	/**
	 * Dispatches by spinner id. New site: fetch vehicles for that row's seq. Vehicle: a route seq
	 * of "-1" shows the route spinner and fetches routes for the currently selected site, else the
	 * vehicle's route name is shown. Any exception, such as a table still null, shows the generic
	 * error.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		try {
			if (parent.getId() == R.id.spinner_new_site_dialog_replacement) {
				getAllVehiclesForSchool(strArrSitesListForNewSite[position][1]);
			}

			if (parent.getId() == R.id.spinner_vehicle_new_site_dialog_replacement) {

				if (strArrVehicleListNewSite[position][3].equals("-1")) {
					routeNewSiteSpinner.setVisibility(View.VISIBLE);
					routeNewSiteTv.setVisibility(View.GONE);
					getAllRoutesForSite(strArrSitesListForNewSite[newSiteSpinner.getSelectedItemPosition()][1]);
				}
				else {
					routeNewSiteSpinner.setVisibility(View.GONE);
					routeNewSiteTv.setVisibility(View.VISIBLE);
					routeNewSiteTv.setText(strArrVehicleListNewSite[position][1]);
				}
			}

			if (parent.getId() == R.id.spinner_route_new_site_dialog_replacement) {


			}
		}
		catch (Exception e) {
			e.printStackTrace();
			alertDialogForMessage(mContext.getString(R.string.some_error), PURPOSE_MESSAGE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Only the button that becomes checked acts; the callback for a button being unchecked is
	 * ignored, so each switch runs one UI update.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.radio_button_permanent_replacement_dialog:
			if (isChecked) {
				perm_hire_ui_update();
			}
			break;

		case R.id.radio_button_temporary_replacement_dialog:
			if (isChecked) {
				temp_hire_ui_update();
			}
			break;

		}
	}

	/**
	 * Shows the permanent-only rows, hides the hire dates, clears the last-day label and resets
	 * the reason to position 0. The stored yyyy-MM-dd last day is not cleared, but submit checks
	 * the label, so a date has to be picked again.
	 */
	private void perm_hire_ui_update() {

		layoutReasonLeaving.setVisibility(View.VISIBLE);
		viewBelowReasonSpinner.setVisibility(View.VISIBLE);
		layoutHireToHireFrom.setVisibility(View.GONE);
		layoutLastWorkingDay.setVisibility(View.VISIBLE);
		lastWorkingDayTv.setText("");
		reasonLeavingSpinner.setSelection(0);
		layoutReason.setVisibility(View.VISIBLE);
		viewBoboveReason.setVisibility(View.VISIBLE);

		// Position 0 is "Resigned" in the list built by the form, so this holds whenever that
		// order is kept, and the resignation-reason row is shown.
		if (reasonLeavingSpinner.getSelectedItem().equals("Resigned")) {

			moveToAnotherSiteLayout.setVisibility(View.GONE);
			viewBetweenReasonLeaving.setVisibility(View.VISIBLE);
			layoutResignationReason.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides every permanent-only row and clears both hire-date labels; the stored date strings
	 * remain, but submit checks the labels, so both dates have to be picked again.
	 */
	private void temp_hire_ui_update() {

		layoutHireToHireFrom.setVisibility(View.VISIBLE);
		layoutReasonLeaving.setVisibility(View.GONE);
		viewBelowReasonSpinner.setVisibility(View.GONE);
		layoutLastWorkingDay.setVisibility(View.GONE);
		moveToAnotherSiteLayout.setVisibility(View.GONE);
		layoutReason.setVisibility(View.GONE);
		viewBoboveReason.setVisibility(View.GONE);
		viewBetweenReasonLeaving.setVisibility(View.GONE);
		layoutResignationReason.setVisibility(View.GONE);
		hireFromDateTv.setText("");
		hireToDateTv.setText("");
	}


	/**
	 * A cancelable message with one OK button whose press goes to onClick, where the purpose
	 * stored here picks the action.
	 */
	public void alertDialogForMessage(String message, int purpose) {

		this.purpose = purpose;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		builder.setCancelable(true);

		builder.setPositiveButton("OK", this);

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * strArrVehicleList rows are [vehicle seq, vehicle number, route seq, route name] and
	 * strArrRoutes rows are [route name, route seq]. Parallel lists get a "-2" placeholder at
	 * index 0 so spinner positions index them directly; a vehicle row ["12","AB 1","-1","-"]
	 * becomes position 1 and, having route seq "-1", shows the route dropdown. The existingData
	 * parameter shadows the field.
	 */
	public void alertDialogForNewRouteHire(String[][] strArrVehicleList, String[][] strArrRoutes, String siteName, HashMap<String, String> existingData) {

		try {
			if (alertDialog != null) {
				if (alertDialog.isShowing()){

					alertDialog.dismiss();
				}
				alertDialog = null;
			}

			final ArrayList<String> vehicleNumArray = new ArrayList<>();
			final ArrayList<String> vehicleSeqArray = new ArrayList<>();
			final ArrayList<String> routesSeqArray = new ArrayList<>();
			final ArrayList<String> routesNames = new ArrayList<>();

			vehicleNumArray.add("Select Vehicle");
			vehicleSeqArray.add("-2");
			routesNames.add("Select Route");
			routesSeqArray.add("-2");

			for (int j = 0; j < strArrVehicleList.length; j++) {

				vehicleNumArray.add(strArrVehicleList[j][1]);
				vehicleSeqArray.add(strArrVehicleList[j][0]);

				routesSeqArray.add(strArrVehicleList[j][2]);
				routesNames.add(strArrVehicleList[j][3]);
			}

			final ArrayList<String> routsNamesForDropDown = new ArrayList<>();
			final ArrayList<String> routesSeqForInsert = new ArrayList<>();

			routsNamesForDropDown.add("Select Route");
			routesSeqForInsert.add("-2");

			for (int j = 0; j < strArrRoutes.length; j++) {

				routsNamesForDropDown.add(strArrRoutes[j][0]);
				routesSeqForInsert.add(strArrRoutes[j][1]);
			}

			LayoutInflater inflater = LayoutInflater.from(mContext);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setCancelable(false);

			final View rootViews = inflater.inflate(R.layout.new_route_dialog_layout, null, false);
			builder.setView(rootViews);

			Typeface typeface = Typeface
					.createFromAsset(mContext.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");

			Typeface font = Typeface
					.createFromAsset(mContext.getAssets(), "fonts/TimesTenLTStd-Roman.otf");

			((TextView) rootViews.findViewById(R.id.textView_vehicle_dialog_route)).setTypeface(typeface);
			((TextView) rootViews.findViewById(R.id.textView_route_dialog_route)).setTypeface(typeface);
			((TextView) rootViews.findViewById(R.id.textView_site_name_dialog_route)).setTypeface(typeface);

			TextView textView_site_name_dialog_new_route = (TextView) rootViews.findViewById(R.id.textView_site_name_dialog_new_route);
			textView_site_name_dialog_new_route.setTypeface(font);
			textView_site_name_dialog_new_route.setText(siteName);

			final TextView text_view_route_num_new_route_dialog = (TextView) rootViews.findViewById(R.id.text_view_route_num_new_route_dialog);
			text_view_route_num_new_route_dialog.setTypeface(font);

			final Spinner spinner_vehicleNo_dialog_route = (Spinner) rootViews.findViewById(R.id.spinner_vehicleNo_dialog_route);
			final Spinner spinner_routeNo_dialog_route = (Spinner) rootViews.findViewById(R.id.spinner_routeNo_dialog_route);

			ArrayAdapter<String> vehicleNumNewRouteArrayAdapter = new ArrayAdapter<>(mContext, R.layout.custom_spinner_drop_down_add_new_employee, vehicleNumArray);
			vehicleNumNewRouteArrayAdapter.setDropDownViewResource(R.layout.dropdown_element);
			spinner_vehicleNo_dialog_route.setAdapter(vehicleNumNewRouteArrayAdapter);

			// Reselects the saved vehicle by finding new_route_veh_seq in the seq list; an index
			// of -1 on no match is inside the try.
			if (existingData != null && existingData.containsKey("new_route_veh_seq")) {
				try {
					int selPos = vehicleSeqArray.indexOf(existingData.get("new_route_veh_seq"));
					spinner_vehicleNo_dialog_route.setSelection(selPos);
				}
				catch (Exception e) {
					//Do nothing.
				}
			}

			spinner_vehicleNo_dialog_route.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// A route seq of "-1" means the vehicle has no route; the placeholder at index
					// 0 holds "-2", so it takes the else branch and the label shows "Select
					// Route".
					if (routesSeqArray.get(position).equals("-1")) {
						spinner_routeNo_dialog_route.setVisibility(View.VISIBLE);
						text_view_route_num_new_route_dialog.setVisibility(View.GONE);
						ArrayAdapter<String> routeNumNewRouteArrayAdapter = new ArrayAdapter<>(mContext, R.layout.custom_spinner_drop_down_add_new_employee, routsNamesForDropDown);
						routeNumNewRouteArrayAdapter.setDropDownViewResource(R.layout.dropdown_element);
						spinner_routeNo_dialog_route.setAdapter(routeNumNewRouteArrayAdapter);

						if (existingData != null && existingData.containsKey("route_seq_new_route")) {
							try {
								spinner_routeNo_dialog_route.setSelection(routesSeqForInsert.indexOf(existingData.get("route_seq_new_route")));
							}
							catch (Exception e) {
								//Do nothing.
							}
						}
					}
					else {
						spinner_routeNo_dialog_route.setVisibility(View.GONE);
						text_view_route_num_new_route_dialog.setVisibility(View.VISIBLE);
						text_view_route_num_new_route_dialog.setText(routesNames.get(position));
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			builder.setNegativeButton("Cancel", null);
			builder.setPositiveButton("Submit", null);

			alertDialog = builder.create();

			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					Button add_button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

					alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Cancel clears both selections to null before reporting the cancel.
							vehicleNumNewRoute = null;
							routeNumNewRoute = null;
							dialogActionListener.onDialogCancel("New Route dialog");
							alertDialog.dismiss();

						}
					});

					add_button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The vehicle seq comes from the chosen position; the route comes from
							// the route spinner when that vehicle has no route, else from the
							// vehicle's own row. A "-2" vehicle, or a "-1" or "-2" route, blocks
							// the submit and keeps the dialog open; the map keys match what the
							// restore code reads.
							vehicleNumNewRoute = vehicleSeqArray.get(spinner_vehicleNo_dialog_route.getSelectedItemPosition());

							if (routesSeqArray.get(spinner_vehicleNo_dialog_route.getSelectedItemPosition()).equals("-1")) {

								routeNumNewRoute = routesSeqForInsert.get(spinner_routeNo_dialog_route.getSelectedItemPosition());
							}
							else{
								routeNumNewRoute = routesSeqArray.get(spinner_vehicleNo_dialog_route.getSelectedItemPosition());
							}

							if (vehicleNumNewRoute.equals("-2")) {
								alertDialogForMessage("No vehicle selected, can't proceed!", PURPOSE_MESSAGE);
								return;
							}

							if (routeNumNewRoute.equals("-1") || routeNumNewRoute.equals("-2")) {
								alertDialogForMessage("No routes selected, can't proceed!", PURPOSE_MESSAGE);
								return;
							}

							HashMap<String, String> dataMap = new HashMap<>();
							dataMap.put("new_route_veh_seq", vehicleNumNewRoute);
							dataMap.put("route_seq_new_route", routeNumNewRoute);
							dialogActionListener.onDialogSubmit("New Route dialog", dataMap);
							alertDialog.dismiss();
						}
					});
				}
			});

			alertDialog.show();
		}
		catch (Exception e) {
			e.printStackTrace();
			alertDialogForMessage(mContext.getString(R.string.some_error), PURPOSE_MESSAGE);
		}
	}

	/**
	 * A read-only summary of group company, temporary employee id and site. Ok submits an empty
	 * map and Cancel reports a cancel, both tagged "Spare bench dialog". These builder listeners
	 * close the dialog themselves, and the dialog is held in a local, not the alertDialog field,
	 * so building it does not dismiss an open form.
	 */
	public void alertDialogForBenchSpareHire(String groupCompanu, String tempEmpId, String siteName) {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);

		final View roor_view = inflater.inflate(R.layout.bench_spare_dialog_layout, null, true);

		builder.setView(roor_view);

		try {

			Typeface typeface = Typeface
					.createFromAsset(mContext.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");

			Typeface font = Typeface
					.createFromAsset(mContext.getAssets(), "fonts/TimesTenLTStd-Roman.otf");

			((TextView) roor_view.findViewById(R.id.textview_group_company_dialog_bench)).setTypeface(typeface);
			TextView groupCompanyTv = (TextView) roor_view.findViewById(R.id.textView_group_company_dialog_bench);
			groupCompanyTv.setTypeface(font);
			groupCompanyTv.setText(groupCompanu);

			((TextView) roor_view.findViewById(R.id.textView_emp_id_dialog_bench)).setTypeface(typeface);
			TextView textView_temp_emp_id_dialog_bench = (TextView) roor_view.findViewById(R.id.textView_temp_emp_id_dialog_bench);
			textView_temp_emp_id_dialog_bench.setTypeface(font);
			textView_temp_emp_id_dialog_bench.setText(tempEmpId);

			((TextView) roor_view.findViewById(R.id.textView_site_name_dialog_bench)).setTypeface(typeface);
			TextView text_view_site_name_dialog_bench = (TextView) roor_view.findViewById(R.id.text_view_site_name_dialog_bench);
			text_view_site_name_dialog_bench.setTypeface(font);
			text_view_site_name_dialog_bench.setText(siteName);

			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialogActionListener.onDialogCancel("Spare bench dialog");

				}
			});
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialogActionListener.onDialogSubmit("Spare bench dialog", new HashMap<String, String>());
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Only the positive button is handled, and the shared purpose field decides whether OK just
	 * closes or also starts the permission check.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (which == AlertDialog.BUTTON_POSITIVE) {

			switch (purpose) {

			case PURPOSE_MESSAGE:

				dialog.dismiss();

				break;

			// Dismisses first, then runs the read-phone-state permission check on the current
			// context cast to Activity, passing 1.
			case PURPOSE_PERMISSION:

				dialog.dismiss();

				CheckPermissions checkPermissions = new CheckPermissions((Activity) mContext);
				checkPermissions.checkReadPhoneStatePermission(1);

				break;
			}
		}
	}

	/**
	 * Dismisses whichever dialog reports the dismissal.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		dialog.dismiss();
	}

	/**
	 * Clears selections and cached tables and drops the listener, so setNewHireActionListener has
	 * to be called again before the next dialog. existingData, selectedEmpType, the hire-from and
	 * hire-to strings and the views are left as they are.
	 */
	public void resetDataForNewHire() {

		whichDateTextView = "";
		vehicleNumNewRoute = "";
		routeNumNewRoute = "";
		mStrLastDaySelectedDate_yyyyMMdd = null;
		replacementEmpArrayList = null;
		strArrRouteListReplaceEmp = null;
		strArrSitesListForNewSite = null;
		strArrVehicleListNewSite = null;
		strArrRouteListNewRoute = null;
		dialogActionListener = null;
	}
}
