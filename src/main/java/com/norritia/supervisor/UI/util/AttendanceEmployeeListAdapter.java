/*
 * Renders one attendance row per employee and writes the supervisor's choices back into the same
 * list. getView styles each row from the employee's attendance code ("P", "A" or anything else),
 * the day type, OPEN_MODE and whether the upload status equals today; VIEW mode or a matching date
 * shows a read-only label. A Present click on a holiday or weekly off opens holidayDayPresent, an
 * Absent click on a working day opens workingDayAbsent, and other clicks update the record
 * directly. The dialogs save into the list and call notifyDataSetChanged, which rebuilds every
 * row. The static IS_POPUP_OPEN flag allows one such dialog at a time.
 */
package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritia.supervisor.DataObjects.AttendanceAbsentReasonData;
import com.norritia.supervisor.DataObjects.EmployeeData;
import com.norritia.supervisor.DataObjects.ResignationReasonObj;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.NorritiaSupervisorWorkingDayAttendance;

import java.util.ArrayList;

public class AttendanceEmployeeListAdapter extends BaseAdapter {
	/**
	 * Must be an Activity whenever a validation message is shown, because the dialogs cast it to
	 * Activity; it also supplies the inflater, the asset fonts and every string resource compared
	 * below.
	 */
	private Context mContext = null;
	/**
	 * Held by reference, not copied: rows and dialogs write attendance, reason, leave and
	 * substitute fields straight into these EmployeeData objects.
	 */
	private ArrayList<EmployeeData> employeeDataList = null;
	private ArrayList<AttendanceAbsentReasonData> attendanceReasonList = null;
	
	/**
	 * Parallel to reasonCode: the text at position i belongs to the code at position i, and the
	 * constructor fills both in reason-list order. getView turns a stored code into its text
	 * through indexOf on reasonCode.
	 */
	private ArrayList<String> reasonText = new ArrayList<String>();
	private ArrayList<String> reasonCode = new ArrayList<String>();
	/**
	 * Static, so one flag is shared by every instance of this adapter. It is set before a reason
	 * dialog opens and cleared by each button that closes one, and a new adapter instance starts
	 * with it cleared.
	 */
	private static boolean IS_POPUP_OPEN = false;
	/**
	 * Static guard for the resignation confirmation dialog, so repeated UPDATE clicks do not stack
	 * confirmations; workingDayAbsent clears it on each opening, and the confirmation's Yes and No
	 * buttons clear it as well.
	 */
	private static boolean isConfirmPopUpOpen = false;
	/**
	 * Per-position record of whether a row's reason panel was toggled open, sized to the employee
	 * count when the adapter is built.
	 */
	private boolean[] isReasonLayoutShown;
	
	/**
	 * Compared against the working-day, weekly-off and holiday string resources; a value matching
	 * none of them skips every day-specific block in getView.
	 */
	private String whatDay = "";
	/**
	 * When this equals mStringToday, rows are drawn as a fixed PRESENT or ABSENT label with the
	 * radio group hidden, the same as in VIEW mode. It must be non-null whenever whatDay is one of
	 * the three day types.
	 */
	private String mStringUploadStatus = null;
	/**
	 * Also parsed as a yyyy-MM-dd date for the effective-date line of the absence dialog.
	 */
	private String mStringToday = null;
	/**
	 * Checked for "VIEW" (read-only rows, radio buttons disabled) and for "EDIT" (the Absent
	 * button is removed on holidays and weekly offs); any other value leaves rows editable.
	 */
	private String OPEN_MODE = "";
	
	private ArrayList<String> AllEmpNameOfSite = new ArrayList<String>();
	private ArrayList<String> AllEmpIdOfSite = new ArrayList<String>();
	private String mStringSelectedSchoolId;
	
	/**
	 * Resets the shared popup flag, because a flag left set by an earlier adapter would stop every
	 * dialog here from opening. Then it splits the reason objects into the two parallel lists.
	 */
	public AttendanceEmployeeListAdapter(Context aContext, ArrayList<EmployeeData> aEmployeeDataList,
										 ArrayList<AttendanceAbsentReasonData> aAttendanceReasonList, String what_day,
										 String uploadStatus, String today, String Mode, String schoolId) {
		mContext = aContext;
		employeeDataList = aEmployeeDataList;
		attendanceReasonList = aAttendanceReasonList;
		whatDay = what_day;
		mStringUploadStatus = uploadStatus;
		mStringToday = today;
		OPEN_MODE = Mode;
		mStringSelectedSchoolId = schoolId;
		IS_POPUP_OPEN = false;
		isReasonLayoutShown = new boolean[employeeDataList.size()];
		for(int i = 0; i < aAttendanceReasonList.size(); i++){
			reasonText.add(aAttendanceReasonList.get(i).getReasonText());
			reasonCode.add(aAttendanceReasonList.get(i).getReasonCode());
		}
	}
	
	@Override
	public int getCount() {
		return employeeDataList.size();
	}

	/**
	 * The position itself is returned, not the EmployeeData stored at it.
	 */
	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Draws the row in layers: base state from the attendance code, then day-and-mode blocks that
	 * may overwrite it, then name, vehicle and type, then listeners, then VIEW-mode locking and
	 * the replacement override. Later layers win, so moving a block changes what the user sees.
	 */
	@Override
	public View getView(int index, View convertView, ViewGroup arg2) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored and a new row is inflated on every call, so listeners are bound
		// fresh each time. Row state lives only in employeeDataList; the reason panel toggles from
		// its current visibility, since a new row always starts with it hidden.
		View rowView = inflater.inflate(R.layout.attendance_employee_list_item_layout, null);
		
		// Both fonts are loaded from assets on every call, once per row drawn.
		Typeface TnsTypefacebold = Typeface.createFromAsset(mContext.getAssets(),"fonts/TimesNewRomanMTStd-Bold.otf");
		Typeface TnsTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/TimesTenLTStd-Roman.otf");
		
				
		// These views are final so the click listeners and dialogs can still update this row after
		// getView returns.
		final ImageView attendance_present_absent_imageView = (ImageView)rowView.findViewById(R.id.attendance_present_absent_imageView);
		TextView employee_name_textView = (TextView)rowView.findViewById(R.id.attendance_employee_name_textView);
		final TextView veh_no_textView = (TextView)rowView.findViewById(R.id.attendance_vehicle_number_textView);
		final TextView employee_type_textView = (TextView)rowView.findViewById(R.id.attendance_employee_type_textView);
		final TextView reason_textView = (TextView)rowView.findViewById(R.id.attendance_reason_value);
		final TextView substitute_textView = (TextView)rowView.findViewById(R.id.attendance_substitute_value);        
		
		final LinearLayout attendanceDisplayReasonLayout = (LinearLayout)rowView.findViewById(R.id.attendanceDisplayReasonLayout);
		ImageView editImageView = (ImageView)rowView.findViewById(R.id.attendanceEditImageView);
		TextView reason_textView_label = (TextView)rowView.findViewById(R.id.attendance_reason_textView);
		TextView substitute_textView_label = (TextView)rowView.findViewById(R.id.attendance_substitute_textView);
		TextView textView_Result = (TextView)rowView.findViewById(R.id.textView_Result);
		final TextView textView_employeeId = (TextView)rowView.findViewById(R.id.textView_employeeId);
		
		textView_Result.setVisibility(View.GONE);
		final LinearLayout resign_remark_layout = (LinearLayout)rowView.findViewById(R.id.resign_remark_layout);
		resign_remark_layout.setVisibility(View.GONE);
		final TextView resign_remark_value = (TextView)rowView.findViewById(R.id.resign_remark_value);
		TextView resign_remark = (TextView)rowView.findViewById(R.id.resign_remark_textView);
		
