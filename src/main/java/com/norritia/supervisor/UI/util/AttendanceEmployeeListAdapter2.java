/*
 * Renders one list row per employee for an attendance screen and writes the supervisor's taps
 * straight back into the shared EmployeeData list. getView first sets a base state from each
 * employee's "P"/"A" mark. It then applies up to four override blocks, chosen by day type (working
 * day, or holiday/weekly off) and by whether the screen is in "VIEW" mode or the upload status
 * equals today; these replace the radio buttons with a fixed PRESENT/ABSENT label. Marking present
 * on a holiday or weekly off goes through a reason dialog, guarded by the static IS_POPUP_OPEN
 * flag. Marking present on a working day clears the attendance of the substitute this employee had
 * named, if that substitute was marked present. Stored reason codes are turned into display text
 * through two parallel lists built in the constructor.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norritia.supervisor.DataObjects.AttendanceAbsentReasonData;
import com.norritia.supervisor.DataObjects.EmployeeData;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.NorritiaSupervisorWorkingDayAttendance2;

import java.util.ArrayList;

/**
 * BaseAdapter over a caller-owned list: rows read and mutate the EmployeeData objects in place, so
 * the hosting screen sees every change without a copy step.
 */
public class AttendanceEmployeeListAdapter2 extends BaseAdapter{
    private Context mContext = null;
    private ArrayList<EmployeeData> employeeDataList = null;
    private ArrayList<AttendanceAbsentReasonData> attendanceReasonList = null;
    private String whatDay = "";
    /**
     * Holds display texts at the same indexes as reasonCode, so a code found at index i in
     * reasonCode is shown as reasonText.get(i).
     */
    private ArrayList<String> reasonText = new ArrayList<String>();
    private ArrayList<String> reasonCode = new ArrayList<String>();

    /**
     * Sized once from the employee count at construction, one flag per row position; the row click
     * handler writes it when the reason panel is toggled.
     */
    private boolean isReasonLayoutShown[];

    /**
     * Compared with mStringToday by equals; when they match, the rows show a fixed PRESENT/ABSENT
     * label instead of editable radio buttons.
     */
    private String mStringUploadStatus = null;
    private String mStringToday = null;
    /**
     * Compared against the literals "VIEW" and "EDIT"; "VIEW" locks every row and takes part in
     * choosing the override blocks in getView.
     */
    private String OPEN_MODE = "";
    private static boolean isConfirmPopUpOpen = false;
    /**
     * Static, so one flag is shared by every instance of this adapter; it is set before the
     * holiday reason dialog opens and cleared by each of that dialog's buttons, which keeps a
     * second dialog from stacking on the first.
     */
    private static boolean IS_POPUP_OPEN = false;

    private ArrayList<String> AllEmpNameOfSite = new ArrayList<String>();
    private ArrayList<String> AllEmpIdOfSite = new ArrayList<String>();

    private String mStringSelectedSchoolId;


    /**
     * Keeps references to the caller's lists rather than copies, so attendance edits made through
     * the rows land in the caller's EmployeeData objects.
     */
    public AttendanceEmployeeListAdapter2(Context mContext,
                                          ArrayList<EmployeeData> employeeDataList,
                                          ArrayList<AttendanceAbsentReasonData> attendanceReasonList,
                                          String whatDay, String mStringUploadStatus, String mStringToday, String OPEN_MODE, String selectedSchoolId) {
        this.mContext = mContext;
        this.employeeDataList = employeeDataList;
        this.attendanceReasonList = attendanceReasonList;
        this.whatDay = whatDay;
        this.mStringUploadStatus = mStringUploadStatus;
        this.mStringToday = mStringToday;
        this.OPEN_MODE = OPEN_MODE;
        this.mStringSelectedSchoolId = selectedSchoolId;
        // The array length is fixed here from the employee count at construction time.
        isReasonLayoutShown = new boolean[employeeDataList.size()];
        // Builds the two parallel lookup lists in reason-list order; a code that appears twice
        // resolves to the text of its first occurrence, because indexOf returns the first index.
        for (int i = 0; i < attendanceReasonList.size(); i++) {
            reasonText.add(attendanceReasonList.get(i).getReasonText());
            reasonCode.add(attendanceReasonList.get(i).getReasonCode());
        }

    }

