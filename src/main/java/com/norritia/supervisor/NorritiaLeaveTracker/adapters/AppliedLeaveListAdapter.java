/*
 * Builds one row per leave record in the supplied list, filling in the employee fields and turning
 * the leave status and type codes into display text, with three known status codes also given a
 * colour. Each row's button hands that row's record back through the LeaveReportSelectedListener
 * passed to the constructor, so the host screen decides what selection does. The adapter keeps the
 * caller's list reference rather than a copy, so the row count follows that list's size each time
 * it is read.
 */
package com.norritia.supervisor.NorritiaLeaveTracker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaLeaveTracker.DataObjects.LeaveDetailsObject;
import com.norritia.supervisor.R;

import java.util.ArrayList;

public class AppliedLeaveListAdapter extends BaseAdapter{


    private Context context = null;
    /**
     * Must be non-null, since getCount and getView read it directly with no check.
     */
    private ArrayList<LeaveDetailsObject> leavesList = null;
    private LeaveReportSelectedListener listener = null;
    public AppliedLeaveListAdapter(Context context, LeaveReportSelectedListener listener, ArrayList<LeaveDetailsObject> leaveDetailsObject){
        this.context = context;
        this.leavesList = leaveDetailsObject;
        this.listener = listener;
    }
    @Override
    public int getCount() {
        return leavesList.size();
    }

    @Override
    public Object getItem(int position) {
        // Records are not exposed here; a caller that needs a row's record receives it from the
        // button callback instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only names the same record while the list order
        // stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused.
        View v = LayoutInflater.from(context).inflate(R.layout.row_leave_report,null);
        TextView employeeName = (TextView)v.findViewById(R.id.id_employee_name_leave_row);
        TextView employeeId = (TextView)v.findViewById(R.id.id_employee_id_leave_row);
        TextView designation = (TextView)v.findViewById(R.id.id_designation_leave_row);
        TextView location = (TextView)v.findViewById(R.id.id_location_leave_row);
        TextView leaveType = (TextView)v.findViewById(R.id.id_leave_type_leave_row);
        TextView leaveDuration = (TextView)v.findViewById(R.id.id_leave_duration_leave_row);
        TextView leaveStatus = (TextView)v.findViewById(R.id.id_leave_status_leave_row);
        Button button = (Button)v.findViewById(R.id.button_view_leave_row);
        // Final so the click listener below captures this row's own record, not whichever row was
        // drawn last.
        final LeaveDetailsObject leaveDetailsObject = leavesList.get(position);
        employeeName.setText(leaveDetailsObject.getEmpName());
        employeeId.setText(leaveDetailsObject.getEmpId());
        designation.setText(leaveDetailsObject.getDesignation());
        location.setText(leaveDetailsObject.getLocation());
        leaveDuration.setText(leaveDetailsObject.getLeaveDuration());

        // getLeaveStatus must not be null, because equals is called on it. For example "PA" shows
        // "Pending Approval" in inspection_date_blue, "CAN" gets text but keeps the layout's
        // default colour, and any unknown code is shown as the raw string.
        if(leaveDetailsObject.getLeaveStatus().equals("APR")){
            leaveStatus.setText("Approved");
            leaveStatus.setTextColor(context.getResources().getColor(R.color.pass_green));
        } else if (leaveDetailsObject.getLeaveStatus().equals("PA")){
            leaveStatus.setText("Pending Approval");
            leaveStatus.setTextColor(context.getResources().getColor(R.color.inspection_date_blue));
        } else if (leaveDetailsObject.getLeaveStatus().equals("RJT")){
            leaveStatus.setText("Rejected");
            leaveStatus.setTextColor(context.getResources().getColor(R.color.fail_red));
        }else if (leaveDetailsObject.getLeaveStatus().equals("CAN")){
            leaveStatus.setText("Canceled");
        }else{
            leaveStatus.setText(leaveDetailsObject.getLeaveStatus());
        }
        // Same pattern for the type: "PAID" is shown as "Privilege Leave", and any unlisted code
        // is shown unchanged; getLeaveType must not be null.
        if (leaveDetailsObject.getLeaveType().equals("SICK")){
            leaveType.setText("Sick Leave");
        } else if (leaveDetailsObject.getLeaveType().equals("PAID")){
            leaveType.setText("Privilege Leave");
        } else if (leaveDetailsObject.getLeaveType().equals("ON_DUTY")){
            leaveType.setText("On Duty");
        }else {
            leaveType.setText(leaveDetailsObject.getLeaveType());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeaveSelected(leaveDetailsObject);
            }
        });

        return v;
    }

    /**
     * Implemented by the host screen, which gets the full record of the row whose button was
     * pressed.
     */
    public interface LeaveReportSelectedListener{
        void onLeaveSelected(LeaveDetailsObject leaveDetailsObject);
    }
}