		employee_name_textView.setTypeface(TnsTypeface);
		veh_no_textView.setTypeface(TnsTypefacebold);
		employee_type_textView.setTypeface(TnsTypeface);
		reason_textView.setTypeface(TnsTypeface);
		reason_textView_label.setTypeface(TnsTypeface);
		substitute_textView_label.setTypeface(TnsTypeface);
		substitute_textView.setTypeface(TnsTypeface);
		textView_Result.setTypeface(TnsTypefacebold);
		resign_remark_value.setTypeface(TnsTypeface);
		resign_remark.setTypeface(TnsTypeface);
		textView_employeeId.setTypeface(TnsTypeface);
		
		final RadioGroup AttendanceRadioGroup = (RadioGroup)rowView.findViewById(R.id.attendanceRadioGroup);
		final RadioButton Attendance_RadioButton_yes = (RadioButton)rowView.findViewById(R.id.attendance_RadioButton_yes);
		final RadioButton Attendance_RadioButton_no = (RadioButton)rowView.findViewById(R.id.attendance_RadioButton_no);
		
		// Wrapped so a font failure leaves the default typeface on the two buttons instead of
		// aborting the row.
		try{
			Attendance_RadioButton_yes.setTypeface(TnsTypeface);
			Attendance_RadioButton_no.setTypeface(TnsTypeface);
		}
		catch (Exception e) {
	    }
		
		// The reason panel starts hidden on every new row; only a row tap opens it.
		attendanceDisplayReasonLayout.setVisibility(View.GONE);
		
		// Base state: "P" checks Present with the done image, "A" checks Absent with the not-done
		// image, and any other code, such as an empty one, leaves both unchecked with no image.
		if(employeeDataList.get(index).getAttendance().equals("P")){
			Attendance_RadioButton_yes.setChecked(true);
			attendance_present_absent_imageView.setImageResource(R.drawable.working_done);
		}
		else{
			if(employeeDataList.get(index).getAttendance().equals("A")){
				Attendance_RadioButton_no.setChecked(true);
				attendance_present_absent_imageView.setImageResource(R.drawable.working_notdone);
			}
			else
				attendance_present_absent_imageView.setImageBitmap(null);
		}
		
			try {
					// Base reason text: a code found in reasonCode shows its matching reasonText
					// entry, an unknown value shows the raw stored reason, and a thrown exception,
					// such as from a null reason, shows the not-marked string. For example, with
					// reasonCode [X, Y] and reasonText [Leave, Sick], a stored Y shows Sick.
					String attendanceReasonCode = employeeDataList.get(index).getReason();
					if(attendanceReasonCode.trim() == ""){
						reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
					}else{
						if(reasonCode.contains(attendanceReasonCode))
							reason_textView.setText(reasonText.get(reasonCode.indexOf(attendanceReasonCode)));
						else
							reason_textView.setText(employeeDataList.get(index).getReason());
					}
			} catch (Exception e) {
				reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
			}

		// Working day at today's upload status: the radio group is hidden and a coloured PRESENT
		// or ABSENT label replaces it. Any code other than "P" is shown as ABSENT, and here an
		// unknown reason code shows the not-marked string rather than the raw reason.
		if(whatDay.equals(mContext.getResources().getString(R.string.what_day_working_day))){
			if(mStringUploadStatus.equals(mStringToday)){
				if(employeeDataList.get(index).getAttendance().equals("P")){
					attendance_present_absent_imageView.setImageResource(R.drawable.working_done);
					Attendance_RadioButton_yes.setChecked(true);
					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("PRESENT");
					textView_Result.setTextColor(Color.parseColor("#0f5db6"));
					AttendanceRadioGroup.setVisibility(View.GONE);
					
				}
				else
					if(employeeDataList.get(index).getAttendance().equals("A")){
						Attendance_RadioButton_no.setChecked(true);
						attendance_present_absent_imageView.setImageResource(R.drawable.working_notdone);
						textView_Result.setVisibility(View.VISIBLE);
						textView_Result.setText("ABSENT");
						textView_Result.setTextColor(Color.parseColor("#e70808"));
						AttendanceRadioGroup.setVisibility(View.GONE);
						
						//show reason
						try {
								String attendanceReasonCode = employeeDataList.get(index).getReason();
								if(attendanceReasonCode.trim() == "" || attendanceReasonCode.equals("null") || attendanceReasonCode == null){
									reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
								}else{
									if(reasonCode.contains(attendanceReasonCode)){
										reason_textView.setText(reasonText.get(reasonCode.indexOf(attendanceReasonCode)));
									}else{
										reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
									}
								}
						} catch (Exception e) {
							reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
						}
						
					}
					else{
						Attendance_RadioButton_no.setChecked(true);
						attendance_present_absent_imageView.setImageResource(R.drawable.working_notdone);
						textView_Result.setVisibility(View.VISIBLE);
						textView_Result.setText("ABSENT");
						textView_Result.setTextColor(Color.parseColor("#e70808"));
						AttendanceRadioGroup.setVisibility(View.GONE);
						
						reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
						
						try {
							String attendanceReasonCode = employeeDataList.get(index).getReason();
							
							if(attendanceReasonCode.trim() == "" || attendanceReasonCode.equals("null") || attendanceReasonCode == null){
								reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
							}else{
								if(reasonCode.contains(attendanceReasonCode)){
									reason_textView.setText(reasonText.get(reasonCode.indexOf(attendanceReasonCode)));
								}else{
									reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
								}
							}
							
						} catch (Exception e) {
							reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
						}
						
					}
			}
		}
		
		// VIEW mode on a working day renders the same way; when this and the block above both
		// apply, the second pass gives the same result.
		if(whatDay.equals(mContext.getResources().getString(R.string.what_day_working_day))){
			if(OPEN_MODE.equals("VIEW")){
				if(employeeDataList.get(index).getAttendance().equals("P")){
					attendance_present_absent_imageView.setImageResource(R.drawable.working_done);
					Attendance_RadioButton_yes.setChecked(true);
					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("PRESENT");
					textView_Result.setTextColor(Color.parseColor("#0f5db6"));
					AttendanceRadioGroup.setVisibility(View.GONE);
					
				}
				else
					if(employeeDataList.get(index).getAttendance().equals("A")){
						Attendance_RadioButton_no.setChecked(true);
						attendance_present_absent_imageView.setImageResource(R.drawable.working_notdone);
						textView_Result.setVisibility(View.VISIBLE);
						textView_Result.setText("ABSENT");
						textView_Result.setTextColor(Color.parseColor("#e70808"));
						AttendanceRadioGroup.setVisibility(View.GONE);
						
						try {
							String attendanceReasonCode = employeeDataList.get(index).getReason();
							if(attendanceReasonCode.trim() == "" || attendanceReasonCode.equals("null") || attendanceReasonCode == null){
								reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
							}else{
								
								if(reasonCode.contains(attendanceReasonCode)){
									reason_textView.setText(reasonText.get(reasonCode.indexOf(attendanceReasonCode)));
								}else{
									reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
								}
							}
					} catch (Exception e) {
						reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
					}

					}
					else{
						Attendance_RadioButton_no.setChecked(true);
						attendance_present_absent_imageView.setImageResource(R.drawable.working_notdone);
						textView_Result.setVisibility(View.VISIBLE);
						textView_Result.setText("ABSENT");
						textView_Result.setTextColor(Color.parseColor("#e70808"));
						AttendanceRadioGroup.setVisibility(View.GONE);
						
						reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
						
						try {
							String attendanceReasonCode = employeeDataList.get(index).getReason();
							if(attendanceReasonCode.trim() == "" || attendanceReasonCode.equals("null") || attendanceReasonCode == null){
								reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
							}else{
								
								if(reasonCode.contains(attendanceReasonCode)){
									reason_textView.setText(reasonText.get(reasonCode.indexOf(attendanceReasonCode)));
								}else{
									reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
								}
							}
							
						} catch (Exception e) {
							reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
						}
					}
			
			}
		}
		
		
		