    @Override
    public int getCount() {
        return employeeDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the EmployeeData, so anyone calling getItem must
        // index employeeDataList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is overwritten rather than reused, so each redraw starts from the layout
        // defaults and gets new listeners; the reason panel is therefore hidden again after any
        // notifyDataSetChanged.
        convertView = inflater.inflate(R.layout.attendance_employee_list_item_layout, null);
        // Both typefaces are loaded from assets on every getView call.
        Typeface typefaceBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        Typeface typefaceRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/TimesTenLTStd-Roman.otf");

        final ImageView presentAbsentImageView = (ImageView) convertView.findViewById(R.id.attendance_present_absent_imageView);
        TextView employeeNameTextView = (TextView) convertView.findViewById(R.id.attendance_employee_name_textView);
        TextView vehicleNoTextView = (TextView) convertView.findViewById(R.id.attendance_vehicle_number_textView);
        final TextView employeeTypeTextView = (TextView) convertView.findViewById(R.id.attendance_employee_type_textView);
        TextView reasonValueTextView = (TextView) convertView.findViewById(R.id.attendance_reason_value);
        TextView substituteValueTextView = (TextView) convertView.findViewById(R.id.attendance_substitute_value);
        final LinearLayout attendanceDisplayReasonLayout = (LinearLayout)convertView.findViewById(R.id.attendanceDisplayReasonLayout);

        final ImageView imageViewEdit = (ImageView)convertView.findViewById(R.id.attendanceEditImageView);

        TextView reasonTextView = (TextView) convertView.findViewById(R.id.attendance_reason_textView);
        TextView substituteTextView = (TextView) convertView.findViewById(R.id.attendance_substitute_textView);
        TextView tv_result = (TextView) convertView.findViewById(R.id.textView_Result);
        TextView tv_employeeId = (TextView) convertView.findViewById(R.id.textView_employeeId);
        // The result label starts hidden; only the override blocks and the VIEW-mode lock make it
        // visible.
        tv_result.setVisibility(View.GONE);

        LinearLayout resignRemarkLayout = (LinearLayout)convertView.findViewById(R.id.resign_remark_layout);
        resignRemarkLayout.setVisibility(View.GONE);
        TextView resignRemarkValueTextView = (TextView)convertView.findViewById(R.id.resign_remark_value);
        TextView resignRemarkTextView = (TextView)convertView.findViewById(R.id.resign_remark_textView);

        employeeNameTextView.setTypeface(typefaceRegular);
        vehicleNoTextView.setTypeface(typefaceBold);
        employeeTypeTextView.setTypeface(typefaceRegular);
        reasonValueTextView.setTypeface(typefaceRegular);
        reasonTextView.setTypeface(typefaceRegular);
        substituteTextView.setTypeface(typefaceRegular);
        substituteValueTextView.setTypeface(typefaceRegular);
        tv_result.setTypeface(typefaceBold);
        resignRemarkValueTextView.setTypeface(typefaceRegular);
        resignRemarkTextView.setTypeface(typefaceRegular);
        tv_employeeId.setTypeface(typefaceRegular);


        final RadioGroup attendanceRadioGroup = (RadioGroup) convertView.findViewById(R.id.attendanceRadioGroup);
        final RadioButton attendance_RadioButton_yes = (RadioButton) convertView.findViewById(R.id.attendance_RadioButton_yes);
        final RadioButton attendance_RadioButton_no = (RadioButton) convertView.findViewById(R.id.attendance_RadioButton_no);

        // Failures while applying the typeface to the radio buttons are swallowed, so the row
        // still renders with the default font.
        try{
            attendance_RadioButton_yes.setTypeface(typefaceRegular);
            attendance_RadioButton_no.setTypeface(typefaceRegular);
        }catch (Exception e){

        }

        // Base state from the mark: "P" checks yes with the done image, "A" checks no with the
        // not-done image, and any other value, such as an empty mark, leaves both unchecked with
        // no image.
        attendanceDisplayReasonLayout.setVisibility(View.GONE);
        if(employeeDataList.get(position).getAttendance().equals("P")){
            attendance_RadioButton_yes.setChecked(true);
            presentAbsentImageView.setImageResource(R.drawable.working_done);
        }else if(employeeDataList.get(position).getAttendance().equals("A")){
            attendance_RadioButton_no.setChecked(true);
            presentAbsentImageView.setImageResource(R.drawable.working_notdone);
        }else{
            presentAbsentImageView.setImageBitmap(null);
        }

        // Base reason text. A blank reason shows the not-marked string; a known code shows its
        // text, for example code "CL" at index 1 of reasonCode gives reasonText.get(1); an unknown
        // value is shown as it stands. A null reason throws on trim and falls into the catch,
        // which also shows the not-marked string.
        try {
            String reason = employeeDataList.get(position).getReason();
            if (reason.trim().equals("")) {
                reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
            } else {
                if (reasonCode.contains(reason)) {
                    int index = reasonCode.indexOf(reason);
                    String text = reasonText.get(index);
                    reasonValueTextView.setText(text);
                } else {
                    reasonValueTextView.setText(employeeDataList.get(position).getReason());
                }
            }
        } catch (Exception e) {
            reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
        }



        // Working day already uploaded today: the radio group is hidden and the colored label
        // shows the result. Unlike the base state, an unrecognised reason here shows the
        // not-marked string instead of the raw value.
        if(whatDay.equals(mContext.getResources().getString(R.string.what_day_working_day))
                && mStringUploadStatus.equals(mStringToday)){

            if(employeeDataList.get(position).getAttendance().equals("P")){
                presentAbsentImageView.setImageResource(R.drawable.working_done);
                attendance_RadioButton_yes.setChecked(true);
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("PRESENT");
                tv_result.setTextColor(Color.parseColor("#0f5db6"));
                attendanceRadioGroup.setVisibility(View.GONE);
            }else if(employeeDataList.get(position).getAttendance().equals("A")){
                attendance_RadioButton_no.setChecked(true);
                presentAbsentImageView.setImageResource(R.drawable.working_notdone);

                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("ABSENT");
                tv_result.setTextColor(Color.parseColor("#e70808"));
                attendanceRadioGroup.setVisibility(View.GONE);

                try {
                    String reason = employeeDataList.get(position).getReason();
                    // trim runs first, so a null reason throws and reaches the catch instead of
                    // being caught by the later == null test; the literal "null" text is treated
                    // like a blank reason.
                    if ((reason.trim().equals("")) || (reason.equals("null")) || (reason == null)) {
                        reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                    } else {
                        if (reasonCode.contains(reason)) {
                            int index = reasonCode.indexOf(reason);
                            String text = reasonText.get(index);
                            reasonValueTextView.setText(text);
                        } else {
                            reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                        }
                    }
                } catch (Exception e) {
                    reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                }

            }else{
                attendance_RadioButton_no.setChecked(true);
                presentAbsentImageView.setImageResource(R.drawable.working_notdone);

                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("ABSENT");
                tv_result.setTextColor(Color.parseColor("#e70808"));
                attendanceRadioGroup.setVisibility(View.GONE);
                reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));

                try {
                    String reason = employeeDataList.get(position).getReason();
                    if ((reason.trim().equals("")) || (reason.equals("null")) || (reason == null)) {
                        reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                    } else {
                        if (reasonCode.contains(reason)) {
                            int index = reasonCode.indexOf(reason);
                            String text = reasonText.get(index);
                            reasonValueTextView.setText(text);
                        } else {
                            reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                        }
                    }
                } catch (Exception e) {
                    reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                }

            }
        }

        // Same display rules as the block above, chosen by "VIEW" mode instead; both blocks can
        // run for one row, and the second gives the same result.
        if(whatDay.equals(mContext.getResources().getString(R.string.what_day_working_day))
                && OPEN_MODE.equals("VIEW")){

            if(employeeDataList.get(position).getAttendance().equals("P")){
                presentAbsentImageView.setImageResource(R.drawable.working_done);
                attendance_RadioButton_yes.setChecked(true);
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("PRESENT");
                tv_result.setTextColor(Color.parseColor("#0f5db6"));
                attendanceRadioGroup.setVisibility(View.GONE);
            }else if(employeeDataList.get(position).getAttendance().equals("A")){
                attendance_RadioButton_no.setChecked(true);
                presentAbsentImageView.setImageResource(R.drawable.working_notdone);

                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("ABSENT");
                tv_result.setTextColor(Color.parseColor("#e70808"));
                attendanceRadioGroup.setVisibility(View.GONE);
                try {
                    String reason = employeeDataList.get(position).getReason();
                    if ((reason.trim().equals("")) || (reason.equals("null")) || (reason == null)) {
                        reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                    } else {
                        if (reasonCode.contains(reason)) {
                            int index = reasonCode.indexOf(reason);
                            String text = reasonText.get(index);
                            reasonValueTextView.setText(text);
                        } else {
                            reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                        }
                    }
                } catch (Exception e) {
                    reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                }

            }else{
                attendance_RadioButton_no.setChecked(true);
                presentAbsentImageView.setImageResource(R.drawable.working_notdone);

                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("ABSENT");
                tv_result.setTextColor(Color.parseColor("#e70808"));
                attendanceRadioGroup.setVisibility(View.GONE);
                reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));

                try {
                    String reason = employeeDataList.get(position).getReason();
                    if ((reason.trim().equals("")) || (reason.equals("null")) || (reason == null)) {
                        reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                    } else {
                        if (reasonCode.contains(reason)) {
                            int index = reasonCode.indexOf(reason);
                            String text = reasonText.get(index);
                            reasonValueTextView.setText(text);
                        } else {
                            reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                        }
                    }
                } catch (Exception e) {
                    reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                }

            }
        }

        // Holiday or weekly off, uploaded today. A present row shows its reason, which is usually
        // the free text typed in the reason dialog, so an unmatched value is shown as it stands. A
        // failure clears the text.
        if((whatDay.equals(mContext.getResources().getString(R.string.what_day_weekly_off)) || whatDay.equals(mContext.getResources().getString(R.string.what_day_holiday)))
                && mStringUploadStatus.equals(mStringToday)){

            if(employeeDataList.get(position).getAttendance().equals("P")){
                presentAbsentImageView.setImageResource(R.drawable.working_done);
                attendance_RadioButton_yes.setChecked(true);
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("PRESENT");
                tv_result.setTextColor(Color.parseColor("#0f5db6"));
                attendanceRadioGroup.setVisibility(View.GONE);

                try {
                    String reason = employeeDataList.get(position).getReason();
                    if ((reason.trim().equals("")) || (reason.equals("null")) || (reason == null)) {
                        reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                    } else {
                        if (reasonCode.contains(reason)) {
                            int index = reasonCode.indexOf(reason);
                            String text = reasonText.get(index);
                            reasonValueTextView.setText(text);
                        } else {
                            reasonValueTextView.setText(employeeDataList.get(position).getReason());
                        }
                    }
                } catch (Exception e) {
                    reasonValueTextView.setText("");
                }

            }else if(employeeDataList.get(position).getAttendance().equals("A")){
                attendance_RadioButton_no.setChecked(true);
                presentAbsentImageView.setImageResource(R.drawable.working_notdone);

                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("ABSENT");
                tv_result.setTextColor(Color.parseColor("#e70808"));
                attendanceRadioGroup.setVisibility(View.GONE);

                try {
                    String reason = employeeDataList.get(position).getReason();
                    if ((reason.trim().equals("")) || (reason.equals("null")) || (reason == null)) {
                        reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                    } else {
                        if (reasonCode.contains(reason)) {
                            int index = reasonCode.indexOf(reason);
                            String text = reasonText.get(index);
                            reasonValueTextView.setText(text);
                        } else {
                            reasonValueTextView.setText(employeeDataList.get(position).getReason());
                        }
                    }
                } catch (Exception e) {
                    reasonValueTextView.setText(employeeDataList.get(position).getReason());
                }

            }else{
                attendance_RadioButton_no.setChecked(false);
                attendance_RadioButton_yes.setChecked(false);
                presentAbsentImageView.setImageBitmap(null);

                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("");
                attendanceRadioGroup.setVisibility(View.GONE);
                reasonValueTextView.setText("");
            }
        }

        // Same as the holiday block above but selected by "VIEW" mode; it differs only in the
        // absent catch, which shows the not-marked string instead of the raw reason.
        if((whatDay.equals(mContext.getResources().getString(R.string.what_day_weekly_off)) || whatDay.equals(mContext.getResources().getString(R.string.what_day_holiday)))
                && OPEN_MODE.equals("VIEW")){

            if(employeeDataList.get(position).getAttendance().equals("P")){
                presentAbsentImageView.setImageResource(R.drawable.working_done);
                attendance_RadioButton_yes.setChecked(true);
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("PRESENT");
                tv_result.setTextColor(Color.parseColor("#0f5db6"));
                attendanceRadioGroup.setVisibility(View.GONE);
                try {
                    String reason = employeeDataList.get(position).getReason();
                    if ((reason.trim().equals("")) || (reason.equals("null")) || (reason == null)) {
                        reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                    } else {
                        if (reasonCode.contains(reason)) {
                            int index = reasonCode.indexOf(reason);
                            String text = reasonText.get(index);
                            reasonValueTextView.setText(text);
                        } else {
                            reasonValueTextView.setText(employeeDataList.get(position).getReason());
                        }
                    }
                } catch (Exception e) {
                    reasonValueTextView.setText("");
                }

            }else if(employeeDataList.get(position).getAttendance().equals("A")){
                attendance_RadioButton_no.setChecked(true);
                presentAbsentImageView.setImageResource(R.drawable.working_notdone);

                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("ABSENT");
                tv_result.setTextColor(Color.parseColor("#e70808"));
                attendanceRadioGroup.setVisibility(View.GONE);
                try {
                    String reason = employeeDataList.get(position).getReason();
                    if ((reason.trim().equals("")) || (reason.equals("null")) || (reason == null)) {
                        reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                    } else {
                        if (reasonCode.contains(reason)) {
                            int index = reasonCode.indexOf(reason);
                            String text = reasonText.get(index);
                            reasonValueTextView.setText(text);
                        } else {
                            reasonValueTextView.setText(employeeDataList.get(position).getReason());
                        }
                    }
                } catch (Exception e) {
                    reasonValueTextView.setText(mContext.getResources().getString(R.string.atten_not_mrkd));
                }

            }else{
                attendance_RadioButton_no.setChecked(false);
                attendance_RadioButton_yes.setChecked(false);
                presentAbsentImageView.setImageBitmap(null);

                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("");
                attendanceRadioGroup.setVisibility(View.GONE);
                reasonValueTextView.setText("");
            }
        }

        // In EDIT mode on a holiday or weekly off only the present button remains, so the only
        // choice there goes through the reason dialog.
        if((whatDay.equals(mContext.getResources().getString(R.string.what_day_holiday)) || whatDay.equals(mContext.getResources().getString(R.string.what_day_weekly_off)))
                && OPEN_MODE.equals("EDIT")){

            attendance_RadioButton_no.setVisibility(View.GONE);

        }

        // The edit icon is always hidden here; its listener only runs if something makes the icon
        // visible.
        imageViewEdit.setVisibility(View.GONE);
        imageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (whatDay.equals(mContext.getResources().getString(R.string.what_day_working_day))) {
                    if (employeeDataList.get(position).getAttendance().equals("A") && !IS_POPUP_OPEN) {
                        IS_POPUP_OPEN = true;
                    }
                }

                // On a holiday, tapping edit on a row already marked present reopens the reason
                // dialog with the stored reason filled in.
                if(employeeDataList.get(position).getAttendance().equals("P")
                        && (whatDay.equals(mContext.getResources().getString(R.string.what_day_holiday)) || whatDay.equals(mContext.getResources().getString(R.string.what_day_weekly_off)))){
                    holidayDayPresent(position, attendance_RadioButton_yes, attendance_RadioButton_no, presentAbsentImageView);
                }
            }
        });

        // On holidays the tap only opens the dialog; the stored mark becomes "P" only when UPDATE
        // is pressed. The IS_POPUP_OPEN check drops extra taps while a dialog is showing.
        attendance_RadioButton_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (whatDay.equals(mContext.getResources().getString(R.string.what_day_holiday)) ||
                        whatDay.equals(mContext.getResources().getString(R.string.what_day_weekly_off))) {
                    if (!IS_POPUP_OPEN) {
                        IS_POPUP_OPEN = true;
                        presentAbsentImageView.setImageResource(R.drawable.working_done);
                        attendance_RadioButton_yes.setChecked(true);
                        holidayDayPresent(position, attendance_RadioButton_yes, attendance_RadioButton_no, presentAbsentImageView);
                    }
                } else {
                    // Working-day present is applied at once and wipes any absence details on this
                    // employee.
                    employeeDataList.get(position).setAttendance("P");
                    presentAbsentImageView.setImageResource(R.drawable.working_done);
                    attendanceDisplayReasonLayout.setVisibility(View.GONE);
                    // This call must come before the substitute name is cleared, because it reads
                    // this employee's substitute from the list to find the row whose present mark
                    // it undoes.
                    clearAttendOfSubstitute(employeeDataList.get(position).getEmployeeSeq());
                    employeeDataList.get(position).setSubstituteName("");
                    employeeDataList.get(position).setReason("");
                    employeeDataList.get(position).setReasonCode("");
                    employeeDataList.get(position).setLeaveType("");
                    employeeDataList.get(position).setResignationType("");
                    employeeDataList.get(position).setResignationRemark("");
                }
            }
        });


        attendance_RadioButton_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a working day absence is recorded at once too, unless a popup is open.
                if (whatDay.equals(mContext.getResources().getString(R.string.what_day_working_day))) {
                    if (!IS_POPUP_OPEN) {
                        employeeDataList.get(position).setAttendance("A");
                        presentAbsentImageView.setImageResource(R.drawable.working_notdone);
                        attendance_RadioButton_no.setChecked(true);
                    }
                } else {
                    // On non-working days absence is set directly with no dialog, and the reason
                    // panel is hidden.
                    employeeDataList.get(position).setAttendance("A");
                    presentAbsentImageView.setImageResource(R.drawable.working_notdone);
                    attendanceDisplayReasonLayout.setVisibility(View.GONE);
                }
            }
        });



        // The row view is captured so the click handler can look up its inner layouts when it
        // runs.
        View rootView = convertView;



        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up at click time from this row's own view, so they refer to the views
                // drawn for this position.
                LinearLayout attendanceReasonLayout = (LinearLayout)rootView.findViewById(R.id.attendance_reason_layout);
                LinearLayout attendanceSubstituteLayout = (LinearLayout)rootView.findViewById(R.id.attendance_substitute_layout);

                // On working days, tapping the row opens the absence details only for rows not
                // marked present, and only in VIEW mode or once uploaded today; the substitute
                // line is shown along with them.
                if(whatDay.equals(mContext.getResources().getString(R.string.what_day_working_day))){
                    if(!employeeDataList.get(position).getAttendance().equals("P")){
                        if(OPEN_MODE.equals("VIEW") || mStringUploadStatus.equals(mStringToday)){
                            // Toggles the reason panel from its current visibility, since a redrawn
                            // row always starts hidden; the state is also recorded per position.
                            if(attendanceDisplayReasonLayout.getVisibility() == View.VISIBLE){
                                attendanceDisplayReasonLayout.setVisibility(View.GONE);
                                isReasonLayoutShown[position] = false;
                            }else{
                                attendanceDisplayReasonLayout.setVisibility(View.VISIBLE);
                                isReasonLayoutShown[position] = true;
                            }
                            attendanceSubstituteLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }else if(whatDay.equals(mContext.getResources().getString(R.string.what_day_holiday))
                        || whatDay.equals(mContext.getResources().getString(R.string.what_day_weekly_off))){

                    if(OPEN_MODE.equals("VIEW") || mStringUploadStatus.equals(mStringToday)){
                        // On holidays, the reason line inside the panel is hidden when the reason
                        // is blank or the text "null"; the substitute line is always hidden there.
                        if(employeeDataList.get(position).getReason().trim().equals("") || employeeDataList.get(position).getReason().trim().equals("null")){
                            attendanceReasonLayout.setVisibility(View.GONE);
                        }

                        if(attendanceDisplayReasonLayout.getVisibility() == View.VISIBLE){
                            attendanceDisplayReasonLayout.setVisibility(View.GONE);
                            isReasonLayoutShown[position] = false;
                        }else{
                            attendanceDisplayReasonLayout.setVisibility(View.VISIBLE);
                            isReasonLayoutShown[position] = true;
                        }
                        attendanceSubstituteLayout.setVisibility(View.GONE);
                    }
                }

                // Runs for every day type: an empty substitute name hides the substitute line
                // regardless of the branch above. A failure, such as a null name, is swallowed and
                // leaves the line as set.
                try{
                    if(employeeDataList.get(position).getSubstituteName().equals("")){
                        attendanceSubstituteLayout.setVisibility(View.GONE);
                    }
                }catch (Exception e){

                }
            }
        });

        // Any change in the radio group raises the screen's static changed flag, except in VIEW
        // mode.
        attendanceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                if(!OPEN_MODE.equals("VIEW")) {
                    NorritiaSupervisorWorkingDayAttendance2.changed = true;
                }
            }
        });

        // In VIEW mode, drawing any row resets the screen's changed flag to false. Unmarked
        // working-day rows are shown with no checked and the not-done image, and both radio
        // buttons are disabled and hidden behind the result label.
        if(OPEN_MODE.equals("VIEW")){
            NorritiaSupervisorWorkingDayAttendance2.changed = false;
            if((!employeeDataList.get(position).getAttendance().equals("P")) &&
                    (!employeeDataList.get(position).getAttendance().equals("A")) &&
                    (!whatDay.equals(mContext.getResources().getString(R.string.what_day_holiday))) &&
                    (!whatDay.equals(mContext.getResources().getString(R.string.what_day_weekly_off)))){

                attendance_RadioButton_no.setChecked(true);
                presentAbsentImageView.setImageResource(R.drawable.working_notdone);

            }
            attendance_RadioButton_yes.setEnabled(false);
            attendance_RadioButton_no.setEnabled(false);
            attendanceRadioGroup.setVisibility(View.GONE);
            tv_result.setVisibility(View.VISIBLE);
        }

        employeeNameTextView.setText(employeeDataList.get(position).getEmployeeName());

        // The vehicle number is shown only for the driver and the two lady-care employee types;
        // every other type gets an empty field.
        if(employeeDataList.get(position).getEmployeeType().equals(mContext.getResources().getString(R.string.emp_type_driver)) ||
                employeeDataList.get(position).getEmployeeType().equals(mContext.getResources().getString(R.string.emp_type_lady_care)) ||
                employeeDataList.get(position).getEmployeeType().equals(mContext.getResources().getString(R.string.emp_type_lady_care2))){
            vehicleNoTextView.setText(employeeDataList.get(position).getVehicleNumber());
        }else{
            vehicleNoTextView.setText("");
        }

        // Shows the organisation employee id in parentheses, for example "(1042)".
        tv_employeeId.setText("("+employeeDataList.get(position).getEmpIDOrg()+")");

        // A blank type shows nothing; the site-supervisor parameter id is replaced by its display
        // name; any other type is shown in parentheses as it stands.
        if(employeeDataList.get(position).getEmployeeType().trim().equals("")){
            employeeTypeTextView.setText("");
        }else if(employeeDataList.get(position).getEmployeeType().trim().equals(mContext.getResources().getString(R.string.param_id_site_supervisor))){
            employeeTypeTextView.setText("("+mContext.getResources().getString(R.string.param_name_site_supervisor)+")");
        }else{
            employeeTypeTextView.setText("("+employeeDataList.get(position).getEmployeeType()+")");
        }



        // The substitute field holds an employee seq, which getEmployeeName resolves to a display
        // name by scanning this list.
        substituteValueTextView.setText(getEmployeeName(employeeDataList.get(position).getSubstituteName()));

        // The resignation remark line appears only for an absent employee whose leave type is the
        // resigned type and whose remark is not blank.
        if(employeeDataList.get(position).getAttendance().equals("A")){
            if(employeeDataList.get(position).getLeaveType().equals(mContext.getResources().getString(R.string.leave_type_resigned))){
                if (!employeeDataList.get(position).getResignationRemark().trim().equals("")) {
                    resignRemarkLayout.setVisibility(View.VISIBLE);
                    resignRemarkValueTextView.setText(employeeDataList.get(position).getResignationRemark());
                }
            }
        }
        return convertView;
    }

    /**
     * Empty or "-" gives "-". Otherwise the method returns the name of the first employee whose
     * seq equals the argument, or "" when no seq matches. A null seq skips the dash check and goes
     * straight to the scan.
     */
    private String getEmployeeName(String empSeq){
        String name = "";
        if(empSeq != null)
        {
            if(empSeq.equals("")||empSeq.equals("-"))
            {
                return "-";
            }
        }
        for (int i = 0; i < employeeDataList.size(); i++) {
            if(employeeDataList.get(i).getEmployeeSeq().equals(empSeq)){
                name = employeeDataList.get(i).getEmployeeName();
                break;
            }
        }
        return name;
    }

    /**
     * Both sides are trimmed before comparing. The scan does not stop at the first matching seq,
     * so any matching entry marked "A" makes the result true.
     */
    private boolean isEmployeeAbsent(String empSeq){
        for (int i = 0; i < employeeDataList.size(); i++) {

            String empSeqx = employeeDataList.get(i).getEmployeeSeq();
            String attendance = employeeDataList.get(i).getAttendance();

            if(empSeqx!=null && empSeqx.trim().equals(empSeq.trim())){
                if(attendance!=null && attendance.trim().equals("A")){
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * If employee E named substitute S and S is currently "P", this method clears all of S's
     * attendance, reason, leave and resignation fields and redraws the list. If S holds any other
     * mark, nothing changes. The scan stops at the first row whose seq equals S.
     */
    private void clearAttendOfSubstitute(String empSeq){
        String subSeq = getSubstituteOfEmp(empSeq);
        if(subSeq!=null && !subSeq.trim().equals("")){
            for (int i = 0; i < employeeDataList.size(); i++) {
                String empSeqx = employeeDataList.get(i).getEmployeeSeq();
                if(empSeqx!=null && empSeqx.equals(subSeq)){
                    String attendancex = employeeDataList.get(i).getAttendance();
                    if(attendancex!=null && attendancex.trim().equals("P")){
                        employeeDataList.get(i).setAttendance("");
                        employeeDataList.get(i).setSubstituteName("");
                        employeeDataList.get(i).setReason("");
                        employeeDataList.get(i).setReasonCode("");
                        employeeDataList.get(i).setResignationRemark("");
                        employeeDataList.get(i).setResignationType("");
                        employeeDataList.get(i).setLeaveType("");
                        this.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns the substitute seq stored on the first row whose seq exactly matches, with no
     * trimming; a blank or null substitute, or no matching row, gives "".
     */
    private String getSubstituteOfEmp(String empSeq){
        String subSeq = "";
        for (int i = 0; i < employeeDataList.size(); i++) {
            String empSeqx = employeeDataList.get(i).getEmployeeSeq();
            if(empSeqx!=null && empSeqx.equals(empSeq)){
                String subs = employeeDataList.get(i).getSubstituteName();
                if(subs!=null && !subs.trim().equals("")) {
                    subSeq = subs;
                }
                break;
            }
        }
        return subSeq;
    }

    // Asks for a reason before marking an employee present on a holiday or weekly off.
    private void holidayDayPresent(final int position, final RadioButton attendance_RadioButton_yes, final RadioButton attendance_RadioButton_no, final ImageView presentAbsentImageView) {

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) (mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        // Not cancelable, so back presses and outside taps cannot close it; only the three buttons
        // do, and each one clears IS_POPUP_OPEN.
        AlertDialog.Builder alertReasonDialogBuilder = new AlertDialog.Builder(mContext);
        alertReasonDialogBuilder.setCancelable(false);
        alertReasonDialogBuilder.setTitle("Provide Reason");
        final EditText editText = new EditText(mContext);
        editText.setHint("reason for present...");
        // Prefilled with the stored reason, so reopening from the edit icon lets the supervisor
        // amend it.
        editText.setText(employeeDataList.get(position).getReason().trim());
        alertReasonDialogBuilder.setView(editText);

        // Limits the typed reason to 80 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});

        // Null listeners here keep the builder from closing the dialog automatically; the real
        // handlers are attached in onShow so a blank reason can leave the dialog open.
        alertReasonDialogBuilder.setPositiveButton("UPDATE", null);
        alertReasonDialogBuilder.setNegativeButton("CANCEL", null);
        alertReasonDialogBuilder.setNeutralButton("RESET ATTENDANCE", null);


        final AlertDialog dialog = alertReasonDialogBuilder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the buttons only once the dialog is shown, which is why they
                // are wired here and not on the builder.
                Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String present_reason = editText.getText().toString().trim();
                        // A blank reason shows a message and leaves the dialog, and the
                        // IS_POPUP_OPEN flag, in place.
                        if(present_reason.equals("")){
                            NorritiaUtils.getInstance().alertDialogForMessage((Activity)mContext, "Please provide reason for marking as present.");
                        }else{
                            // Reason and "P" are written together, then every row is redrawn so
                            // the present mark and reason display come from the model.
                            employeeDataList.get(position).setReason(present_reason);
                            employeeDataList.get(position).setAttendance("P");
                            notifyDataSetChanged();
                            IS_POPUP_OPEN = false;
                            dialog.cancel();
                        }
                    }
                });

                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The yes tap already checked the button and showed the done image before
                        // the dialog opened, so cancelling restores the radios and image from the
                        // stored mark.
                        if (employeeDataList.get(position).getAttendance().equals("P")) {
                            attendance_RadioButton_yes.setChecked(true);
                            presentAbsentImageView.setImageResource(R.drawable.working_done);
                        } else if (employeeDataList.get(position).getAttendance().equals("A")) {
                            attendance_RadioButton_no.setChecked(true);
                            presentAbsentImageView.setImageResource(R.drawable.working_notdone);
                        } else {
                            attendance_RadioButton_yes.setChecked(false);
                            attendance_RadioButton_no.setChecked(false);
                            presentAbsentImageView.setImageBitmap(null);
                        }
                        IS_POPUP_OPEN = false;
                        dialog.cancel();
                    }
                });

                btnNeutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reset makes the employee unmarked, with empty attendance and reason. It
                        // updates only this row's views directly and does not call
                        // notifyDataSetChanged.
                        attendance_RadioButton_yes.setChecked(false);
                        presentAbsentImageView.setImageBitmap(null);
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


}
