/*
 * Builds one list row per employee for an attendance screen and lets a supervisor mark attendance
 * by writing "P", "A" or "" straight into the caller's EmployeeData list. getView inflates a fresh
 * row and sets a base check state. It then runs up to four display blocks, chosen by the day kind,
 * by whether the upload status equals today, and by the open mode; a later block overwrites what
 * an earlier one set. Marking present on a holiday or weekly off opens a reason dialog in
 * holidayDayPresent, guarded by the static IS_POPUP_OPEN flag. Radio changes outside VIEW mode set
 * StoreAttendanceActivity.changed, and binding a row in VIEW mode resets it to false.
 */
package com.norritia.supervisor.storeAttendance;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norritia.supervisor.DataObjects.EmployeeData;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;

import java.util.ArrayList;

/**
 * Keeps a reference to the list passed in and changes its entries in place, so the owning screen
 * reads the marks from that same list.
 */
public class StoreAttendanceAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read string resources and font assets, and build dialogs. The reason
	 * dialog casts it to Activity, so it must be an Activity for the empty-reason message to show.
	 */
	private Context mContext = null;
	/**
	 * Static, so it is shared by every adapter instance. It stops a second reason dialog from
	 * opening while one is showing. The dialog's three buttons clear it, and a new adapter
	 * instance starts with it cleared.
	 */
	private static boolean IS_POPUP_OPEN = false;
	private ArrayList<EmployeeData> employeeDataList = null;
	/**
	 * Compared against the what_day_working_day, what_day_weekly_off and what_day_holiday
	 * resources. A value matching none of them leaves only the base P/A check state and the click
	 * handlers.
	 */
	private String whatDay = "";
	/**
	 * Compared with mStringToday in getView. When the two are equal the rows become read-only with
	 * a status label. A null here makes equals throw, and the outer catch then returns a row that
	 * is only partly set up.
	 */
	private String mStringUploadStatus = null;
	private String mStringToday = null;
	/**
	 * Only "VIEW" and "EDIT" are tested. VIEW makes every row read-only and stops the changed flag
	 * from being set.
	 */
	private String OPEN_MODE = "";

	public StoreAttendanceAdapter(Context mContext,
			ArrayList<EmployeeData> employeeDataList, String whatDay,
			String uploadStatus, String today, String openModeAS) {
		this.mContext = mContext;
		this.employeeDataList = employeeDataList;
		this.whatDay = whatDay;
		this.mStringUploadStatus = uploadStatus;
		this.mStringToday = today;
		this.OPEN_MODE = openModeAS;
		// Clears a flag left set by a dialog of an earlier instance that was never closed through
		// one of its buttons, so this list can open a dialog again.
		IS_POPUP_OPEN = false;
	}

	@Override
	public int getCount() {
		// The list must not be null. An empty list gives zero rows, and getView is then never
		// called.
		return this.employeeDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the EmployeeData. Callers index employeeDataList
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored and a new row is inflated on every call, so listeners and check
		// states from a scrolled-away row never carry over. With a null parent, the root layout
		// parameters are not taken from the list.
		view = inflater.inflate(R.layout.attendance_employee_list_item_layout,
				null);

		try {
			// Both typefaces are loaded from assets on every getView call. If an asset is missing,
			// the outer catch returns the bare inflated row.
			Typeface fontThick = Typeface.createFromAsset(
					mContext.getAssets(),
					"fonts/TimesNewRomanMTStd-Bold.otf");
			Typeface fontThin = Typeface
					.createFromAsset(
							mContext.getAssets(),
							"fonts/TimesTenLTStd-Roman.otf");
			final ImageView presentAbsentImage = (ImageView) view
					.findViewById(R.id.attendance_present_absent_imageView);
			TextView employeeName = (TextView) view
					.findViewById(R.id.attendance_employee_name_textView);
			TextView vehicleNumber = (TextView) view
					.findViewById(R.id.attendance_vehicle_number_textView);
			TextView employeeType = (TextView) view
					.findViewById(R.id.attendance_employee_type_textView);

			TextView absentReason = (TextView) view
					.findViewById(R.id.attendance_reason_value);
			TextView substituteName = (TextView) view
					.findViewById(R.id.attendance_substitute_value);

			final LinearLayout reasonSubstituteLayout = (LinearLayout) view
					.findViewById(R.id.attendanceDisplayReasonLayout);
			ImageView editImageView = (ImageView) view
					.findViewById(R.id.attendanceEditImageView);

			TextView tv_reason = (TextView) view
					.findViewById(R.id.attendance_reason_textView);
			TextView tv_substitute = (TextView) view
					.findViewById(R.id.attendance_substitute_textView);

			TextView textView_Result = (TextView) view
					.findViewById(R.id.textView_Result);
			TextView textView_EmployeeId = (TextView) view
					.findViewById(R.id.textView_employeeId);

			// The status label and resign remark start hidden. The day and mode blocks below show
			// the label where they apply.
			textView_Result.setVisibility(View.GONE);

			((LinearLayout) view.findViewById(R.id.resign_remark_layout))
					.setVisibility(View.GONE);
			TextView resign_remark_text = (TextView) view
					.findViewById(R.id.resign_remark_value);
			TextView tv_resign_remark = (TextView) view
					.findViewById(R.id.resign_remark_textView);

			employeeName.setTypeface(fontThin);
			vehicleNumber.setTypeface(fontThick);
			employeeType.setTypeface(fontThin);

			absentReason.setTypeface(fontThin);
			tv_reason.setTypeface(fontThin);
			tv_substitute.setTypeface(fontThin);

			substituteName.setTypeface(fontThin);
			textView_Result.setTypeface(fontThick);

			resign_remark_text.setTypeface(fontThin);
			tv_resign_remark.setTypeface(fontThin);

			textView_EmployeeId.setTypeface(fontThin);

			RadioGroup attendanceRadioGroup = (RadioGroup) view
					.findViewById(R.id.attendanceRadioGroup);
			final RadioButton attendance_RadioButton_yes = (RadioButton) view
					.findViewById(R.id.attendance_RadioButton_yes);
			final RadioButton attendance_RadioButton_no = (RadioButton) view
					.findViewById(R.id.attendance_RadioButton_no);
			// Has its own catch, so a typeface failure on the radios does not skip the attendance
			// binding that follows.
			try {
				attendance_RadioButton_yes.setTypeface(fontThin);
				attendance_RadioButton_no.setTypeface(fontThin);
			} catch (Exception e) {
			}

			reasonSubstituteLayout.setVisibility(View.GONE);

			// Base state: "P" checks yes with the done icon, "A" checks no with the not-done icon,
			// and any other value clears the icon. A null attendance throws on equals, and the
			// outer catch ends binding here.
			if (employeeDataList.get(position).getAttendance().equals("P")) {
				attendance_RadioButton_yes.setChecked(true);
				presentAbsentImage
						.setImageResource(R.drawable.working_done);
			} else if (employeeDataList.get(position).getAttendance()
					.equals("A")) {
				attendance_RadioButton_no.setChecked(true);
				presentAbsentImage
						.setImageResource(R.drawable.working_notdone);
			}else {
				presentAbsentImage.setImageBitmap(null);
			}

			// Working day with the upload status equal to today: the radio group is hidden and the
			// label shows PRESENT or ABSENT. An unmarked value such as "" is shown as ABSENT with
			// the not-marked text.
			if (whatDay
					.equals(this.mContext.getResources().getString(
							R.string.what_day_working_day))
					&& this.mStringUploadStatus.equals(this.mStringToday)) {

				if (employeeDataList.get(position).getAttendance().equals("P")) {
					presentAbsentImage
							.setImageResource(R.drawable.working_done);
					attendance_RadioButton_yes.setChecked(true);

					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("PRESENT");
					textView_Result.setTextColor(Color.parseColor("#0f5db6"));
					attendanceRadioGroup.setVisibility(View.GONE);

				} else if (employeeDataList.get(position).getAttendance()
						.equals("A")) {
					attendance_RadioButton_no.setChecked(true);
					presentAbsentImage
							.setImageResource(R.drawable.working_notdone);
					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("ABSENT");
					textView_Result.setTextColor(Color.parseColor("#e70808"));
					attendanceRadioGroup.setVisibility(View.GONE);
					// A blank or literal "null" reason gets the not-marked text. A null reason
					// throws on trim, and the catch sets the same text. A non-blank reason leaves
					// absentReason as the layout set it.
					try {
						String reason = this.employeeDataList.get(position)
								.getReason();
						if ((reason.trim().isEmpty()) || (reason.equals("null"))
								|| (reason == null)) {
							absentReason.setText(this.mContext.getResources()
									.getString(R.string.atten_not_mrkd));
						} else {
						}
					} catch (Exception e) {
						absentReason.setText(this.mContext.getResources()
								.getString(R.string.atten_not_mrkd));
					}

				} else {
					attendance_RadioButton_no.setChecked(true);
					presentAbsentImage
							.setImageResource(R.drawable.working_notdone);
					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("ABSENT");
					textView_Result.setTextColor(Color.parseColor("#e70808"));
					attendanceRadioGroup.setVisibility(View.GONE);
					// Unmarked rows get the not-marked text before the reason check, so it shows
					// even when a stored reason is non-blank.
					absentReason.setText(this.mContext.getResources()
							.getString(R.string.atten_not_mrkd));

					try {
						String reason = this.employeeDataList.get(position)
								.getReason();
						if ((reason.trim().isEmpty()) || (reason.equals("null"))
								|| (reason == null)) {
							absentReason.setText(this.mContext.getResources()
									.getString(R.string.atten_not_mrkd));
						} else {
						}
					} catch (Exception e) {
						absentReason.setText(this.mContext.getResources()
								.getString(R.string.atten_not_mrkd));
					}

				}
			}
			// Same display as the block above, but triggered by VIEW mode. When both conditions
			// hold, both blocks run and give the same result.
			if ((whatDay.equals(this.mContext.getResources().getString(
					R.string.what_day_working_day)))
					&& this.OPEN_MODE.equals("VIEW")) {
				if (employeeDataList.get(position).getAttendance().equals("P")) {
					presentAbsentImage
							.setImageResource(R.drawable.working_done);
					attendance_RadioButton_yes.setChecked(true);

					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("PRESENT");
					textView_Result.setTextColor(Color.parseColor("#0f5db6"));
					attendanceRadioGroup.setVisibility(View.GONE);

				} else if (employeeDataList.get(position).getAttendance()
						.equals("A")) {
					attendance_RadioButton_no.setChecked(true);

					presentAbsentImage
							.setImageResource(R.drawable.working_notdone);
					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("ABSENT");
					textView_Result.setTextColor(Color.parseColor("#e70808"));
					attendanceRadioGroup.setVisibility(View.GONE);
					try {
						String reason = this.employeeDataList.get(position)
								.getReason();
						if ((reason.trim().isEmpty()) || (reason.equals("null"))
								|| (reason == null)) {
							absentReason.setText(this.mContext.getResources()
									.getString(R.string.atten_not_mrkd));
						} else {
						}
					} catch (Exception e) {
						absentReason.setText(this.mContext.getResources()
								.getString(R.string.atten_not_mrkd));
					}

				} else {
					attendance_RadioButton_no.setChecked(true);

					presentAbsentImage
							.setImageResource(R.drawable.working_notdone);
					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("ABSENT");
					textView_Result.setTextColor(Color.parseColor("#e70808"));
					attendanceRadioGroup.setVisibility(View.GONE);
					absentReason.setText(this.mContext.getResources()
							.getString(R.string.atten_not_mrkd));

					try {
						String reason = this.employeeDataList.get(position)
								.getReason();
						if ((reason.trim().isEmpty()) || (reason.equals("null"))
								|| (reason == null)) {
							absentReason.setText(this.mContext.getResources()
									.getString(R.string.atten_not_mrkd));
						} else {
						}
					} catch (Exception e) {
						absentReason.setText(this.mContext.getResources()
								.getString(R.string.atten_not_mrkd));
					}

				}
			}

			// Weekly off or holiday with the upload status equal to today. Unlike a working day,
			// an unmarked row shows no icon, no check and an empty label instead of ABSENT.
			if ((whatDay.equals(this.mContext.getResources().getString(
					R.string.what_day_weekly_off)) || whatDay.equals(this.mContext
					.getResources().getString(R.string.what_day_holiday)))
					&& this.mStringUploadStatus.equals(this.mStringToday)) {

				if (employeeDataList.get(position).getAttendance().equals("P")) {
					presentAbsentImage
							.setImageResource(R.drawable.working_done);
					attendance_RadioButton_yes.setChecked(true);

					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("PRESENT");
					textView_Result.setTextColor(Color.parseColor("#0f5db6"));
					attendanceRadioGroup.setVisibility(View.GONE);
					try {
						String reason = this.employeeDataList.get(position)
								.getReason();
						if ((reason.trim().isEmpty()) || (reason.equals("null"))
								|| (reason == null)) {
							absentReason.setText(this.mContext.getResources()
									.getString(R.string.atten_not_mrkd));
						} else {
						}
					} catch (Exception e) {
						// On these days a null reason on a present row blanks the reason text
						// rather than showing the not-marked text.
						absentReason.setText("");
					}
				} else if (employeeDataList.get(position).getAttendance()
						.equals("A")) {
					attendance_RadioButton_no.setChecked(true);
					presentAbsentImage
							.setImageResource(R.drawable.working_notdone);
					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("ABSENT");
					textView_Result.setTextColor(Color.parseColor("#e70808"));
					attendanceRadioGroup.setVisibility(View.GONE);
					try {
						String reason = this.employeeDataList.get(position)
								.getReason();
						if ((reason.trim().isEmpty()) || (reason.equals("null"))
								|| (reason == null)) {
							absentReason.setText(this.mContext.getResources()
									.getString(R.string.atten_not_mrkd));
						} else {
						}
					} catch (Exception e) {
						// Reached when getReason() threw, which is when it returned null, so the
						// same value is passed to setText.
						absentReason.setText(this.employeeDataList.get(
								position).getReason());
					}
				} else {
					// Both radios are unchecked, so an unmarked row on a day off reads as neither
					// present nor absent.
					attendance_RadioButton_no.setChecked(false);
					attendance_RadioButton_yes.setChecked(false);
					presentAbsentImage.setImageBitmap(null);
					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("");
					attendanceRadioGroup.setVisibility(View.GONE);
					absentReason.setText("");
				}

			}

			// Same display as the day-off block above, but triggered by VIEW mode. Note that a
			// null reason on an absent row gets the not-marked text here, not the null value.
			if ((whatDay.equals(this.mContext.getResources().getString(
					R.string.what_day_weekly_off)) || whatDay.equals(this.mContext
					.getResources().getString(R.string.what_day_holiday)))
					&& this.OPEN_MODE.equals("VIEW")) {

				if (employeeDataList.get(position).getAttendance().equals("P")) {
					presentAbsentImage
							.setImageResource(R.drawable.working_done);
					attendance_RadioButton_yes.setChecked(true);

					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("PRESENT");
					textView_Result.setTextColor(Color.parseColor("#0f5db6"));
					attendanceRadioGroup.setVisibility(View.GONE);
					try {
						String reason = this.employeeDataList.get(position)
								.getReason();
						if ((reason.trim().isEmpty()) || (reason.equals("null"))
								|| (reason == null)) {
							absentReason.setText(this.mContext.getResources()
									.getString(R.string.atten_not_mrkd));
						} else {
						}
					} catch (Exception e) {
						absentReason.setText("");
					}
				} else if (employeeDataList.get(position).getAttendance()
						.equals("A")) {
					attendance_RadioButton_no.setChecked(true);
					presentAbsentImage
							.setImageResource(R.drawable.working_notdone);
					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("ABSENT");
					textView_Result.setTextColor(Color.parseColor("#e70808"));
					attendanceRadioGroup.setVisibility(View.GONE);
					try {
						String reason = this.employeeDataList.get(position)
								.getReason();
						if ((reason.trim().isEmpty()) || (reason.equals("null"))
								|| (reason == null)) {
							absentReason.setText(this.mContext.getResources()
									.getString(R.string.atten_not_mrkd));
						} else {
						}
					} catch (Exception e) {
						absentReason.setText(this.mContext.getResources()
								.getString(R.string.atten_not_mrkd));
					}
				} else {
					attendance_RadioButton_no.setChecked(false);
					attendance_RadioButton_yes.setChecked(false);
					presentAbsentImage.setImageBitmap(null);
					textView_Result.setVisibility(View.VISIBLE);
					textView_Result.setText("");
					attendanceRadioGroup.setVisibility(View.GONE);
					absentReason.setText("");
				}

			}

			// In EDIT mode on a day off, only presence can be marked, and it goes through the
			// reason dialog. The no button's handler also acts only on working days.
			if (this.OPEN_MODE.equals("EDIT")
					&& (whatDay.equals(this.mContext.getResources().getString(
							R.string.what_day_weekly_off)) || whatDay
							.equals(this.mContext.getResources().getString(
									R.string.what_day_holiday)))) {
				attendance_RadioButton_no.setVisibility(View.GONE);
			}
			employeeName.setText(employeeDataList.get(position)
					.getEmployeeName());
			vehicleNumber.setVisibility(View.GONE);
			// Shows the org id in parentheses, so "E12" becomes "(E12)". A null id shows as
			// "(null)" through string concatenation.
			textView_EmployeeId.setText("("
					+ employeeDataList.get(position).getEmpIDOrg() + ")");

			String emplType = employeeDataList.get(position).getEmployeeType();
			// A site supervisor type is shown in parentheses and other non-empty types hide the
			// label. A null or blank type leaves the label empty.
			if ((emplType != null) && (emplType.trim().length() != 0)) {
				// Repeats the null check on the getter result; emplType has already passed it, so
				// only the supervisor comparison decides the branch.
				if ((employeeDataList.get(position).getEmployeeType() != null)
						&& (employeeDataList.get(position).getEmployeeType()
								.trim()
								.equals(this.mContext.getResources().getString(
										R.string.param_id_site_supervisor)))) {
					employeeType.setText("("
							+ employeeDataList.get(position).getEmployeeType()
							+ ")");
				} else {
					employeeType.setVisibility(View.GONE);
				}
			} else
				employeeType.setText("");

			substituteName.setVisibility(View.GONE);
			// Aliases of views that are already final. They give the anonymous listeners below the
			// row's own widgets.
			final LinearLayout reasonSubstituteLayout1 = reasonSubstituteLayout;
			final ImageView presentAbsentImage1 = presentAbsentImage;

			// On a day off, the click opens the reason dialog only when none is open. The check
			// and icon change right away, but the model keeps its old mark until UPDATE. On a
			// working day, "P" is written at once.
			attendance_RadioButton_yes
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clickedView) {

							if (whatDay
									.equals(StoreAttendanceAdapter.this.mContext
											.getResources().getString(
													R.string.what_day_holiday))
									|| whatDay.equals(StoreAttendanceAdapter.this.mContext
											.getResources()
											.getString(
													R.string.what_day_weekly_off))) {
								// Presence on a holiday or weekly off needs a reason
								if (!IS_POPUP_OPEN) {
									IS_POPUP_OPEN = true;
									presentAbsentImage1
											.setImageResource(R.drawable.working_done);
									attendance_RadioButton_yes.setChecked(true);
									holidayDayPresent(position,
											attendance_RadioButton_yes,
											attendance_RadioButton_no,
											presentAbsentImage1);
								}
							} else {
								// Keeps the previous mark so the absence details are wiped only
								// when the row goes from "A" to "P". For example, "" to "P" keeps
								// any stored reason, and "A" to "P" clears reason, code, leave,
								// substitute and resignation fields.
								String remem = employeeDataList.get(position)
										.getAttendance();
								employeeDataList.get(position)
										.setAttendance("P");
								presentAbsentImage1
										.setImageResource(R.drawable.working_done);
								reasonSubstituteLayout1
										.setVisibility(View.GONE);
								if (remem.equals("A")) {
									employeeDataList.get(position)
											.setSubstituteName("");
									employeeDataList.get(position).setReason(
											"");
									employeeDataList.get(position)
											.setReasonCode("");
									employeeDataList.get(position).setLeaveType(
											"");

									employeeDataList.get(position)
											.setResignationType("");

									employeeDataList.get(position)
											.setResignationRemark("");
								}
							}
						}
					});

			// Writes "A" only on a working day; on other days the model is left unchanged. Going
			// from "P" to "A" does not clear any stored reason fields.
			attendance_RadioButton_no
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clickedView) {

							if (whatDay
									.equals(StoreAttendanceAdapter.this.mContext
											.getResources().getString(
													R.string.what_day_working_day))) {
								employeeDataList.get(position).setAttendance(
										"A");
								presentAbsentImage1
										.setImageResource(R.drawable.working_notdone);
								reasonSubstituteLayout1
										.setVisibility(View.GONE);
							}
						}
					});

			editImageView.setVisibility(View.GONE);
			reasonSubstituteLayout1.setVisibility(View.GONE);
			// Attached after every setChecked call in the day and mode blocks, so the initial
			// binding does not mark the screen as changed. Only later user checks do, and only
			// outside VIEW mode.
			attendanceRadioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup radioGroup,
								int i) {
							if (OPEN_MODE.equals("VIEW")) {
							} else {
								StoreAttendanceActivity.changed = true;
							}
						}
					});
			
			// Runs on every VIEW row bind. It clears the activity's changed flag, disables both
			// radios, hides the group and shows the label.
			if (OPEN_MODE.equals("VIEW")) {
				StoreAttendanceActivity.changed = false;
				// Unmarked employees on a working day are shown as absent
				if (employeeDataList.get(position).getAttendance().equals("P")
						|| employeeDataList.get(position).getAttendance()
								.equals("A")
						|| whatDay
								.equals(this.mContext.getResources().getString(
										R.string.what_day_holiday))
						|| whatDay.equals(this.mContext.getResources()
								.getString(R.string.what_day_weekly_off))) {

				} else {
					// Shows the no check and not-done icon only; the stored mark stays unmarked.
					attendance_RadioButton_no.setChecked(true);
					presentAbsentImage.setImageResource(R.drawable.working_notdone);
				}

				attendance_RadioButton_yes.setEnabled(false);
				attendance_RadioButton_no.setEnabled(false);
				attendanceRadioGroup.setVisibility(View.GONE);

				textView_Result.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// Any failure during binding is logged, and the row is returned with whatever was set
			// up before the exception.
			e.printStackTrace();
		}

		return view;

	}

	/**
	 * Asks for a reason before a holiday or weekly-off row is marked present. The buttons are
	 * given null listeners here and replaced in onShow, so UPDATE with an empty reason can keep
	 * the dialog open instead of closing it automatically.
	 */
	private void holidayDayPresent(final int position,
			final RadioButton attendance_RadioButton_yes,
			final RadioButton attendance_RadioButton_no,
			final ImageView presentAbsentImage1) {

		final EditText editTextReason;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);

		// Not cancelable, so back or an outside touch cannot close it while IS_POPUP_OPEN is still
		// set. The three buttons close it and each clears the flag first.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle("Provide Reason");

		editTextReason = new EditText(this.mContext);
		editTextReason.setHint("reason for present...");
		// The existing reason pre-fills the field. A null reason leaves the field empty.
		String storedReason = this.employeeDataList.get(position).getReason();
		editTextReason.setText(storedReason == null ? "" : storedReason.trim());
		dialogBuilder.setView(editTextReason);
		// Limits typed input to 80 characters. setText ran before the filter was set, so a longer
		// stored reason is pre-filled in full.
		editTextReason.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				80) });
		dialogBuilder.setPositiveButton("UPDATE", null);
		dialogBuilder.setNegativeButton("CANCEL", null);
		dialogBuilder.setNeutralButton("RESET ATTENDANCE", null);
		final AlertDialog dialog = dialogBuilder.create();

		// set listener to dialog
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				Button btnPostiveBtn = ((AlertDialog) dialog)
						.getButton(AlertDialog.BUTTON_POSITIVE);
				Button btnNegativeBtn = ((AlertDialog) dialog)
						.getButton(AlertDialog.BUTTON_NEGATIVE);
				Button btnNeutralBtn = ((AlertDialog) dialog)
						.getButton(AlertDialog.BUTTON_NEUTRAL);

				btnPostiveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Trims the input, so "  covering shift " is stored as "covering shift".
						// Text that trims to empty shows a message and keeps this dialog open.
						String reason = editTextReason.getText().toString()
								.trim();
						if (reason.equals("")) {
							NorritiaUtils
									.getInstance()
									.alertDialogForMessage(
											(Activity) mContext,
											"Please provide reason for marking as present.");
						} else {
							employeeDataList.get(position).setReason(reason);
							employeeDataList.get(position).setAttendance("P");
							// Redraws the whole list so every row rebinds from the updated model.
							StoreAttendanceAdapter.this.notifyDataSetChanged();
							IS_POPUP_OPEN = false;
							dialog.cancel();
						}
					}
				});
				btnNegativeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sets the radios and icon back from the stored mark, undoing the check
						// made before the dialog opened. The model is not changed.
						if (employeeDataList.get(position).getAttendance()
								.equals("P")) {
							attendance_RadioButton_yes.setChecked(true);
							presentAbsentImage1
									.setImageResource(R.drawable.working_done);
						} else if (employeeDataList.get(position)
								.getAttendance().equals("A")) {
							attendance_RadioButton_no.setChecked(true);
							presentAbsentImage1
									.setImageResource(R.drawable.working_notdone);
						} else {
							attendance_RadioButton_yes.setChecked(false);
							attendance_RadioButton_no.setChecked(false);
							presentAbsentImage1.setImageBitmap(null);
						}
						IS_POPUP_OPEN = false;
						dialog.cancel();
					}
				});
				btnNeutralBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clears the mark and reason to "". The row's widgets are updated directly
						// without notifyDataSetChanged, so other rows are not redrawn.
						attendance_RadioButton_yes.setChecked(false);
						presentAbsentImage1.setImageBitmap(null);
						employeeDataList.get(position).setReason("");
						employeeDataList.get(position).setAttendance("");
						IS_POPUP_OPEN = false;
						dialog.cancel();
					}
				});
			}
		});
		dialog.show();
	}

	/**
	 * Sets fonts on a form view whose ids differ from the list row. Each id must exist in the
	 * given view, since there is no catch here and a null view throws on setTypeface.
	 */
	public void setFontStyle(View view) {

		TextView vehicleNo = (TextView) view.findViewById(R.id.textView_vehicleNo);
		TextView staffName = (TextView) view.findViewById(R.id.textView_staffName);
		TextView designation = (TextView) view.findViewById(R.id.textView_designation);

		TextView reason = (TextView) view.findViewById(R.id.textView_reason);
		RadioButton rb_onLeave = (RadioButton) view
				.findViewById(R.id.radioButton_onLeave);

		RadioButton rb_resigned = (RadioButton) view
				.findViewById(R.id.radioButton_resigned);

		RadioButton rb_trasferred = (RadioButton) view
				.findViewById(R.id.radioButton_transferred);

		TextView tv_SubEmployee = (TextView) view
				.findViewById(R.id.textView_subEmpl);

		TextView tv_effectiveDate = (TextView) view
				.findViewById(R.id.textView_effectiveDate);
		TextView et_effectiveDate = (TextView) view
				.findViewById(R.id.textView_effDateDisplay);

		TextView tv_transferredTo = (TextView) view
				.findViewById(R.id.textView_transferredTo);

		TextView tv_resignationType = (TextView) view
				.findViewById(R.id.textView_resignationType);

		TextView tv_remark = (TextView) view.findViewById(R.id.textView_remark);
		EditText et_remark = (EditText) view.findViewById(R.id.editText_remark);

		// Fonts are loaded again on each call, like in getView. A missing asset throws out to the
		// caller.
		Typeface fontThick = Typeface.createFromAsset(
				mContext.getAssets(),
				"fonts/TimesNewRomanMTStd-Bold.otf");
		Typeface fontThin = Typeface
				.createFromAsset(
						mContext.getAssets(),
						"fonts/TimesTenLTStd-Roman.otf");

		vehicleNo.setTypeface(fontThin);
		staffName.setTypeface(fontThin);
		designation.setTypeface(fontThin);

		reason.setTypeface(fontThick);
		rb_onLeave.setTypeface(fontThin);
		rb_resigned.setTypeface(fontThin);
		rb_trasferred.setTypeface(fontThin);

		tv_SubEmployee.setTypeface(fontThick);
		tv_effectiveDate.setTypeface(fontThick);
		et_effectiveDate.setTypeface(fontThin);

		tv_transferredTo.setTypeface(fontThick);
		tv_resignationType.setTypeface(fontThick);

		tv_remark.setTypeface(fontThick);
		et_remark.setTypeface(fontThin);

	}
}