		// Holiday or weekly off at today's upload status: unlike working days, an unknown reason
		// is shown as typed, since holidayDayPresent stores free text as the reason. A code other
		// than "P" or "A" shows a blank label with nothing checked and no reason.
		if((whatDay.equals(mContext.getResources().getString(R.string.what_day_weekly_off)) || (whatDay.equals(mContext.getResources().getString(R.string.what_day_holiday)))) ) {
			if(mStringUploadStatus.equals(mStringToday)){
				if(employeeDataList.get(index).getAttendance().equals("P")){
					attendance_present_absent_imageView.setImageResource(R.drawable.working_done);
					Attendance_RadioButton_yes.setChecked(true);
					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("PRESENT");
					textView_Result.setTextColor(Color.parseColor("#0f5db6"));
					AttendanceRadioGroup.setVisibility(View.GONE);
					
					try{
						String attendanceReasonCode = employeeDataList.get(index).getReason();
						
						if(attendanceReasonCode.trim() == "" || attendanceReasonCode.equals("null") || attendanceReasonCode == null){
							reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
						}else{
							if(reasonCode.contains(attendanceReasonCode)){
								reason_textView.setText(reasonText.get(reasonCode.indexOf(attendanceReasonCode)));
							}else{
								reason_textView.setText(employeeDataList.get(index).getReason());
							}
						}
					
					
					}catch(Exception e){
						// On this path a failure blanks the reason instead of showing the
						// not-marked string.
						reason_textView.setText("");
					}
					
				}
				else
					if(employeeDataList.get(index).getAttendance().equals("A")){
						Attendance_RadioButton_no.setChecked(true);
						attendance_present_absent_imageView.setImageResource(R.drawable.working_notdone);
						textView_Result.setVisibility(View.VISIBLE);
						textView_Result.setText("ABSENT");
						textView_Result.setTextColor(Color.parseColor("#e70808"));
						AttendanceRadioGroup.setVisibility(View.GONE);
						
						try{
							String attendanceReasonCode = employeeDataList.get(index).getReason();
							
							if(attendanceReasonCode.trim() == "" || attendanceReasonCode.equals("null") || attendanceReasonCode == null){
								reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
							}else{
								
								if(reasonCode.contains(attendanceReasonCode)){
									reason_textView.setText(reasonText.get(reasonCode.indexOf(attendanceReasonCode)));
								}else{
									reason_textView.setText(employeeDataList.get(index).getReason());
								}
							}
						
						}catch(Exception e){
							reason_textView.setText(employeeDataList.get(index).getReason());
						}
					}
					else {
						Attendance_RadioButton_no.setChecked(false);
						Attendance_RadioButton_yes.setChecked(false);
						attendance_present_absent_imageView.setImageBitmap(null);
						textView_Result.setVisibility(View.VISIBLE);
						textView_Result.setText("");
						AttendanceRadioGroup.setVisibility(View.GONE);
						
						reason_textView.setText("");
					}
			}
		}
		
		// VIEW-mode version of the holiday and weekly-off block above, with the same mapping of
		// codes and reasons.
		if((whatDay.equals(mContext.getResources().getString(R.string.what_day_weekly_off)) || (whatDay.equals(mContext.getResources().getString(R.string.what_day_holiday)))) ) {
			
			if(OPEN_MODE.equals("VIEW")){
				if(employeeDataList.get(index).getAttendance().equals("P")){
					attendance_present_absent_imageView.setImageResource(R.drawable.working_done);
					Attendance_RadioButton_yes.setChecked(true);
					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("PRESENT");
					textView_Result.setTextColor(Color.parseColor("#0f5db6"));
					AttendanceRadioGroup.setVisibility(View.GONE);
					
					try{
						String attendanceReasonCode = employeeDataList.get(index).getReason();
						if(attendanceReasonCode.trim() == "" || attendanceReasonCode.equals("null") || attendanceReasonCode == null){
							reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
						}else{
							
							if(reasonCode.contains(attendanceReasonCode)){
								reason_textView.setText(reasonText.get(reasonCode.indexOf(attendanceReasonCode)));
							}else{
								reason_textView.setText(employeeDataList.get(index).getReason());
							}
						}
					}catch(Exception e){
						reason_textView.setText("");
					}
					
				}
				else
					if(employeeDataList.get(index).getAttendance().equals("A")){
						Attendance_RadioButton_no.setChecked(true);
						attendance_present_absent_imageView.setImageResource(R.drawable.working_notdone);
						textView_Result.setVisibility(View.VISIBLE);
						textView_Result.setText("ABSENT");
						textView_Result.setTextColor(Color.parseColor("#e70808"));
						AttendanceRadioGroup.setVisibility(View.GONE);
						
						try{
							String attendanceReasonCode = employeeDataList.get(index).getReason();
							if(attendanceReasonCode.trim() == "" || attendanceReasonCode.equals("null") || attendanceReasonCode == null){
								reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
							}else{
								
								if(reasonCode.contains(attendanceReasonCode)){
									reason_textView.setText(reasonText.get(reasonCode.indexOf(attendanceReasonCode)));
								}else{
									reason_textView.setText(employeeDataList.get(index).getReason());
								}
							}
							
						}catch(Exception e){
							reason_textView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
						}
					}
					else{
						Attendance_RadioButton_no.setChecked(false);
						Attendance_RadioButton_yes.setChecked(false);
						attendance_present_absent_imageView.setImageBitmap(null);
						textView_Result.setVisibility(View.VISIBLE);
						textView_Result.setText("");
						AttendanceRadioGroup.setVisibility(View.GONE);
						
						reason_textView.setText("");
					}
			}
		}
		
		// Editing on a holiday or weekly off can only mark presence, so the Absent button is
		// removed from the row.
		if(OPEN_MODE.equals("EDIT") && (whatDay.equals(mContext.getResources().getString(R.string.what_day_weekly_off)) || (whatDay.equals(mContext.getResources().getString(R.string.what_day_holiday)))) ){
			Attendance_RadioButton_no.setVisibility(View.GONE);
		}
	 	
		employee_name_textView.setText(employeeDataList.get(index).getEmployeeName());
		
		// A vehicle number appears only for the driver type and both lady-care types; every other
		// type gets an empty field.
		if((employeeDataList.get(index).getEmployeeType().equals(mContext.getResources().getString(R.string.emp_type_driver))) ||
				(employeeDataList.get(index).getEmployeeType().equals(mContext.getResources().getString(R.string.emp_type_lady_care))) ||
				employeeDataList.get(index).getEmployeeType().equals(mContext.getResources().getString(R.string.emp_type_lady_care2))){
				veh_no_textView.setText(employeeDataList.get(index).getVehicleNumber());
		}
		else{
			veh_no_textView.setText("");
		}
		
		// The getEmpIDOrg value is shown in parentheses after the name.
		textView_employeeId.setText("("+ employeeDataList.get(index).getEmpIDOrg() + ")");
				
		String employeeTypeName  = employeeDataList.get(index).getEmployeeType();
		
		// A blank type shows nothing; the site-supervisor id is replaced by its display name, and
		// any other type is shown as stored, both in parentheses.
		if(employeeTypeName != null && employeeTypeName.trim().length() == 0){
			employee_type_textView.setText("");
		}
		else{
			
			if(employeeDataList.get(index).getEmployeeType().trim().equals(mContext.getResources().getString(R.string.param_id_site_supervisor)))
				employee_type_textView.setText("("+mContext.getResources().getString(R.string.param_name_site_supervisor)+")");
			else{
				employee_type_textView.setText("("+ employeeDataList.get(index).getEmployeeType() +")");
			}
		}
		// The substitute field holds an employee sequence id, not a name; getEmployeeName resolves
		// it against this same list.
		substitute_textView.setText(getEmployeeName(employeeDataList.get(index).getSubstituteName()));
		
		// The resignation remark row appears only for an absent employee whose leave type is
		// resigned and whose remark is not blank.
		if (((employeeDataList.get(index).getAttendance().equals("A")) && (employeeDataList.get(index).getLeaveType().equals(mContext.getResources().getString(R.string.leave_type_resigned)))) 
				&& employeeDataList.get(index).getResignationRemark().trim().length()>0) {
			resign_remark_layout.setVisibility(View.VISIBLE);
			resign_remark_value.setText(employeeDataList.get(index).getResignationRemark());

		}
		
		//attendance yes button click
		Attendance_RadioButton_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On a working day Present is applied at once with no dialog, and the reason panel
				// is collapsed.
				if(!(whatDay.equals(mContext.getResources().getString(R.string.what_day_holiday)))
						&& !(whatDay.equals(mContext.getResources().getString(R.string.what_day_weekly_off)))){
					
					// The previous code is read before it is overwritten so a switch away from "A"
					// can be detected below.
					String oldAtten = employeeDataList.get(index).getAttendance();
					employeeDataList.get(index).setAttendance("P");
					attendance_present_absent_imageView.setImageResource(R.drawable.working_done);
					attendanceDisplayReasonLayout.setVisibility(View.GONE);
					
					// Leaving absence first un-marks the substitute who covered this employee,
					// then wipes every absence field. clearAttendOfSubstitute finds the substitute
					// through this employee's own record, so it must run before
					// setSubstituteName("") or it would find nobody.
					if(oldAtten.equals("A")){
						//clear attendance entry of substitute..
						clearAttendOfSubstitute(employeeDataList.get(index).getEmployeeSeq());
							
						employeeDataList.get(index).setSubstituteName("");
						employeeDataList.get(index).setReason("");
						employeeDataList.get(index).setReasonCode("");		
						employeeDataList.get(index).setLeaveType("");
						employeeDataList.get(index).setResignationType("");
						employeeDataList.get(index).setResignationRemark("");
					}			
				}
				else{
					// On a holiday or weekly off Present needs a reason, so the button and image
					// are set now and holidayDayPresent decides; its Cancel restores them from the
					// stored code. While any dialog is open the click does nothing.
					if(!IS_POPUP_OPEN){
						IS_POPUP_OPEN = true;
						attendance_present_absent_imageView.setImageResource(R.drawable.working_done);
						Attendance_RadioButton_yes.setChecked(true);
						
						holidayDayPresent(index, Attendance_RadioButton_yes, Attendance_RadioButton_no, attendance_present_absent_imageView);
					}
				}
			}
		});
		
		//attendance no button click
		Attendance_RadioButton_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Absent on a working day goes through workingDayAbsent, which records the leave
				// type; the button and image change now and the dialog's Cancel reverts them.
				if(whatDay.equals(mContext.getResources().getString(R.string.what_day_working_day))){
					
					if(!IS_POPUP_OPEN){
						
						IS_POPUP_OPEN = true;
						attendance_present_absent_imageView.setImageResource(R.drawable.working_notdone);
						Attendance_RadioButton_no.setChecked(true);
						workingDayAbsent(index, Attendance_RadioButton_yes, Attendance_RadioButton_no, attendance_present_absent_imageView);
					}
				}
				else{
					// Any other day type stores "A" directly, without a dialog or reason.
					employeeDataList.get(index).setAttendance("A");
					attendance_present_absent_imageView.setImageResource(R.drawable.working_notdone);
					attendanceDisplayReasonLayout.setVisibility(View.GONE);
				}
			}
		});
		
		// The edit icon starts hidden; its listener reopens the dialog that matches the stored
		// state, absence details on a working day or the presence reason on a holiday or weekly
		// off.
		editImageView.setVisibility(View.GONE);
		editImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(whatDay.equals(mContext.getResources().getString(R.string.what_day_working_day))){
					if(employeeDataList.get(index).getAttendance().equals("A")){
						if(!IS_POPUP_OPEN){
							IS_POPUP_OPEN = true;
							workingDayAbsent(index, Attendance_RadioButton_yes, Attendance_RadioButton_no, attendance_present_absent_imageView);
						}
					}
				}
				
				if(employeeDataList.get(index).getAttendance().equals("P") && (whatDay.equals(mContext.getResources().getString(R.string.what_day_holiday)) || (whatDay.equals(mContext.getResources().getString(R.string.what_day_weekly_off))))){
					holidayDayPresent(index, Attendance_RadioButton_yes, Attendance_RadioButton_no, attendance_present_absent_imageView);
				}
			}
		});
		
		final View rootView = rowView;
		// A tap toggles the reason panel only for read-only rows, judged by VIEW mode or the
		// upload status equalling today. The panel's current visibility drives the toggle, and
		// isReasonLayoutShown records the result.
		rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The reason and substitute sub-layouts are looked up at tap time from the
				// captured row view.
				final LinearLayout reason_layout = (LinearLayout)rootView.findViewById(R.id.attendance_reason_layout);
				final LinearLayout substitute_layout = (LinearLayout)rootView.findViewById(R.id.attendance_substitute_layout);

				// On a working day present rows never expand; other rows toggle the panel and show
				// the substitute line.
				if (whatDay.equals(mContext.getResources().getString(R.string.what_day_working_day))) {

					if (!employeeDataList.get(index).getAttendance().equals("P")) {

						if (OPEN_MODE.equals("VIEW")||mStringUploadStatus.equals(mStringToday)) {

							if (attendanceDisplayReasonLayout.getVisibility() == View.VISIBLE) {

								attendanceDisplayReasonLayout.setVisibility(View.GONE);
								isReasonLayoutShown[index] = false;

							} else {
								attendanceDisplayReasonLayout.setVisibility(View.VISIBLE);
								isReasonLayoutShown[index] = true;

							}
							substitute_layout.setVisibility(View.VISIBLE);
						}
					}
				}

				// Holidays and weekly offs expand for every attendance code, always hide the
				// substitute line, and hide the reason line when the stored reason is blank or the
				// text "null".
				if (whatDay.equals(mContext.getResources().getString(R.string.what_day_holiday)) || (whatDay.equals(mContext.getResources().getString(R.string.what_day_weekly_off))) ) {

					if(OPEN_MODE.equals("VIEW")||mStringUploadStatus.equals(mStringToday)){
						if (employeeDataList.get(index).getReason().trim().equals("")
								|| employeeDataList.get(index).getReason().trim().equals("null")) {
							reason_layout.setVisibility(View.GONE);
						}

						if (attendanceDisplayReasonLayout.getVisibility() == View.VISIBLE) {

							attendanceDisplayReasonLayout.setVisibility(View.GONE);
							isReasonLayoutShown[index]=false;
						} else {
							attendanceDisplayReasonLayout.setVisibility(View.VISIBLE);
							isReasonLayoutShown[index]=true;
						}
				
						substitute_layout.setVisibility(View.GONE);
					}
				}

				// Last, an empty substitute hides its line on any day; a null substitute throws
				// here and is ignored, leaving the visibility set above.
				try{
					String substituteToShow = employeeDataList.get(index).getSubstituteName();
					if(substituteToShow.equals("")){
						substitute_layout.setVisibility(View.GONE);
					}
				}catch(Exception e){

				}				
			}
		});
		
		// Any checked change outside VIEW mode marks the attendance screen as edited through its
		// static changed flag. The setChecked calls above run before this listener is attached, so
		// drawing a row does not count; the replacement block below and the dialogs run after it
		// and can.
		AttendanceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			
				if(!OPEN_MODE.equals("VIEW")){
					NorritiaSupervisorWorkingDayAttendance.changed = true;
				}
				
			}
		});
		
		// VIEW mode clears the changed flag on every row drawn, shows an unmarked working-day
		// employee as absent, disables both radio buttons and shows the result label.
		if(OPEN_MODE.equals("VIEW")){
			NorritiaSupervisorWorkingDayAttendance.changed = false;
			if(!(employeeDataList.get(index).getAttendance().equals("P") || employeeDataList.get(index).getAttendance().equals("A"))&&!(whatDay.equals(mContext.getResources().getString(R.string.what_day_holiday)) || (whatDay.equals(mContext.getResources().getString(R.string.what_day_weekly_off))))){
				Attendance_RadioButton_no.setChecked(true);
				attendance_present_absent_imageView.setImageResource(R.drawable.working_notdone);
			}
			Attendance_RadioButton_yes.setEnabled(false);
			Attendance_RadioButton_no.setEnabled(false);
			AttendanceRadioGroup.setVisibility(View.GONE);
			textView_Result.setVisibility(View.VISIBLE);
		}
		
		try{

			// A replace status of "yes" forces the employee to absent on regular leave in the data
			// itself, not only on screen, and locks both buttons. Since this writes the list while
			// drawing, every redraw applies it again; a null status lands in the catch and is
			// printed.
			if(employeeDataList.get(index).getReplace_status().equals("yes")){
				employeeDataList.get(index).setAttendance("A");
				employeeDataList.get(index).setReasonCode(mContext.getResources().getString(R.string.regular_leave_reason_code));
				employeeDataList.get(index).setReason(mContext.getResources().getString(R.string.regular_leave_reason_code));
				employeeDataList.get(index).setLeaveType(mContext.getResources().getString(R.string.leave_type_onleave));
				employeeDataList.get(index).setResignationType("");
				employeeDataList.get(index).setResignationRemark("");
				Attendance_RadioButton_no.setChecked(true);
				attendance_present_absent_imageView.setImageResource(R.drawable.working_notdone);
				Attendance_RadioButton_no.setEnabled(false);
				Attendance_RadioButton_yes.setEnabled(false);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return rowView;
	}
	
	
	/**
	 * Resolves a substitute id to a name by matching getEmployeeSeq across the list. An empty id
	 * or "-" gives "-", so the row shows a dash, and an id with no match gives an empty string.
	 * For example, "E7" returns the name of the record whose sequence id is E7.
	 */
	private String getEmployeeName(String employeeId){
		
		if(employeeId != null && (employeeId.equals("") || employeeId.equals("-"))){
			return "-";
		}else{
			for(int i = 0; i < employeeDataList.size(); i++){
				if(employeeDataList.get(i).getEmployeeSeq().equals(employeeId)){
					return employeeDataList.get(i).getEmployeeName();
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Opens the absence-details dialog for the employee at index, offering On Leave or Resigned.
	 * The four passed views belong to the tapped row and are updated directly when the dialog
	 * saves or cancels. Every button path that closes this dialog clears IS_POPUP_OPEN, which the
	 * caller set before calling.
	 */
	private void workingDayAbsent(final int index, final RadioButton Attendance_RadioButton_yes, final RadioButton Attendance_RadioButton_no, final ImageView attendance_present_absent_imageView) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
    	
    	// Non-cancelable, so the dialog closes only through its buttons, and those are where
    	// IS_POPUP_OPEN is cleared.
    	alertDialog.setCancelable(false);
    	// Cleared on each opening so a confirmation flag left from an earlier dialog cannot block
    	// this one.
    	isConfirmPopUpOpen = false;
    	
		final AlertDialog dialog;
		
		final View dialogView = inflater.inflate(R.layout.absent_popup_layout, null);
	
		alertDialog.setView(dialogView);
		setFontStyle(dialogView);

		final TextView textView_vehicleNo = (TextView) dialogView.findViewById(R.id.textView_vehicleNo);
		final TextView textView_staffName = (TextView) dialogView.findViewById(R.id.textView_staffName);
		final TextView textView_designation = (TextView) dialogView.findViewById(R.id.textView_designation);
		
		final TextView textView_subEmpl = (TextView) dialogView.findViewById(R.id.textView_subEmpl);
		final EditText editText_remark = (EditText) dialogView.findViewById(R.id.editText_remark);
		final Spinner spinner_allEmp = (Spinner) dialogView.findViewById(R.id.spinner_allEmp);
		final Spinner spinner_resignationType = (Spinner) dialogView.findViewById(R.id.spinner_resignationType);
		final Spinner spinner_resignation_reason = (Spinner) dialogView.findViewById(R.id.spinner_resignation_reason);
		final RadioButton radioButton_onLeave = (RadioButton) dialogView.findViewById(R.id.radioButton_onLeave);
		final RadioButton radioButton_resigned = (RadioButton) dialogView.findViewById(R.id.radioButton_resigned);
		final RadioButton radioButton_transferred = (RadioButton) dialogView.findViewById(R.id.radioButton_transferred);
		
		final RadioGroup radioGroup_reason = (RadioGroup) dialogView.findViewById(R.id.radioGroup_reason);
		final LinearLayout linearLayout_remark = (LinearLayout) dialogView.findViewById(R.id.linearLayout_remark);
		final LinearLayout linearLayout_resignationType = (LinearLayout) dialogView.findViewById(R.id.linearLayout_resignationType);
		final LinearLayout linearLayout_transferTo = (LinearLayout) dialogView.findViewById(R.id.linearLayout_transferTo);
		final LinearLayout linearLayout_effectiveDate = (LinearLayout) dialogView.findViewById(R.id.linearLayout_effectiveDate);
		
		final LinearLayout linearLayout_substitute = (LinearLayout) dialogView.findViewById(R.id.linearLayout_substitute);
		final LinearLayout linearLayout_resignation_reason_Type = (LinearLayout) dialogView.findViewById(R.id.linearLayout_resignation_reason_Type);
		// Every optional section starts hidden and Transferred is never offered; the stored leave
		// type or the reason radio listener below reveals sections.
		linearLayout_substitute.setVisibility(View.GONE);
		linearLayout_remark.setVisibility(View.GONE);
		linearLayout_resignationType.setVisibility(View.GONE);
		linearLayout_transferTo.setVisibility(View.GONE);
		linearLayout_effectiveDate.setVisibility(View.GONE);
		radioButton_transferred.setVisibility(View.GONE);
		linearLayout_resignation_reason_Type.setVisibility(View.GONE);
		
		// Display names and ids are parallel by position: 0 is the "Select" or "--" placeholder,
		// then absconding, blacklisted and resigned. The spinner listener and the UPDATE button
		// rely on this order, so position 3 means resigned.
		ArrayList<String> resigationList = new ArrayList<String>();
	    resigationList.add("Select");
	    resigationList.add(mContext.getResources().getString((R.string.absconding_param_name)));
	    resigationList.add(mContext.getResources().getString(R.string.blacklisted_param_name));
	    resigationList.add(mContext.getResources().getString(R.string.resigned_param_name));
		
	    final ArrayList<String> resignationTypeId = new ArrayList<String>();
	    resignationTypeId.add("--");
	    resignationTypeId.add(mContext.getResources().getString(R.string.absconding_param_id));
	    resignationTypeId.add(mContext.getResources().getString(R.string.blacklisted_param_id));
	    resignationTypeId.add(mContext.getResources().getString(R.string.resigned_param_id));

		// Pre-fills from the stored leave type: on leave shows only the substitute prompt, while
		// resigned also shows remark, type and effective date. Any other value leaves no option
		// checked, so UPDATE does nothing until one is picked.
		String leaveType = employeeDataList.get(index).getLeaveType();

		if (leaveType.equals(mContext.getResources().getString(R.string.leave_type_onleave))){
			radioButton_onLeave.setChecked(true);
			textView_subEmpl.setText(mContext.getResources().getString(R.string.select_substitute_text));
			linearLayout_remark.setVisibility(View.GONE);
			linearLayout_resignationType.setVisibility(View.GONE);
			linearLayout_transferTo.setVisibility(View.GONE);
			linearLayout_effectiveDate.setVisibility(View.GONE);
		} else if (leaveType.equals(mContext.getResources().getString(R.string.leave_type_resigned))){
			radioButton_resigned.setChecked(true);
			textView_subEmpl.setText(mContext.getResources().getString(R.string.select_replacement_text));
			linearLayout_remark.setVisibility(View.VISIBLE);
			linearLayout_resignationType.setVisibility(View.VISIBLE);
			linearLayout_transferTo.setVisibility(View.GONE);
			linearLayout_effectiveDate.setVisibility(View.VISIBLE);
		}
		
		textView_vehicleNo.setText(mContext.getResources().getString(R.string.veh_no, employeeDataList.get(index).getVehicleNumber()));
		
		// As in the row, the vehicle line shows only for the driver and lady-care types.
		if(!((employeeDataList.get(index).getEmployeeType().equals(mContext.getResources().getString(R.string.emp_type_driver))) ||
				(employeeDataList.get(index).getEmployeeType().equals(mContext.getResources().getString(R.string.emp_type_lady_care))) ||
				employeeDataList.get(index).getEmployeeType().equals(mContext.getResources().getString(R.string.emp_type_lady_care2)))){
			textView_vehicleNo.setVisibility(View.GONE);
		}
		
		textView_staffName.setText(mContext.getResources().getString(R.string.staff_name, employeeDataList.get(index).getEmployeeName()) + " (" + employeeDataList.get(index).getEmployeeSeq() + ")");
		
		String design = "";
		// Designation follows the row's rule: a blank type shows empty, the site-supervisor id
		// shows its display name, and anything else is shown as stored.
		if(employeeDataList.get(index).getEmployeeType() != null && employeeDataList.get(index).getEmployeeType().trim().length() < 1){
			design = "";
		}
		else{
			if(employeeDataList.get(index).getEmployeeType().trim().equals(mContext.getResources().getString(R.string.param_id_site_supervisor)))
				design = mContext.getResources().getString(R.string.param_name_site_supervisor);
			else{
				design = employeeDataList.get(index).getEmployeeType();
			}
		}
		
		textView_designation.setText(mContext.getResources().getString(R.string.design, design));
		
		TextView textView_effDateDisplay = (TextView) dialogView.findViewById(R.id.textView_effDateDisplay);
		// mStringToday is read as yyyy-MM-dd, turned into milliseconds, then formatted as a long
		// display date for the effective-date line.
		String mStringTodaysTime = NorritiaUtils.getInstance().getMillisecsFromDate(mStringToday, "yyyy-MM-dd");
		String mStringShowDate = NorritiaUtils.getInstance().getDateFromTimeStamp(mStringTodaysTime, "dd MMM, yyyy EEEE");
		textView_effDateDisplay.setText(mStringShowDate);
		
		final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				mContext, R.layout.select_school_spinner_text_style,
				resigationList);

		dataAdapter
				.setDropDownViewResource(R.layout.dropdown_element);
		spinner_resignationType.setAdapter(dataAdapter);
		spinner_resignationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0,
									   View arg1, int spinnerLoc, long arg3) {
				// Position 3 is resigned in resigationList, the only type that needs a resignation
				// reason, so only it reveals the reason spinner.
				if (spinnerLoc==3) {
					linearLayout_resignation_reason_Type.setVisibility(View.VISIBLE);
				}else{
					linearLayout_resignation_reason_Type.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Reason names and ids are parallel by position, with the "Select" or "--" placeholder at
		// 0 followed by the application-wide reason objects in their stored order.
		final ArrayList<String > resignatioReasonList = new ArrayList<>();
		resignatioReasonList.add("Select");
		
		final ArrayList<String > resignatioReasonId = new ArrayList<>();
		resignatioReasonId.add("--");
		
		for (ResignationReasonObj resignReasonObj : AppDataStructure
				.getTheInstance().getResignationReasonObjArrayList()) {
			resignatioReasonList.add(resignReasonObj.getReason_param_name());
			resignatioReasonId.add(resignReasonObj.getReason_param_id());

		}

		final ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(
				mContext, R.layout.select_school_spinner_text_style,
				resignatioReasonList);

		dataAdapter1
				.setDropDownViewResource(R.layout.dropdown_element);
		spinner_resignation_reason.setAdapter(dataAdapter1);

		// Restores earlier choices by mapping each stored id to its display name and then to the
		// adapter position. An id not in the list leaves the spinner on the placeholder, and any
		// exception only prints its trace.
		try{
			String absentReason = employeeDataList.get(index).getResignationType();
			if (resignationTypeId.contains(absentReason)) {
				spinner_resignationType.setSelection(dataAdapter.getPosition(resigationList.get(resignationTypeId.indexOf(absentReason))));
			}

			String resignReason = employeeDataList.get(index).getResignation_reason();
			if (resignatioReasonId.contains(resignReason)) {
				spinner_resignation_reason.setSelection(dataAdapter1.getPosition(resignatioReasonList.get(resignatioReasonId.indexOf(resignReason))));
			}
		}catch (Exception e){
			e.printStackTrace();
		}

			String remark = employeeDataList.get(index).getResignationRemark();
			editText_remark.setText(remark);
		
		
		// Null listeners here, with the real ones bound in onShow, stop the dialog from closing on
		// its own after a click, so a failed check keeps it open with the user's input.
		alertDialog.setPositiveButton("UPDATE", null);
		alertDialog.setNegativeButton("CANCEL", null);
		
		dialog = alertDialog.create();
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialogInterface) {
		    	
		        Button btnUpdate = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		        Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		        
		        btnUpdate.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View view) {
		            	
						// With neither option checked the click is ignored and the dialog stays
						// open.
						int selectedId = radioGroup_reason.getCheckedRadioButtonId();
						if(selectedId == -1){
							return;
						}
					    RadioButton  radioButton = (RadioButton) dialogView.findViewById(selectedId);
					    // The choice is identified by the radio button's label, so the labels in
					    // the layout must equal the leave-type strings compared below.
					    String selectedReason = radioButton.getText().toString().trim();
					    
					    // On Leave is stored as absent with the regular-leave code as both code
					    // and reason, and any resignation type and remark are cleared.
					    if(selectedReason.equals(mContext.getResources().getString(R.string.leave_type_onleave))){
					    	employeeDataList.get(index).setAttendance("A");
					    	employeeDataList.get(index).setReasonCode(mContext.getResources().getString(R.string.regular_leave_reason_code));
							employeeDataList.get(index).setReason(mContext.getResources().getString(R.string.regular_leave_reason_code));
							employeeDataList.get(index).setLeaveType(mContext.getResources().getString(R.string.leave_type_onleave));
							employeeDataList.get(index).setResignationType("");
							employeeDataList.get(index).setResignationRemark("");
							Attendance_RadioButton_no.setChecked(true);
		            		attendance_present_absent_imageView.setImageResource(R.drawable.working_notdone);
		            		IS_POPUP_OPEN = false;
		            		AttendanceEmployeeListAdapter.this.notifyDataSetChanged();
							
							dialog.cancel();
					    }
					    
					    else if(selectedReason.equals(mContext.getResources().getString(R.string.leave_type_resigned))){
							// The spinner positions index the parallel id lists, so "--" means the
							// placeholder is still selected.
							final String resignationType = resignationTypeId.get(spinner_resignationType.getSelectedItemPosition());
					    	final String resignationRemark = editText_remark.getText().toString().trim();
							String resRsnType = resignatioReasonId.get(spinner_resignation_reason.getSelectedItemPosition());

						   	// Checked in order: a resignation type, then a reason when the type is
						   	// resigned, then a non-blank remark; each failure shows a message and
						   	// keeps the dialog open.
						   	if(resignationType.equals("--")){
								NorritiaUtils.getInstance().alertDialogForMessage((Activity)mContext, mContext.getResources().getString(R.string.resignation_type_error));
							}else if(resignationType.equals(mContext.getResources().getString(R.string.resigned_param_id))&&resRsnType.equals("--")){
								NorritiaUtils.getInstance().alertDialogForMessage((Activity)mContext, "Please select resignation reason.");
							}else if(resignationRemark.length()<1){
								NorritiaUtils.getInstance().alertDialogForMessage((Activity)mContext, mContext.getResources().getString(R.string.resignation_remark_error));
							}else{

								// The final step is confirmed in a second dialog, and the flag
								// stops repeated UPDATE clicks from stacking confirmations.
								if(!isConfirmPopUpOpen){
									isConfirmPopUpOpen = true;
									AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
							    	alertDialog.setMessage(mContext.getResources().getString(R.string.deactivation_confirmation, employeeDataList.get(index).getEmployeeName()));
							    	alertDialog.setCancelable(false);
							    	
							    	alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface confirmDialog, int which) {

											// Maps the type id to its absent-reason string.
											// Absconding and blacklisted keep the resignation
											// reason as "-", resigned stores the chosen reason id,
											// and a type matching none keeps the resigned reason
											// with "-".
											String absentReason = mContext.getResources().getString(R.string.absent_reason_resigned);
											String absentRsnTyp = "-";

											if(resignationType.equals(mContext.getResources().getString(R.string.absconding_param_id))){
												absentReason = mContext.getResources().getString(R.string.absent_reason_absconding);
											}else if(resignationType.equals(mContext.getResources().getString(R.string.blacklisted_param_id))){
												absentReason = mContext.getResources().getString(R.string.absent_reason_blacklisted);
											}else if(resignationType.equals(mContext.getResources().getString(R.string.resigned_param_id))){
												absentReason = mContext.getResources().getString(R.string.absent_reason_resigned);
												absentRsnTyp = resRsnType;
											}
							
											employeeDataList.get(index).setAttendance("A");
											employeeDataList.get(index).setReasonCode(absentReason);
											employeeDataList.get(index).setReason(absentReason);
											employeeDataList.get(index).setLeaveType(mContext.getResources().getString(R.string.leave_type_resigned));
											employeeDataList.get(index).setResignationType(resignationType);
											employeeDataList.get(index).setResignationRemark(resignationRemark);
											employeeDataList.get(index).setResignation_reason(absentRsnTyp);
												
											Attendance_RadioButton_no.setChecked(true);
											attendance_present_absent_imageView.setImageResource(R.drawable.working_notdone);
											
											AttendanceEmployeeListAdapter.this.notifyDataSetChanged();
											IS_POPUP_OPEN = false;					
											isConfirmPopUpOpen = false;
											
												
											// Both dialogs close together once the record is saved
											// and the list is redrawn.
											confirmDialog.cancel();
											dialog.cancel();
										}
									});
							    	
							    	alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
											// No closes only the confirmation; the absence dialog
											// stays open with its inputs.
											isConfirmPopUpOpen = false;
											dialog.cancel();
										}
									});
								    alertDialog.create().show();
								}
							}
													
		              }else {
		            	  	// Any other checked label, such as the hidden Transferred option,
		            	  	// closes the dialog without changing the record.
		            	  	IS_POPUP_OPEN = false;
							dialog.cancel();


		              }
				    	
		            }
		        });
		        
		        btnCancel.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	// Cancel undoes the Absent check made by the click handler, restoring
		            	// button and image from the stored attendance code.
		            	if(employeeDataList.get(index).getAttendance().equals("P")){
			            	Attendance_RadioButton_yes.setChecked(true);
							attendance_present_absent_imageView.setImageResource(R.drawable.working_done);
						}else{
							if(employeeDataList.get(index).getAttendance().equals("A")){
								Attendance_RadioButton_no.setChecked(true);
								attendance_present_absent_imageView.setImageResource(R.drawable.working_notdone);
							}
							else{
								Attendance_RadioButton_yes.setChecked(false);
								Attendance_RadioButton_no.setChecked(false);
								attendance_present_absent_imageView.setImageBitmap(null);
							}
						}
		            	IS_POPUP_OPEN = false;
		                dialog.cancel();
		            }
		        });
		        
		    }
		});
		
		radioGroup_reason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		    	
		    	// Keeps the visible sections in step with the choice; Transferred shows the
		    	// transfer and date sections and leaves the substitute prompt as it was.
		    	if(checkedId == R.id.radioButton_onLeave){
		    		textView_subEmpl.setText(mContext.getResources().getString(R.string.select_substitute_text));
		    		linearLayout_remark.setVisibility(View.GONE);
					linearLayout_resignationType.setVisibility(View.GONE);
					linearLayout_transferTo.setVisibility(View.GONE);
					linearLayout_effectiveDate.setVisibility(View.GONE);
		    	}
		    	else if(checkedId == R.id.radioButton_resigned){
		    		textView_subEmpl.setText(mContext.getResources().getString(R.string.select_replacement_text));
		    		linearLayout_remark.setVisibility(View.VISIBLE);
					linearLayout_resignationType.setVisibility(View.VISIBLE);
					linearLayout_transferTo.setVisibility(View.GONE);
					linearLayout_effectiveDate.setVisibility(View.VISIBLE);
		    	}
		    	else if(checkedId == R.id.radioButton_transferred){
		    		linearLayout_remark.setVisibility(View.GONE);
					linearLayout_resignationType.setVisibility(View.GONE);
					linearLayout_transferTo.setVisibility(View.VISIBLE);
					linearLayout_effectiveDate.setVisibility(View.VISIBLE);
		    	}
		    }

		});
		
		// The OnShowListener runs after this call, once the buttons exist and can be rebound.
		dialog.show();
	}
	
	
	/**
	 * Applies the two asset fonts to the labels, radio buttons and remark field of the absence
	 * dialog; the view must come from that dialog's layout, since every id looked up here is used
	 * directly.
	 */
	public void setFontStyle(View dialogView) {

		final TextView textView_vehicleNo = (TextView) dialogView.findViewById(R.id.textView_vehicleNo);
		final TextView textView_staffName = (TextView) dialogView.findViewById(R.id.textView_staffName);
		final TextView textView_designation = (TextView) dialogView.findViewById(R.id.textView_designation);
		final TextView textView_reason = (TextView) dialogView.findViewById(R.id.textView_reason);
		final TextView textView_subEmpl = (TextView) dialogView.findViewById(R.id.textView_subEmpl);	
		TextView textView_effectiveDate = (TextView) dialogView.findViewById(R.id.textView_effectiveDate);
		TextView textView_effDateDisplay = (TextView) dialogView.findViewById(R.id.textView_effDateDisplay);
		TextView textView_transferredTo = (TextView) dialogView.findViewById(R.id.textView_transferredTo);
		TextView textView_resignationType = (TextView) dialogView.findViewById(R.id.textView_resignationType);
		TextView textView_remark = (TextView) dialogView.findViewById(R.id.textView_remark);
		
		EditText editText_remark = (EditText) dialogView.findViewById(R.id.editText_remark);
		
		RadioButton radioButton_onLeave = (RadioButton) dialogView.findViewById(R.id.radioButton_onLeave);
		RadioButton radioButton_resigned = (RadioButton) dialogView.findViewById(R.id.radioButton_resigned);
		RadioButton radioButton_transferred = (RadioButton) dialogView.findViewById(R.id.radioButton_transferred);
		
		Typeface TnsTypefacebold = Typeface.createFromAsset(mContext.getAssets(),"fonts/TimesNewRomanMTStd-Bold.otf");
		Typeface TnsTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/TimesTenLTStd-Roman.otf");

		textView_vehicleNo.setTypeface(TnsTypeface);
		textView_staffName.setTypeface(TnsTypeface);
		textView_designation.setTypeface(TnsTypeface);
		textView_reason.setTypeface(TnsTypefacebold);
		radioButton_onLeave.setTypeface(TnsTypeface);
		radioButton_resigned.setTypeface(TnsTypeface);
		radioButton_transferred.setTypeface(TnsTypeface);
		textView_subEmpl.setTypeface(TnsTypefacebold);
		textView_effectiveDate.setTypeface(TnsTypefacebold);
		textView_effDateDisplay.setTypeface(TnsTypeface);
		textView_transferredTo.setTypeface(TnsTypefacebold);
		textView_resignationType.setTypeface(TnsTypefacebold);
		textView_remark.setTypeface(TnsTypefacebold);
		editText_remark.setTypeface(TnsTypeface);
	}
	
	
	
	/**
	 * Un-marks the substitute who covered empId: the substitute's id comes from empId's own
	 * record, then the first record with that sequence id is cleared only if it is marked present.
	 * For example, if A is covered by B and B is "P", B's attendance, substitute, reason and leave
	 * fields all become empty; if B is absent nothing changes.
	 */
	private void clearAttendOfSubstitute(String empId){
		String subsEmpID = getSubstituteOfEmp(empId);
		
		if(subsEmpID != null && subsEmpID.trim().length()>0){
			for(int i = 0; i < employeeDataList.size(); i++){
				
				String currentEmpId = employeeDataList.get(i).getEmployeeSeq();
				if(currentEmpId != null && currentEmpId.equals(subsEmpID)){
					
					String attendFlg = employeeDataList.get(i).getAttendance();
					if(attendFlg != null && attendFlg.trim().equals("P")){
						employeeDataList.get(i).setAttendance("");
						employeeDataList.get(i).setSubstituteName("");
						employeeDataList.get(i).setReason("");
						employeeDataList.get(i).setReasonCode("");
						employeeDataList.get(i).setResignationRemark("");
						employeeDataList.get(i).setResignationType("");
						employeeDataList.get(i).setLeaveType("");
						this.notifyDataSetChanged();
					}
					// Sequence ids are treated as unique, so the search stops at the first match
					// whether or not it was cleared.
					break;
				}
				
			}
			
		}
	}
	
	
	/**
	 * Returns the substitute id stored on the first record whose sequence id equals empId, or an
	 * empty string when that record has none or no record matches.
	 */
	private String getSubstituteOfEmp(String empId){
		for(int i = 0; i < employeeDataList.size(); i++){
			
			String currentEmpId = employeeDataList.get(i).getEmployeeSeq();
			if(currentEmpId != null && currentEmpId.equals(empId)){
				
				String substituteEmpID = employeeDataList.get(i).getSubstituteName();
				if(substituteEmpID != null && substituteEmpID.trim().length()>0){
					return substituteEmpID;
				}
				else{
					return "";
				}
			}
			
		}
		
		return "";
	}
	
	
	/**
	 * Asks for a free-text reason before an employee counts as present on a holiday or weekly off.
	 * Each button that closes the dialog clears IS_POPUP_OPEN.
	 */
	private void holidayDayPresent(final int index, final RadioButton Attendance_RadioButton_yes, final RadioButton Attendance_RadioButton_no, final ImageView attendance_present_absent_imageView){
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
    	
    	alertDialog.setCancelable(false);
    	
		final AlertDialog dialog;
		
		alertDialog.setTitle("Provide Reason");
		
		final EditText editText = new EditText(mContext);
		editText.setHint("reason for present...");
		// Pre-filled with the stored reason so an edit starts from it; the filter below caps input
		// at 80 characters.
		editText.setText(employeeDataList.get(index).getReason().trim());
		alertDialog.setView(editText);
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(80)});  
		
		// As in workingDayAbsent, the buttons are rebound in onShow so an empty reason does not
		// close the dialog.
		alertDialog.setPositiveButton("UPDATE", null);
		alertDialog.setNegativeButton("CANCEL", null);
		alertDialog.setNeutralButton("RESET ATTENDANCE", null);	
		
		dialog = alertDialog.create();
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialogInterface) {
		    	
		        Button btnUpdate = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		        Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		        Button btnReset = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		        
		        btnUpdate.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View view) {

		            	String inputReason = editText.getText().toString().trim();
					    // A blank reason shows a message and keeps the dialog open; otherwise the
					    // trimmed text becomes the reason and the employee is stored as present.
					    if(inputReason.equals("")){
					    	 NorritiaUtils.getInstance().alertDialogForMessage((Activity) mContext, "Please provide reason for marking as present.");
					    } 
					    else{
					    	
					    	employeeDataList.get(index).setReason(inputReason);
					    	employeeDataList.get(index).setAttendance("P");
					    	AttendanceEmployeeListAdapter.this.notifyDataSetChanged();
					    	
					    	IS_POPUP_OPEN = false;
							dialog.cancel();
					    		
					    }
					    
		            }
		        });
		        
		        btnCancel.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View view) {

		            	// Cancel restores the row from the stored code, undoing the Present check
		            	// made by the click handler.
		            	if(employeeDataList.get(index).getAttendance().equals("P")){
			            	Attendance_RadioButton_yes.setChecked(true);
							attendance_present_absent_imageView.setImageResource(R.drawable.working_done);
						}else{
							if(employeeDataList.get(index).getAttendance().equals("A")){
								Attendance_RadioButton_no.setChecked(true);
								attendance_present_absent_imageView.setImageResource(R.drawable.working_notdone);
							}
							else{
								Attendance_RadioButton_yes.setChecked(false);
								Attendance_RadioButton_no.setChecked(false);
								attendance_present_absent_imageView.setImageBitmap(null);
							}
						}
		            	
		            	IS_POPUP_OPEN = false;
		                dialog.cancel();
		            }
		        });
		        
		        // Reset returns the employee to unmarked: reason and attendance become empty, and
		        // the row's views are updated directly rather than through notifyDataSetChanged.
		        btnReset.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View view) {
		            	
		            	Attendance_RadioButton_yes.setChecked(false);
						attendance_present_absent_imageView.setImageBitmap(null);
						
						employeeDataList.get(index).setReason("");
						employeeDataList.get(index).setAttendance("");
						
		            	IS_POPUP_OPEN = false;
		                dialog.cancel();
		            }
		        });
		    }
		});
		
		dialog.show();
	}
}
